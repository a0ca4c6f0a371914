/*
 * Checks Spline and PathLinear on a straight path and a right-angled one: each reports its length
 * and, for a distance along it, fills a Transformation with a position and a direction, returning
 * false past either end.
 */
package com.altetro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The lengths and points of Spline and PathLinear, along which bugs walk. */
public class PathsTest
{
	@Test
	public void aStraightSplineMeasuresItsChordAndEndsThere()
	{
		// Runs straight along x from (0,0) to (1,0), so the length should equal the chord and the
		// heading should be 0.
		Spline s = new Spline(new float[] { 0, 0, 0.1f, 0, 0, 1, 0, 0.1f, 0, 0 });
		assertEquals(1, s.getLength(), 0.01f);
		Transformation p = new Transformation();
		assertTrue(s.getPoint(0.5f, p));
		assertEquals(0.5f, p.x, 0.01f);
		assertEquals(0, p.y, 1e-4f);
		assertEquals(1, p.cos_angle, 1e-3f);
		// A distance just past either end returns false.
		assertFalse(s.getPoint(s.getLength() + 0.01f, p));
		assertFalse(s.getPoint(-0.01f, p));
	}

	@Test
	public void aSplineKeepsALengthAlreadyGiven()
	{
		// The last entry, 5, comes back as the length unchanged, although the points are 1 apart.
		assertEquals(5, new Spline(new float[] { 0, 0, 0, 0, 0, 1, 0, 0, 0, 5 }).getLength(), 0);
	}

	@Test
	public void aPolylineSumsItsSegmentsAndClampsPastItsEnd()
	{
		// Segments of 0.3 along x and then 0.4 along y make 0.7; distance 0.5 is 0.2 up the second
		// segment, hence (0.3, 0.2).
		PathLinear path = new PathLinear(new float[] { 0, 0, 0.3f, 0, 0.3f, 0.4f });
		assertEquals(0.7f, path.getLength(), 1e-5f);
		Transformation p = new Transformation();
		assertTrue(path.getPoint(0.5f, p));
		assertEquals(0.3f, p.x, 1e-5f);
		assertEquals(0.2f, p.y, 1e-5f);
		// The heading eases toward the corner; the expected sine, sin(pi/8), is about 0.383, the
		// sine of 22.5 degrees.
		assertTrue(path.getPoint(0.225f, p));
		assertEquals("three quarters along, halfway to the joint's bisector", Math.sin(Math.PI / 8), p.sin_angle, 1e-3f);
		// Past the end the call returns false yet still leaves p at the end point (0.3, 0.4),
		// heading straight up the last segment.
		assertFalse(path.getPoint(1, p));
		assertEquals(0.4f, p.y, 1e-5f);
		assertEquals(1, p.sin_angle, 1e-5f);
	}
}
