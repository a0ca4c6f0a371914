/*
 * Plays level 0 through Play and checks building, upgrading, selling, selecting bugs, the speed
 * panel, lost lives, rendering, morphing, and ads with tracked events. Each test starts its own
 * level with play(), which sets gold to 1000 so that prices can be checked against a known sum.
 * Game state is changed through GameRunner.run or call. speed(3) fast-forwards until a wait
 * condition holds, and speed(0) freezes the level so that positions and counters stay put for the
 * assertions.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.tower.Tower;
import com.altetro.engine.FontManager;
import com.altetro.engine.GUIButton;
import com.altetro.engine.Transformation;
import com.badlogic.gdx.Gdx;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/** Job 4 (play a level) and job 13 (ads and tracked events). */
public class PlayTest extends InGame
{
	/**
	 * Builder panel button index used for the cannon; the first test checks that the tower built
	 * from it has type TOWER_CANNON.
	 */
	static final int CANNON = 0;
	GameLoop loop;
	Play p;

	void play() throws Exception
	{
		loop = GameRunner.play(0, LevelData.LEVEL_NORMAL);
		p = new Play(loop);
		p.gold(1000);
	}

	@Test
	public void buildingTakesThePriceAndIsDeniedOnTheRoadTooCloseOrWithoutGold() throws Exception
	{
		play();
		// Ground at least 0.15 from the road leaves room for the builder panel to open.
		float[] g = p.ground(0.15f, 1);
		p.touch(g[0], g[1]);
		assertTrue(loop.m_panelbuilder.visible);
		assertEquals(6, loop.m_panelbuilder.buttons.size);
		Tower t = p.build(g[0], g[1], CANNON);
		assertNotNull(t);
		assertEquals(Tower.TowerDNA.TOWER_CANNON, t.m_dna.m_type);
		assertEquals(1000 - t.m_dna.price, p.gold());

		// Two refusals follow: a point 1.5 tower radii from the first tower, and ground only 0.005
		// to 0.02 from the road. Gold stays at 1000 minus one price after both.
		assertNull("too close to a tower", p.build(g[0] + t.m_dna.radius * 1.5f, g[1], CANNON));
		float[] edge = p.ground(0.005f, 0.02f);
		assertNull("no room beside the road", p.build(edge[0], edge[1], CANNON));
		assertEquals(1000 - t.m_dna.price, p.gold());

		p.gold(0);
		float[] free = p.ground(0.15f, 1);
		p.touch(free[0], free[1]);
		// After gold drops to 0, two frames let the panel recolour its buttons. The disabled
		// colour is read from the sprite's third coordinate.
		GameRunner.frames(2);
		GUIButton b = loop.m_panelbuilder.buttons.get(CANNON);
		assertEquals(GUIButton.s_ColorDisabled, b.sprite.m_coords[2], 0);
		assertNull("no gold", p.build(free[0], free[1], CANNON));

		// The road's midpoint is read from the spawner's spline at 0.5 on the game thread.
		final Transformation road = new Transformation();
		GameRunner.run(new GameRunner.Action() {
			public void run() { GameLevel.m_Spawner.GetSpline().getPoint(0.5f, road); }
		});
		p.touch(road.x, road.y);
		assertFalse("no builder on the road", loop.m_panelbuilder.visible);
	}

