/*
 * Builds the window settings and the game object, links the game and its PlatformStandIn both
 * ways, and opens an LWJGL window. The tests call configuration() and createGame() so they start
 * the game with the same setup as main.
 */
package com.altetro.bugsdefense.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.altetro.bugsdefense.BugsDefense;

/**
 * Desktop start: does what the phone activity did. It creates the platform stand-in, hands it to
 * the game, hands the game back to it for the callbacks, and runs the game in a window.
 */
public class DesktopLauncher
{
	/**
	 * Each call returns a new object, so a caller can change it without affecting anyone else.
	 */
	public static LwjglApplicationConfiguration configuration()
	{
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Bugs Defense";
		config.width = 800;
		config.height = 480;
		// The game draws its meshes with Gdx.gl10 fixed function, so it runs on the GLES 1 path.
		config.useGL20 = false;
		// Night mode draws its lights into the stencil buffer.
		config.stencil = 8;
		// Quit (Gdx.app.exit) ends the process normally instead of with System.exit(-1).
		config.forceExit = false;
		return config;
	}

	/**
	 * setGame has to wait until the constructor has returned, because BugsDefense needs the
	 * platform object to be built first.
	 */
	public static BugsDefense createGame()
	{
		PlatformStandIn platform = new PlatformStandIn();
		BugsDefense game = new BugsDefense(platform);
		platform.setGame(game);
		return game;
	}

	public static void main(String[] args)
	{
		new LwjglApplication(createGame(), configuration());
	}
}
