/*
 * Drives a running level by making, on the game thread through GameRunner, the same state changes
 * the game loop makes for touches and button presses, and reads level state back. touch moves the
 * selection point and lets the selector react. click presses a panel button through the private
 * ButtonClick and then releases and clears the panel. build chains the two and compares the tower
 * count before and after to find the new tower. ground scans the field for a spot at a chosen
 * distance from the road and away from towers, for use with build.
 */
package com.altetro.bugsdefense;

import com.altetro.bugsdefense.tower.Tower;
import com.altetro.engine.GUIPanel;
import com.altetro.engine.Transformation;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

/** Acts in a running level through the calls GameLoop.Tick makes for a touch and a release. */
public final class Play
{
	public final GameLoop loop;

	public Play(GameLoop loop)
	{
		this.loop = loop;
	}

	/** A finger on the field: the selection point follows it, as Tick does while touched. */
	public void touch(final float x, final float y) throws Exception
	{
		GameRunner.run(new GameRunner.Action() {
			public void run()
			{
				// Clearing the selected panel first means a touch is never taken as a press on a
				// panel left over from an earlier call.
				loop.selectedpanel = null;
				loop.sel.touchx = x;
				loop.sel.touchy = y;
				loop.sel.GetDist2Tower();
			}
		});
	}

	/** Press and release on button i of a panel, as Tick's press and release branches do. */
	public void click(final GUIPanel panel, final int i) throws Exception
	{
		GameRunner.run(new GameRunner.Action() {
			public void run() throws Exception
			{
				// The button's mesh root is used as the press point, and poke must report it
				// inside the panel, so a hidden or misplaced button fails loudly instead of being
				// skipped.
				Transformation p = panel.buttons.get(i).m_mesh.GetRootTransformation();
				if (panel.poke(p.x, p.y) != GUIPanel.POINT_INSIDE)
					throw new AssertionError("button " + i + " cannot be pressed");
				loop.selectedpanel = panel;
				// ButtonClick is private, so it is reached by reflection. Afterwards the pressed
				// button is released and the panel's selection reset, as the release branch does,
				// so the next click starts from an unpressed panel.
				Method click = GameLoop.class.getDeclaredMethod("ButtonClick");
				click.setAccessible(true);
				click.invoke(loop);
				panel.buttons.get(panel.selected).SetPressed(false);
				panel.selected = -1;
				loop.selectedpanel = null;
			}
		});
	}

	/** A tap on action button a of the selected tower's panel. */
	public void action(int a) throws Exception
	{
		click(loop.paneltower, a);
	}

	/** Builds builder button i at (x, y); returns the tower built there, or null. */
	public Tower build(float x, float y, int i) throws Exception
	{
		touch(x, y);
		// If the touch opened no builder panel, for example on the road or beside a tower, nothing
		// is clicked and null comes back.
		if (!loop.m_panelbuilder.visible)
			return null;
		final int before = towers();
		click(loop.m_panelbuilder, i);
		return GameRunner.call(new Callable<Tower>() {
			public Tower call()
			{
				// The new tower is taken to be the last in the list, so the result is null
				// whenever the count did not grow, for instance when gold is short.
				int n = GameLevel.m_TowerManager.m_towers.size;
				return n > before ? GameLevel.m_TowerManager.m_towers.get(n - 1) : null;
			}
		});
	}

	public int towers() throws Exception
	{
		return GameRunner.call(new Callable<Integer>() {
			public Integer call() { return GameLevel.m_TowerManager.m_towers.size; }
		});
	}

	/** A point of free ground whose distance from the road lies in [min, max]. */
	public float[] ground(final float min, final float max) throws Exception
	{
		return GameRunner.call(new Callable<float[]>() {
			public float[] call()
			{
				// Rows run from y 0.15 to 0.85 and columns from x 0.1 to 1.2 in steps of 0.01. The
				// field is sampled at (x / 2, 1 - y), so screen x 1.2 is field x 0.6. The first
				// match is returned, so repeated calls give the same point until a tower blocks
				// it.
				for (float y = 0.15f; y < 0.85f; y += 0.01f)
					for (float x = 0.1f; x < 1.2f; x += 0.01f)
					{
						float d = loop.dsf.getValue(x * 0.5f, 1 - y);
						if (d >= min && d <= max && clear(x, y))
							return new float[] { x, y };
					}
				throw new AssertionError("no ground between " + min + " and " + max);
			}
		});
	}

	static boolean clear(float x, float y)
	{
		for (Tower t : GameLevel.m_TowerManager.m_towers)
		{
			Transformation r = t.m_mesh.GetRootTransformation();
			// Any point within 0.2 of a tower's root counts as taken.
			if (Math.hypot(r.x - x, r.y - y) < 0.2)
				return false;
		}
		return true;
	}

	public void gold(final int gold) throws Exception
	{
		GameRunner.run(new GameRunner.Action() { public void run() { LevelData.instance.SetGold(gold); } });
	}

	public int gold() throws Exception
	{
		return GameRunner.call(new Callable<Integer>() { public Integer call() { return LevelData.instance.GetGold(); } });
	}

	public void speed(final int gear) throws Exception
	{
		GameRunner.run(new GameRunner.Action() { public void run() { loop.PanelTimeOnClick(gear); } });
	}

	public Minion minion() throws Exception
	{
		GameRunner.waitFor("a bug", 60, new Callable<Boolean>() {
			public Boolean call() { return first() != null; }
		});
		return GameRunner.call(new Callable<Minion>() { public Minion call() { return first(); } });
	}

	static Minion first()
	{
		// Bugs are taken in queue order and only valid ones count; null means there are none yet.
		for (Minion m : GameLevel.m_minionmanager.m_MinionsQueue)
			if (m.isValid())
				return m;
		return null;
	}
}
