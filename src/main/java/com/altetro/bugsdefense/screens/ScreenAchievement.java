/*
 * Registers the game's achievements, restores their state from the save, records progress and
 * unlocks, and shows unlock popups one at a time. LoadAchievements fills an Achievements list with
 * entries keyed by the int IDs below, and UpdateProgressFromSaveGame then copies saved flags and
 * counters into that list. During play, SetCurrentAchievementProgress and Unlock update the
 * current user's entries and write the unlock flag to the save under Const.SAVE_BADGE plus the ID.
 * When signed in, they report to the game service; otherwise Unlock queues a GuiAchievement. Tick,
 * called each frame, draws the active popup and takes the next one from the queue when the active
 * one ends.
 */
package com.altetro.bugsdefense.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.Const;
import com.altetro.bugsdefense.ui.GuiAchievement;
import com.altetro.engine.Achievements;
import com.altetro.engine.IGameServiceHandler;
import com.altetro.engine.User;

public final class ScreenAchievement
{	

	/**
	 * IDs are the keys passed to Achievements.Find and appended to Const.SAVE_BADGE to form each
	 * save key, so changing a value leaves a saved unlock under the old key.
	 */
	public static int ID_INSECTOPHOBIA = 0;
	public static int ID_DIVERSITY = 2;
	public static int ID_GREEDISGOOD = 3;
	public static int ID_NOONESHALLPASS = 4;
	public static int ID_MICROMANAGER = 5;
	public static int ID_FIRSTBLOOD = 6;
	public static int ID_VICTORY = 7;
	public static int ID_PERFECT_HARD = 8;
	public static int ID_KILL9999 = 9;
	public static int ID_SCORE100000 = 10;
	public static int ID_SCORE10000000 = 11;
	
	public static int ID_PLAY_10 = 12;
	public static int ID_PLAY_100 = 13;
	public static int ID_PLAY_1000 = 14;
	public static int ID_PLAY_10000 = 15;
	
	public static int ID_IMPATIENCE = 16;
	public static int ID_COLLECT_10000 = 17;
	public static int ID_COLLECT_1000000 = 18;
	public static int ID_UPGRADE = 19;
	public static int ID_INSECTOLOGIST = 20;
	public static int ID_BUILD20TOWERS = 21;
	public static int ID_NOSALE = 22;
	public static int ID_TACTICIAN = 23;
	public static int ID_KILL53596 = 24;
	public static int ID_CREDITS = 25;
	public static int ID_RAWPOWER = 26;
	public static int ID_IMHELPING = 27;
	public static int ID_XPRIZE = 28;
	public static int ID_STRATEGIST = 29;
	
	public static int ID_BUILD5x = 30;
	
	/**
	 * Offsets from ID_BUILD5x, e.g. ID_BUILD5xTOWER_SLOW = 30 + 1 = 31 and ID_BUILD6xTOWER8 = 30 +
	 * 9 = 39, just below ID_PLAYMAP_0_10 at 40.
	 */
	public static int ID_BUILD5xTOWER_SLOW   		 = ID_BUILD5x + 1;
	public static int ID_BUILD5xTOWER_CANNON    	 = ID_BUILD5x + 2;
	public static int ID_BUILD5xTOWER_LASER  		 = ID_BUILD5x + 3;
	public static int ID_BUILD5xTOWER_PLANE  		 = ID_BUILD5x + 4;
	public static int ID_BUILD5xTOWER_FLAK  		 = ID_BUILD5x + 5;
	public static int ID_BUILD5xTOWER_SENTRY  		 = ID_BUILD5x + 6;
	public static int ID_BUILD6xTOWER6  			 = ID_BUILD5x + 7;
	public static int ID_BUILD6xTOWER7  			 = ID_BUILD5x + 8;
	public static int ID_BUILD6xTOWER8  			 = ID_BUILD5x + 9;
	
	public static int ID_PLAYMAP_0_10  			 = 40;
	public static int ID_PLAYMAP_0_25  			 = 41;
	public static int ID_PLAYMAP_1_10  			 = 42;
	public static int ID_PLAYMAP_1_25  			 = 43;
	
	/**
	 * Eager singleton reached through Instance(); the private constructor prevents other
	 * instances.
	 */
	static ScreenAchievement ms_instance = new ScreenAchievement();
	
	/**
	 * Popups waiting to be shown; Tick removes from the end, so the most recently queued popup
	 * appears first.
	 */
	private Array<GuiAchievement> m_queue = new Array<GuiAchievement>();
	/**
	 * Popup currently on screen, or null when none is.
	 */
	private GuiAchievement		  m_achievement;
	
