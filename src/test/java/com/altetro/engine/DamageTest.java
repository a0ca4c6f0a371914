/*
 * Checks Hit.getdamage and Hit.calcArmour against fixed numbers worked out by hand.
 */
package com.altetro.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Hit's damage and armour rules, which every tower shot rests on. */
public class DamageTest
{
	@Test
	public void armourHalvesDamageAtOneHundredAndNegativeArmourRaisesIt()
	{
		// With the other arguments at 0, armour 100 halves 100 damage and armour -50 raises it to
		// 133, while the third argument at 100 cancels it and the second at 100 doubles it.
		assertEquals(100, Hit.getdamage(100, 0, 0, 0));
		assertEquals(50, Hit.getdamage(100, 0, 0, 100));
		assertEquals(133, Hit.getdamage(100, 0, 0, -50));
		assertEquals(0, Hit.getdamage(100, 0, 100, 0));
		assertEquals(200, Hit.getdamage(100, 100, 0, 0));
	}

	@Test
	public void armourReductionsApplyInOrderAndClampAtZero()
	{
		assertEquals(40, Hit.calcArmour(50, 0, 10, 0, 0));
		// The 0.5 scale comes first here, taking 50 to 25, and then 5 off gives 20.
		assertEquals(20, Hit.calcArmour(50, 0.5f, 5, 0, 0));
		assertEquals(0, Hit.calcArmour(10, 0, 20, 0, 0));
		// Traced: 50 less 10 is 40, less 10 again is 30, and the 0.5 halves that to 15.
		assertEquals(15, Hit.calcArmour(50, 0, 10, 10, 0.5f));
	}
}
