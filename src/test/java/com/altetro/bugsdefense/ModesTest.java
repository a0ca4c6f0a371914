/*
 * Checks how each mode builds its waves, in the shared running program, after Unlock opens
 * everything. Some tests play a level and inspect LevelData.instance's wave list and
 * GameLevel.m_Spawner. Others build their own Spawner and MinionManager and step time by hand.
 * Every body runs inside GameRunner.run, so a failed assert on the render thread is rethrown to
 * JUnit. The Infinity tests expect NextWave to append a generated wave. They also expect it to add
 * the wave number times mAIBudgetMultiplier to the budget.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.tower.Tower;
import com.altetro.engine.PathLinear;
import com.badlogic.gdx.utils.Array;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

/** Job 4g: the modes' wave lists, the AI director, Night's lights and Infinity's endless waves. */
public class ModesTest extends InGame
{
	@BeforeClass
	public static void unlock() throws Exception
	{
		// Runs after InGame's start, so every level and mode can be played from here on.
		GameRunner.run(new GameRunner.Action() { public void run() { BugsDefense.Unlock(); } });
	}

	@Test
	public void hardNormalEasyAndNightPlayTheLevelsOwnWaveLists() throws Exception
	{
		// Pairs a mode with an index into the level's m_waves file names: hard uses 0, normal and
		// night use 1, easy uses 2.
		int[][] modes = { { LevelData.LEVEL_HARD, 0 }, { LevelData.LEVEL_NORMAL, 1 }, { LevelData.LEVEL_EASY, 2 }, { LevelData.LEVEL_NIGHT, 1 } };
		for (final int[] m : modes)
		{
			GameRunner.play(3, m[0]);
			GameRunner.run(new GameRunner.Action() {
				public void run()
				{
					LevelData.LevelInfo info = LevelData.instance.m_data;
					Array<Spawner.Wave[]> def = GameLevel.findWaveDefinition(info.m_waves[m[1]]).m_data;
					assertEquals(def.size, info.m_wave.size);
					// assertSame shows that the level's wave list holds the loaded definition's
					// arrays themselves.
					assertSame(def.get(0), info.m_wave.get(0));
				}
			});
		}
	}

