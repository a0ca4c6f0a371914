/*
 * Operates the main menu of the shared running program through tapMenu and reads back button
 * states, star counts, the selected level and the save. All tests share one selection and one
 * save. So each test ends at the menu, and the level test wraps the selection back to index 0 for
 * the tests that follow.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altetro.engine.FontStream;
import com.altetro.engine.GUIButton;
import com.badlogic.gdx.Gdx;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

/** Job 3: the main menu's level choice, mode buttons, bugs, sound and screen buttons. */
public class MenuTest extends InGame
{
	/**
	 * Indices into menu.m_panel.buttons. AchievementsTest uses TROPHY and CREDITS as well.
	 */
	static final int NIGHT = 0, INFINITY = 1, HARD = 2, NORMAL = 3, SOUND = 5, TROPHY = 6, CREDITS = 7,
			PREV = 8, LOCK = 9, NEXT = 11, EDITOR = 12, PEDIA = 14;
	static GameMenu menu;

	@BeforeClass
	public static void menu()
	{
		// JUnit runs InGame's @BeforeClass first, so the game and its menu already exist when this
		// reads them.
		menu = GameRunner.game.gamemenu;
	}

	static GUIButton button(int i)
	{
		return menu.m_panel.buttons.get(i);
	}

	/**
	 * Re-enters the menu through SCREEN_MENU_BEGIN so it picks up save changes a test made
	 * directly.
	 */
	static void enter() throws Exception
	{
		GameRunner.run(new GameRunner.Action() { public void run() { BugsDefense.SwitchTo(BugsDefense.SCREEN_MENU_BEGIN); } });
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void arrowsStepThroughTheLevelsAndWrapShowingThumbnailAndLock() throws Exception
	{
		assertEquals(0, GameLevel.m_selected_level_index);
		assertFalse(button(LOCK).isVisible());
		// From reference, NEXT visits the levels in this order and wraps back to index 0.
		String[] order = { "sandbox", "spiral", "infinity", "twoway", "dota", "meander", "reference" };
		for (String name : order)
		{
			GameRunner.tapMenu(button(NEXT));
			GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
			assertEquals(name, GameLevel.m_selected_level.m_bck);
			assertSame(GameLevel.m_selected_level.GetSheet(), menu.m_btn_thumb.m_mesh.sprites.first().m_sheet);
			// The lock icon is visible exactly when the selected level is locked.
			assertEquals(!GameLevel.isUnlocked(), button(LOCK).isVisible());
		}
		assertEquals(0, GameLevel.m_selected_level_index);
		// From index 0, PREV wraps to meander, which is locked on a fresh save. The NEXT tap below
		// restores index 0.
		GameRunner.tapMenu(button(PREV));
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		assertEquals("meander", GameLevel.m_selected_level.m_bck);
		assertTrue(button(LOCK).isVisible());
		GameRunner.tapMenu(button(NEXT));
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void modeButtonsFollowTheUnlocksShowStarsAndStartTheLevel() throws Exception
	{
		assertTrue(button(NORMAL).isEnabled());
		assertFalse(button(HARD).isEnabled());
		assertFalse(button(NIGHT).isEnabled());
		assertFalse(button(INFINITY).isEnabled());
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				// Stores the maximum normal score, worth three stars, and a mode0 record of 1,
				// worth one star on the hard button. After re-entry, hard, night and infinity are
				// enabled.
				BugsDefense.m_currentUser.m_save.SetInt("L.reference.mode1.H", LevelData.getMaxScore(1, 4));
				BugsDefense.m_currentUser.m_save.SetInt("L.reference.mode0.H", 1);
			}
		});
		enter();
		assertTrue(button(HARD).isEnabled());
		assertTrue(button(NIGHT).isEnabled());
		assertTrue(button(INFINITY).isEnabled());
		assertEquals(3, menu.m_stars[NORMAL].m_cnt);
		assertEquals(1, menu.m_stars[HARD].m_cnt);
		assertEquals(0, menu.m_stars[INFINITY].m_cnt);
		// Ticks the menu once into a recording Batch on the render thread. Each mode's high-score
		// text must then appear in exactly one draw call.
		GameRunner.Batch batch = GameRunner.call(new Callable<GameRunner.Batch>() {
			public GameRunner.Batch call()
			{
				GameRunner.Batch b = new GameRunner.Batch();
				menu.Tick(b, (Input) Gdx.input.getInputProcessor());
				b.dispose();
				return b;
			}
		});
		for (FontStream score : menu.msg_score)
			assertEquals("each mode's high score is drawn", 1, batch.times(score.stream));

