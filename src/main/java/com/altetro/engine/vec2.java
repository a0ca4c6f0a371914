/*
 * Mutable 2D float vector with in-place arithmetic and static helpers for distances,
 * point-to-segment tests and interpolation of unit spinors. Instance methods overwrite x and y, so
 * callers copy a vector first when the original must survive.
 */
package com.altetro.engine;

public final class vec2 {
	public float x;
	public float y;

	public vec2() {}

	public vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public vec2(double x, double y) {
		this((float) x, (float) y);
	}

	public vec2(vec2 other) {
		this.x = other.x;
		this.y = other.y;
	}
	
	public float length2() {
		return (x*x)+(y*y);
	}
	
	public float length() {
		return (float) Math.sqrt(this.length2());
	}

	public void normalize() {
		// Assumes a nonzero vector; a zero length gives an infinite factor and NaN components.
		float invL = (float) (1/Math.sqrt((x*x)+(y*y)));
		x *= invL;
		y *= invL;
	}
	
	public void spinorlerp(vec2 a, vec2 b, float t) {
		x = a.x + (b.x-a.x)*t;
		y = a.y + (b.y-a.y)*t;
		// Renormalizing keeps the result unit length; endpoints that cancel at t blend to a zero
		// vector, which normalize cannot handle.
		normalize();
	}
	
	public void spinorlerp(float ax, float ay, float bx, float by, float t) {
		x = ax + (bx-ax)*t;
		y = ay + (by-ay)*t;
		normalize();
	}
	
	public static void Slerp_Spinor(
			float from_spinor_x, float from_spinor_y, 
			float dest_spinor_x, float dest_spinor_y, 
			float t, vec2 out) 
	{
		float to1[] = new float[2];
		float omega, cosom, sinom, scale0, scale1;
		cosom = from_spinor_x * dest_spinor_x 
				+ from_spinor_y * dest_spinor_y;

		// take the shorter path by flipping the destination
		if (cosom < 0.0f) 
		{ 
			cosom = -cosom; 
			// to1 holds the destination with y first and x second; the final assignments read it
			// back in that order.
			to1[0] = -dest_spinor_y;   
			to1[1] = -dest_spinor_x; 
		} else  
		{
			to1[0] = dest_spinor_y;
			to1[1] = dest_spinor_x;
		}

		// fall back to linear interpolation when the spinors are nearly parallel
		if ( (1.0f - cosom) > 0.001 )  
		{
			// Example: from (1,0), dest (0,1), t 0.5 gives cosom 0, omega pi/2, sinom 1 and both
			// scales about 0.7071, so out is about (0.7071, 0.7071).
			omega = (float) Math.acos(cosom);
			sinom = (float) Math.sin(omega);
			scale0 = (float) (Math.sin((1.0f - t) * omega) / sinom);
			scale1 = (float) (Math.sin(t * omega) / sinom);
		} 
		else 
		{        
			scale0 = 1.0f - t;
			scale1 = t;
		}
		out.y = scale0 * from_spinor_y + scale1 * to1[0];
		out.x = scale0 * from_spinor_x + scale1 * to1[1];
	}

	public static float dot(vec2 a, vec2 b) {
		return (a.x*b.x)+(a.y*b.y);
	}
	
	public static float distance(vec2 a, vec2 b) {
		return (float)Math.sqrt(distance2(a,b));
	}
	
	public static float distance2(vec2 a, vec2 b) {
		float dx = (a.x-b.x);
		float dy = (a.y-b.y);
		return dx*dx+dy*dy;
	}
	
	public static float distancepointsegment2 (vec2 a, vec2 b, vec2 c) {
		vec2 ab = new vec2(b.x-a.x,b.y-a.y);
		vec2 ac = new vec2(c.x-a.x,c.y-a.y);
	    float e, f, d = dot(ac,ac);
	    e = dot(ac,ab);

	    // When e is at most zero the projection falls before a, so d stays the squared distance to
	    // a. Example: a (0,0), b (2,0), c (1,1) gives d 2, e 2, f 4, so d becomes 1.
	    if (!(e <= 0.0f))
	    {
	        f = dot(ab,ab);
	        if (e >= f)        d -= 2.0f*e -f;  // projection beyond b: squared distance to b
	        else           d -= e*e/f;   // projection inside the segment
	    }
	    return d;
	}
	
	public static boolean TestSphereCapsule(vec2 p, float sr, vec2 a, vec2 b, float cr) {
		float d2 = distancepointsegment2(a,b,p);
		float r = sr+cr;
		// Comparing squared values avoids a square root; touching counts as overlap.
		return (d2 <= (r*r));
	}
	
	public void negate() {
		x = -x;
		y = -y;
	}

	public void scale(double s) {
		x = (float) (x * s);
		y = (float) (y * s);
	}

	public void sub(vec2 other) {
		x = x-other.x;
		y = y-other.y;
	}

	public void add(vec2 other) {
		x = x+other.x;
		y = y+other.y;
	}

	public void scaleAdd(double dist, vec2 point2d) {
		// Scales this vector first, then adds point2d.
		x = (float) (x * dist + point2d.x);
		y = (float) (y * dist + point2d.y);
	}
}
