/*
 * Drives the whole game as a libGDX application. A static integer screen state, set through
 * SwitchTo from anywhere, is read by render each frame: each *_BEGIN state does its one-time setup
 * and moves on to its steady state, which is then ticked with the shared SpriteBatch and Input.
 * Sprites and the local save are loaded over the first frames while the start screen shows. A
 * local User and a remote game-service User take turns as m_currentUser: the sign-in callbacks
 * swap them and merge or load remote state, and Save writes whichever user is current to the
 * device or to the service.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.bugsdefense.screens.ScreenAchievementList;
import com.altetro.bugsdefense.screens.ScreenCredits;
import com.altetro.bugsdefense.screens.ScreenEditor;
import com.altetro.bugsdefense.screens.ScreenPedia;
import com.altetro.bugsdefense.tower.Tower_Sentry;
import com.altetro.engine.Achievements;
import com.altetro.engine.Algebra;
import com.altetro.engine.Dictionary;
import com.altetro.engine.FontManager;
import com.altetro.engine.IActivityRequestHandler;
import com.altetro.engine.IGameServiceHandler;
import com.altetro.engine.Log;
import com.altetro.engine.SaveGame;
import com.altetro.engine.SpriteLoader;
import com.altetro.engine.TextureCircle;
import com.altetro.engine.User;

public class BugsDefense implements ApplicationListener 
{
	public static String TAG = "BUGS";

	public static final boolean DEBUG_MODE = false;

	private static SpriteLoader spriteLoader;
	private static FontManager fontManager; 
	
	/**
	 * Current state, acted on only inside render. SwitchTo just stores the number, so a change
	 * takes effect at the next check in render, often within the same frame.
	 */
	private static int m_screen=0;
	/**
	 * The numeric order matters. Several callbacks test m_screen > SCREEN_MENU_BEGIN, which holds
	 * for the menu (5) and every later state, but not for the start screen or the level states 1
	 * to 3.
	 */
	public static final int SCREEN_START = 0;
	public static final int SCREEN_LOOP_BEGIN = 1;
	public static final int SCREEN_LOOP = 2;
	public static final int SCREEN_LOOP_END = 3;
	public static final int SCREEN_MENU_BEGIN = 4;
	public static final int SCREEN_MENU = 5;
	public static final int SCREEN_EXIT = 6;
	public static final int SCREEN_GAMEOVER_BEGIN = 7;
	public static final int SCREEN_GAMEOVER = 8;
	public static final int SCREEN_GAMEOVER_END = 9;
	public static final int SCREEN_ACHIEVEMENTS_BEGIN = 10;
	public static final int SCREEN_ACHIEVEMENTS = 11;
	public static final int SCREEN_CREDITS_BEGIN = 12;
	public static final int SCREEN_CREDITS = 13;
	public static final int SCREEN_EDITOR_BEGIN = 14;
	public static final int SCREEN_EDITOR = 15;
	public static final int SCREEN_PEDIA_BEGIN = 16;
	public static final int SCREEN_PEDIA = 17;
	public static final int SCREEN_WAIT = 18;

	/**
	 * Mirrors the last request sent to the handler, so ShowAds and HideAds call it only when the
	 * state actually changes.
	 */
	static int s_adsstatus = 0; // 0:hidden 1:shown

	SpriteBatch spriteBatch;
	float timePassed = 0;
	int frames = 0;
	
	/**
	 * Static so the static helpers for tracking, ads, unlock and saving can reach the platform. It
	 * is set by the constructor, so those helpers need an instance to exist first.
	 */
	static IActivityRequestHandler s_RequestHandler; 
    
	GameLoop mainloop;
	GameStart gamestart;
	GameMenu gamemenu;
	GameOver gameover;
	
	ScreenAchievementList screen_achievement_list;
	ScreenCredits screen_credits;
	ScreenEditor screen_editor;
	ScreenPedia screen_pedia;
	
	public BugsDefense(IActivityRequestHandler handler)
	{
		s_RequestHandler=handler;
		
		m_localUser = new User(); 
		// The counters are written per id by User.Inc, so they are read back as incremental keys.
		m_localUser.incrementals.addAll( new String[] { Const.SAVEGAME_PLAYS, Const.SAVEGAME_MENUKILLS, Const.TOTAL_GOLD, Const.TOTAL_KILLS } );
		// The remote user is built up front with an empty id, so m_gplusUser is already set when
		// game-service callbacks arrive before any sign-in.
		newRemoteUser("");

		m_currentUser = m_localUser;
		
		ScreenAchievement.LoadAchievements( m_localUser.m_Achievements );		
	}
	
	public static void SwitchTo(int next)
	{
		m_screen=next;
	}

	public static void trackEvent(String category,String action,String label,long value)
	{
		s_RequestHandler.trackEvent(category,action,label,value);
	}

	static void HideAds()
	{
		if(s_adsstatus==1)
		{
			s_RequestHandler.showAds(false);
			s_adsstatus = 0;
		}
	}
	
	static void ShowAds()
	{
		if(s_adsstatus==0)
		{
			s_RequestHandler.showAds(true);
			s_adsstatus = 1;
		}
	}
	
	public static SpriteLoader getSpriteLoader()
	{
		return spriteLoader;
	}
	
	public static FontManager getFontManager()
	{
		return fontManager;
	}
	
	private Input input = new Input();
	
	
	@Override
	public void create() 
	{
		// The dictionary is loaded first because the local user's default name is read from it on
		// the next line.
		Dictionary.Create( "data/dictionary.json" );

		m_localUser.m_name = Dictionary.getString( Const.DICT_LOGIN );
		
		spriteLoader = new SpriteLoader();
		fontManager = new FontManager("megalopolisextra");
		
		SoundManager.Create();

		spriteBatch = new SpriteBatch();
		
		gamestart = new GameStart();
		
		screen_editor = new ScreenEditor();
		screen_pedia = new ScreenPedia();
		
		// Heavy loading is not done here. render keeps the start screen up and calls load() over
		// the next frames.
		SwitchTo(SCREEN_START);
		
		Gdx.input.setInputProcessor(input);

		Gdx.input.setCatchBackKey(true);
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
	}
		
	int loaded = -1;
	int m_prev = 0;
	
	/**
	 * Called every frame while the start screen shows. loaded goes from -1 to 0 to 1, and render
	 * leaves the start screen only at 1.
	 */
	void load()
	{
		if(loaded==-1)
		{
			// skip one frame so the start screen is drawn before loading
			loaded = 0;
		}
		else if(loaded!=1)
		{
			SpriteLoader spriteloader = getSpriteLoader();
			String[] s = {"data/sprites.json",
						"data/sprite_minions.json",
						"data/sprite_towers.json",
						"data/sprite_ui.json"};
			for(int i=0;i<s.length;i++)
			{
				FileHandle f = Gdx.files.internal(s[i]);
				if(f.exists()) spriteloader.Load(f.readString());
			}
			
			// Circle sizes follow the screen height rounded up to a power of two. For example, a
			// height of 720 gives 1024, so the first two circles are 256 pixels and the third is
			// 512.
			int width = Algebra.RoundUpToTheNextHighestPowerOf2(Gdx.app.getGraphics().getHeight() );
			
			spriteloader.CreateFromTexture( "circle128blue", 	TextureCircle.CreateTextureCircle( width/4,width/4,  0,0,0.5f ) );
			spriteloader.CreateFromTexture( "circle128red", 	TextureCircle.CreateTextureCircle( width/4,width/4,  1,0,0   ) );
			spriteloader.CreateFromTexture( "circle256white", 	TextureCircle.CreateTextureCircle( width/2,width/2,  0.8f,0.8f,0.8f) );
	
			m_localUser.LoadLocally();
			int version = m_localUser.GetInt(Const.SAVEGAME_VERSION,0);
			
			// A missing version reads as 0 and is reset, like any value below 1000 or above
			// GameMenu.VER. For example, a fresh install is reset and then stamped with the
			// current version on the next line.
			if(version>GameMenu.VER || version< 1000) m_localUser.m_save.Reset(); // wrong version, reset
			m_localUser.m_save.SetInt(Const.SAVEGAME_VERSION,GameMenu.VER); 
			
			LevelData.Create();
			
			gamemenu = new GameMenu();
			GameLevel.load();
			gameover = new GameOver();

			// These static sheets are looked up only after the sprite JSON files above have been
			// loaded.
			SpellMissile.sheetMissile1 	= spriteloader.get("missile");
			SpellMissile.sheetMissile2 	= spriteloader.get("sam");
			SpellMissile.sheetTrail		= spriteloader.get("trail");
			SpellParticleDecay.sheet1 = spriteloader.get("splat");
			SpellParticleDecay.sheet2 = spriteloader.get("splash");
			SpellParticle.sheet = spriteloader.get("explosion");
			
			HealthBar.s_sheet = spriteloader.get("hpbar");
			Tower_Sentry.s_sheet = spriteloader.get("bar"); 
			
			// Runs after LoadLocally, so achievement progress reflects the save just read or
			// reset.
			ScreenAchievement.UpdateProgressFromSaveGame( m_localUser );

			loaded=1; 
		}
	}
	
	@Override
	public void render() 
	{
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);                            

		// The *_BEGIN checks are separate ifs placed before the ticking branches, so a state
		// entered here is ticked in this same frame. For example, SCREEN_LOOP_BEGIN disposes any
		// old GameLoop, builds a new one and reaches mainloop.Tick below.
		if(m_screen==SCREEN_LOOP_BEGIN)
		{
			GameLevel.StartLevel();
			if(mainloop!=null) mainloop.dispose();
			mainloop = new GameLoop();
			ShowAds();
			SwitchTo(SCREEN_LOOP);
		}
		// Switches to SCREEN_MENU_BEGIN, which the else-if below handles in this same frame, so
		// the menu is entered and ticked at once.
		if(m_screen==SCREEN_LOOP_END)
		{
			HideAds();
			SwitchTo( SCREEN_MENU_BEGIN );
		}

		if(m_screen==SCREEN_GAMEOVER_BEGIN)
		{
			gameover.Begin();
			SwitchTo( SCREEN_GAMEOVER );
		}
		if(m_screen==SCREEN_START)
		{
			gamestart.Tick(spriteBatch, input);
			spriteBatch.flush();
			
			load();
			if(loaded==1 && gamestart.ok)
			{
				SwitchTo( SCREEN_MENU_BEGIN );
				gamestart=null;
			}
		} 
		else if(m_screen==SCREEN_MENU_BEGIN)
		{
			gamemenu.Enter();
			m_screen = SCREEN_MENU;
		}
		if(m_screen==SCREEN_MENU ) gamemenu.Tick(spriteBatch, input);
		else if(m_screen==SCREEN_LOOP) mainloop.Tick(spriteBatch, input);
		else if(m_screen==SCREEN_EXIT)
		{
			// -1 matches no state, so any later render only clears the screen. The return skips
			// the input tick and frame capping for this last frame.
			SwitchTo(-1);
			
			Save();

			Gdx.app.exit();
			return;
		}
		else if (m_screen==SCREEN_GAMEOVER)
		{
			// keep the game drawn in the background
			mainloop.Render(spriteBatch,false, input);
			gameover.Tick(spriteBatch, input);
		}
		else if ( m_screen == SCREEN_GAMEOVER_END )
		{
			SwitchTo( SCREEN_MENU_BEGIN );
		}
		
		if(m_screen== SCREEN_ACHIEVEMENTS_BEGIN )
		{
			input.Reset();
			screen_achievement_list = new ScreenAchievementList();
			screen_achievement_list.begin( m_currentUser.m_Achievements.m_achievements );
			SwitchTo( SCREEN_ACHIEVEMENTS );
		}
		else if ( m_screen == SCREEN_CREDITS_BEGIN )
		{
			input.Reset();
			screen_credits = new ScreenCredits();
			SwitchTo( SCREEN_CREDITS );
		}
		else if ( m_screen == SCREEN_EDITOR_BEGIN )
		{
			input.Reset();
			screen_editor.onEnter();
			SwitchTo( SCREEN_EDITOR );
		}
		else if ( m_screen == SCREEN_PEDIA_BEGIN )
		{
			input.Reset();
			screen_pedia.onEnter();
			SwitchTo( SCREEN_PEDIA );
		}

		if(m_screen== SCREEN_ACHIEVEMENTS )
		{
			screen_achievement_list.Tick( spriteBatch, input );
		}
		else if ( m_screen == SCREEN_CREDITS )
		{
			screen_credits.Tick( spriteBatch, input );
		}		
		else if ( m_screen == SCREEN_EDITOR )
		{
			screen_editor.Tick( spriteBatch, input );
		}
		else if ( m_screen == SCREEN_PEDIA )
		{
			screen_pedia.Tick( spriteBatch, input );
		}		
		else if ( m_screen == SCREEN_WAIT )
		{
			// Only the back key leaves the wait screen, and it returns through SCREEN_MENU_BEGIN.
			if(input.back==1) setWaitScreen(false);
		}

		// Advanced only after every screen has read this frame's input.
		input.Tick();
		
		float dt = Gdx.graphics.getRawDeltaTime();
		timePassed += dt;
		frames++;
		if (timePassed > 1)
		{
			timePassed = 0;
			frames=0;
		}
		
		ScreenAchievement.Instance().Tick( spriteBatch );
		
		// cap the frame rate at about 30 fps
		int ms = (int)(dt*1000);
		// For example, desire is 1000/30 = 33 ms, so a 20 ms frame sleeps 13 ms, while a frame of
		// 33 ms or more is not delayed.
		int desire = 1000/30;
		if(ms<desire)
		{
			try 
			{
				Thread.sleep(desire-ms);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void resize(int width, int height) 
	{
		// The projection spans 0 to the aspect ratio horizontally and 0 to 1 vertically, so
		// drawing uses height-normalised units. For example, 1280x720 gives x from 0 to about
		// 1.78.
		float aspectRatio = (float) width / (float) height;
		spriteBatch.getProjectionMatrix().setToOrtho2D(0, 0, aspectRatio, 1);
	}

	@Override
	public void pause() 
	{
		// Saves on every pause once loading is done, since the app may not be resumed. A pause
		// before load() has read local.json would overwrite it with an empty save.
		if(m_screen==SCREEN_LOOP) 
		{
			// Passes GEAR_PAUSE to the level's panel handler before saving.
			mainloop.PanelTimeOnClick(GameLoop.GEAR_PAUSE);
		}
		
		if(loaded==1) Save();
	}
	
	/**
	 * Cleared on every change of the current user.
	 */
	static boolean m_login_uptodate = false;
	
	@Override
	public void resume() 
	{
	}

	@Override
	public void dispose() 
	{
		spriteBatch.dispose();
	}

	public static void Unlock()
	{
		GameLevel.m_unlock_purchased.Set( 1 );
	}

	public static void requestUnlock() 
	{
		s_RequestHandler.buyUnlock();
	}

	public void setWaitScreen(boolean b) 
	{
		SwitchTo( b ? SCREEN_WAIT : SCREEN_MENU_BEGIN );
	}

	public static boolean buyButtonEnabled = false;

	public void enableBuyButton() 
	{
		buyButtonEnabled = true;
	}

	public static IGameServiceHandler getGameServiceHandler()
	{
		// The request handler is cast, so it must also implement IGameServiceHandler, or a
		// ClassCastException is thrown.
		return (IGameServiceHandler)s_RequestHandler;
	}

	/**
	 * Acts only when a remote user is current. Its data is saved first, then play falls back to
	 * the local user. Screens after SCREEN_MENU_BEGIN return to the menu, while a level in
	 * progress keeps running.
	 */
	public void onSignInFailed() 
	{
		Log.write("onSignInFailed()"+ BugsDefense.m_currentUser.islocal);
		
		if(!BugsDefense.m_currentUser.islocal)
		{
			Save();
			m_currentUser = m_localUser;
			m_login_uptodate = false;
			// reset to menu
			if(m_screen>SCREEN_MENU_BEGIN) SwitchTo( SCREEN_MENU_BEGIN );
		}
	}	

	/**
	 * Replaces the remote user with a fresh one, so its save and achievements stay empty until
	 * onStateLoaded or onStateConflict fills them. Its incremental keys match the local user's.
	 */
	void newRemoteUser(String id)
	{
		m_gplusUser = new User(); 
		m_gplusUser.m_save.m_id = id;
		m_gplusUser.islocal = false;
		
		ScreenAchievement.LoadAchievements( m_gplusUser.m_Achievements );	
		
		m_gplusUser.incrementals.add( Const.SAVEGAME_PLAYS );  
		m_gplusUser.incrementals.add( Const.SAVEGAME_MENUKILLS );
		m_gplusUser.incrementals.add( Const.TOTAL_GOLD );
		m_gplusUser.incrementals.add( Const.TOTAL_KILLS );
	}

	User m_gplusUser;
	User m_localUser;
	public static User m_currentUser;
	

	public void signOut() 
	{
		if(!m_currentUser.islocal)
		{
			Save();
			
			Log.write("signOut");
			
			m_currentUser = m_localUser;
			m_login_uptodate = false;

			if(m_screen>SCREEN_MENU_BEGIN) SwitchTo( SCREEN_MENU_BEGIN );
		}
	}

	public void onSignInSucceeded( String name, String id ) 
	{
		// Saves the user being replaced, local or an earlier remote one, before switching to the
		// new remote profile.
		Save();
		newRemoteUser(id);  
		
		m_currentUser = m_gplusUser;
		m_gplusUser.m_name = name;
		m_login_uptodate = false;
		if(m_screen>SCREEN_MENU_BEGIN) SwitchTo( SCREEN_MENU_BEGIN );
	}

	public void updateAchievement(String achievementId, boolean b) 
	{
		// Looks only in the remote user's achievements. An unknown id is just logged.
		Achievements.Achievement ach = m_gplusUser.m_Achievements.Find( achievementId );
		
		if(ach!=null)
		{
			ach.achieved = b;
		}
		else Log.write( "Cannot find achievementId:" + achievementId );
	}
	
	public void updateAchievement(String achievementId, boolean b,int currentSteps) 
	{
		Log.write( "updateAchievement:"+ achievementId + " " + currentSteps );
		
		Achievements.Achievement achievement = m_gplusUser.m_Achievements.Find( achievementId );
		if(achievement!=null)
		{
			Log.write(" "+achievement.m_name + " " + achievement.progress_value+"/"+achievement.progress_of);
			achievement.achieved = b;
			{
				// scale the reported steps back up for large progress totals
				int googlefix = achievement.progress_of/10000;
				
				int i;
				if(googlefix>0) i = currentSteps*googlefix;  
				else i = currentSteps;
				
				m_gplusUser.m_Achievements.SetAchievementProgress(achievement.id , i );
			}
		}
		else Log.write( "Cannot find achievementId:" + achievementId );			
	}

	public void onStateConflict( String resolvedVersion, byte[] localData, byte[] serverData )
	{
		// Both blobs are decoded with the platform default charset, matching getBytes in Save.
		String local  = new String( localData );
		String server = new String( serverData );
		
		Log.write( "onStateConflict:"+local + " vs " + server );
		
		
		SaveGame savelocal = new SaveGame();
		savelocal.fromString( local );

		SaveGame saveserver = new SaveGame();
		saveserver.fromString( server );
		
		// merge the two containers
		ObjectMap.Keys<String> k = savelocal.m_data.keys();
		// A key present on both sides keeps the larger value, and incremental keys are
		// additionally logged. A key present only locally is copied. Each merged key is removed
		// from the server copy, so what remains afterwards exists only on the server.
		while ( k.hasNext() )
		{
			String s = k.next();
			if(saveserver.m_data.containsKey(s)) 
			{
				if( m_gplusUser.isKeyIncremental( s ) ) 
				{
					Log.write( "clash:"+s );
				}
				
				{
					// take best of local & server
					int vl = savelocal.m_data.get(s);
					int vs = saveserver.m_data.get(s);
					m_gplusUser.m_save.m_data.put( s,  (vl>vs)?(vl):(vs)  );
					
					saveserver.m_data.remove(s);
				}
			}
			else
			{
				// take local value
				m_gplusUser.m_save.m_data.put( s,  savelocal.m_data.get(s) );
			}
		}

		// The keys left here exist only in the server data and are written to the log.
		k = saveserver.m_data.keys();
		while ( k.hasNext() )
		{
			String s = k.next();
			Log.write( "new:"+s );
			
		}
		
		ScreenAchievement.UpdateProgressFromSaveGame( m_gplusUser );
		
		if(m_screen>SCREEN_MENU_BEGIN) SwitchTo( SCREEN_MENU_BEGIN );
	}

	public void onStateLoaded( byte[] localData )
	{
		String data = new String(localData );
		
		// Parses the loaded data into the remote user's save before achievement progress is
		// recomputed from it.
		m_gplusUser.m_save.fromString( data );
		
		ScreenAchievement.UpdateProgressFromSaveGame( m_gplusUser );
		
		Log.write("onStateLoaded:" + data );
		if(m_screen>SCREEN_MENU_BEGIN) SwitchTo( SCREEN_MENU_BEGIN );
	}

	public static void SaveState(byte[] data)
	{
		// Sends nothing unless the service reports that the user is signed in.
		if(getGameServiceHandler().isSignedIn())
		{
			getGameServiceHandler().updateState( data );
		}
	}

	public static void Save() 
	{
		// A local user saves to device storage. A remote user is serialised to minimal JSON and
		// sent through SaveState.
		if( m_currentUser.islocal )
		{
			m_currentUser.SaveLocally();
		}
		else
		{
			SaveState( m_currentUser.m_save.getJSON(JsonWriter.OutputType.minimal).getBytes() );
		}
	}
}
