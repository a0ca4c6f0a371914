/*
 * Presses Escape through the game's input processor while the loading screen is shown, and checks
 * that the program ends at screen -1 with a local save whose "V" is 1074.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.altetro.engine.SaveGame;
import org.junit.Test;


/** Job 2: Escape on the loading screen saves and ends the program. */
public class QuitFromLoadingTest
{
	/**
	 * Used by QuitFromMenuTest too. The key goes in on the game thread, the call waits for the
	 * exit, and it returns the local save for the caller to check.
	 */
	static SaveGame escapeAndReadSave() throws Exception
	{
		final Input input = (Input) Gdx.input.getInputProcessor();
		GameRunner.run(new GameRunner.Action() { public void run() { input.keyDown(Keys.ESCAPE); } });
		GameRunner.awaitExit();
		assertEquals(-1, GameRunner.screen());
		return GameRunner.savedLocally();
	}

	@Test
	public void escapeOnTheLoadingScreenQuits() throws Exception
	{
		GameRunner.start();
		assertEquals(BugsDefense.SCREEN_START, GameRunner.screen());
		assertEquals(1074, escapeAndReadSave().GetInt("V", 0));
	}
}