	public static ScreenAchievement Instance()
	{
		return ms_instance;
	}
	private ScreenAchievement()
	{
	}
	
	
	/**
	 * Appends a new entry built from the service tag, title key, description key and ID; nothing
	 * here checks for a duplicate ID.
	 */
	private static void Add(Achievements AchievementsManager,String tag,String name,String desc,int id)
	{
		Achievements.Achievement newachievement = new Achievements.Achievement(id,tag,name,desc);
		AchievementsManager.m_achievements.add(newachievement);
	}
	
	/**
	 * Entries are appended in call order, which becomes the order of m_achievements. Each call
	 * pairs a service tag, string keys for the title and description, and an ID constant.
	 */
	public static void LoadAchievements(Achievements AchievementsManager)
	{
		Add(AchievementsManager,"CgkIx4miqaIVEAIQBg","BADGE6T","BADGE6D",ID_FIRSTBLOOD);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQAw","BADGE2T","BADGE2D",ID_DIVERSITY);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQCA","BADGE31T","BADGE31D",ID_BUILD5xTOWER_SLOW);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQCQ","BADGE32T","BADGE32D",ID_BUILD5xTOWER_CANNON);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQCg","BADGE33T","BADGE33D",ID_BUILD5xTOWER_LASER);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQCw","BADGE34T","BADGE34D",ID_BUILD5xTOWER_PLANE);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQDA","BADGE35T","BADGE35D",ID_BUILD5xTOWER_FLAK);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQDQ","BADGE36T","BADGE36D",ID_BUILD5xTOWER_SENTRY);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQBw","BADGE7T","BADGE7D",ID_VICTORY);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQHg","BADGE22T","BADGE22D",ID_NOSALE);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQBQ","BADGE4T","BADGE4D",ID_NOONESHALLPASS);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQFA","BADGE12T","BADGE12D",ID_PLAY_10);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQGQ","BADGE17T","BADGE17D",ID_COLLECT_10000);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQGw","BADGE19T","BADGE19D",ID_UPGRADE);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQHA","BADGE20T","BADGE20D",ID_INSECTOLOGIST);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQAQ","BADGE0T","BADGE0D",ID_INSECTOPHOBIA);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQBA","BADGE3T","BADGE3D",ID_GREEDISGOOD);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQEA","BADGE8T","BADGE8D",ID_PERFECT_HARD);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQEQ","BADGE9T","BADGE9D",ID_KILL9999);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQFQ","BADGE13T","BADGE13D",ID_PLAY_100);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQHw","BADGE23T","BADGE23D",ID_TACTICIAN);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQIA","BADGE24T","BADGE24D",ID_KILL53596);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQFg","BADGE14T","BADGE14D",ID_PLAY_1000);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQFw","BADGE15T","BADGE15D",ID_PLAY_10000);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQJg","BADGE_INPATIENT_NAME","BADGE_INPATIENT_DESC",ID_IMPATIENCE);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQGg","BADGE18T","BADGE18D",ID_COLLECT_1000000);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQIQ","BADGE25T","BADGE25D",ID_CREDITS);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQHQ","BADGE21T","BADGE21D",ID_BUILD20TOWERS);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQIg","BADGE_IMHELPING_NAME","BADGE_IMHELPING_DESC",ID_IMHELPING);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQIw","BADGE_ROCKETEER_NAME","BADGE_ROCKETEER_DESC",ID_XPRIZE);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQJA","BADGE_TACTICTIAN_NAME","BADGE_TACTICTIAN_DESC",ID_STRATEGIST);
		Add(AchievementsManager,"CgkIx4miqaIVEAIQJQ","BADGE_MANAGER_NAME","BADGE_MANAGER_DESC",ID_MICROMANAGER);
	}

	/**
	 * Restores unlock flags and progress counters from the user's saved ints.
	 */
	public  static void UpdateProgressFromSaveGame(User user)
	{
		 Achievements a = user.m_Achievements;
		for (int i = 0; i < a.m_achievements.size; i++ )
		{
			Achievements.Achievement trophy = a.m_achievements.get(i);
			// This only turns flags on: an entry already marked achieved is left as is, and a
			// missing key reads as 0, which means locked.
			if (!trophy.achieved)
			{
				trophy.achieved = user.GetInt(Const.SAVE_BADGE+trophy.id,0) == 1;
			}
		}
		// Each counter is reported against its goal; plays feeds four goals (10, 100, 1000 and
		// 10000) and total kills feeds two.
		int total_gold_earn = user.GetInt(Const.TOTAL_GOLD,0);
		int total_bugs_killed = user.GetInt(Const.TOTAL_KILLS,0);
		int plays = user.GetInt(Const.SAVEGAME_PLAYS,0);
		a.IndicateAchievementProgress(ID_PLAY_10, plays, 10);
		a.IndicateAchievementProgress(ID_COLLECT_10000, total_gold_earn, 10000);
		a.IndicateAchievementProgress(ID_INSECTOPHOBIA, user.GetInt(Const.SAVEGAME_MENUKILLS,0), 100);
		a.IndicateAchievementProgress(ID_KILL9999, total_bugs_killed, 9999);
		a.IndicateAchievementProgress(ID_PLAY_100, plays, 100);
		a.IndicateAchievementProgress(ID_KILL53596, total_bugs_killed, 53596);
		a.IndicateAchievementProgress(ID_PLAY_1000, plays, 1000);
		a.IndicateAchievementProgress(ID_PLAY_10000, plays, 10000);
		a.IndicateAchievementProgress(ID_COLLECT_1000000, total_gold_earn, 1000000);
		
	}
	
	/**
	 * Calls begin and end on the batch itself, so the caller must not have the batch already
	 * drawing.
	 */
	public void Tick(SpriteBatch spriteBatch)
	{
		if (m_achievement != null)
		{
			spriteBatch.begin();
			// Raw delta time drives the popup's animation.
			float dt = Gdx.graphics.getRawDeltaTime();
			m_achievement.Update(dt);
			m_achievement.Draw(spriteBatch);
			spriteBatch.end();
			// A finished popup is dropped here, which lets the next one start in this same call.
			if (!m_achievement.IsVisible())
			{
				m_achievement = null;
			}
		}
		
		if ((m_achievement == null) && (m_queue.size > 0))
		{
			// Removing the last index takes the newest entry; with A then B queued, B is shown
			// before A.
			m_achievement = m_queue.removeIndex(m_queue.size-1);
			m_achievement.ShowAchievement();
		}
	}

	/**
	 * Marks an achievement unlocked for the current user, persists it, and either tells the
	 * service or queues a popup.
	 */
	public void Unlock(int id)
	{
		Achievements.Achievement achievement = BugsDefense.m_currentUser.m_Achievements.Find(id);
		// An already achieved entry returns before any tracking, saving or popup, so repeated
		// calls have no further effect.
		if (achievement.achieved)
		{
			return;
		}
		
		BugsDefense.trackEvent(Const.TRACKING_CAT_ACHIEVEMENT, Const.TRACKING_ACTION_UNLOCK,  achievement.m_name, id);
		// The flag is written only when the manager reports that the unlock took effect;
		// UpdateProgressFromSaveGame reads this same key back as 1.
		if (BugsDefense.m_currentUser.m_Achievements.Unlock(id))
		{
			BugsDefense.m_currentUser.m_save.SetInt(Const.SAVE_BADGE + id, 1);
		}

		IGameServiceHandler service = BugsDefense.getGameServiceHandler();
		// When signed in with a non-empty tag, the service gets the unlock and no local popup is
		// queued; otherwise the local popup is the only notice.
		if (service.isSignedIn() && achievement.tag.length() >0)
		{
			service.unlockAchievement(achievement.tag);
		}
		else
		{
			m_queue.add(new GuiAchievement(achievement));
		}
	}
	public boolean isAchieved(int id)
	{
		Achievements.Achievement achievement = BugsDefense.m_currentUser.m_Achievements.Find(id);
		return achievement.achieved;
	}

	/**
	 * Stores a new progress value, reports any gain to the game service, and unlocks once the goal
	 * is reached.
	 */
	public void SetCurrentAchievementProgress(int id,int progress)
	{
		Achievements.Achievement achievement = BugsDefense.m_currentUser.m_Achievements.Find(id);

		
		IGameServiceHandler service = BugsDefense.getGameServiceHandler();
		if (service.isSignedIn() && achievement.tag.length() >0)
		{
			// large goals are reported to the game service in steps of progress_of / 10000
			if (achievement.progress_of > 10000)
			{
				// Example: progress_of 1000000 gives maxscale 100, so going from 250 to 1234 moves
				// from step 2 to step 12 and increments the service by 10. Integer division drops
				// partial steps, so small gains send nothing until they add up to a step.
				int maxscale = achievement.progress_of / 10000;
				int old_increment = achievement.progress_value / maxscale;
				int new_increment = progress / maxscale;
				int inc_amount = new_increment - old_increment; 
				if (inc_amount > 0)
				{
					service.incrementAchievement(achievement.tag, inc_amount);
				}
			}
			else
			{
				// Smaller goals send the raw difference, e.g. going from 7 to 10 sends 3; a value
				// equal to or lower than the stored one sends nothing.
				int inc_amount = progress - achievement.progress_value; 
				if (inc_amount > 0)
				{
					service.incrementAchievement(achievement.tag, inc_amount);
				}
			}
		}
		// Stored even when lower than the old value, so later increments are measured from it.
		achievement.progress_value = progress; 
		
		// Reaching or passing the goal unlocks; Unlock itself persists the flag and notifies.
		if ((achievement.achieved == false) && (achievement.progress_value >= achievement.progress_of ))
		{
			Unlock(id);
		}

	}
}
