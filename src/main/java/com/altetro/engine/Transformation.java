/*
 * A 2D rigid transform: a translation x, y and a rotation stored as its cosine and sine. It is
 * applied to points by rotating first and then translating, composed by multiply and interpolated
 * by SpinorLerp.
 */
package com.altetro.engine;

public final class Transformation {
	public float x;
	public float y;
	public float sin_angle;
	public float cos_angle;
	public Transformation()
	{
		x = 0;
		y = 0;
		sin_angle = 0;
		cos_angle = 1;
	}
	public Transformation(Transformation t)
	{
		Set(t);
	}
	/**
	 * Produces A applied after B, so out maps p to A(B(p)) and the angles add. out is written
	 * while A and B are still being read, so it must be a third object.
	 */
	public static void multiply(Transformation out, Transformation B, Transformation A)
	{
		out.cos_angle = A.cos_angle * B.cos_angle - A.sin_angle * B.sin_angle;
		out.sin_angle = A.sin_angle * B.cos_angle + A.cos_angle * B.sin_angle;
		out.x = A.x  + B.x * A.cos_angle - B.y * A.sin_angle;
		out.y = A.y + B.x * A.sin_angle + B.y * A.cos_angle;
	}

	public float transformX(float px, float py)
	{
		return cos_angle * px - sin_angle * py + x;
	}

	public float transformY(float px, float py)
	{
		return sin_angle * px + cos_angle * py + y;
	}
	
	/**
	 * The scale applies to the rotated offset only, not to the translation.
	 */
	public float transformScaleX(float px, float py, float s)
	{
		return (cos_angle * px - sin_angle * py) * s + x;
	}

	public float transformScaleY(float px, float py, float s)
	{
		return (sin_angle * px + cos_angle * py) * s + y;
	}
	public void Set(Transformation A)
	{
		x = A.x;
		y = A.y;
		cos_angle = A.cos_angle;
		sin_angle = A.sin_angle;
	}
	public void Set(float x, float y, float sin_angle, float cos_angle)
	{
		this.x = x;
		this.y = y;
		this.sin_angle = sin_angle;
		this.cos_angle = cos_angle;
	}

	public void CopyPosition(Transformation A)
	{
		x = A.x;
		y = A.y;
	}

	public void CopyRotation(Transformation A)
	{
		cos_angle = A.cos_angle;
		sin_angle = A.sin_angle;
	}
	public float NormaliseRotation()
	{

		// Returns the old length; with both components zero, s is infinite and both fields become
		// NaN.
		float r = (float)Math.sqrt(cos_angle * cos_angle + sin_angle * sin_angle);
		float s = 1/r;
		sin_angle *= s;
		cos_angle *= s;
		return r;
	}

	@Override
	public String toString() {
		return "<" + x + "," + y + "," + cos_angle + ">";
	}
	public static float DistanceToSq(Transformation a, Transformation b) {
		float dx = a.x - b.x, dy = a.y - b.y;
		return dx * dx + dy * dy;
	}
	public static float SpinorDot(Transformation a, Transformation b) {
		return a.sin_angle * b.sin_angle + a.cos_angle * b.cos_angle;
	}
	public static void SpinorLerp(Transformation out, Transformation a, Transformation b, float t) {
		// The components are interpolated linearly and then renormalised: from (1, 0) at angle 0
		// to (0, 1) at 90°, t = 0.5 gives (0.5, 0.5), which becomes about (0.707, 0.707), or 45°.
		out.sin_angle = a.sin_angle + (b.sin_angle-a.sin_angle)*t;
		out.cos_angle = a.cos_angle + (b.cos_angle-a.cos_angle)*t;
		out.NormaliseRotation();
	}

}
