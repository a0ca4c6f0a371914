/*
 * Samples small DistanceFields at positions given as fractions of width and height: values between
 * grid points, points past the last column or row, one gradient, and two raycasts, one through an
 * open field and one into a wall.
 */
package com.altetro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** DistanceField sampling, on which building room and night rays rest. */
public class DistanceFieldTest
{
	/**
	 * A 4 by 2 grid whose values are their own indices: row 0 holds 0 to 3 and row 1 holds 4 to 7.
	 */
	final DistanceField field = new DistanceField(new float[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 4, 2);

	@Test
	public void samplesBlendBilinearlyAndTheLastColumnAndRowDoNotWrap()
	{
		// 0.25 of width 4 is column 1, so value 1; 0.125 is halfway to it, giving 0.5; y 0.25 of
		// height 2 falls halfway between rows, so 0 and 4 blend to 2.
		assertEquals(1, field.getValue(0.25f, 0), 1e-6f);
		assertEquals(0.5f, field.getValue(0.125f, 0), 1e-6f);
		assertEquals(2, field.getValue(0, 0.25f), 1e-6f);
		// 0.9 lands at column 3.6 and row 1.8, past the last column and row, so the sample keeps
		// the last value instead of blending with the first.
		assertEquals(3, field.getValue(0.9f, 0), 1e-6f);
		assertEquals(7, field.getValue(0.9f, 0.9f), 1e-6f);
	}

	@Test
	public void theGradientBlendsRowDifferencesByYAndColumnDifferencesByX()
	{
		// At cell (0.5, 0.2) the x differences, 0 and 1, blend by 0.2 to 0.2, the y differences, 0
		// and 1, blend by 0.5 to 0.5, and both come out negated.
		vec2 grad = new DistanceField(new float[] { 0, 0, 0, 1 }, 2, 2).calcGrad(0.25f, 0.1f);
		assertEquals(-0.2f, grad.x, 1e-6f);
		assertEquals(-0.5f, grad.y, 1e-6f);
	}

	@Test
	public void aRayStopsWhereTheFieldIsNarrowerThanItsRadius()
	{
		DistanceField open = new DistanceField(new float[] { 1, 1, 1, 1 }, 2, 2);
		assertTrue(open.raycast(0.1f, 0.1f, 0.4f, 0.1f, 0.05f));
		// Only the left half of this single row is clear, so a ray of radius 0.1 across the whole
		// row is blocked.
		DistanceField wall = new DistanceField(new float[] { 1, 1, 0, 0 }, 4, 1);
		assertFalse(wall.raycast(0.05f, 0, 0.95f, 0, 0.1f));
	}
}
