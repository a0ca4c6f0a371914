/*
 * Starts the program in this process and lets JUnit code, which runs on another thread, reach the
 * game only through the render thread. call posts a Callable with postRunnable, blocks on a latch
 * and rethrows whatever it threw. run, frames, waitFor, waitForScreen, pressBack, tapMenu and play
 * are all built on call. game and app are static and shared by every test in a class, so start
 * must come first, and stop or awaitExit must come last. Mouse sends real pointer input, and Batch
 * records draw calls.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.altetro.bugsdefense.desktop.DesktopLauncher;
import com.altetro.engine.GUIButton;
import com.altetro.engine.SaveGame;
import com.altetro.engine.Transformation;
import org.junit.Assume;
import org.lwjgl.opengl.Display;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the real program the way DesktopLauncher does (its configuration, BugsDefense and the
 * platform stand-in), once per test class, and runs test code on its render thread.
 */
public final class GameRunner
{
	public static BugsDefense game;
	static LwjglApplication app;

	public interface Action
	{
		void run() throws Exception;
	}

	/** Starts on a fresh save (or on the given local.json text) and waits until loading is done. */
	public static BugsDefense start(String localSave) throws Exception
	{
		// When the natives or an X display are missing, the tests are skipped rather than failed.
		String arch = System.getProperty("os.arch");
		Assume.assumeTrue("libGDX 0.9.9's desktop natives exist for x86/x86-64 only, not " + arch,
				arch.matches("x86|i386|i686|amd64|x86_64"));
		Assume.assumeTrue("no display: run the tests under xvfb-run", System.getenv("DISPLAY") != null);
		// local.json in the working directory is deleted, and rewritten only when text is given,
		// so each start reads a known save.
		File save = new File("local.json");
		save.delete();
		if (localSave != null)
			java.nio.file.Files.write(save.toPath(), localSave.getBytes("UTF-8"));
		game = DesktopLauncher.createGame();
		app = new LwjglApplication(game, DesktopLauncher.configuration());
		waitFor("loading", 30, new Callable<Boolean>() {
			public Boolean call() { return game.loaded == 1; }
		});
		return game;
	}

	public static BugsDefense start() throws Exception
	{
		return start(null);
	}

