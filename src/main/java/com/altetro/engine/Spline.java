/*
 * Builds a path from cubic Bezier segments joining consecutive points, and maps a distance along
 * it to a position and direction. The constructor samples every segment to fill a cumulative
 * arc-length table. getT and getPoint binary-search that table and interpolate linearly within one
 * entry. FitPoints derives point data from bare coordinates.
 */
package com.altetro.engine;

final public class Spline extends Path {
	class SplineCrawler
	{
		float t;
		int	segment;
		float d;
		float f;
		float x;
		float y;
	}

	private static final int INNER_DENSITY = 16;
	private static final float INNER_STEP = 1.0f / INNER_DENSITY;
	private static final int density = 33;
	private static float step = 1.0f / density; 
	
	/**
	 * Five floats per point: x, y, tangent offset x, tangent offset y, and a length slot; only the
	 * last point's slot is read, as the total length.
	 */
	private float[] m_data;
	private int m_cnt;			// each line is x,y,dx,dy,length, density*(points_cnt-1)+1
	/**
	 * Cumulative arc length at each 1/density step of the parameter, starting at 0; 3 points give
	 * 2*33+1 = 67 entries.
	 */
	private float[] m_lookuptable;
	private static Transformation tempPoint = new Transformation();
	static int mode = 0;

	public Spline(float[] data) {
		m_data = data;
		m_cnt = data.length / 5;
		m_lookuptable = new float[(m_cnt - 1) * density + 1];		
		float s = 0, px, py, dx, dy, ds;
		m_lookuptable[0] = 0;

		// update table
		int i = 1;
		for (int n = 0; n < m_cnt - 1; n++) {
			px = data[n * 5];
			py = data[n * 5 + 1];
			float t = step * 0.1f;
			// Each table entry sums 16 chords, so one segment is measured with 33*16 = 528
			// straight pieces.
			for (int m = 0; m < density; m++) {
				for (int o = 0; o < INNER_DENSITY; o++){
					getPoint(n, t, tempPoint);
					dx = tempPoint.x - px;
					dy = tempPoint.y - py;
					ds = (float) Math.sqrt(dx * dx + dy * dy);
					s += ds;
					t += step * INNER_STEP;
					px = tempPoint.x; py = tempPoint.y;
				}
				m_lookuptable[i++] = s;
			}			
		}
		
		// A nonzero length already in the last point's slot is kept; only a zero slot gets the
		// measured sum.
		if (getLength() == 0) // length set first
			m_data[(m_cnt - 1) * 5 + 4] = s;
	}
	
	public Spline(Spline spline){
		// Clones the array so the copy owns its data and rebuilds its own table.
		this(spline.m_data.clone());
	}

	private float getX(int n) {
		return m_data[n * 5];
	}

	private float getY(int n) {
		return m_data[n * 5 + 1];
	}

	private float getNX(int n) {
		return m_data[n * 5 + 2];
	}

	private float getNY(int n) {
		return m_data[n * 5 + 3];
	}

	private float getL(int n) {
		return m_data[n * 5 + 4];
	}

	@Override
	public float getLength() {
		return m_data[(m_cnt - 1) * 5 + 4];
	}
	
	public float[] getData(){
		return m_data;
	}
	
	static float bezier (float x0, float x1, float x2, float x3, float t) {
		float t2, t3, mt, mt2, mt3;
		
		t2 = t * t;
		t3 = t2 * t;
		mt = 1.0f - t;
		mt2 = mt * mt;
		mt3 = mt2 * mt;
		return x0 * mt3 + 3.f * x1 * mt2 * t + 3.f * x2 * mt * t2 + x3 * t3;
	}

	/* Parameter t must have value beetween 0.0 and 1.0 including t ends */
	static float derivebezier (float x0, float x1, float x2, float x3, float t) {
		// At t=0 this gives 3*(x1-x0), three times the tangent offset.
		float t2, mt, mt2;

		t2 = t * t;
		mt = 1.0f - t;
		mt2 = mt * mt;

		return 3.f * (
		          -x0 * mt2
		        + x1 * (3.0f * t2 - 4.0f * t + 1.0f)
		        + x2 * t * (2.0f - 3.0f * t)
		        + x3 * t2 );
	}
			
