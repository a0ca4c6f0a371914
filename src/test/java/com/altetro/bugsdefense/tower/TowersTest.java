/*
 * Builds every tower kind in a running level and lets them fight, checks the targeting strategies
 * on hand-made bugs, and drives the panel actions of a plane and an upgraded slow tower. The first
 * test sets gold and lives to 100000 so that neither building nor lost bugs can stop it. The
 * strategy test runs as one game-thread action, calling findTarget with MinionManagers it builds
 * itself. The last test reopens the tower panel by touch before every action, because click clears
 * the selection.
 */
package com.altetro.bugsdefense.tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.GameLevel;
import com.altetro.bugsdefense.GameRunner;
import com.altetro.bugsdefense.InGame;
import com.altetro.bugsdefense.LevelData;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.Play;
import com.altetro.bugsdefense.Spawner;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.engine.PathLinear;
import com.altetro.engine.Transformation;
import org.junit.Test;

import java.util.concurrent.Callable;

/** Job 4b: every tower kind fights; and the targeting rules the towers rest on. */
public class TowersTest extends InGame
{
	@Test
	public void everyKindFightsSentriesOverheatSlowTowersChillThemAndKillsPay() throws Exception
	{
		// Infinity: the waves do not run out before every tower has scored.
		final Play p = new Play(GameRunner.play(0, LevelData.LEVEL_INFINITY));
		p.gold(100000);
		GameRunner.run(new GameRunner.Action() { public void run() { LevelData.instance.setLive(100000); } });
		// Builder buttons 0 to 5 each make one kind. Index 3 is cast to Tower_Plane, 4 to
		// Tower_Sentry and 5 to Tower_Slow in these tests.
		final Tower[] t = new Tower[6];
		for (int i = 0; i < 6; i++)
		{
			// Ground only 0.06 to 0.1 from the road keeps each tower close to passing bugs.
			float[] g = p.ground(0.06f, 0.1f);
			t[i] = p.build(g[0], g[1], i);
			assertNotNull(t[i]);
		}
		final Tower_Sentry sentry = (Tower_Sentry) t[4];
		Transformation s = sentry.m_mesh.GetRootTransformation();
		Tower chiller = null;
		// Tries 36 angles 0.1745 rad apart, about 10 degrees, on a circle of radius 0.11 around
		// the sentry until a slow tower is built.
		for (int a = 0; a < 36 && chiller == null; a++)
			chiller = p.build(s.x + 0.11f * (float) Math.cos(a * 0.1745f), s.y + 0.11f * (float) Math.sin(a * 0.1745f), 5);
		assertNotNull("a slow tower beside the sentry", chiller);
		final int kills = BugsDefense.m_currentUser.GetInt("K", 0);
		final int gold = p.gold();
		final boolean[] overheated = { false };
		p.speed(3);
		GameRunner.waitFor("every tower to score", 120, new Callable<Boolean>() {
			public Boolean call()
			{
				// Overheating is latched because m_Overheat may return to 0 before every tower has
				// scored. The wait also needs the ID_IMHELPING achievement.
				overheated[0] |= sentry.m_Overheat > 0;
				for (Tower tower : t)
					if (tower.getScore() == 0) return false;
				return overheated[0] && ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_IMHELPING);
			}
		});
		p.speed(0);
		assertTrue(BugsDefense.m_currentUser.GetInt("K", 0) > kills);
		assertTrue(p.gold() > gold);
	}

	@Test
	public void strategiesPickTheClosestStrongestWeakestOrFastestLitBugInRange() throws Exception
	{
		GameRunner.play(0, LevelData.LEVEL_NORMAL);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				Tower tower = GameLevel.m_TowerManager.Create(GameLevel.m_TowerManager.findDNA(Tower.TowerDNA.TOWER_LASER), 0.5f, 0.5f);
				Spawner.MinionDNA ant = GameLevel.m_Spawner.FindDNAByName("ant");
				// near and far lie on a line through the tower, while out's path at x 1.5 keeps it
				// out of range. far is hit for 5 so that it is weaker, and set to speed 0.3; out
				// is faster still but must never be chosen.
				Minion near = new Minion(new PathLinear(new float[] { 0.55f, 0.5f, 0.65f, 0.5f }), ant, ant.sheet);
				Minion far = new Minion(new PathLinear(new float[] { 0.45f, 0.5f, 0.95f, 0.5f }), ant, ant.sheet);
				Minion out = new Minion(new PathLinear(new float[] { 1.5f, 0.5f, 1.6f, 0.5f }), ant, ant.sheet);
				far.Hit(5);
				far.m_speed = 0.3f;
				out.m_speed = 1;
				// A manager with no light gives no target, even with a bug beside the tower.
				MinionManager dark = new MinionManager();
				dark.m_MinionsQueue.add(near);
				tower.findTarget(dark);
				assertNull("only lit bugs are targets", tower.mTarget);

				MinionManager lit = new MinionManager();
				lit.AddLight(0, 0, 100);
				lit.m_MinionsQueue.add(out);
				lit.m_MinionsQueue.add(near);
				lit.m_MinionsQueue.add(far);
				int[] strategies = { Tower.STRATEGY_CLOSEST, Tower.STRATEGY_STRONGEST, Tower.STRATEGY_WEAKEST, Tower.STRATEGY_FASTEST };
				// Closest and strongest must pick near, weakest and fastest must pick far, and out
				// never wins.
				Minion[] expected = { near, near, far, far };
				for (int i = 0; i < strategies.length; i++)
				{
					tower.changeStrategy(strategies[i]);
					tower.findTarget(lit);
					assertSame("strategy " + strategies[i], expected[i], tower.mTarget);
				}
				tower.changeStrategy(Tower.STRATEGY_RANDOM);
				// Twenty random picks must all fall on the two bugs in range.
				for (int i = 0; i < 20; i++)
				{
					tower.findTarget(lit);
					assertTrue(tower.mTarget == near || tower.mTarget == far);
				}
				assertEquals(Tower.STRATEGY_RANDOM, Tower.Action2Strategy(Tower.ACTION_STRATEGY_RANDOM));
			}
		});
	}

	@Test
	public void thePanelTurnsAndPacesAFlyingPlaneAndSwitchesAnUpgradedSlowTowersMode() throws Exception
	{
		final Play p = new Play(GameRunner.play(0, LevelData.LEVEL_NORMAL));
		p.gold(100000);
		final float[] g = p.ground(0.15f, 1);
		final Tower_Plane plane = (Tower_Plane) p.build(g[0], g[1], 3);
		// The status is -1, so turning is unavailable until the plane flies clockwise.
		assertEquals("no turn while taking off", -1, plane.GetActionStatus(Tower.ACTION_SWITCH_DIRECTION));
		p.speed(3);
		GameRunner.waitFor("the plane to fly", 30, new Callable<Boolean>() {
			public Boolean call() { return plane.mode == Tower_Plane.MODE_FLY_CW; }
		});
		p.speed(0);
		p.touch(g[0], g[1]);
		p.action(Tower.ACTION_SPEED_DEC);
		// Slowing halves the desired speed to 0.5 and speeding up restores 1. Turning while flying
		// clockwise moves the plane to MODE_LAND_CW.
		assertEquals(0.5f, plane.m_desired_v, 0);
		p.action(Tower.ACTION_SPEED_INC);
		assertEquals(1, plane.m_desired_v, 0);
		p.action(Tower.ACTION_SWITCH_DIRECTION);
		assertEquals(Tower_Plane.MODE_LAND_CW, plane.mode);

		final float[] h = p.ground(0.15f, 1);
		final Tower_Slow slow = (Tower_Slow) p.build(h[0], h[1], 5);
		// Power mode has status 0 before the upgrade, and the added score makes the upgrade
		// available.
		assertEquals(0, slow.GetActionStatus(Tower.ACTION_MODE_POWER));
		GameRunner.run(new GameRunner.Action() { public void run() { slow.addScore(slow.m_dna.m_level); } });
		p.touch(h[0], h[1]);
		// Two frames let the reopened panel refresh its button states before each action.
		GameRunner.frames(2);
		p.action(Tower.ACTION_UPGRADE);
		p.touch(h[0], h[1]);
		GameRunner.frames(2);
		p.action(Tower.ACTION_MODE_POWER);
		assertEquals(Tower.ACTION_MODE_POWER, slow.mode);
		p.touch(h[0], h[1]);
		GameRunner.frames(2);
		p.action(Tower.ACTION_MODE_SLOW);
		assertEquals(Tower.ACTION_MODE_SLOW, slow.mode);
	}
}
