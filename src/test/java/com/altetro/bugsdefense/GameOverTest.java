/*
 * Plays real levels in the shared running program and forces each ending. A win comes from running
 * out every wave and killing every bug; a loss comes from setting lives to 0. The tests then check
 * the game-over screen's m_won flag and the unlocks. They also check the records under keys
 * L.<level>.mode<n>.H, both in memory and in local.json through GameRunner.savedLocally.
 */
package com.altetro.bugsdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.screens.ScreenAchievement;
import org.junit.Test;


/** Job 5: a win saves the record and opens the next level; a loss shows game over. */
public class GameOverTest extends InGame
{
	/**
	 * Steps the spawner until IsGameOver, then deals huge damage to every queued bug. Everything
	 * happens inside one render-thread action, so no frame runs in between.
	 */
	static void clearAllWaves() throws Exception
	{
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				while (!GameLevel.m_Spawner.IsGameOver())
					GameLevel.m_Spawner.NextWave();
				for (Minion m : GameLevel.m_minionmanager.m_MinionsQueue)
					m.Hit(1000000);
			}
		});
	}

	@Test
	public void aNormalWinSavesTheRecordAndStarsAndUnlocksTheNextLevel() throws Exception
	{
		// Level 1 must be locked on the fresh save, so the unlock checked below comes from this
		// win.
		assertFalse(GameLevel.isUnlocked(1, LevelData.LEVEL_NORMAL));
		GameRunner.play(0, LevelData.LEVEL_NORMAL);
		clearAllWaves();
		GameRunner.waitForScreen(BugsDefense.SCREEN_GAMEOVER);
		GameOver over = GameRunner.game.gameover;
		assertTrue(over.m_won);
		assertTrue(GameLevel.isUnlocked(1, LevelData.LEVEL_NORMAL));
		int score = BugsDefense.m_currentUser.GetInt("L.reference.mode1.H", 0);
		// The record must equal getScore for mode 1 with the level score and 20 lives, so the win
		// is expected to keep all lives.
		assertEquals(LevelData.getScore(1, LevelData.instance.m_score, 20), score);
		assertEquals(score, GameRunner.savedLocally().GetInt("L.reference.mode1.H", 0));
		// The unlock of level index 1 is saved as L.sandbox.U = 1.
		assertEquals(1, GameRunner.savedLocally().GetInt("L.sandbox.U", 0));
		assertTrue(ScreenAchievement.Instance().isAchieved(ScreenAchievement.ID_VICTORY));
		over.m_panel.buttons.get(0).OnClick();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void aLossShowsGameOverAndRetryPlaysAgain() throws Exception
	{
		GameRunner.play(1, LevelData.LEVEL_EASY);
		GameRunner.run(new GameRunner.Action() { public void run() { LevelData.instance.setLive(0); } });
		GameRunner.waitForScreen(BugsDefense.SCREEN_GAMEOVER);
		assertFalse(GameRunner.game.gameover.m_won);
		// A loss writes no record, so the easy-mode key stays 0.
		assertEquals(0, BugsDefense.m_currentUser.GetInt("L.sandbox.mode2.H", 0));
		// Button 1 on the game-over panel restarts the level into SCREEN_LOOP.
		GameRunner.run(new GameRunner.Action() { public void run() { GameRunner.game.gameover.m_panel.buttons.get(1).OnClick(); } });
		GameRunner.waitForScreen(BugsDefense.SCREEN_LOOP);
		GameRunner.run(new GameRunner.Action() { public void run() { LevelData.instance.setLive(0); } });
		GameRunner.waitForScreen(BugsDefense.SCREEN_GAMEOVER);
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void infinityRecordsTheWavesReached() throws Exception
	{
		GameRunner.run(new GameRunner.Action() { public void run() { BugsDefense.Unlock(); } });
		GameRunner.play(0, LevelData.LEVEL_INFINITY);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				for (int i = 0; i < 4; i++)
					GameLevel.m_Spawner.NextWave();
				LevelData.instance.setLive(0);
			}
		});
		GameRunner.waitForScreen(BugsDefense.SCREEN_GAMEOVER);
		assertFalse(GameRunner.game.gameover.m_won);
		// After four NextWave calls from the first wave the record is 5, so Infinity stores the
		// number of waves reached, counting from 1.
		assertEquals(5, BugsDefense.m_currentUser.GetInt("L.reference.mode3.H", 0));
		assertEquals(5, GameRunner.savedLocally().GetInt("L.reference.mode3.H", 0));
	}
}
