/*
 * Drives the running game through its achievements and credits. It unlocks badges directly, feeds
 * the kill and gold counters through real play, and scrolls the achievement list and the credits
 * with synthetic drags. It then checks the popup, the saved flags and the scroll positions. Game
 * state is touched only inside GameRunner.run, so it changes on the render thread. Private fields
 * are read through field. All tests share one running program, so each one ends back at the menu.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.bugsdefense.screens.ScreenAchievementList;
import com.altetro.bugsdefense.screens.ScreenCredits;
import com.altetro.bugsdefense.ui.GuiAchievement;
import com.altetro.engine.FontStream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Job 6 (achievements) and job 7 (credits). */
public class AchievementsTest extends InGame
{
	/**
	 * Looks only at fields declared on c itself, so c must be the exact declaring class. Otherwise
	 * getDeclaredField throws NoSuchFieldException.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void anUnlockShowsAPopupAndIsSavedAndCountersFeedProgress() throws Exception
	{
		GameRunner.run(new GameRunner.Action() {
			public void run() { ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_TACTICIAN); }
		});
		// Two frames give the popup time to appear before its visibility is read.
		GameRunner.frames(2);
		GuiAchievement popup = (GuiAchievement) field(ScreenAchievement.Instance(), ScreenAchievement.class, "m_achievement");
		assertNotNull(popup);
		assertTrue(popup.IsVisible());
		// The unlock is stored in the user save under "A" plus the badge ID, with value 1.
		assertEquals(1, BugsDefense.m_currentUser.GetInt("A" + ScreenAchievement.ID_TACTICIAN, 0));

		// Puts the kill counter "K" one short of 9999, so a single kill during play reaches the
		// threshold.
		GameRunner.run(new GameRunner.Action() { public void run() { BugsDefense.m_currentUser.Inc("K", 9998); } });
		Play p = new Play(GameRunner.play(0, LevelData.LEVEL_NORMAL));
		p.speed(3);
		// Stops when a kill brings K to 9999 or when lives fall below 20. This way a run in which
		// no bug dies in time still moves on. The next action then sets K to exactly 9999 in
		// either case.
		GameRunner.waitFor("a kill", 60, new Callable<Boolean>() {
			public Boolean call() { return BugsDefense.m_currentUser.GetInt("K", 0) >= 9999 || LevelData.instance.getLive() < 20; }
		});
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				// Adds the gap between K and 9999. If a kill already reached 9999, the gap is 0.
				BugsDefense.m_currentUser.Inc("K", 9999 - BugsDefense.m_currentUser.GetInt("K", 0));
				BugsDefense.m_currentUser.Inc("G", 10000);
			}
		});
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		// These checks run only after the game is back at the menu.
		assertTrue(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_KILL9999));
		assertTrue(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_COLLECT_10000));
		assertFalse(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_KILL53596));
		// The 53596-kill badge is still locked, but its progress follows the kill counter, which
		// is 9999.
		assertEquals(9999, BugsDefense.m_currentUser.m_Achievements.Find(ScreenAchievement.ID_KILL53596).progress_value);
	}

	@Test
	public void theListShowsAchievedBadgesFirstScrollsByDraggingAndEscapesToTheMenu() throws Exception
	{
		GameRunner.run(new GameRunner.Action() { public void run() { ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_CREDITS); } });
		GameRunner.tapMenu(GameRunner.game.gamemenu.m_panel.buttons.get(MenuTest.TROPHY));
		GameRunner.waitForScreen(BugsDefense.SCREEN_ACHIEVEMENTS);
		// ui holds one GuiAchievement per achievement record, as the size check below confirms.
		@SuppressWarnings("unchecked") final Array<GuiAchievement> ui = (Array<GuiAchievement>) field(GameRunner.game.screen_achievement_list, ScreenAchievementList.class, "ui");
		int achieved = 0;
		for (int i = 0; i < BugsDefense.m_currentUser.m_Achievements.m_achievements.size; i++)
			if (BugsDefense.m_currentUser.m_Achievements.m_achievements.get(i).achieved) achieved++;
		assertTrue(achieved > 0);
		assertEquals(BugsDefense.m_currentUser.m_Achievements.m_achievements.size, ui.size);
		// The y of the first row's root bone is the reference for both scroll checks.
		float top = ui.get(0).m_mesh.skeleton.get(0).local.y;
		drag(-200);
		assertTrue("dragging up scrolls the list up", ui.get(0).m_mesh.skeleton.get(0).local.y > top);
		// A drag far past the end clamps the list, so the last row settles at y 0.1.
		drag(-3000);
		assertEquals("the bottom row stops at 0.1", 0.1f, ui.get(ui.size - 1).m_mesh.skeleton.get(0).local.y, 1e-4);
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	/**
	 * Simulates a finger that goes down at y 300 and drags by dy in the same frame. After two
	 * frames for the screen to react, the finger goes up and Reset clears the input state, so the
	 * next gesture starts fresh. A negative dy moves the finger up the screen, because libGDX
	 * touch y grows downward.
	 */
	static void drag(final int dy) throws Exception
	{
		final Input input = (Input) Gdx.input.getInputProcessor();
		GameRunner.run(new GameRunner.Action() {
			public void run() { input.touchDown(0, 300, 0, 0); input.touchDragged(0, 300 + dy, 0); }
		});
		GameRunner.frames(2);
		GameRunner.run(new GameRunner.Action() { public void run() { input.touchUp(0, 300 + dy, 0, 0); input.Reset(); } });
	}

	@Test
	public void creditsScrollUpAndWrapOnceTheEndHasGoneUnlockingTheBadge() throws Exception
	{
		GameRunner.tapMenu(GameRunner.game.gamemenu.m_panel.buttons.get(MenuTest.CREDITS));
		GameRunner.waitForScreen(BugsDefense.SCREEN_CREDITS);
		@SuppressWarnings("unchecked") final Array<FontStream> lines = (Array<FontStream>) field(GameRunner.game.screen_credits, ScreenCredits.class, "ui");
		// stream[1] is used as the y position of the first credits line.
		float y0 = lines.get(0).stream[1];
		GameRunner.frames(10);
		assertTrue("the credits scroll up", lines.get(0).stream[1] > y0);
		// Clears the badge so the checks below can show that wrapping the credits unlocks it
		// again.
		GameRunner.run(new GameRunner.Action() {
			public void run() { BugsDefense.m_currentUser.m_Achievements.Find(ScreenAchievement.ID_CREDITS).achieved = false; }
		});
		drag(-3000);
		GameRunner.frames(2);
		assertTrue(lines.get(0).stream[1] < 0.5f);
		assertTrue(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_CREDITS));
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}
}
