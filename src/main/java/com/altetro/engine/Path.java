/*
 * Abstract curve sampled by a float into a Transformation, with a total length.
 */
package com.altetro.engine;

abstract public class Path
{
	public abstract boolean getPoint(float s, Transformation out);

	public abstract float getLength();
}
