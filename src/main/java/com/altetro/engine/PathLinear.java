/*
 * Follows a polyline stored as flat x,y pairs, looked up by distance along it. The length is
 * summed once at construction. getPoint subtracts segment lengths until the distance fits inside
 * one, interpolates the position there, and gets the heading from getSmoothN, which slerps between
 * neighbouring segment directions near the joints.
 */
package com.altetro.engine;

public class PathLinear extends Path
{
	public float[]	m_data;
	float			m_length;

	public PathLinear(float[] data)
	{
		m_data = data;
		calcLength();
	}

	public PathLinear(Spline spline, float step)
	{
		// Samples sit at 0, step, 2·step and so on: a length of 10 and a step of 3 give three
		// samples, at 0, 3 and 6, so the end point is left out.
		int steps = (int) (spline.getLength() / step);
		m_data = new float[steps * 2];

		float s = 0.f;
		Transformation p = new Transformation();
		for (int i = 0; i < steps; i++)
		{
			spline.getPoint(s, p);
			m_data[i * 2] = p.x;
			m_data[i * 2 + 1] = p.y;
			s += step;
		}
		calcLength();
	}

	private void calcLength()
	{
		// Adds onto m_length, so it must run only once per instance.
		for (int i = 0; i < m_data.length / 2 - 1; i++)
		{
			float dx = getNx(i);
			float dy = getNy(i);
			m_length += (float) Math.sqrt(dx * dx + dy * dy);
		}
	}

	@Override
	public boolean getPoint(float s, Transformation p)
	{
		for (int i = 0; i < m_data.length / 2 - 1; i++)
		{
			float dx = getNx(i);
			float dy = getNy(i);
			float d = (float) Math.sqrt(dx * dx + dy * dy);
			// Example: with points (0,0), (3,0), (3,4) and s = 5, the first segment is skipped and
			// s drops to 2, which gives t = 0.5, halfway along the second segment.
			if (s < d)
			{
				float t = s / d;
				p.x = Algebra.lerp(m_data[i * 2], m_data[i * 2 + 2], t);
				p.y = Algebra.lerp(m_data[i * 2 + 1], m_data[i * 2 + 3], t);
				getSmoothN(p, i, t);
				p.NormaliseRotation();
				return true;
			}
			s -= d;
		}
		// Past the end, the point clamps to the last vertex, takes the last segment's direction
		// and returns false.
		p.x = m_data[m_data.length - 2];
		p.y = m_data[m_data.length - 1];
		p.cos_angle = m_data[m_data.length - 2] - m_data[m_data.length - 4];
		p.sin_angle = m_data[m_data.length - 1] - m_data[m_data.length - 3];
		p.NormaliseRotation();
		return false;
	}

	private void getN(Transformation p, int i)
	{
		p.cos_angle = getNx(i);
		p.sin_angle = getNy(i);
	}

	/**
	 * Blends the segment direction with a neighbour's near a joint. For t below 0.5 it eases from
	 * the bisector at t=0 to the segment's own direction at t=0.5, and above 0.5 back to the next
	 * bisector at t=1. The first half of the first segment and the second half of the last use the
	 * raw segment direction.
	 */
	private void getSmoothN(Transformation p, int i, float t)
	{
		if (m_data.length < 6 || ((i == 0 && t < 0.5f)) || (i + 2 == m_data.length / 2 && t > 0.5f))
		{
			getN(p, i);
			return;
		}
		float dx0 = getNx(i);
		float dy0 = getNy(i);
		float d0 = (float) Math.sqrt(dx0 * dx0 + dy0 * dy0);
		dx0 = dx0 / d0;
		dy0 = dy0 / d0;

		// n is the next segment past the midpoint and the previous one before it.
		int n = i + (t > 0.5f ? 1 : -1);
		float dx1 = getNx(n);
		float dy1 = getNy(n);
		float d1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
		dx1 = dx1 / d1;
		dy1 = dy1 / d1;

		float nx = dx0 + dx1;
		float ny = dy0 + dy1;
		float d = (float) Math.sqrt(nx * nx + ny * ny);
		nx = nx / d;
		ny = ny / d;

		if (t > 0.5f)
			PathLinear.slerp(p, dx0, dy0, nx, ny, 2.f * (t - 0.5f));
		else
			PathLinear.slerp(p, nx, ny, dx0, dy0, t * 2.f);
	}

	static void slerp(Transformation p, float from_spinor_x, float from_spinor_y, float dest_spinor_x, float dest_spinor_y, float t)
	{
		float cosom = from_spinor_x * dest_spinor_x + from_spinor_y * dest_spinor_y;

		float tc, tr;
		// A negative dot flips the destination so the blend takes the shorter arc.
		if (cosom < 0)
		{
			cosom = -cosom;
			tr = -dest_spinor_x;
			tc = -dest_spinor_y;
		}
		else
		{
			tr = dest_spinor_x;
			tc = dest_spinor_y;
		}
		float scale0, scale1;
		// Near-parallel directions blend linearly, which avoids dividing by a sine near zero.
		// Example: (1,0) to (0,1) at t = 0.5 gives omega π/2 and both scales about 0.707.
		if ((1.f - cosom) > 0.001)
		{
			float omega, sinom;
			omega = (float) Math.acos(cosom);
			sinom = (float) Math.sin(omega);
			scale0 = (float) (Math.sin((1.f - t) * omega) / sinom);
			scale1 = (float) (Math.sin(t * omega) / sinom);
		}
		else
		{
			scale0 = 1.f - t;
			scale1 = t;
		}

		p.sin_angle = scale0 * from_spinor_y + scale1 * tc;
		p.cos_angle = scale0 * from_spinor_x + scale1 * tr;
	}

	private float getNx(int i)
	{
		// Unnormalised vector from point i to point i+1.
		return m_data[i * 2 + 2] - m_data[i * 2];
	}

	private float getNy(int i)
	{
		return m_data[i * 2 + 3] - m_data[i * 2 + 1];
	}

	@Override
	public float getLength()
	{
		return m_length;
	}

}