		GameRunner.tapMenu(button(HARD));
		GameRunner.waitForScreen(BugsDefense.SCREEN_LOOP);
		assertEquals(LevelData.LEVEL_HARD, LevelData.instance.getGameMode());
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void markedBugsWalkAcrossTheMenuAndAClickSquashesOne() throws Exception
	{
		// Marks ants so they walk across the menu. The wait covers the time until the first one
		// appears.
		GameRunner.run(new GameRunner.Action() { public void run() { GameLevel.MarkMinion("ant"); } });
		GameRunner.waitFor("a bug in the menu", 20, new Callable<Boolean>() {
			public Boolean call() { return find() != null; }
		});
		final int before = BugsDefense.m_currentUser.GetInt("M", 0);
		Minion squashed = GameRunner.call(new Callable<Minion>() {
			public Minion call()
			{
				Minion m = find();
				// Pressing at the bug's m_spinpos squashes it. The M counter and the progress of
				// achievement 0 both go up by one.
				menu.OnFingerDown(m.m_spinpos.x, m.m_spinpos.y);
				menu.OnFingerUp(m.m_spinpos.x, m.m_spinpos.y);
				return m;
			}
		});
		assertEquals("ant", squashed.mDNA.m_name);
		// After the tap, the bug is either no longer valid or marked as just killed.
		assertFalse(squashed.isValid() && squashed.mode != Minion.STAN_JUSTKILLED);
		assertEquals(before + 1, BugsDefense.m_currentUser.GetInt("M", 0));
		assertEquals(before + 1, BugsDefense.m_currentUser.m_Achievements.Find(0).progress_value);
	}

	/**
	 * Returns the first live bug that is not already just killed, or null if there is none.
	 */
	static Minion find()
	{
		for (Minion m : GameLevel.m_minionmanager.m_MinionsQueue)
			if (m.isValid() && m.mode != Minion.STAN_JUSTKILLED)
				return m;
		return null;
	}

	@Test
	public void soundSwitchIsKeptInTheSave() throws Exception
	{
		// Each tap flips mute and saves S as 1 when muted and 0 when not. The second tap restores
		// the starting state.
		boolean muted = SoundManager.mute;
		GameRunner.tapMenu(button(SOUND));
		assertEquals(!muted, SoundManager.mute);
		assertEquals(muted ? 0 : 1, BugsDefense.m_currentUser.GetInt("S", -1));
		GameRunner.tapMenu(button(SOUND));
		assertEquals(muted, SoundManager.mute);
	}

	@Test
	public void buttonsOpenAchievementsCreditsEditorAndEncyclopedia() throws Exception
	{
		// Pairs a button index with the screen it should open. The back key returns to the menu
		// before the next pair.
		int[][] cases = { { TROPHY, BugsDefense.SCREEN_ACHIEVEMENTS }, { CREDITS, BugsDefense.SCREEN_CREDITS },
				{ EDITOR, BugsDefense.SCREEN_EDITOR }, { PEDIA, BugsDefense.SCREEN_PEDIA } };
		for (int[] c : cases)
		{
			GameRunner.tapMenu(button(c[0]));
			GameRunner.waitForScreen(c[1]);
			GameRunner.pressBack();
			GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		}
	}
}
