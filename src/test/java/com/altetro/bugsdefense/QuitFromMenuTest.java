/*
 * Starts from a given save string and checks that its score, kill count and sound setting reach
 * the current user and the menu, and that the local save still holds them. A score changed after
 * loading must then come back from the save written when Escape quits.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 10 and 3e: the progress in local.json is read at start and kept there (the first pause
 * comes before loading), and Escape in the menu saves progress to local.json and ends the program.
 */
public class QuitFromMenuTest
{
	@Test
	public void savedProgressIsReadAndKeptAndEscapeInTheMenuSavesAndQuits() throws Exception
	{
		GameRunner.start("{\"L.reference.mode1.H\":3600,\"K.local\":10,\"S\":0,\"V\":1074}");
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		assertEquals(3600, BugsDefense.m_currentUser.GetInt("L.reference.mode1.H", 0));
		assertEquals(10, BugsDefense.m_currentUser.GetInt(Const.TOTAL_KILLS, 0));
		assertFalse("sound on, as saved", SoundManager.mute);
		// The saved score alone is what enables the MenuTest.HARD button.
		assertTrue("Hard opened by the saved Normal score", GameRunner.game.gamemenu.m_panel.buttons.get(MenuTest.HARD).isEnabled());
		assertEquals(3600, GameRunner.savedLocally().GetInt("L.reference.mode1.H", 0));
		assertEquals(10, GameRunner.savedLocally().GetInt("K.local", 0));
		GameRunner.run(new GameRunner.Action() {
			// The value is changed on the game thread and only in memory, so only the save made at
			// exit can carry 4321 to disk.
			public void run() { BugsDefense.m_currentUser.m_save.SetInt("L.reference.mode1.H", 4321); }
		});
		assertEquals(4321, QuitFromLoadingTest.escapeAndReadSave().GetInt("L.reference.mode1.H", 0));
	}
}
