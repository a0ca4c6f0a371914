/*
 * Checks that SafeInteger gives back every stored int, extremes included, and that changing its
 * private m_v0 by reflection makes Get return 0.
 */
package com.altetro.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.reflect.Field;

/** SafeInteger keeps gold, lives and the purchase flag scrambled and reads a tampered one as 0. */
public class SafeIntegerTest
{
	@Test
	public void valuesRoundTripAndATamperedPairReadsZero() throws Exception
	{
		for (int v : new int[] { 0, 1, -7, 123456, Integer.MAX_VALUE, Integer.MIN_VALUE })
			assertEquals(v, new SafeInteger(v).Get());
		SafeInteger gold = new SafeInteger(500);
		Field f = SafeInteger.class.getDeclaredField("m_v0");
		f.setAccessible(true);
		// Raising m_v0 alone by one breaks the pair that Get checks.
		f.setInt(gold, f.getInt(gold) + 1);
		assertEquals(0, gold.Get());
	}
}
