/*
 * Shows the end-of-level screen with a menu button, a retry button, three stars and text lines
 * drawn over a full-screen quad. The constructor builds the fixed layout once. Begin must run
 * before each showing: it reads the finished level from LevelData, records high scores, unlocks
 * achievements, sets the star frames, builds the text and saves. Tick then runs each frame,
 * handling touch and back input and drawing whatever Begin prepared.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.NumberUtils;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.engine.Algebra;
import com.altetro.engine.Dictionary;
import com.altetro.engine.FontManager;
import com.altetro.engine.FontStream;
import com.altetro.engine.GUIButton;
import com.altetro.engine.GUIPanel;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;

public class GameOver {
	/**
	 * Disposed and rebuilt on every Begin, and it must exist before the first Tick renders it.
	 */
	Utils.MeshFullScreen fullscreenquad;
	GUIPanel m_panel;
	FontStream m_line0;
	FontStream m_line1;
	FontStream m_line_score;
	Sprite[] m_stars;
	/**
	 * True when lives remain at the end of the level; chooses both the text and whether the score
	 * and stars are drawn.
	 */
	boolean m_won;
	
	float timePassed = 0;
	/**
	 * Set when a touch starts, so the panel is poked once per press and a click fires only on
	 * release.
	 */
	private boolean finger_down;
	/**
	 * Seconds since this object was created; it is never reset, and it drives the retry button
	 * blink.
	 */
	float m_accumulator;	
	
	GameOver()
	{
		// Horizontal offsets from the screen centre in world units, where the screen height is 1
		// and the width is the aspect ratio; the two buttons use the first two.
		float []offset = {-0.2f,0,0.2f};
		m_panel = new GUIPanel();
		float asp = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		GUIButton btn = new GUIButton(BugsDefense.getSpriteLoader().get("button_menu"),asp*0.5f+ offset[0],0.2f, 0.2f, 0.2f, Const.MENU_HINT,BugsDefense.getFontManager());
		btn.clickListener = new GUIButton.EventListener() {
			@Override
			public void handle() {
				BugsDefense.SwitchTo(BugsDefense.SCREEN_MENU_BEGIN);
				SoundManager.Play(SoundManager.snd_click);
			}
		};
		m_panel.add(btn);

		btn = new GUIButton(BugsDefense.getSpriteLoader().get("button_retry"),asp*0.5f+ offset[1],0.2f, 0.2f, 0.2f, Const.RETRY_HINT,BugsDefense.getFontManager());
		btn.clickListener = new GUIButton.EventListener() {
			@Override
			public void handle() {
				BugsDefense.SwitchTo(BugsDefense.SCREEN_LOOP_BEGIN);
				SoundManager.Play(SoundManager.snd_click);
			}
		};
		m_panel.add(btn);
		m_panel.visible = true;
		
		// three stars laid out on an elliptic arc above the buttons
		SpriteSheet starsheet = BugsDefense.getSpriteLoader().get("star");
		float size = 0.075f;
		float swingy = 0.2f;
		// The horizontal radius is the vertical radius scaled by Algebra.PHI, so the arc is wider
		// than it is tall.
		float swingx = swingy * Algebra.PHI;
		float angle = 0.62831855f;
		m_stars = new Sprite[] { new Sprite(starsheet, size,true), new Sprite(starsheet, size,true), new Sprite(starsheet, size,true)};
		m_stars[0].SetWorldPosition(0.5f * asp + MathUtils.sin(-angle) * swingx, 0.5f + MathUtils.cos(-angle) * swingy);
		// At angle 0 the middle star sits at the top of the arc, at (0.5*asp, 0.7); the outer
		// stars mirror each other left and right and sit lower, because the cosine of a nonzero
		// angle is below 1.
		m_stars[1].SetWorldPosition(0.5f * asp + MathUtils.sin(0) * swingx, 0.5f   + MathUtils.cos(0) * swingy);
		m_stars[2].SetWorldPosition(0.5f * asp + MathUtils.sin(angle) * swingx, 0.5f + MathUtils.cos(angle) * swingy);
		m_stars[0].update();
		m_stars[1].update();
		m_stars[2].update();
	}

	public void Begin() {
		LevelData lv = LevelData.instance;
		int score = lv.getScore();		
		// The level counts as won only if at least one life is left.
		m_won = lv.getLive()>0;
		String youwin = "";
		boolean newrecord = false;
		if(m_won)
		{
			// win screen 
			if(lv.getGameMode()==LevelData.LEVEL_NORMAL)
			{
				GameLevel.unlockNext();				
			}
			String prefix = lv.m_data.GetLevelPrefix(lv.getGameMode());
			String HISCORE = prefix + Const.SAVEGAME_HISCORE;
			int hiscore = BugsDefense.m_currentUser.GetInt(HISCORE, 0);
			// The record is only replaced when it is strictly beaten, so equalling it does not set
			// newrecord.
			if(score>hiscore)
			{
				BugsDefense.m_currentUser.m_save.SetInt(HISCORE, score);
				newrecord = true;
			}
			// The first star is always set to frame 1, and the others follow the star count: for
			// example starz 2 gives frames 1, 1, 0.
			int starz = LevelData.getNoStars(score, LevelData.getMaxScore(lv.getGameMode(), lv.m_data.m_wave.size-1));				
			int star2 = starz>1?1:0;
			int star3 = starz>2?1:0;
			m_stars[0].setFrame(1);
			m_stars[1].setFrame(star2);
			m_stars[2].setFrame(star3);
			m_stars[0].SetColor(GameMenu.stars_color_masks[2]);
			m_stars[1].SetColor(GameMenu.stars_color_masks[2]);
			m_stars[2].SetColor(GameMenu.stars_color_masks[2]);
			//  achievements
			if(LevelData.instance.m_data.m_buildin){
				// Greed achievement: the gold earned from timers must equal the reward for every
				// wave except the last.
				if(lv.m_total_time_gold_earn == LevelData.TIMER_REWARD*(lv.m_data.m_wave.size-1))
					ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_GREEDISGOOD);
				if(lv.getLive() == LevelData.STARTING_LIVE){
					ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_NOONESHALLPASS);
					if(lv.getGameMode() == LevelData.LEVEL_HARD){
						ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_PERFECT_HARD);
					}
				}
				ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_VICTORY);
				if(!lv.m_sold_tower){
					ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_NOSALE);
				}
			}
			BugsDefense.trackEvent(Const.TRACKING_CAT_GAME, Const.TRACKING_ACTION_WIN, lv.m_data.GetLevelLabel(), score);
		}else
		{
			// lost screen
			if(lv.getGameMode()==LevelData.LEVEL_INFINITY)
			{
				
				// In infinity mode a loss stores the number of waves reached as the high score,
				// not the point score.
				int score_inf = lv.m_data.m_wave.size;
				String prefix = lv.m_data.GetLevelPrefix(LevelData.LEVEL_INFINITY);
				String HISCORE = prefix + Const.SAVEGAME_HISCORE;
				int hiscore = BugsDefense.m_currentUser.GetInt(HISCORE, 0);
				if(score_inf>hiscore)
				{
					BugsDefense.m_currentUser.m_save.SetInt(HISCORE, score_inf);
					newrecord = true;
				}
				BugsDefense.trackEvent(Const.TRACKING_CAT_GAME, Const.TRACKING_ACTION_WIN, lv.m_data.GetLevelLabel(), score_inf);
			}else
				BugsDefense.trackEvent(Const.TRACKING_CAT_GAME, Const.TRACKING_ACTION_LOST, lv.m_data.GetLevelLabel(),score);
		}

		// Frees the previous mesh so that repeated Begin calls do not pile up GL resources.
		if(fullscreenquad!=null) fullscreenquad.dispose();
		fullscreenquad = new Utils.MeshFullScreen();
		FontManager fmgr= BugsDefense.getFontManager();
		float asp = (float) Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
		float scale = 3.5f;
		if(m_won)
		{	
			youwin = Dictionary.getString(Const.YOUWIN_HINT);
			String congradulation = newrecord? Dictionary.getString(Const.DICT_HISCORE):"";			
			// Each line is centred by moving left by half its scaled width: with getlength 0.1 and
			// scale 3.5 the line is 0.35 wide and starts 0.175 left of centre.
			m_line0 = new FontStream(fmgr, youwin, asp * 0.5f - fmgr.getlength(youwin) * scale * 0.5f, 0.8f,NumberUtils.intToFloatColor(0xFFFFFFFF), scale);
			m_line1 = new FontStream(fmgr, congradulation, asp * 0.5f - fmgr.getlength(congradulation) * 2.0f * 0.5f, 0.5f,NumberUtils.intToFloatColor(0xFFFF6666), 2.0f);
		}else
		{
			String gameover = Dictionary.getString(Const.GAMEOVER_HINT);
			String looser = Dictionary.getString(Const.YOUSUCK_HINT);
			m_line0 = new FontStream(fmgr, gameover, asp * 0.5f - fmgr.getlength(gameover) * scale * 0.5f, 0.7f,NumberUtils.intToFloatColor(0xFFFFFFFF), scale);
			m_line1 = new FontStream(fmgr, looser, asp * 0.5f - fmgr.getlength(looser) * 3.0f * 0.5f, 0.5f,NumberUtils.intToFloatColor(0xFF0000FF), 3.0f);
		}
		
		String msg = Integer.toString(score);
		float fontscale = 3.5f;
		m_line_score = new FontStream(fmgr, msg, asp*0.5f - fmgr.getlength(msg) * fontscale * 0.5f, 0.4f - fmgr.height * 0.5f,NumberUtils.intToFloatColor(0xFF35EAE8), fontscale);

		// Persists the high score and the level unlock made above.
		BugsDefense.Save();
	}
	
	public void Tick(SpriteBatch spriteBatch, Input input) {
		// Both axes are divided by the screen height to match the world units; y is flipped
		// because screen y grows downward.
		float x = (float)Gdx.input.getX()/Gdx.graphics.getHeight();
		float y = 1.0f-(float)Gdx.input.getY()/Gdx.graphics.getHeight();

		if (input.back == 1) {
			BugsDefense.SwitchTo(BugsDefense.SCREEN_GAMEOVER_END);
		}else if (Gdx.input.isTouched()) {
			if (!finger_down) {
				m_panel.poke(x, y);
				finger_down = true;
			}
		} else {
			if (finger_down) {
				// A click fires only if the finger lifts inside the same button that was poked on
				// press, so dragging off a button cancels it.
				if (m_panel.selected != -1 && m_panel.buttons.get( m_panel.selected).IsPointInside(x, y)) {
					m_panel.buttons.get(m_panel.selected).OnClick();
				}
				m_panel.OnFingerUp();
				finger_down = false;
			}
		}

		// background
		Gdx.gl.glDisable(GL10.GL_TEXTURE_2D);
		Gdx.gl.glEnable(GL10.GL_BLEND);
		fullscreenquad.render();
		Gdx.gl10.glEnable(GL10.GL_TEXTURE_2D);
		
		spriteBatch.begin();
		
		m_panel.draw(spriteBatch);

		m_line0.draw(spriteBatch);
		m_line1.draw(spriteBatch);
		float dt = Gdx.graphics.getRawDeltaTime();
		m_accumulator += dt;
		if(m_won)
		{
			m_line_score.draw(spriteBatch);
			m_stars[0].draw(spriteBatch);
			m_stars[1].draw(spriteBatch);
			m_stars[2].draw(spriteBatch);
		}else
		{
			m_line1.draw(spriteBatch);
			// blink the retry button once per second
			m_panel.buttons.get(1).setFrame(((int)m_accumulator % 2) != 0 ? 1:0);
		}
		spriteBatch.end();
	}
}