	@Test
	public void towerPanelUpgradesOnlyPastTheScoreThenChangesStrategyAndSells() throws Exception
	{
		play();
		float[] g = p.ground(0.15f, 1);
		final Tower t = p.build(g[0], g[1], CANNON);
		p.touch(g[0], g[1]);
		assertTrue(loop.paneltower.visible);
		assertSame(t, loop.sel.selected_tower);
		GameRunner.frames(2);
		assertEquals(Tower.MAYBE, t.GetActionStatus(Tower.ACTION_UPGRADE));
		assertFalse("upgrade waits for the score", loop.paneltower.buttons.get(Tower.ACTION_UPGRADE).isEnabled());

		// Adding score equal to the tower's level turns the upgrade status from MAYBE to DO, and
		// the button becomes usable after two frames.
		GameRunner.run(new GameRunner.Action() { public void run() { t.addScore(t.m_dna.m_level); } });
		GameRunner.frames(2);
		assertEquals(Tower.DO, t.GetActionStatus(Tower.ACTION_UPGRADE));
		int gold = p.gold();
		p.click(loop.paneltower, Tower.ACTION_UPGRADE);
		// The upgraded cannon's type is the cannon type plus 16, and the upgrade is charged at the
		// new DNA's price.
		assertEquals(16 + Tower.TowerDNA.TOWER_CANNON, t.m_dna.m_type);
		assertEquals(gold - t.m_dna.price, p.gold());

		// The tower is touched again so that its panel is shown for the next click.
		p.touch(g[0], g[1]);
		p.click(loop.paneltower, Tower.ACTION_STRATEGY_STRONGEST);
		assertEquals(1, t.m_strategy);
		assertTrue("a strategy keeps the panel open", loop.paneltower.visible);

		// The sale value is half the sum of the base cannon's price and the current price, with
		// integer division. For example, prices of 100 and 250 give 175.
		int value = (GameLevel.m_TowerManager.findDNA(Tower.TowerDNA.TOWER_CANNON).price + t.m_dna.price) / 2;
		assertEquals(value, t.getValue());
		gold = p.gold();
		p.click(loop.paneltower, Tower.ACTION_SELL);
		assertEquals(gold + value, p.gold());
		assertEquals(0, p.towers());
		assertTrue(LevelData.instance.m_sold_tower);
	}

	@Test
	public void aClickedBugShowsItsInfoAndASelectedTowerTargetsIt() throws Exception
	{
		play();
		// Speed 3 runs the level until a bug appears, and speed 0 then stops it so that the touch
		// lands on the bug's position.
		p.speed(3);
		final Minion m = p.minion();
		p.speed(0);
		p.touch(m.m_spinpos.x, m.m_spinpos.y);
		// A touch on a bug sets the selector's override target and marks its kind, and the info
		// panel takes the bug after two frames.
		assertSame(m, loop.sel.override_target);
		assertTrue(GameLevel.isMinionMarked(m.mDNA.m_name));
		GameRunner.frames(2);
		assertSame(m, loop.m_MinionInfoCache.m_minion);

		float[] g = p.ground(0.15f, 1);
		Tower t = p.build(g[0], g[1], CANNON);
		// The first touch selects the new tower, so the next touch on the bug makes it that
		// tower's override target.
		p.touch(g[0], g[1]);
		p.touch(m.m_spinpos.x, m.m_spinpos.y);
		assertSame(m, t.override_target);
	}

	@Test
	public void pausePlayFasterAndTheTimerDialCallsTheNextWaveForGold() throws Exception
	{
		play();
		// Button 0 pauses at speed 0, and button 2 runs at speed 2. Pressing 2 again raises the
		// speed to 2.5, and button 1 returns it to 1.
		p.click(loop.paneltime, 0);
		assertEquals(0, loop.m_speed, 0);
		p.click(loop.paneltime, 2);
		assertEquals(2, loop.m_speed, 0);
		p.click(loop.paneltime, 2);
		assertEquals(2.5f, loop.m_speed, 0);
		p.click(loop.paneltime, 1);
		assertEquals(1, loop.m_speed, 0);

		p.speed(3);
		// The dial is pressed with a real mouse down and up, so it goes through the game's own
		// input. The reward is read just before the press, while the level is frozen.
		GameRunner.waitFor("the timer dial", 60, new Callable<Boolean>() {
			public Boolean call() { return loop.m_timer.IsVisible(); }
		});
		p.speed(0);
		GameRunner.frames(2);
		int wave = GameLevel.m_Spawner.m_WaveNumber;
		int gold = p.gold();
		int reward = loop.m_timer.CalcReward();
		assertTrue(reward > 0);
		Transformation dial = loop.m_timer.m_mesh.GetRootTransformation();
		GameRunner.Mouse mouse = new GameRunner.Mouse();
		mouse.move(dial.x, dial.y);
		mouse.down();
		mouse.up();
		GameRunner.frames(2);
		assertEquals(wave + 1, GameLevel.m_Spawner.m_WaveNumber);
		assertEquals(gold + reward, p.gold());
	}

