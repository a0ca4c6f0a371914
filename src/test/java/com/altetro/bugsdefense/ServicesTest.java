/*
 * Switches players through menu button 13, taking the player name from the system property
 * bugsdefense.player, and checks where progress goes. A signed-in player's save and achievement
 * state are written to a properties file named after the player, and not to the local save.
 * Switching back to the local player drops them, and signing in again loads them back from that
 * file.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.engine.SaveGame;
import org.junit.AfterClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

/** Job 11: sign-in with the game services stand-in, its cloud store and achievements. */
public class ServicesTest
{
	static final String KEY = "L.reference.mode1.H";

	/**
	 * The property is cleared after the class so that later tests do not sign in as Tester.
	 */
	@AfterClass
	public static void stop() throws Exception
	{
		System.clearProperty("bugsdefense.player");
		GameRunner.stop();
	}

	static void login() throws Exception
	{
		// Each tap switches between the local and the signed-in player once a name is set. With no
		// name, the local player stays.
		GameRunner.tapMenu(GameRunner.game.gamemenu.m_panel.buttons.get(13));
	}

	static void waitForUser(final boolean local) throws Exception
	{
		// The player switch is awaited first, and then the menu, because sign-in passes through
		// the wait screen.
		GameRunner.waitFor("the " + (local ? "local" : "signed-in") + " player", 10, new Callable<Boolean>() {
			public Boolean call() { return BugsDefense.m_currentUser.islocal == local; }
		});
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void signInPassesTheWaitScreenSavesToTheCloudStoreAndLoadsItLater() throws Exception
	{
		// Deleting the player's file first makes this a new player with no saved state.
		new File("standin-cloud-Tester.properties").delete();
		GameRunner.start();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);

		System.clearProperty("bugsdefense.player");
		login();
		GameRunner.frames(3);
		assertTrue("no player: the local player stays", BugsDefense.m_currentUser.islocal);

		System.setProperty("bugsdefense.player", "Tester");
		login();
		assertEquals(BugsDefense.SCREEN_WAIT, GameRunner.screen());
		waitForUser(false);
		assertEquals("Tester", BugsDefense.m_currentUser.m_name);
		assertTrue(BugsDefense.getGameServiceHandler().isSignedIn());

		final String badge = BugsDefense.m_currentUser.m_Achievements.Find(ScreenAchievement.ID_TACTICIAN).tag;
		final String plays = BugsDefense.m_currentUser.m_Achievements.Find(ScreenAchievement.ID_PLAY_10).tag;
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				BugsDefense.m_currentUser.m_save.SetInt(KEY, 777);
				ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_TACTICIAN);
				ScreenAchievement.Instance().SetCurrentAchievementProgress(ScreenAchievement.ID_PLAY_10, 3);
				BugsDefense.Save();
			}
		});
		// The file holds the save under "state", and achievement entries under "achieved." and
		// "steps." followed by the achievement's tag.
		Properties cloud = new Properties();
		InputStream in = new FileInputStream("standin-cloud-Tester.properties");
		cloud.load(in);
		in.close();
		SaveGame state = new SaveGame();
		state.fromString(cloud.getProperty("state"));
		assertEquals(777, state.GetInt(KEY, 0));
		assertEquals("true", cloud.getProperty("achieved." + badge));
		assertEquals("3", cloud.getProperty("steps." + plays));
		assertEquals("3 of 10 plays: a new player's goals are set", "false", cloud.getProperty("achieved." + plays));
		assertFalse(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_PLAY_10));
		// Nothing reaches the local save while a player is signed in.
		assertEquals("not saved locally", 0, GameRunner.savedLocally().GetInt(KEY, 0));

		login();
		waitForUser(true);
		// Back on the local player, the score reads 0 and the badge is not held.
		assertEquals(0, BugsDefense.m_currentUser.GetInt(KEY, 0));
		assertFalse(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_TACTICIAN));

		login();
		waitForUser(false);
		assertEquals(777, BugsDefense.m_currentUser.GetInt(KEY, 0));
		assertTrue(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_TACTICIAN));
		assertEquals(3, BugsDefense.m_currentUser.m_Achievements.Find(ScreenAchievement.ID_PLAY_10).progress_value);
	}
}
