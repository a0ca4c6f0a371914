/*
 * Draws strokes with GameRunner.Mouse in the level editor, whose instance is taken from
 * BugsDefense by reflection, and checks whether the editor accepts them as a path. enter() opens
 * and resets the editor so that each stroke starts from nothing. offStroke measures how far the
 * drawn points lie from the path made, and an accepted path becomes a custom level played in Easy
 * mode. simplifyPath is also checked on its own.
 */
package com.altetro.bugsdefense.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.GameLevel;
import com.altetro.bugsdefense.GameRunner;
import com.altetro.bugsdefense.InGame;
import com.altetro.bugsdefense.LevelData;
import com.altetro.engine.Algebra;
import com.altetro.engine.Path;
import com.altetro.engine.PathLinear;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Job 8: strokes drawn with the mouse in the level editor, and the custom level they make. */
public class EditorTest extends InGame
{
	static ScreenEditor editor;
	static GameRunner.Mouse mouse;

	@BeforeClass
	public static void editor() throws Exception
	{
		// screen_editor is private, so it is read once by reflection and shared by all tests.
		Field f = BugsDefense.class.getDeclaredField("screen_editor");
		f.setAccessible(true);
		editor = (ScreenEditor) f.get(GameRunner.game);
		mouse = new GameRunner.Mouse();
	}

	static void enter() throws Exception
	{
		// SCREEN_EDITOR_BEGIN leads to SCREEN_EDITOR, and reset then clears any stroke left by an
		// earlier test.
		GameRunner.run(new GameRunner.Action() { public void run() { BugsDefense.SwitchTo(BugsDefense.SCREEN_EDITOR_BEGIN); } });
		GameRunner.waitForScreen(BugsDefense.SCREEN_EDITOR);
		GameRunner.run(new GameRunner.Action() { public void run() { editor.reset(); } });
	}

	/** An S across the field: x from x0 to x1, y = 0.5 + 0.3 sin. */
	static float[] stroke(int n, float x0, float x1)
	{
		float[] xy = new float[n * 2];
		for (int i = 0; i < n; i++)
		{
			// t runs from 0 to 1, so y traces one full sine period. With n = 40, point 10 has t ≈
			// 0.256, which is near the crest at y ≈ 0.8.
			float t = i / (float) (n - 1);
			xy[i * 2] = x0 + (x1 - x0) * t;
			xy[i * 2 + 1] = 0.5f + 0.3f * (float) Math.sin(t * 2 * Math.PI);
		}
		return xy;
	}

	/**
	 * The press is at the first point, the drag goes through the rest, and the release comes after
	 * a move to the end point.
	 */
	static void draw(float[] xy, float endx, float endy)
	{
		mouse.move(xy[0], xy[1]);
		mouse.down();
		for (int i = 1; i < xy.length / 2; i++)
			mouse.move(xy[i * 2], xy[i * 2 + 1]);
		mouse.move(endx, endy);
		mouse.up();
	}

	/**
	 * path_ok is read on the game thread.
	 */
	static boolean pathOk() throws Exception
	{
		return GameRunner.call(new Callable<Boolean>() { public Boolean call() { return editor.path_ok; } });
	}

	/**
	 * Returns the worst distance from any stroke point to its nearest path segment. The segment
	 * routine gives squared distances, so one square root is taken per point.
	 */
	static float offStroke(Path path, float[] xy)
	{
		float[] p = ((PathLinear) path).m_data;
		float worst = 0;
		for (int i = 0; i < xy.length / 2; i++)
		{
			float best = Float.MAX_VALUE;
			// The condition j + 3 < length keeps both ends of each segment inside the array.
			for (int j = 0; j + 3 < p.length; j += 2)
				best = Math.min(best, Algebra.calcDistancePointSegmentSq(xy[i * 2], xy[i * 2 + 1], p[j], p[j + 1], p[j + 2], p[j + 3]));
			worst = Math.max(worst, (float) Math.sqrt(best));
		}
		return worst;
	}

	@Test
	public void anSStrokeFromBandToBandMakesAPathAndCreateMapPlaysItInEasyMode() throws Exception
	{
		enter();
		float[] xy = stroke(40, 0.01f, 1.2f);
		draw(xy, 1.2f, 0.05f);
		assertTrue(pathOk());
		assertTrue(editor.m_panel.buttons.get(0).isVisible());
		assertTrue("the path follows the stroke", offStroke(editor.path, xy) < 0.05f);

		// The first panel button creates the map. The level made is index 7, is not built in, and
		// uses editor_wave.json for Easy.
		GameRunner.run(new GameRunner.Action() { public void run() { editor.m_panel.buttons.get(0).OnClick(); } });
		GameRunner.waitForScreen(BugsDefense.SCREEN_LOOP);
		assertEquals(LevelData.LEVEL_EASY, LevelData.instance.getGameMode());
		assertFalse(LevelData.instance.m_data.m_buildin);
		assertEquals(7, GameLevel.m_selected_level_index);
		assertNotNull(LevelData.instance.m_data.background_sheet);
		// The crest of the S is at (0.31, 0.8); field coordinates are (x / 2, 1 - y).
		assertTrue("off the road", LevelData.instance.m_data.m_field.getValue(0.155f, 0.5f) > 0.15f);
		assertEquals("on the road", 0, LevelData.instance.m_data.m_field.getValue(0.155f, 0.2f), 0.01f);
		assertEquals("editor_wave.json", LevelData.instance.m_data.m_waves[LevelData.LEVEL_EASY]);
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				GameLevel.NextLevel();
				// NextLevel from 7 wraps to 0, and PrevLevel from 0 returns to 7.
				assertEquals("the arrows wrap after the custom level", 0, GameLevel.m_selected_level_index);
				GameLevel.PrevLevel();
				assertEquals(7, GameLevel.m_selected_level_index);
			}
		});
	}

	@Test
	public void aStrokeBegunOutsideTheBandOrTooShortMakesNoPath() throws Exception
	{
		enter();
		// A stroke begun at x 0.4 is refused and no points are kept.
		draw(stroke(40, 0.4f, 1.2f), 1.2f, 0.05f);
		assertFalse(pathOk());
		assertEquals(0, (int) GameRunner.call(new Callable<Integer>() { public Integer call() { return editor.m_dataXYcnt; } }));

		enter();
		// Five points spanning 0.16 in y are too few and too short for a path.
		float[] shortStroke = { 0.05f, 0.5f, 0.05f, 0.46f, 0.05f, 0.42f, 0.05f, 0.38f, 0.05f, 0.34f };
		draw(shortStroke, 0.05f, 0.3f);
		assertFalse(pathOk());
		GameRunner.pressBack();
		GameRunner.waitForScreen(BugsDefense.SCREEN_MENU);
	}

	@Test
	public void simplificationKeepsTheShapeOfTwoWaves()
	{
		int n = 60;
		float[] xy = new float[n * 2];
		for (int i = 0; i < n; i++)
		{
			float t = i / (float) (n - 1);
			xy[i * 2] = 1.4f * t;
			xy[i * 2 + 1] = 0.5f + 0.3f * (float) Math.sin(t * 4 * Math.PI);
		}
		float[] kept = ScreenEditor.simplifyPath(xy, n);
		// Sixty points over two sine periods must keep more than 10 points and stay within 0.03 of
		// every input point. The first x and the last y must also be kept exactly.
		assertTrue(kept.length / 2 > 10);
		assertTrue(offStroke(new PathLinear(kept), xy) < 0.03f);
		assertEquals(xy[0], kept[0], 0);
		assertEquals(xy[n * 2 - 1], kept[kept.length - 1], 0);
	}
}
