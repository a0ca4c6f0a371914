/*
 * Static float helpers: constants, linear interpolation, a 2D dot product, squared
 * point-to-segment distance and power-of-two rounding. It also holds a small iterative solver that
 * relaxes a closed ring of points linked by springs inside a box.
 */
package com.altetro.engine;

public final class Algebra {
  public final static float PI = (float) Math.PI;
  public final static float SQRT2=(float) Math.sqrt(2);
  public final static float PIx2 = (float) (2 * Math.PI);
  public static final float PHI=1.618033988749895f;

  public static float lerp(float x, float y, float alpha) {
    return x + (y - x) * alpha;
  }

	public static float dot(float a0x, float a0y,float a1x, float a1y)
	{
		return a0x * a1x + a0y*a1y;
	}

	public static float calcDistancePointSegmentSq(
			float Px,float Py,
			float S0x,float S0y,
			float S1x,float S1y
			 )
	{
		float SNx = S1x - S0x;
		float SNy = S1y - S0y;
		 
		float PS0x = Px - S0x;
		float PS0y = Py - S0y;
		 
		float distSq;
		// c1 is the projection of P-S0 onto the segment direction; zero or negative means the
		// closest point is S0.
		float c1 = dot(PS0x, PS0y, SNx, SNy);
		if ( c1 <= 0 )
		{
				distSq =dot(PS0x, PS0y,PS0x, PS0y);
		}
		else
		{
				float c2 = dot(SNx, SNy,SNx, SNy);
		    // c1 at least the squared length means the projection lies past S1. Example: segment
		    // (0,0)-(2,0) and P=(1,1) give c1=2, c2=4, ratio 0.5, foot (1,0) and distance squared
		    // 1.
		    if ( c2 <= c1 )
		    {
				    float PS1x = Px- S1x;
						float PS1y = Py- S1y;
  			    distSq = dot(PS1x, PS1y,PS1x, PS1y);
				}
				else
				{
				    final float ratio = c1/c2;
						final float Pbx = S0x + ratio * SNx;
						final float Pby = S0y +ratio*SNy;
						 
						float Px2 = Px - Pbx;
						float Py2 = Py - Pby;
				    distSq =dot(Px2,Py2, Px2,Py2);
				}
		}    
		return distSq;
	}
  
  /**
   * Rounds up a number to the next highest power of 2. If you have 513, it
   * will return 1024.
   */
  public static int RoundUpToTheNextHighestPowerOf2(int v) {
    // Decrementing first keeps exact powers unchanged, and the shifts copy the top set bit into
    // every lower bit: 513 becomes 512, then 1023, then 1024, while 512 stays 512.
    v--;
    v |= v >> 1;
    v |= v >> 2;
    v |= v >> 4;
    v |= v >> 8;
    v |= v >> 16;
    v++;
    return v;
  }

  /**
   * Points form a ring: each is linked forward to i+1 with stiffness K1 and back to i-1 with K2,
   * both with rest length R0, and x and y must be filled before Solve.
   */
  public static final class SpringSolver {
    private float[] Fx;
    private float[] Fy;
    public float K1;
    public float K2;

    public float R0;
    public float constrainMinX=0.0f;
    public float constrainMinY=0.0f;
    public float constrainMaxX=1.0f;
    public float constrainMaxY=1.0f;

    public SpringSolver(int cnt) {
      x = new float[cnt];
      y = new float[cnt];
      Fx = new float[cnt];
      Fy = new float[cnt];
    }

    public void Solve() {
      int total=x.length;
      final int time = 64;
      // Each of the 64 passes first pulls out-of-box points 99% of the way back to the box edge,
      // then sums the spring forces, then moves every point by 0.1 times its force. A point closer
      // than R0 to a neighbour is pushed away from it.
      for (int step = 0; step < time; step++) {
        for (int i = 0; i < total; i++) {
					if(x[i]<constrainMinX )
					{
						x[i]+=(constrainMinX - x[i])*0.99f;
					}else
					if(x[i]>constrainMaxX )
					{
						x[i]+=(constrainMaxX - x[i])*0.99f;
					}
					if(y[i]<constrainMinY )
					{
						y[i]+=(constrainMinY - y[i])*0.99f;
					}else
					if(y[i]>constrainMaxY )
					{
						y[i]+=(constrainMaxY - y[i])*0.99f;
					}
        }
        for (int i = 0; i < total; i++) {
          Fx[i] = 0.0f;
          Fy[i] = 0.0f;
          {
            float dx = x[i] - x[(i + 1) % total];
            float dy = y[i] - y[(i + 1) % total];
            float d2 = (dx*dx+dy*dy);
            float d = (float) Math.sqrt(d2);

            float disp = R0 - d;

            float force = K1 * disp;
            Fx[i] += force * dx / d;
            Fy[i] += force * dy / d;

          }
          {
            float dx = x[i] - x[(i - 1 + total) % total];
            float dy = y[i] - y[(i - 1 + total) % total];
            float d = (float) Math.sqrt(dx*dx+dy*dy);

            float disp = R0 - d;

            float force = K2 * disp;
            Fx[i] += force * dx / d;
            Fy[i] += force * dy / d;
          }
        }
        for (int i = 0; i < total; i++) {
          x[i] += Fx[i] * 0.1f;
          y[i] += Fy[i] * 0.1f;
        }
      }
    }

    public float[] x;
    public float[] y;

  }
}
