/*
 * Checks MinionDNA.getCost: a walker costs exactly 555, and a jumper must cost 100 * (0.2 + 0.3) *
 * 10 / 5.5, about 90.9, within 1.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The bug cost the AI director budgets with. */
public class SpawnerRulesTest
{
	@Test
	public void costGrowsWithHpArmourAndSpeedAndJumpersPayForTheirCycle()
	{
		Spawner.MinionDNA walker = new Spawner.MinionDNA("walker");
		walker.maxHP = 100;
		walker.stat_armour = 10;
		walker.speed = 0.5f;
		assertEquals(555, walker.getCost());
		Spawner.MinionDNA jumper = new Spawner.MinionDNA("jumper");
		jumper.maxHP = 100;
		jumper.speed = 0.1f;
		jumper.time_walk = 2;
		jumper.jump_length = 0.3f;
		assertEquals(100 * (0.2f + 0.3f) * 10 / 5.5f, jumper.getCost(), 1);
	}
}
