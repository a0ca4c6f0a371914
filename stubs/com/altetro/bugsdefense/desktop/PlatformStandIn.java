/*
 * Stand-in for the platform layer that hosted the game on the phone: ads, analytics, the unlock
 * purchase (billing) and the game services (sign-in, cloud save, achievements). None of those
 * services exists on the desktop, so this class only lets the game's own code run:
 * - ads and tracked events are written to the log;
 * - billing always answers unpaid: buyUnlock logs the request and never unlocks anything;
 * - sign-in signs in the player named by the system property "bugsdefense.player" and keeps that
 *   player's cloud state and achievements in a file of the working directory.
 */
package com.altetro.bugsdefense.desktop;

import com.badlogic.gdx.Gdx;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.engine.IActivityRequestHandler;
import com.altetro.engine.IGameServiceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PlatformStandIn implements IActivityRequestHandler, IGameServiceHandler
{
	public static final String PLAYER_SETTING = "bugsdefense.player";
	static final String TAG = "PLATFORM";
	static final String STATE = "state";
	static final String ACHIEVED = "achieved.";
	static final String STEPS = "steps.";
	/** How long the sign-in takes, so the wait screen is seen. */
	static final long SIGN_IN_MILLIS = 1000;

	BugsDefense m_game;
	String m_player;
	boolean m_signedIn;
	final Properties m_cloud = new Properties();

	public void setGame(BugsDefense game)
	{
		m_game = game;
	}

	@Override
	public void showAds(boolean show)
	{
		Gdx.app.log(TAG, show ? "ads shown" : "ads hidden");
	}

	@Override
	public void trackEvent(String category, String action, String label, long value)
	{
		Gdx.app.log(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}

	@Override
	public void buyUnlock()
	{
		Gdx.app.log(TAG, "purchase requested: unpaid, nothing unlocked");
	}

	@Override
	public boolean canLogIn()
	{
		return true;
	}

	@Override
	public boolean isSignedIn()
	{
		return m_signedIn;
	}

	@Override
	public void beginUserInitiatedSignIn()
	{
		if (m_signedIn)
		{
			signOut();
			return;
		}
		final String player = System.getProperty(PLAYER_SETTING, "").trim();
		if (player.length() == 0)
		{
			Gdx.app.log(TAG, "sign-in failed: no player set in " + PLAYER_SETTING);
			m_game.onSignInFailed();
			return;
		}
		m_game.setWaitScreen(true);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(SIGN_IN_MILLIS);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run()
					{
						signIn(player);
					}
				});
			}
		}, "stand-in sign-in").start();
	}

	void signIn(String player)
	{
		m_player = player;
		load();
		m_signedIn = true;
		Gdx.app.log(TAG, "signed in: " + player);
		m_game.onSignInSucceeded(player, player);
		// A player without a stored state gets an empty one, as a game service answers the first
		// load of a new player; the game sets the badges' goals from it.
		String state = m_cloud.getProperty(STATE, "{}");
		m_game.onStateLoaded(state.getBytes(StandardCharsets.UTF_8));
		for (String key : m_cloud.stringPropertyNames())
		{
			if (!key.startsWith(ACHIEVED))
				continue;
			String tag = key.substring(ACHIEVED.length());
			boolean achieved = Boolean.parseBoolean(m_cloud.getProperty(key));
			String steps = m_cloud.getProperty(STEPS + tag);
			if (steps != null)
				m_game.updateAchievement(tag, achieved, Integer.parseInt(steps));
			else
				m_game.updateAchievement(tag, achieved);
		}
	}

	@Override
	public void signOut()
	{
		if (!m_signedIn)
			return;
		// The game saves the signed-in player's state before it switches back to the local one.
		m_game.signOut();
		m_signedIn = false;
		Gdx.app.log(TAG, "signed out: " + m_player);
	}

	@Override
	public void updateState(byte[] data)
	{
		m_cloud.setProperty(STATE, new String(data, StandardCharsets.UTF_8));
		store();
	}

	@Override
	public void unlockAchievement(String achievementId)
	{
		m_cloud.setProperty(ACHIEVED + achievementId, "true");
		store();
	}

	@Override
	public void incrementAchievement(String achievementId, int increment)
	{
		int steps = Integer.parseInt(m_cloud.getProperty(STEPS + achievementId, "0")) + increment;
		m_cloud.setProperty(STEPS + achievementId, Integer.toString(steps));
		if (m_cloud.getProperty(ACHIEVED + achievementId) == null)
			m_cloud.setProperty(ACHIEVED + achievementId, "false");
		store();
	}

	File file()
	{
		return new File("standin-cloud-" + m_player + ".properties");
	}

	void load()
	{
		m_cloud.clear();
		if (!file().exists())
			return;
		try (InputStream in = new FileInputStream(file()))
		{
			m_cloud.load(in);
		}
		catch (IOException e)
		{
			Gdx.app.error(TAG, "cannot read " + file(), e);
		}
	}

	void store()
	{
		try (OutputStream out = new FileOutputStream(file()))
		{
			m_cloud.store(out, "stand-in cloud store of " + m_player);
		}
		catch (IOException e)
		{
			Gdx.app.error(TAG, "cannot write " + file(), e);
		}
	}
}
