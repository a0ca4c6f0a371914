package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3e and 10: Escape in the menu saves progress to local.json and ends the program. */
public class QuitFromMenuTest
{
	@Test
	public void escapeInTheMenuSavesAndQuits() throws Exception
	{
		GameRunner.start();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		GameRunner.run(new GameRunner.Action() {
			public void run() { BugsDefense.m_currentUser.m_save.SetInt("L.reference.mode1.H", 4321); }
		});
		assertEquals(4321, QuitFromLoadingTest.escapeAndReadSave().GetInt("L.reference.mode1.H", 0));
	}
}
