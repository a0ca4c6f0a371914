/*
 * Calls onStateConflict without a window, passing the local JSON and then the server JSON, and
 * checks the merged save. Shared H is 5 and 7, so 7 is kept. Local-only U 1 is copied. M.p is 9
 * and 4, so 9 is kept and read back through GetInt("M"). Server-only X is absent.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.altetro.bugsdefense.desktop.DesktopLauncher;
import com.altetro.engine.Apps;
import com.badlogic.gdx.Gdx;
import org.junit.Test;

/** Job 11: a cloud conflict keeps the larger of shared keys, copies local-only ones, drops the rest. */
public class CloudConflictTest
{
	@Test
	public void sharedKeysTakeTheLargerValueLocalOnlyKeysAreCopiedServerOnlyKeysAreLeftOut() throws Exception
	{
		Gdx.app = Apps.quiet();
		BugsDefense game = DesktopLauncher.createGame();
		game.onStateConflict("1", "{\"H\":5,\"U\":1,\"M.p\":9,\"I\":\"p\"}".getBytes("UTF-8"),
				"{\"H\":7,\"X\":3,\"M.p\":4,\"I\":\"p\"}".getBytes("UTF-8"));
		assertEquals(7, game.m_gplusUser.m_save.GetInt("H", 0));
		assertEquals(1, game.m_gplusUser.m_save.GetInt("U", 0));
		assertEquals(9, game.m_gplusUser.GetInt("M", 0));
		assertFalse(game.m_gplusUser.m_save.m_data.containsKey("X"));
	}
}
