/*
 * Opens the encyclopedia from the menu after marking the beetle kind, by calling GameMenu's
 * private finger handlers by reflection at (0.1, 0.55). Checks that the screen shows one bug for
 * each archetype that can spawn in any menu mode, and that only unmarked kinds are drawn in the
 * dark colour. Hovering over an unmarked bug must not change the info shown, while clicking the
 * marked beetle shows its info. The shown bug is read from the info cache's private m_minion
 * field.
 */
package com.altetro.bugsdefense.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.GameLevel;
import com.altetro.bugsdefense.GameMenu;
import com.altetro.bugsdefense.GameRunner;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.Spawner;
import com.badlogic.gdx.utils.NumberUtils;
import org.junit.AfterClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Job 9: the encyclopedia opens from the menu, shows the bug kinds and the marked kinds' info. */
public class PediaTest
{
	@AfterClass
	public static void stop() throws Exception
	{
		GameRunner.stop();
	}

	/**
	 * The field is looked up on the cache's runtime class because it is private.
	 */
	static Object shown(ScreenPedia pedia) throws Exception
	{
		Field f = pedia.cache.getClass().getDeclaredField("m_minion");
		f.setAccessible(true);
		return f.get(pedia.cache);
	}

	@Test
	public void theMenuButtonOpensEveryKindDarkUntilMarkedAndAMarkedKindShowsItsInfo() throws Exception
	{
		GameRunner.start();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		// The marking runs on the game thread before the menu press, so the beetle is already
		// marked when the encyclopedia builds its bugs.
		GameRunner.run(new GameRunner.Action() {
			public void run() throws Exception
			{
				GameLevel.MarkMinion("beetle");
				Field f = BugsDefense.class.getDeclaredField("gamemenu");
				f.setAccessible(true);
				GameMenu menu = (GameMenu) f.get(GameRunner.game);
				Method down = GameMenu.class.getDeclaredMethod("OnFingerDown", float.class, float.class);
				Method up = GameMenu.class.getDeclaredMethod("OnFingerUp", float.class, float.class);
				down.setAccessible(true);
				up.setAccessible(true);
				down.invoke(menu, 0.1f, 0.55f);
				up.invoke(menu, 0.1f, 0.55f);
			}
		});
		GameRunner.waitForScreen(BugsDefense.SCREEN_PEDIA);
		Field f = BugsDefense.class.getDeclaredField("screen_pedia");
		f.setAccessible(true);
		final ScreenPedia pedia = (ScreenPedia) f.get(GameRunner.game);

		int kinds = 0;
		for (Spawner.MinionDNA dna : GameLevel.m_Spawner.m_archetypes)
			for (int mode : GameMenu.modes)
				if (dna.canSpawn(mode)) { kinds++; break; }
		assertEquals(kinds, pedia.m_minionmanager.m_MinionsQueue.size);
		float dark = NumberUtils.intToFloatColor(0xff000000);
		Minion beetle = null, other = null;
		for (Minion m : pedia.m_minionmanager.m_MinionsQueue)
		{
			// The colour is the third coordinate of the bug's first sprite. At least one unmarked
			// kind must exist, because other is used below.
			float colour = m.m_mesh.sprites.get(0).m_coords[2];
			if (m.mDNA.m_name.equals("beetle")) { beetle = m; assertNotEquals(dark, colour, 0); }
			else { other = m; assertEquals(dark, colour, 0); }
		}
		GameRunner.Mouse mouse = new GameRunner.Mouse();
		// A move without a press must leave the shown bug unchanged.
		mouse.move(other.m_spinpos.x, other.m_spinpos.y);
		GameRunner.frames(3);
		assertNotSame(other, shown(pedia));
		mouse.move(beetle.m_spinpos.x, beetle.m_spinpos.y);
		mouse.down();
		mouse.up();
		GameRunner.frames(3);
		assertSame(beetle, shown(pedia));
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}
}
