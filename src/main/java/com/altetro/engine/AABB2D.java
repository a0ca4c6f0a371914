/*
 * Axis-aligned 2D box stored as a lower and an upper corner point. It can be set symmetrically
 * about the origin, copied from another box, or fitted around a strided vertex stream, and it can
 * be queried for its size, its half-extents and whether it strictly contains a point.
 */
package com.altetro.engine;

public final class AABB2D {

	public  AABB2D()
	{
		lowerBound=new vec2();
		upperBound=new vec2();
	}
	public vec2 	lowerBound;			
	public vec2		upperBound;		///< the extreme point of the AABB
	
	public void Set ( float r )
	{
		Set(r,r);
	}
	public void Set ( float hw, float hh )
	{
		lowerBound.x = -hw;
		lowerBound.y = -hh;
		upperBound.x = hw;
		upperBound.y = hh;
	}
	public void SetWidth ( float hw )
	{
		lowerBound.x = -hw;
		upperBound.x = hw;
	}
	/**
	 * Strict comparisons, so points lying exactly on an edge count as outside.
	 */
	public boolean	Contains ( float x, float y )
	{
		return (x > lowerBound.x)&&(x < upperBound.x) && (y > lowerBound.y)&&(y < upperBound.y);
	}
	public float GetExtentX(){return 0.5f * (upperBound.x - lowerBound.x);}
	public float GetExtentY(){return 0.5f * (upperBound.y - lowerBound.y);}
	public float GetWidth(){return (upperBound.x - lowerBound.x);}
	public float GetHeight(){return (upperBound.y - lowerBound.y);}
	public void Set(AABB2D other )
	{
		lowerBound.x=other.lowerBound.x; 
		lowerBound.y=other.lowerBound.y;
		upperBound.x=other.upperBound.x;
		upperBound.y=other.upperBound.y;
	}
	// stream holds vertices of 5 floats each, x and y first
	public void Set(float[] stream )
	{	
		// Seeding both corners with the first vertex keeps the box valid even for a single vertex,
		// so the stream needs at least two floats.
		this.lowerBound.x= this.upperBound.x=stream[0];
		this.lowerBound.y= this.upperBound.y=stream[1];
		for(int i=5;i<stream.length;i+=5 )
		{
			float x=stream[i];
			float y=stream[i+1];
			if ( x > this.upperBound.x )
				this.upperBound.x = x;
			if ( y > this.upperBound.y )
				this.upperBound.y = y;

			if ( x < this.lowerBound.x )
				this.lowerBound.x = x;
			if ( y < this.lowerBound.y )
				this.lowerBound.y = y;
		}
	}


}
