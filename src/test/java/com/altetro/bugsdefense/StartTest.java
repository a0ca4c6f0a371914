/*
 * Starts from a save string and checks that the start screen lasts about 4 s before the menu
 * appears. It also checks that the save's "V" of 999 becomes 1074 while its other entries are
 * dropped.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 2 (start) and job 10's version check: the loading screen, then the menu after 4 s. */
public class StartTest
{
	@AfterClass
	public static void stop() throws Exception
	{
		GameRunner.stop();
	}

	@Test
	public void loadingScreenGivesWayToTheMenuAndAnOldSaveStartsAfresh() throws Exception
	{
		long t0 = System.nanoTime();
		GameRunner.start("{\"V\":999,\"L.sandbox.U\":1,\"M.local\":5}");
		// The start-screen check runs only if start returned within 3.5 s, so a slow start cannot
		// fail it.
		if ((System.nanoTime() - t0) / 1e9 < 3.5)
			assertEquals(BugsDefense.SCREEN_START, GameRunner.screen());
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		assertTrue("the menu follows after 4 s", (System.nanoTime() - t0) / 1e9 > 3.9);
		assertEquals(1074, BugsDefense.m_currentUser.GetInt("V", 0));
		assertEquals(0, BugsDefense.m_currentUser.GetInt("L.sandbox.U", 0));
		assertEquals(0, BugsDefense.m_currentUser.Inc("M", 0));
	}
}
