/*
 * Holds the state of one running level as a single shared instance built by Create(): lives, gold,
 * score, the wave counter label and a hit history. LevelInfo describes a level read from JSON
 * (wave file names per difficulty, starting gold, path splines, background and distance-field
 * names) and loads its heavy assets lazily. WaveDefinition turns a wave file into timed spawn
 * lists. StartLevel must run after a level is selected and after Restart has set the game mode,
 * because the mode picks both the wave list and the starting gold.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.altetro.engine.DistanceField;
import com.altetro.engine.Histogram;
import com.altetro.engine.Path;
import com.altetro.engine.SafeInteger;
import com.altetro.engine.Spline;
import com.altetro.engine.SpriteSheet;

public class LevelData {
	static final int LEVEL_HARD = 0; 
	public static final int LEVEL_NORMAL = 1;
		
	public static final int LEVEL_EASY = 2;
	public static final int LEVEL_INFINITY = 3;
	public static final int LEVEL_NIGHT = 4;
	
	public static final int TIMER_REWARD =10;
	
	final static int LIVE_REWARD_MULTI = 200;
	
	/**
	 * Entries are indexed by the LEVEL_ constants, so their order must match them; mMulti is the
	 * score multiplier read by getScore.
	 */
	static final GameplayMode[] gameplaymodes = { 
		new GameplayMode("START_HARD", "HARD", 4, "minion_beetle", 5E-2f,500,1200),
		new GameplayMode("START_NORMAL", "NORMAL", 2, "minion_ant", 3E-2f,500,900),
		new GameplayMode("START_EASY", "EASY", 1, "minion_fly", 3E-2f,400,700),
		new GameplayMode("START_INFINITY", "INFINITY", 0, "minion_goliastus", 7E-2f,500,1100),
		new GameplayMode("START_NIGHT", "NIGHT", 3, "minion_scarabaeus", 4E-2f,500,1000),
	};
	
	final static int STARTING_LIVE = 20;
	
	static public String BuildLevelPrefix(String level) {
		return Const.LEVEL + level + ".";				
	}
	 
	public Histogram m_history;
	
	private SafeInteger m_live = new SafeInteger();
	private SafeInteger m_gold = new SafeInteger();
	public int m_total_time_gold_earn = 0;
	int m_score;
	
	private int m_gamemode;
	
	public int getGameMode()
	{
		return m_gamemode;
	}
	
	int m_wavecnt;
	
	// settings of one gameplay mode
	static class GameplayMode {
		public int mInitialAIBudget;
		String mHint;
		String mName;
		int mMulti;
		String mSprite;
		float mSpriteSize;
		public int mAIBudgetMultiplier;
		
		GameplayMode(String hint, String name, int multi, String sprite, float spritesize, int initialAIbudget, int budgetmulti) {
			mInitialAIBudget = initialAIbudget;
			mHint = hint;
			mName = name;
			mMulti = multi;
			mSprite = sprite;
			mSpriteSize = spritesize;
			mAIBudgetMultiplier = budgetmulti;
		}
	}
	
	public static class LevelInfo {
		Array<Spawner.Wave[]> m_wave;
		public String m_waves[] = { "", "", "" };
		/**
		 * Indexed by game mode (0..4); JSON can only override the first three, so INFINITY and
		 * NIGHT always start with 100.
		 */
		int m_starting_gold[] = { 50, 100, 150,100,100 };
		public Array<Path> m_paths = new Array<Path>();
		
		public boolean m_buildin;
		public String m_bck;		
		public String m_sdf_name;
		public DistanceField m_field;
		float m_scale;
		public SpriteSheet background_sheet;	
		
		String GetLevelName() {
			return m_bck; 
		}
		
		String GetLevelPrefix() {
			// Custom levels all share one prefix, so their saved values overwrite each other;
			// built-in levels are keyed by their background name.
			return (m_buildin==false) ? BuildLevelPrefix(Const.CUSTOM) :  BuildLevelPrefix(m_bck);
		}
		
		String GetLevelPrefix(int gamemode)
		{
			return GetLevelPrefix() + "mode"+ gamemode + ".";
		}
		
		final String GetLevelLabel() {
			// Reads LevelData.instance, so Create() must have run first.
			return (m_buildin==false) ? Const.CUSTOM + instance.getGameMode() :  m_bck+instance.getGameMode();
		}		
		public void Prepare() {			
			// The distance field is built once; later calls reuse it.
			if ( m_field==null) {
				m_field = new DistanceField(new Pixmap(Gdx.files.internal("data/"+m_sdf_name)), m_scale); 				
			}
			GetSheet();
		}
		
		
		public LevelInfo (String jsontext) {
			m_buildin = true;
			JsonReader jsonreader = new JsonReader();
			JsonValue map = jsonreader.parse(jsontext);
			String key;

			// Unknown keys are ignored. A "data" array becomes one spline, while "path" holds an
			// array of arrays, each becoming its own spline, in file order.
			for (JsonValue entry = map.child(); entry != null; entry = entry.next())
			{
				key = entry.name();

				if ( key.equals("wave0")) {
					m_waves[0] = entry.asString();
				} else if ( key.equals("wave1"))
				{
					m_waves[1] = entry.asString();
				} else if ( key.equals("wave2"))
				{
					m_waves[2] = entry.asString();
				} else 
				if ( key.equals("bck"))
				{
					m_bck = entry.asString();
				} else 
				if ( key.equals("sdf"))
				{
					m_sdf_name = entry.asString();
				} else 
				if ( key.equals("scale"))
				{
					m_scale = entry.asFloat();
				}else 
				if ( key.equals("scale"))
				{
					m_scale = entry.asFloat();
				}else 
				if ( key.equals("gold0"))
				{
					m_starting_gold[0] = entry.asInt();
				}else 
				if ( key.equals("gold1"))
				{
					m_starting_gold[1] = entry.asInt();
				}else 
				if ( key.equals("gold2"))
				{
					m_starting_gold[2] = entry.asInt();
				}else 
				if ( key.equals("data")) {					
					Array<Float> samples = new Array<Float>();
					for (JsonValue sample = entry.child(); sample != null; sample = sample.next())
					{
						samples.add(sample.asFloat());
					}
					addSpline(samples);

				}
				// add paths
				if ( key.equals("path") ) {
					for (JsonValue spline=entry.child();spline!=null;spline=spline.next()){
						Array<Float> samples = new Array<Float>();
						for (JsonValue sample = spline.child(); sample != null; sample = sample.next())
						{
							samples.add(sample.asFloat());
						}
						addSpline(samples);						
					}
				}
			}
		}	
		void addSpline(Array<Float> samples)
		{
			float data[] = new float[samples.size];
			for (int i=0;i<samples.size;++i)
				data [i] = samples.get(i);
			m_paths.add(new Spline(data));			
		}
		public LevelInfo () {
		}
		
		/**
		 * Loads "data/<bck>.etc1" on first use and adds one frame whose width follows the screen
		 * aspect, e.g. an 800x480 screen gives 1.667*480/1024 = 0.781.
		 */
		public SpriteSheet GetSheet() {
			if (background_sheet==null)
			{				
				background_sheet = BugsDefense.getSpriteLoader().CreateFromFile("data/"+m_bck+".etc1",m_bck);
				background_sheet.AddFrame(0, 0, (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight()*480f / 1024f, 0.9375f);
			}
			return background_sheet;
		}	

	}
	
	//contain definition of a waves
	static class WaveDefinition {
		String m_name;
		Array<Spawner.Wave[]> m_data;
		
		/**
		 * Each top-level entry of the file is one wave; inside it, strings are archetype names and
		 * numbers are delays added to a running time that restarts at 0 per wave, so ["ant", 2,
		 * "ant", 1.5, "fly"] spawns at 0, 2 and 3.5.
		 */
		WaveDefinition(String waves,Spawner spawner) {
			m_name = waves;
			m_data = new Array<Spawner.Wave[]>();
							
			FileHandle file = Gdx.files.internal("data/"+waves);
			String jsontext = file.readString();

			JsonReader jsonreader = new JsonReader();
			JsonValue s = jsonreader.parse(jsontext);
			
			for (JsonValue data=s.child();data!=null;data = data.next()) {
				// count
				int counter = 0;
				// First pass only counts names, so the array can be sized before the second pass
				// fills it.
				for (JsonValue cell=data.child();cell!=null;cell = cell.next()) 
					if (cell.isString()) counter++;

				Spawner.Wave[] tmpWave = new Spawner.Wave[counter];

				// exporting
				int cnt = 0;
				float t = 0;
				for (JsonValue cell=data.child();cell!=null;cell = cell.next()) 
					if (cell.isString()) {
						tmpWave[cnt] = new Spawner.Wave();
						tmpWave[cnt].type = spawner.findArchetype(cell.asString());
						tmpWave[cnt].spawnat = t;
						++cnt;
					} else t+=cell.asFloat();
				m_data.add(tmpWave);
			}
		}
	}
	
	public static LevelData instance;
	 
	public LevelInfo m_data;
	 
		
	private LevelData() {
		float minionWavePeriodTimeInSecond = 30;
		float spawnTime = 20;
		m_history = new Histogram ("Hits");
		// (20 + 30) * 30 / 27 = 55.5, truncated to 55.
		m_history.freq = (int) ((spawnTime + minionWavePeriodTimeInSecond) * 30/27f); // history length covering spawn time plus wave period
	}
		
	String m_gold_txt,m_live_txt,m_wavecnt_txt;
	public int GetGold() {
		return m_gold.Get();
	}
	
	public void SetGold(int what) {
		m_gold.Set(what);
		m_gold_txt = m_gold.toString();
	}
	
	boolean m_live_changed;	
		
	public int getLivePercentage() {		
		// Integer percent of the starting 20, e.g. 15 lives gives 75.
		return m_live.Get() * 100 / STARTING_LIVE;		
	}
	
	public int getLive() {
		return m_live.Get();
	}
	
	public void setLive(int what) {
		// The equality check runs before clamping, so setting -3 while at 0 still stores 0 and
		// raises the changed flag.
		if (m_live.Get()==what) return;
		
		if(what<0) what=0;
		m_live.Set(what);
		m_live_txt = m_live.toString();	
		m_live_changed = true;
	}
	
	// score = mode multiplier * (remaining lives * LIVE_REWARD_MULTI + wave score)
	public int getScore() {
		return getScore(m_gamemode,m_score,getLive());
	}
	public static int getScore(int gamemode,int score,int live) {
		// E.g. NORMAL (multiplier 2) with 12 lives and 300 wave points: 2 * (12*200 + 300) = 5400.
		return gameplaymodes[gamemode].mMulti * ((live*LIVE_REWARD_MULTI)+score);
	}
	public static int getMaxScore(int gamemodes,int waves) {
		// Assumes 100 points per wave and all 20 lives; 10 waves on NORMAL give 2 * (4000 + 1000)
		// = 10000.
		return getScore(gamemodes,10*waves*10,STARTING_LIVE); // with full life
	}
	public static int getNoStars(int score,int maxScore) {
		// Zero gives 0 stars, under 50% of the maximum 1, over 75% 3, otherwise 2; with a maximum
		// of 1000, 400 gives 1, 600 gives 2 and 800 gives 3.
		return  score==0?  0:(score*100 < maxScore*50 ? 1 : (score*100 > maxScore*75?  3: 2));
	}
	public void score(int add) {
		m_score += add;
	}
	
	String GetWaveLabel( int currentwave ) {
		// The text is rebuilt only when the wave changes; Restart sets the counter to -1 so the
		// first call always rebuilds.
		if ( currentwave != m_wavecnt) {
			if ( m_gamemode == LEVEL_INFINITY )
				m_wavecnt_txt = Integer.toString(currentwave);
			else {				
				int nb_total_waves = LevelData.instance.m_data.m_wave.size;
				// Finite modes clamp the shown wave, so wave 12 of 10 reads "10/10".
				if ( currentwave > nb_total_waves) currentwave=nb_total_waves;
				m_wavecnt_txt = currentwave + "/" +nb_total_waves;
			}
			m_wavecnt = currentwave;
		}
		return m_wavecnt_txt;
	}	
	public static void Create() {
		instance = new LevelData();		
	}
	
	public static void ResetLevel( String level) {
		String prefix = LevelData.BuildLevelPrefix(level);
		BugsDefense.m_currentUser.m_save.SetInt(prefix+Const.SAVEGAME_HISCORE,0);		
	}
	
	public void Restart(int currentMode) {		
		m_gamemode = currentMode;
		// -1 never equals a real wave number, forcing the next label rebuild.
		m_wavecnt = -1;		
	}

	
	public boolean m_sold_tower;
	
	public void reward(int gold,float x,float y,boolean dotxt) {
		// Zero gold shows no floating text and plays no sound.
		if( gold == 0 ) return;
		SetGold(GetGold()+gold);
		// Gold earned on built-in levels feeds the total read for the gold badges.
		if ( m_data.m_buildin ) BugsDefense.m_currentUser.Inc( Const.TOTAL_GOLD, gold );
		if ( dotxt ) {
			SpellLabel label_params = new SpellLabel(BugsDefense.getFontManager(),"+"+gold,x,y,Color.YELLOW.toFloatBits());
			label_params.decay = 0.33f;
			SpellMaster.s_active.ActivateSpell(label_params);
			SoundManager.Play(SoundManager.snd_coin1);
		}
	}
	
	private void LoadWaves() {
		if ( m_gamemode == LEVEL_INFINITY) {
			// Infinity mode starts with no predefined waves.
			m_data.m_wave = new Array<Spawner.Wave[]>();
		}
		else {			
			int level = m_gamemode;
			// Night reuses the normal wave file, as m_waves only has entries for indexes 0..2.
			if ( level == LEVEL_NIGHT) level = LEVEL_NORMAL;
			// The definition's list is copied into a new Array, so changes to the level's list
			// leave the shared definition intact.
			m_data.m_wave = new Array<Spawner.Wave[]>(GameLevel.findWaveDefinition(m_data.m_waves[level]).m_data);
		}
	}
	
	void StartLevel( ) {
		// m_data must be set before LoadWaves, which reads its wave file names.
		m_data =  GameLevel.m_selected_level;		
		LoadWaves();
		m_data.Prepare();
		
		SetGold(m_data.m_starting_gold[m_gamemode]);
		setLive(STARTING_LIVE);
		// Cleared after setLive so the initial lives are not reported as a change.
		m_live_changed = false;
		m_total_time_gold_earn  = 0;
		m_sold_tower = false;
		m_score = 0;
		GameLevel.m_TowerManager.Reset();
	}
}