	@Test
	public void anEmptyWaveIsMadeByTheDirectorWithTheBossOnTheLastWave() throws Exception
	{
		GameRunner.play(0, LevelData.LEVEL_NORMAL);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				Spawner spawner = GameLevel.m_Spawner;
				Array<Spawner.Wave[]> waves = LevelData.instance.m_data.m_wave;
				// The last normal wave of level 0 starts empty and has entries only once the
				// spawner reaches it.
				assertEquals(0, waves.get(waves.size - 1).length);
				while (spawner.m_WaveNumber < waves.size - 1)
					spawner.NextWave();
				Spawner.Wave[] last = waves.get(waves.size - 1);
				assertTrue(last.length > 0);
				boolean boss = false;
				for (Spawner.Wave w : last)
					boss |= w.type == spawner.getBoss(LevelData.LEVEL_NORMAL);
				assertTrue(boss);
				// The last entry spawns at 25·(n−1)/n seconds. For example, with 4 entries it
				// spawns at 18.75 s.
				assertEquals(25.0f * (last.length - 1) / last.length, last[last.length - 1].spawnat, 1e-4);
				assertFalse(spawner.IsGameOver());
				// Reaching the last wave does not end the game. Only stepping past it does.
				spawner.NextWave();
				assertTrue(spawner.IsGameOver());
			}
		});
	}

	@Test
	public void nightLightsTheBaseGlowingBugsAndSlowTowersOnly() throws Exception
	{
		Play p = new Play(GameRunner.play(0, LevelData.LEVEL_NIGHT));
		p.gold(1000);
		// Gold is set high enough to build tower kind 5 at the ground point. The test expects that
		// tower to come with its light on.
		float[] g = p.ground(0.1f, 1);
		final Tower slow = p.build(g[0], g[1], 5);
		assertNotNull(slow);
		assertEquals(1, slow.GetActionStatus(Tower.ACTION_MODE_LIGHT));
		final float x = g[0], y = g[1];
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				MinionManager mm = GameLevel.m_minionmanager;
				Spawner.MinionDNA ant = GameLevel.m_Spawner.FindDNAByName("ant");
				Spawner.MinionDNA firefly = GameLevel.m_Spawner.FindDNAByName("firefly");
				// Three test bugs on short two-point paths: an ant far to the right, an ant beside
				// the lit tower, and a firefly near the top-left. Only the ant out in the dark
				// cannot be targeted.
				Minion dark = new Minion(new PathLinear(new float[] { 1.6f, 0.05f, 1.61f, 0.05f }), ant, ant.sheet);
				Minion lit = new Minion(new PathLinear(new float[] { x + 0.05f, y, x + 0.06f, y }), ant, ant.sheet);
				Minion glowing = new Minion(new PathLinear(new float[] { 0.02f, 0.98f, 0.03f, 0.98f }), firefly, firefly.sheet);
				glowing.Update(0.01f);
				assertFalse(mm.isMinionTargetable(dark));
				assertTrue(mm.isMinionTargetable(lit));
				assertTrue(mm.isMinionTargetable(glowing));
			}
		});
		GameRunner.frames(3);
		assertTrue(GameRunner.call(new Callable<Boolean>() {
			public Boolean call() { return GameLevel.m_minionmanager.m_Lights.size >= 2; }
		}));
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				MinionManager mm = GameLevel.m_minionmanager;
				Spawner.MinionDNA firefly = GameLevel.m_Spawner.FindDNAByName("firefly");
				int lights = mm.m_Lights.size;
				// Building a firefly adds one light. Three 0.5 s updates carry it past its short
				// path, so it becomes invalid and its light is removed.
				Minion arriving = new Minion(new PathLinear(new float[] { 0.5f, 0.5f, 0.51f, 0.5f }), firefly, firefly.sheet);
				assertEquals(lights + 1, mm.m_Lights.size);
				for (int i = 0; i < 3; i++)
					arriving.Update(0.5f);
				assertFalse(arriving.isValid());
				assertEquals("a glowing bug at the base takes its light along", lights, mm.m_Lights.size);
			}
		});
	}

	@Test
	public void wavesSpawnAtTheirDelaysAndTheNextFollowsTwentySecondsAfterTheLastBug() throws Exception
	{
		GameRunner.play(0, LevelData.LEVEL_EASY);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				// Easy's first wave spaces its bugs 1.5 s apart, so entry i is due at 1.5·i
				// seconds.
				Spawner.Wave[] first = GameLevel.findWaveDefinition("waves_easy.json").m_data.get(0);
				for (int i = 0; i < first.length; i++)
					assertEquals(1.5f * i, first[i].spawnat, 1e-5);
				Spawner spawner = new Spawner(GameLevel.spawner_json);
				spawner.SetPath(LevelData.instance.m_data.m_paths);
				spawner.NextWave();
				MinionManager mm = new MinionManager();
				// After NextWave, getTime is 1 plus the last entry's delay divided by
				// TIME_BETWEEN_WAVES.
				assertEquals(1 + 1.5f * (first.length - 1) / Spawner.TIME_BETWEEN_WAVES, spawner.getTime(), 1e-5);
				// Traced timing: at 0.1 s bug 0 spawns. At 1.4 s bug 1, due at 1.5 s, has not
				// spawned yet. At 1.6 s it has.
				spawner.Update(0.1f, mm);
				assertEquals(1, mm.m_MinionsQueue.size);
				spawner.Update(1.3f, mm);
				assertEquals("the next bug waits for its delay", 1, mm.m_MinionsQueue.size);
				spawner.Update(0.2f, mm);
				assertEquals(2, mm.m_MinionsQueue.size);
				// Another 20 s spawns the whole first wave while m_WaveNumber stays 0. Five more
				// seconds then bring wave 1, and canSendNextWave is false straight after.
				for (int i = 0; i < 200; i++)
					spawner.Update(0.1f, mm);
				assertEquals(first.length, mm.m_MinionsQueue.size);
				assertEquals(0, spawner.m_WaveNumber);
				for (int i = 0; i < 50; i++)
					spawner.Update(0.1f, mm);
				assertEquals("the next wave follows 20 s after the last bug", 1, spawner.m_WaveNumber);
				assertFalse(spawner.canSendNextWave());
			}
		});
	}

	@Test
	public void theDirectorBuysNoBugItCannotAffordAndAnEmptyInfinityWaveIsOneDefaultBug() throws Exception
	{
		GameRunner.play(0, LevelData.LEVEL_INFINITY);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				Spawner spawner = GameLevel.m_Spawner;
				int mode = LevelData.LEVEL_INFINITY;
				// A budget of 1 affords no bug, and a huge budget affords the boss.
				assertEquals(Spawner.INVALID_ENEMY, spawner.getEnemy(1, mode));
				assertEquals(spawner.getBoss(mode), spawner.getEnemy(1000000, mode));
				int step = LevelData.gameplaymodes[mode].mAIBudgetMultiplier;
				Array<Spawner.Wave[]> waves = LevelData.instance.m_data.m_wave;
				for (int budget : new int[] { 1, -5 })
				{
					int next = spawner.m_WaveNumber + 1;
					// Presets the budget so that NextWave's raise brings it back to the given
					// value. For example, with budget 1, next 1 and step 10, it is set to −9 and
					// NextWave adds 10 to get 1. Nothing is bought, so the appended wave holds a
					// single default bug.
					spawner.m_AIBudget = budget - next * step;
					spawner.NextWave();
					assertEquals("one wave is appended", next + 1, waves.size);
					assertEquals(1, waves.get(next).length);
					assertEquals("nothing is bought and the budget grows once", budget, spawner.m_AIBudget);
				}
			}
		});
	}

	@Test
	public void infinityAppendsWavesWithoutEndOnAGrowingBudgetOfItsKinds() throws Exception
	{
		GameRunner.play(0, LevelData.LEVEL_INFINITY);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				Spawner spawner = GameLevel.m_Spawner;
				// The starting budget is at most the mode's mInitialAIBudget.
				assertTrue(spawner.m_AIBudget <= LevelData.gameplaymodes[LevelData.LEVEL_INFINITY].mInitialAIBudget);
				for (int wave = 1; wave < 6; wave++)
				{
					// Expected budget after the wave: the current budget plus wave × multiplier,
					// minus the cost of every bug bought. Each bug must be allowed in Infinity,
					// and each wave holds 1 to 20 bugs.
					int budget = spawner.m_AIBudget + wave * LevelData.gameplaymodes[LevelData.LEVEL_INFINITY].mAIBudgetMultiplier;
					spawner.NextWave();
					Spawner.Wave[] w = LevelData.instance.m_data.m_wave.get(wave);
					int spent = 0;
					for (Spawner.Wave e : w)
					{
						Spawner.MinionDNA dna = spawner.m_archetypes.get(e.type);
						assertTrue(dna.m_name, dna.canSpawn(LevelData.LEVEL_INFINITY));
						spent += dna.getCost();
					}
					assertTrue(w.length >= 1 && w.length <= 20);
					assertEquals(budget - spent, spawner.m_AIBudget);
					assertEquals("each wave is appended", wave + 1, LevelData.instance.m_data.m_wave.size);
				}
				// However many waves are appended, Infinity never reports game over.
				assertFalse("infinity has no last wave", spawner.IsGameOver());
			}
		});
	}
}