	/** Runs on the render thread before the next frame and returns the result. */
	public static <T> T call(final Callable<T> c) throws Exception
	{
		// Slot 0 holds the result and slot 1 any throwable. Both are written on the render thread
		// and read only after await, which orders the writes before the reads.
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			public void run()
			{
				try { result[0] = c.call(); }
				catch (Throwable t) { result[1] = t; }
				done.countDown();
			}
		});
		// A 20 s limit turns a stalled or ended render loop into a failure instead of a hang.
		if (!done.await(20, TimeUnit.SECONDS))
			throw new AssertionError("the render thread did not run the action");
		if (result[1] instanceof Exception) throw (Exception) result[1];
		if (result[1] instanceof Error) throw (Error) result[1];
		@SuppressWarnings("unchecked") T t = (T) result[0];
		return t;
	}

	public static void run(final Action a) throws Exception
	{
		call(new Callable<Object>() {
			public Object call() throws Exception { a.run(); return null; }
		});
	}

	/**
	 * Checks the condition on the render thread about every 30 ms, plus the wait for a frame. The
	 * deadline is in nanoseconds, so 20 seconds becomes 20e9.
	 */
	public static void waitFor(String what, double seconds, Callable<Boolean> condition) throws Exception
	{
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (!call(condition))
		{
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(30);
		}
	}

	/** The progress written to local.json in the working directory. */
	public static SaveGame savedLocally() throws Exception
	{
		SaveGame save = new SaveGame();
		File file = new File("local.json");
		if (file.exists())
			save.fromString(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
		return save;
	}

	/**
	 * Each empty action waits for the render thread to run it, which takes about one frame.
	 */
	public static void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
			run(new Action() { public void run() {} });
	}

	public static int screen() throws Exception
	{
		// m_screen is a private static field, so it is read reflectively with a null receiver.
		Field f = BugsDefense.class.getDeclaredField("m_screen");
		f.setAccessible(true);
		return f.getInt(null);
	}

	public static void waitForScreen(final int screen) throws Exception
	{
		waitFor("screen " + screen, 20, new Callable<Boolean>() {
			public Boolean call() throws Exception { return screen() == screen; }
		});
	}

	/** Escape, the back key, through the game's input processor: down for a frame, then up. */
	public static void pressBack() throws Exception
	{
		// Two frames lie between key down and key up, so the game sees the key held for at least
		// one frame.
		final Input input = (Input) Gdx.input.getInputProcessor();
		run(new Action() { public void run() { input.keyDown(Keys.ESCAPE); } });
		frames(2);
		run(new Action() { public void run() { input.keyUp(Keys.ESCAPE); } });
	}

	/** A tap on a menu button: the menu's finger down and up handlers at the button's centre. */
	public static void tapMenu(final GUIButton button) throws Exception
	{
		run(new Action() {
			public void run()
			{
				// The root transformation's x and y are used as the point to press, in the menu's
				// world units.
				Transformation p = button.m_mesh.GetRootTransformation();
				game.gamemenu.OnFingerDown(p.x, p.y);
				game.gamemenu.OnFingerUp(p.x, p.y);
			}
		});
	}

	/** Starts a level from the menu in a mode, as a mode button does, and waits for play. */
	public static GameLoop play(final int level, final int mode) throws Exception
	{
		// The level is started from the menu, so the game first goes back there if it is
		// elsewhere.
		if (screen() != BugsDefense.SCREEN_MENU)
		{
			pressBack();
			waitForScreen(BugsDefense.SCREEN_MENU);
		}
		run(new Action() {
			public void run()
			{
				GameLevel.setSelectedLevelIndex(level);
				// Restart sets the mode before the switch to SCREEN_LOOP_BEGIN, which leads on to
				// SCREEN_LOOP.
				LevelData.instance.Restart(mode);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_LOOP_BEGIN);
			}
		});
		waitForScreen(BugsDefense.SCREEN_LOOP);
		return call(new Callable<GameLoop>() { public GameLoop call() { return game.mainloop; } });
	}

	/** Real mouse input through the X server: world units (height 1) to screen pixels. */
	public static final class Mouse
	{
		/**
		 * Window origin and height, read once from the render thread. If the window moves
		 * afterwards, the pointer lands in the wrong place.
		 */
		final Robot robot;
		final int x0, y0, h;

		public Mouse() throws Exception
		{
			robot = new Robot();
			int[] d = call(new Callable<int[]>() {
				public int[] call() { return new int[] { Display.getX(), Display.getY(), Gdx.graphics.getHeight() }; }
			});
			x0 = d[0];
			y0 = d[1];
			h = d[2];
		}

		/**
		 * Converts world units, where the window height is 1 and y grows upward, into screen
		 * pixels. Example: with the window at (100, 50) and h = 480, world point (0.5, 0.25)
		 * becomes pixel (100 + 240, 50 + 360), which is (340, 410).
		 */
		public void move(float x, float y)
		{
			robot.mouseMove(x0 + Math.round(x * h), y0 + Math.round((1 - y) * h));
			// The pauses let the X server deliver each event before the next one is sent.
			robot.delay(40);
		}

		public void down()
		{
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(150);
		}

		public void up()
		{
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.delay(150);
		}
	}

	/** A sprite batch that records the vertex arrays and float counts it is handed. */
	public static final class Batch extends SpriteBatch
	{
		/**
		 * These lists keep references, not copies, which is what times relies on.
		 */
		public final List<float[]> arrays = new ArrayList<float[]>();
		public final List<Integer> counts = new ArrayList<Integer>();

		@Override
		public void draw(Texture texture, float[] vertices, int offset, int count)
		{
			arrays.add(vertices);
			counts.add(count);
			super.draw(texture, vertices, offset, count);
		}

		/**
		 * Counts draws that received this exact array object, compared by reference. For example,
		 * a text stream drawn once gives 1.
		 */
		public int times(float[] vertices)
		{
			int n = 0;
			for (float[] a : arrays)
				if (a == vertices)
					n++;
			return n;
		}
	}

	/**
	 * Does nothing if start never ran or if awaitExit has already cleared app.
	 */
	public static void stop() throws Exception
	{
		if (app != null)
		{
			Gdx.app.exit();
			awaitExit();
		}
	}

	/** Waits until the program has ended by itself. */
	public static void awaitExit() throws Exception
	{
		// Joins LwjglApplication's private mainLoopThread for up to 20 s. app is cleared only once
		// the thread has ended, so the next class can call start again.
		Field f = LwjglApplication.class.getDeclaredField("mainLoopThread");
		f.setAccessible(true);
		Thread loop = (Thread) f.get(app);
		loop.join(20000);
		if (loop.isAlive())
			throw new AssertionError("the program did not end");
		app = null;
	}
}
