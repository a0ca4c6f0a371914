/*
 * Checks scoring, stars, unlocks and purchase without a window. Gdx.files and Gdx.app are set up
 * by hand, and the game object is built. GameLevel's level list is loaded from the seven data
 * files plus one empty custom LevelInfo. Before each test the purchase flag and the save are
 * reset, so unlocks do not carry over from one test to the next.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.desktop.DesktopLauncher;
import com.altetro.engine.Apps;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.utils.Array;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** LevelData's score and stars, GameLevel's unlock rules and job 12 (purchase). */
public class LevelRulesTest
{
	static final String[] LEVELS = { "reference", "sandbox", "spiral", "infinity", "twoway", "dota", "meander" };

	@BeforeClass
	public static void levels()
	{
		Gdx.files = new LwjglFiles();
		Gdx.app = Apps.quiet();
		DesktopLauncher.createGame();
		// Replaces the level list so that indices 0–6 are the LEVELS files in order and index 7 is
		// the custom level.
		GameLevel.m_levels = new Array<LevelData.LevelInfo>();
		for (String name : LEVELS)
			GameLevel.m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/" + name + ".json").readString()));
		GameLevel.AddLevel(new LevelData.LevelInfo());
	}

	@Before
	public void freshSave()
	{
		GameLevel.m_unlock_purchased.Set(0);
		BugsDefense.m_currentUser.m_save.Reset();
	}

	@Test
	public void scoreCountsLivesTimesTheModeAndStarsSplitAtHalfAndThreeQuarters()
	{
		assertEquals(6600, LevelData.getScore(LevelData.LEVEL_NORMAL, 300, 15));
		assertEquals(10000, LevelData.getMaxScore(LevelData.LEVEL_NORMAL, 10));
		// Star boundaries as a fraction of the maximum: 0 gives none, below one half gives 1, from
		// one half up to three quarters gives 2, and above three quarters gives 3. For example,
		// 7500 of 10000 still gives 2.
		assertEquals(0, LevelData.getNoStars(0, 10000));
		assertEquals(1, LevelData.getNoStars(4999, 10000));
		assertEquals(2, LevelData.getNoStars(5000, 10000));
		assertEquals(2, LevelData.getNoStars(7500, 10000));
		assertEquals(3, LevelData.getNoStars(7501, 10000));
	}

	@Test
	public void modesOpenByTheRecordsOfOtherModesAndLevelsByTheirExactFlag()
	{
		assertTrue(GameLevel.isUnlocked(0, LevelData.LEVEL_NORMAL));
		assertTrue(GameLevel.isUnlocked(0, LevelData.LEVEL_EASY));
		assertFalse(GameLevel.isUnlocked(0, LevelData.LEVEL_HARD));
		assertFalse(GameLevel.isUnlocked(0, LevelData.LEVEL_NIGHT));
		// A mode1 record opens hard. Adding a mode0 record then also opens infinity and night.
		BugsDefense.m_currentUser.m_save.SetInt("L.reference.mode1.H", 10);
		assertTrue(GameLevel.isUnlocked(0, LevelData.LEVEL_HARD));
		assertFalse(GameLevel.isUnlocked(0, LevelData.LEVEL_INFINITY));
		BugsDefense.m_currentUser.m_save.SetInt("L.reference.mode0.H", 10);
		assertTrue(GameLevel.isUnlocked(0, LevelData.LEVEL_INFINITY));
		assertTrue(GameLevel.isUnlocked(0, LevelData.LEVEL_NIGHT));

		assertFalse(GameLevel.isUnlocked(1, LevelData.LEVEL_NORMAL));
		// Only the value that unlock writes opens a level, so a U of 2 leaves level 1 locked.
		BugsDefense.m_currentUser.m_save.SetInt("L.sandbox.U", 2);
		assertFalse(GameLevel.isUnlocked(1, LevelData.LEVEL_NORMAL));
		GameLevel.unlock(1);
		assertTrue(GameLevel.isUnlocked(1, LevelData.LEVEL_EASY));

		// The custom level at index 7 is open in every mode, and index 8 lies past the list.
		// isLast is true for index 6, the last shipped level, not for the custom one.
		assertTrue("custom levels are open", GameLevel.isUnlocked(7, LevelData.LEVEL_HARD));
		assertFalse(GameLevel.isUnlocked(8, LevelData.LEVEL_NORMAL));
		assertTrue(GameLevel.isLast(6));
		assertFalse(GameLevel.isLast(7));
	}

	@Test
	public void aPurchaseRequestIsAnsweredUnpaidWhileACompletedPurchaseOpensEverything()
	{
		// requestUnlock alone leaves level 3 locked. Only Unlock opens every level in modes 0 to
		// 4.
		BugsDefense.requestUnlock();
		assertFalse(GameLevel.isUnlocked(3, LevelData.LEVEL_HARD));
		BugsDefense.Unlock();
		for (int level = 0; level < LEVELS.length; level++)
			for (int mode = 0; mode < 5; mode++)
				assertTrue(GameLevel.isUnlocked(level, mode));
	}
}