	@Test
	public void bugsAtTheBaseCostLivesAndEscapeLeavesToTheMenu() throws Exception
	{
		play();
		p.speed(3);
		// A lost life means a bug reached the base; Back then has to lead to the menu.
		GameRunner.waitFor("a lost life", 60, new Callable<Boolean>() {
			public Boolean call() { return LevelData.instance.getLive() < LevelData.STARTING_LIVE; }
		});
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void aSpellIsDrawnOnceAndANewlineInTheTextWritesNoGlyph() throws Exception
	{
		play();
		p.speed(0);
		// The spell is made on the game thread and activated before a single Render into a
		// recording batch. The font manager then draws "a\nb" into the same batch.
		final SpellParticle spell = GameRunner.call(new Callable<SpellParticle>() {
			public SpellParticle call() { return new SpellParticle(0.5f, 0.5f, 0.1f); }
		});
		GameRunner.Batch batch = GameRunner.call(new Callable<GameRunner.Batch>() {
			public GameRunner.Batch call()
			{
				loop.m_SpellMaster.ActivateSpell(spell);
				GameRunner.Batch b = new GameRunner.Batch();
				loop.Render(b, false, (Input) Gdx.input.getInputProcessor());
				FontManager fmgr = BugsDefense.getFontManager();
				fmgr.begin();
				fmgr.RendererText2Stream("a\nb", 0, 0, 0, 1);
				b.begin();
				fmgr.draw(b);
				b.end();
				b.dispose();
				return b;
			}
		});
		// The spell's sprite coordinates must be drawn exactly once. The last draw call must hold
		// 40 floats, which is two glyphs of 20, so the newline adds none.
		assertEquals(1, batch.times(spell.sprite.getCoords()));
		assertEquals("two glyphs of 20 floats", 40, (int) batch.counts.get(batch.counts.size() - 1));
	}

	@Test
	public void aJumpingMorpherMorphsAfterItsPeriod() throws Exception
	{
		play();
		p.speed(0);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				Spawner.MinionDNA caterpillar = GameLevel.m_Spawner.FindDNAByName("caterpillar");
				// Forty updates of 0.1 add up to 4, which is past the morph period of 3. By then
				// the jumper must be invalid and one butterfly queued at the head.
				Spawner.MinionDNA jumper = new Spawner.MinionDNA("jumping caterpillar");
				jumper.maxHP = 50;
				jumper.speed = 0.07f;
				jumper.radius = 0.03f;
				jumper.time_walk = 1;
				jumper.mMorpher = true;
				jumper.mDNAToMorph = "butterfly";
				jumper.mMorphPeriod = 3;
				Minion m = new Minion(GameLevel.m_Spawner.GetSpline(), jumper, caterpillar.sheet);
				int queued = GameLevel.m_minionmanager.m_MinionsQueue.size;
				for (int i = 0; i < 40; i++)
					m.Update(0.1f);
				assertFalse(m.isValid());
				assertEquals(queued + 1, GameLevel.m_minionmanager.m_MinionsQueue.size);
				assertEquals("butterfly", GameLevel.m_minionmanager.m_MinionsQueue.peek().mDNA.m_name);
			}
		});
	}

	@Test
	public void adsShowAtLevelStartAndHideAfter30sOfPlayOrOnLeaving() throws Exception
	{
		// System.out is captured to read the ads and event lines, and it is restored in finally
		// even if play fails.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			play();
			assertEquals(1, BugsDefense.s_adsstatus);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(log.toString().contains("ads shown"));
		assertTrue(log.toString().contains("event game/new/reference1/1"));
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		// Leaving the level sets s_adsstatus back to 0.
		assertEquals(0, BugsDefense.s_adsstatus);

		play();
		p.speed(3);
		GameRunner.waitFor("30 s of play", 30, new Callable<Boolean>() {
			// 30 * 30 + 1 = 901 ticks is what the label counts as 30 s of play. The level must
			// still be running while the ads are already hidden.
			public Boolean call() { return loop.tick_counter > 30 * 30 + 1; }
		});
		assertEquals(BugsDefense.SCREEN_LOOP, GameRunner.screen());
		assertEquals(0, BugsDefense.s_adsstatus);
	}
}