	private void getNormalPoint(int n, float t, Transformation p){
		// Stores the unnormalised derivative in the angle fields; the caller normalises it.
		p.cos_angle = derivebezier(getX(n), getX(n)+getNX(n), getX(n+1)-getNX(n+1), getX(n+1), t);
		p.sin_angle = derivebezier(getY(n), getY(n)+getNY(n), getY(n+1)-getNY(n+1), getY(n+1), t);
	}

	private void getPoint(int n, float t, Transformation p){
		// Control points are the point plus its tangent offset and the next point minus its own,
		// so the curve leaves and arrives along those tangents.
		p.x = bezier(getX(n), getX(n)+getNX(n), getX(n+1)-getNX(n+1), getX(n+1), t);
		p.y = bezier(getY(n), getY(n)+getNY(n), getY(n+1)-getNY(n+1), getY(n+1), t);
	}
	
	// Turns absolute length s into spline parameter t (integer part is the segment), binary search
	public float getT(float s){
		// Past the end it returns the point count, not a parameter in the last segment.
		if (s > getLength()) return m_data.length/5;
		
		int n, o, m;
		n = m_lookuptable.length - 1;
		m = 0;

		// Binary search keeps m_lookuptable[m] < s <= m_lookuptable[n] and stops when m and n are
		// adjacent; this needs at least two points.
		do{
			o = (m + n) / 2;
			if (s > m_lookuptable[o])
				m = o;
			else if (s <= m_lookuptable[o])
				n = o;
		} while (m + 1 != n);

		float t = (float)m / density;
		// With m=40 and s halfway between entries, t = 40/33 + 0.5/33 ≈ 1.23, inside segment 1.
		t += (s-m_lookuptable[m]) / (m_lookuptable[n] - m_lookuptable[m]) / (float)density;
		return t;
	}

	@Override
	public boolean getPoint(float s, Transformation point){
		// Out-of-range distances leave point unchanged and report false.
		if (s > getLength() || s < 0)
			return false;

		int n, o, m, i;
		n = m_lookuptable.length - 1;
		m = 0;

		do{
			o = (m + n) / 2;
			if (s > m_lookuptable[o])
				m = o;
			else if (s <= m_lookuptable[o])
				n = o;
		} while (m + 1 != n);

		// now m points on m_lookuptable table, index
		i = m / density;
		float t = (float)m / density;
		t += (s-m_lookuptable[m]) / (m_lookuptable[n] - m_lookuptable[m]) / (float)density;
		// Drops the segment index, e.g. 1.23 becomes 0.23 for segment 1.
		t -= i;			// local between 0 and 1
		getPoint(i, t, point);
		getNormalPoint(i, t, point);
		point.NormaliseRotation();
		return true;
	}
	
	void Advance(SplineCrawler p, float dt){		
	}
	
	// Create spline given point set
	// Calculate tangent vector
	static Spline FitPoints(float[] points) {
		int cnt = points.length / 2;
		float[] data = new float[cnt * 5];

		for (int i = 0; i < cnt - 1; i++) {
			data[i * 5 + 0] = points[i * 2 + 0];
			data[i * 5 + 1] = points[i * 2 + 1];
			// The tangent offset is a tenth of the step to the next point, e.g. (0,0) to (10,0)
			// gives (1,0).
			data[i * 5 + 2] = (points[(i + 1) * 2 + 0] - points[i * 2 + 0]) * 0.1f;
			data[i * 5 + 3] = (points[(i + 1) * 2 + 1] - points[i * 2 + 1]) * 0.1f;
		}
		// The last point has no next point, so only its position is copied.
		data[(cnt - 1) * 5 + 0] = points[(cnt - 1) * 2 + 0];
		data[(cnt - 1) * 5 + 1] = points[(cnt - 1) * 2 + 1];
		// The last point's tangent and length stay 0, so the constructor stores the measured
		// length.
		Spline spline = new Spline(data);
		return spline;
	}
	


};
