/*
 * Holds the string constants the game shares: keys looked up in the dictionary for text and hints,
 * keys under which values are stored in a user's save data, and the category and action names
 * passed to BugsDefense.trackEvent. They are compile-time constants, so Java inlines them where
 * they are used, and changing a value means rebuilding every class that reads it.
 */
package com.altetro.bugsdefense;

public final class Const 
{
// Dictionary
	public static final String DICT_LOGIN = "LOGIN";
	public static final String DICT_LOGGED = "LOGGED";
	/**
	 * The stored value is WELLDONE, not the constant's name.
	 */
	public static final String DICT_HISCORE = "WELLDONE";
	
// info on savegame
	static final String SAVEGAME_HISCORE 	 = "H";
	static final String SAVEGAME_LEVELUNLOCKED = "U";
	
	/**
	 * Compared with GameMenu.VER when the save loads. A value below 1000 or above VER resets the
	 * save.
	 */
	public static final String SAVEGAME_VERSION = "V";
	/**
	 * These four are registered as incremental keys on both users. onStateConflict keeps the
	 * larger value when local and server data both hold one.
	 */
	public static final String SAVEGAME_PLAYS = "P";
	public static final String SAVEGAME_MENUKILLS = "M";
	public static final String TOTAL_KILLS = "K";
	public static final String TOTAL_GOLD = "G";
	public static final String SAVEGAME_MUTESOUND = "S";

	public static final String SAVE_BADGE = "A";
	public static final String SAVE_TOWERDOT = "T";
	public static final String SAVE_BUGDOT = "B.";

// special
	public static final String CUSTOM = "custom";
	public static final String LEVEL = "L.";
	
// hints	
	public static final String GAMEOVER_HINT = "GAMEOVER";
	
	public static final String MENU_HINT 	= "MENU";
	public static final String RETRY_HINT 	= "RETRY";
	public static final String QUIT_HINT 	= "QUIT";
	public static final String YOUWIN_HINT 	= "YOUWIN";
	public static final String YOUSUCK_HINT = "YOUSUCK";
		
	public static final String NEXTMAP_HINT = "NEXTMAP";
	public static final String PLAYNEXTMAP_HINT = "PLAYNEXTMAP";
	public static final String PREVMAP_HINT = "PREVMAP";
	
	public static final String LOCKED_HINT = "LOCKED";
	
	public static final String TROPHY_HINT = "TROPHY";

	/**
	 * Same string as DICT_LOGIN.
	 */
	public static final String LOGIN_HINT 		= "LOGIN";
	public static final String SOUNDSWITCH_HINT = "SOUNDSWITCH";
	public static final String CREDITS_HINT     = "CREDITS";
	public static final String EDITOR_HINT     	= "EDITOR";
	public static final String PEDIA_HINT     	= "PEDIA";
			
	public static final String BUY_UNLOCK_HINT = "BUY_UNLOCK";

	public static final String TUTORIAL0_HINT = "TUTORIAL0";
	public static final String TUTORIAL1_HINT = "TUTORIAL1";
	public static final String TUTORIAL2_HINT = "TUTORIAL2";
		
	public static final String PLAY_HINT	= "PLAY";
	public static final String FASTER_HINT	= "FASTER";
	public static final String PAUSE_HINT	= "PAUSE";
	public static final String ERASE_HINT   = "ERASE";		

	public static final String CREATEMAP_HINT   = "CREATEMAP";

	// buttons tower upgrade
	public static final String STAT_RATE_HINT = "STAT_RATE";
	public static final String STAT_DPS_HINT = "STAT_DPS";
	public static final String STAT_PRICE_HINT 	= "STAT_PRICE";
	public static final String STAT_DAMAGE_HINT  = "STAT_DAMAGE";
	public static final String STAT_SPEED_HINT 	= "STAT_SPEED";
	public static final String STAT_HP_HINT 		= "STAT_HP";
	public static final String STAT_ARMOUR_HINT = "STAT_ARMOUR";
	public static final String STAT_ATTACK_HINT = "STAT_ATTACK";
	public static final String STAT_PIERCE_HINT = "STAT_PIERCE";
	public static final String STAT_VALUE_HINT = "STAT_VALUE";
	public static final String STAT_SCORE_HINT = "STAT_SCORE";
	
	// ACTION HINTS
	public static final String ACTION_UPGRADE_HINT 	   		= "UPGRADE";
	public static final String ACTION_SELL_HINT 	   		= "SELL";
	public static final String ACTION_SPEED_INC_HINT  		= "SPEEDUP";
	public static final String ACTION_SPEED_DEC_HINT  		= "SPEEDDOWN";
	public static final String ACTION_STRATEGY_RANDOM_HINT  = "RANDOM";
	public static final String ACTION_STRATEGY_STRONGEST_HINT = "STRONG";
	public static final String ACTION_STRATEGY_WEAKEST_HINT   = "WEAK";
	public static final String ACTION_STRATEGY_FASTEST_HINT   = "FASTEST"; 
	public static final String ACTION_STRATEGY_CLOSEST_HINT   = "CLOSEST";	
	public static final String ACTION_CLOSE_HINT   = "CLOSE";
	public static final String ACTION_SWITCH_DIRECTION_HINT = "FLIP";

	// tracking... 
	public static final String TRACKING_CAT_GAME = "game";
	public static final String TRACKING_CAT_ACHIEVEMENT = "achievement";
	public static final String TRACKING_CAT_MENU = "menu";
	
	public static final String TRACKING_ACTION_START = "start";
	public static final String TRACKING_ACTION_STOP = "stop";
	
	public static final String TRACKING_ACTION_UNLOCK = "unlock";
	public static final String TRACKING_ACTION_NEW = "new";
	
	public static final String TRACKING_ACTION_CLICK = "click";
	
	public static final String TRACKING_ACTION_WIN  = "win";
	public static final String TRACKING_ACTION_LOST = "lost";
	
	public static final String TRACKING_LABEL_NONE = "";

}
