/*
 * Each subclass gets one program, started on a fresh save and waiting at the menu, before its
 * first test. The program is stopped after the subclass's last test.
 */
package com.altetro.bugsdefense;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that play in one running program, started on a fresh save. */
public abstract class InGame
{
	@BeforeClass
	public static void startAtTheMenu() throws Exception
	{
		GameRunner.start();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		GameRunner.stop();
	}
}
