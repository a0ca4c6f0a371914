/*
 * Builds and runs the main menu screen, with buttons for each gameplay mode (each showing a high
 * score and up to three stars), level arrows, a lock/buy key, side buttons, version text and a
 * login label, drawn over a tiled background. Bugs wander across the menu and can be squashed for
 * an achievement counter. The constructor creates all widgets once; Enter refreshes scores, lock
 * state and the level thumbnail; Tick then runs every frame, handling touch, spawning and updating
 * minions, and drawing. The mode buttons must be the first ones added to m_panel, because click
 * handlers and Enter index m_panel.buttons by mode position.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.NumberUtils;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.engine.Dictionary;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.FontManager;
import com.altetro.engine.FontStream;
import com.altetro.engine.GUIButton;
import com.altetro.engine.GUIPanel;
import com.altetro.engine.PathLinear;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteLoader;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

final public class GameMenu {
	
	
	/**
	 * Gives VERSION the text "v0.1074".
	 */
	final static int VER=1074;
	final static int vdzien=21,vmiesiac=11,vrok=2013;
	final static String VERSION="v0."+Integer.toString(VER);
	
	
	
	/**
	 * Three colors stored as floats built from raw int bits, the packed form SpriteBatch takes for
	 * colors.
	 */
	public static final float []stars_color_masks={
		Float.intBitsToFloat(0xfe008fd2),
		Float.intBitsToFloat(0xfedcffb4),
		Float.intBitsToFloat(0xfeffffff)
	};
	
	// gameplay mode ids shown in the menu, top to bottom
	public static final int[] modes={
		LevelData.LEVEL_NIGHT,LevelData.LEVEL_INFINITY,LevelData.LEVEL_HARD,LevelData.LEVEL_NORMAL
	};
	
	/**
	 * Holds whether a touch was already seen, so Tick reacts once on press and once on release
	 * rather than every frame.
	 */
	private boolean finger_down;
	/**
	 * Counts Tick calls and drives the key button's two-frame blink.
	 */
	int m_btn_key_frame=0;
	SpellMaster m_SpellMaster;
    MinionManager m_minionmanager;
    GUIButton m_btn_thumb;
    Texture bck;
    GUIPanel m_panel;
    FontStream[] msg_score;
    StarsScore[] m_stars;
    GUIButton m_btn_lock;
    GUIButton m_btn_key;
    FontStream msg_login;
    FontStream m_version;
    FontStream msg_warning;
	DrawQueue queue;
    

    GameMenu(){

    	// World width in screen-height units, because positions use the height as 1; a 1920x1080
    	// screen gives about 1.78.
    	float root_w = (float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight();
    	// GameLevel must be created first; the spawner and minions set up at the end of the
    	// constructor depend on it.
    	GameLevel.Create();
        
    	m_SpellMaster=new SpellMaster();
        m_minionmanager=new MinionManager();
        
        SpriteLoader spriteloader=BugsDefense.getSpriteLoader();
        FontManager fontMgr=BugsDefense.getFontManager();
        
        SpriteSheet buttonsheet=spriteloader.get("button");

        m_btn_thumb=new GUIButton(new Sprite(buttonsheet,0.2427051f,0.15f),root_w*0.5f,0.75f,Dictionary.getString(LevelData.gameplaymodes[modes[0]].mName),"", fontMgr);
        m_btn_thumb.update();
        
        bck = spriteloader.CreateFromFile("data/background.etc1","background").m_tex;
        
        
        
        m_panel=new GUIPanel();
        
        
        // Mute defaults to on when the save has no value, because the fallback is 1.
        SoundManager.mute=BugsDefense.m_currentUser.GetInt(Const.SAVEGAME_MUTESOUND,1)==1;
        
        
        float scorescale=3;
        
        
        float w=0.4f;
        float h=0.1f;
        
        //modes
        msg_score = new FontStream[modes.length];
        m_stars = new StarsScore[modes.length]; 
        
        for(int i=0;i<modes.length;i++){
        	// Spaces the mode buttons evenly in the lower half; with four modes they sit at y =
        	// 0.125, 0.25, 0.375 and 0.5.
        	float posy=((float)(i+1)*0.5f)/modes.length;
        	NinePatch nine = new NinePatch(buttonsheet, 1000.0f/2500.0f,  1000.0f/2500.0f, 0,0,w*0.5f,h*0.5f);
        	GUIButton btn = new GUIButton(nine,root_w*0.5f,posy,LevelData.gameplaymodes[modes[i]].mHint,Dictionary.getString(LevelData.gameplaymodes[modes[i]].mName), fontMgr);
            
        	btn.clickListener=new GUIButton.EventListener() {
				
				@Override
				public void handle() {
					BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 9);
					SoundManager.Play(SoundManager.snd_click);
					
					// m_panel.selected is the clicked button's index, which equals the mode index
					// only because these buttons are added before every other button.
					LevelData.instance.Restart(modes[m_panel.selected]);
					BugsDefense.SwitchTo(BugsDefense.SCREEN_LOOP_BEGIN);
				}
			};
            m_panel.add(btn);
            
            // Placeholder score text; Enter replaces it and right-aligns it to the button.
            msg_score[i]=new FontStream(fontMgr,
					"0",
					root_w*0.5f,
					posy-(fontMgr.height*scorescale*0.5f),
					NumberUtils.intToFloatColor(0xff35eae8),
					scorescale,0.005f,-0.005f,
					NumberUtils.intToFloatColor(0xff000000));
                    		
            // Places the stars right of center by 0.7 of the button's half-width and raised by
            // half its half-height.
            m_stars[i]=new StarsScore (0.5f*root_w+btn.GetAABB().GetExtentX()*0.7f, btn.GetAABB().GetExtentY()*0.5f+posy);
            
        }
        
        
        GUIButton btn = new GUIButton(spriteloader.get("button_exit"),root_w-0.1f,0.9f,0.1f,0.1f,Const.QUIT_HINT, fontMgr);
        btn.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 10);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_EXIT);
			}
		};
        m_panel.add(btn);
        
        //SETTINGS
        GUIButton btns = new GUIButton(BugsDefense.getSpriteLoader().get("button_sound"),0.1f,0.25f,0.1f,0.1f,Const.SOUNDSWITCH_HINT, fontMgr);
        btns.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 11);
				SoundManager.mute=!SoundManager.mute;
				// At click time the selected button is this sound button, so its frame is what
				// changes: frame 0 when muted, frame 1 when not.
				m_panel.buttons.get(m_panel.selected).setFrame(SoundManager.mute ? 0:1);
				// Writes the new state back in the same 1/0 form that the constructor reads.
				BugsDefense.m_currentUser.m_save.SetInt(Const.SAVEGAME_MUTESOUND, SoundManager.mute ? 1:0);
				SoundManager.Play(SoundManager.snd_click);
			}
		};
		btns.setFrame(SoundManager.mute ? 0:1);
        m_panel.add(btns);
        
      //achievement_logo
        GUIButton achievbtn = new GUIButton(spriteloader.get("button_trophy"),root_w-0.1f,0.1f,0.1f,0.1f,Const.TROPHY_HINT, fontMgr);
        achievbtn.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 12);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_ACHIEVEMENTS_BEGIN);
				SoundManager.Play(SoundManager.snd_click);
			}
		};
		m_panel.add(achievbtn);
		
		//credits
		GUIButton btncred = new GUIButton(spriteloader.get("button_credits"),0.1f,0.4f,0.1f,0.1f,Const.CREDITS_HINT, fontMgr);
		btncred.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 13);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_CREDITS_BEGIN);
				SoundManager.Play(SoundManager.snd_click);
			}
		};
		m_panel.add(btncred);
        
		//prev
        Transformation p=m_btn_thumb.m_mesh.GetRootTransformation();
        // Sits left of the thumbnail by its half-width plus 0.1, at the same height.
        GUIButton btnprevmap = new GUIButton(spriteloader.get("button_arrow"),p.x-m_btn_thumb.sprite.aabb.GetExtentX()-0.1f,p.y,0.05f,0.1f,Const.PREVMAP_HINT, fontMgr);
        btnprevmap.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 14);
				SoundManager.Play(SoundManager.snd_click);
				// Switches back to the menu screen and then steps the selected level back by one.
				BugsDefense.SwitchTo(BugsDefense.SCREEN_MENU_BEGIN);
				GameLevel.PrevLevel();
			}
		};
		m_panel.add(btnprevmap);
        
        //lock
        m_btn_lock = new GUIButton(new Sprite(spriteloader.get("lock" ),0.05f,0.05f),root_w*0.5f,0.75f,Const.LOCKED_HINT,"", fontMgr);
        // Puts the key near the thumbnail's lower-right corner, half an extent out from its
        // skeleton's world position.
        m_btn_key = new GUIButton(new Sprite(spriteloader.get("key" ),0.05f,0.05f),m_btn_thumb.sprite.getSkeleton().world.x+m_btn_thumb.sprite.aabb.GetExtentX()*0.5f,m_btn_thumb.sprite.getSkeleton().world.y-m_btn_thumb.sprite.aabb.GetExtentY()*0.5f,"BUY_UNLOCK" ,"", fontMgr);
        
        // The key starts disabled; Tick enables it each frame from BugsDefense.buyButtonEnabled.
        m_btn_key.setEnabled(false);
        
        m_btn_key.clickListener=new GUIButton.EventListener() {

			@Override
			public void handle() {
				// Only asks for an unlock while the current level is still locked.
				if(!GameLevel.isUnlocked())
				{
					BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 15);
					SoundManager.Play(SoundManager.snd_click);
					
					BugsDefense.requestUnlock();
				}
			}
		};
        m_panel.add(m_btn_lock);
        m_panel.add(m_btn_key);
        
        //next
        p=m_btn_thumb.m_mesh.GetRootTransformation();
        // Mirrors the previous-level arrow on the right side, and uses frame 1 of the arrow sheet
        // where that one keeps its default frame.
        GUIButton btnnextm = new GUIButton(spriteloader.get("button_arrow"),p.x+m_btn_thumb.sprite.aabb.GetExtentX()+0.1f,p.y,0.05f,0.1f,Const.NEXTMAP_HINT, fontMgr);
        btnnextm.sprite.setFrame(1);
        btnnextm.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 16);
				SoundManager.Play(SoundManager.snd_click);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_MENU_BEGIN);
				GameLevel.NextLevel();
			}
		};
        m_panel.add(btnnextm);
        

        //editor
        GUIButton btnedit = new GUIButton(spriteloader.get("button_editor"),0.1f,0.7f,0.1f,0.1f,Const.EDITOR_HINT, fontMgr);
        btnedit.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 17);
				SoundManager.Play(SoundManager.snd_click);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_EDITOR_BEGIN);
			}
		};
        m_panel.add(btnedit);
        
        GUIButton btnlogin = new GUIButton(spriteloader.get("button_login"),0.1f,0.1f,0.1f,0.1f,Const.LOGIN_HINT, fontMgr);
        btnlogin.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 18);
				SoundManager.Play(SoundManager.snd_click);
				BugsDefense.getGameServiceHandler().beginUserInitiatedSignIn();
			}
		};
        m_panel.add(btnlogin);
        
        //encyclopedia
        GUIButton btnpedia = new GUIButton(spriteloader.get("button_pedia"),0.1f,0.55f,0.1f,0.1f,Const.PEDIA_HINT, fontMgr);
        btnpedia.clickListener=new GUIButton.EventListener() {
			
			@Override
			public void handle() {
				BugsDefense.trackEvent(Const.TRACKING_CAT_MENU, Const.TRACKING_ACTION_CLICK, Const.TRACKING_LABEL_NONE, 19);
				SoundManager.Play(SoundManager.snd_click);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_PEDIA_BEGIN);
			}
		};
        m_panel.add(btnpedia);
        
        Transformation pos=btnlogin.m_mesh.GetRootTransformation();
        scorescale=2;
        // Shows the user name just right of the login button, scaled by the button's selected
        // scale, and vertically centered on it.
        msg_login=new FontStream(fontMgr,
				BugsDefense.m_currentUser.m_name,
				pos.x+btnlogin.GetAABB().GetExtentX()*btnlogin.m_scale_selected ,pos.y-(fontMgr.height*scorescale*0.5f),NumberUtils.intToFloatColor(0xffffffff)
				,scorescale,0.005f,-0.005f,
				NumberUtils.intToFloatColor(0x66000000));
        
        // The label was just built from the current name, so it counts as up to date; Tick
        // rebuilds it only after this flag is cleared.
        BugsDefense.m_login_uptodate=true;
        
        m_panel.visible=true;

        

        m_version = new FontStream(fontMgr,
				VERSION,
				0.0f,0.0f,
				Float.intBitsToFloat(0xfeffd0d0),1.0f);
        
        String msg=Dictionary.getString("WORKING");
        float size=fontMgr.getlength(msg);
        // Scales the warning so its width equals the full screen width, which makes the centering
        // offset below work out to 0.
        scorescale=root_w/size;
        msg_warning = new FontStream(fontMgr,
				msg,
				((root_w-size*scorescale)*0.5f),1.0f-(fontMgr.height*scorescale),NumberUtils.intToFloatColor(0xff333333),
                        		scorescale);

        // Sets up the spawner that SpawnBug draws archetypes from.
        GameLevel.CreateSpawner();
        GameLevel.addMinions();
        queue=new DrawQueue();
        
        
    }

    /**
     * Must run before Tick, because it installs this menu's minion manager into GameLevel, and
     * GetMinionMgr reads it from there.
     */
    public void Enter(){
    	
    	GameLevel.m_minionmanager=m_minionmanager;
       	LevelData.LevelInfo info=GameLevel.m_selected_level;
        
    	// Every score label was built with the same scale, so the first one's scale holds for all
    	// of them.
    	float scale=msg_score[0].scale;
    	
        FontManager fontMgr=BugsDefense.getFontManager();
        boolean unlocked=GameLevel.isUnlocked();
        m_btn_lock.setVisible(!unlocked);
        m_btn_key.setVisible(false);

        for(int i=0;i<modes.length;i++){
        	
        	int score=BugsDefense.m_currentUser.GetInt(info.GetLevelPrefix(modes[i])+Const.SAVEGAME_HISCORE,0);
        	String msg_score_str=Integer.toString(score);
        	msg_score[i].SetText(msg_score_str);

            Transformation pos = m_panel.buttons.get(i).m_mesh.GetRootTransformation();
            
            // Right-aligns the score: button center plus half-width, minus the text length times
            // its scale.
            msg_score[i].SetWorldPosition(pos.x+m_panel.buttons.get(i).GetAABB().GetExtentX()-fontMgr.getlength(msg_score_str)*scale, pos.y-(fontMgr.height*scale*0.5f));
            
            // Disables a mode button when that mode is locked for the selected level, and tints
            // the label of modes that already have a score.
            boolean enabled=GameLevel.isUnlocked(GameLevel.m_selected_level_index, modes[i]);
            
            
                m_panel.buttons.get(i).setEnabled(enabled);
                m_panel.buttons.get(i).SetFontColor( score>0 ? Float.intBitsToFloat(0xfe64def9):GUIButton.FONTCOLORDEFAULT );
             
        	if(modes[i]==LevelData.LEVEL_INFINITY){
        		// mode 3 shows no stars
        		m_stars[i].update(0);
        	}else{
        		// mode 4 takes its wave definition from mode 1
        		int moder=modes[i];
        		if(modes[i]==LevelData.LEVEL_NIGHT) moder=LevelData.LEVEL_NORMAL;
        		// Computes the maximum score from the wave count minus one of the chosen wave
        		// definition, while passing the real mode for the score rule.
        		int max=LevelData.getMaxScore(modes[i], GameLevel.findWaveDefinition(info.m_waves[moder]).m_data.size-1 );
        		
        		m_stars[i].update(LevelData.getNoStars(score, max));
        	}
            
        }
        
        
        
        // Shows the selected level's sheet in the thumbnail, at frame 1.
        Sprite s=m_btn_thumb.m_mesh.sprites.first();
        s.m_sheet=info.GetSheet();
        s.setFrame(1);
        
        // Publishes this menu's spell master as the static active one.
        SpellMaster.s_active=m_SpellMaster;
        
    }
    /**
     * Per frame: refreshes the login label if needed, may spawn a bug, handles touch edges,
     * advances spells and minions, then draws everything in back-to-front order.
     */
    public void Tick(SpriteBatch spriteBatch,Input input){
    	
    	if(!BugsDefense.m_login_uptodate){
    		
    		// Falls back to a dictionary string when the name has characters the font counts as
    		// non-printable.
    		msg_login.SetText(BugsDefense.getFontManager().CountNonPrintable(BugsDefense.m_currentUser.m_name)>0 ? Dictionary.getString(Const.DICT_LOGGED):BugsDefense.m_currentUser.m_name);

    		if(BugsDefense.m_currentUser.islocal){
    			BugsDefense.m_currentUser.LoadLocally();
    		}
    		BugsDefense.m_login_uptodate=true;
    	}
    	
    	MinionManager minionmanager=GetMinionMgr();
    	
    	// The spawn chance drops as the active count rises; with 3 active, draws 4 to 9 pass, so
    	// the chance is 6 in 10 per frame, and none pass once 9 are active.
    	if(Minion.rnd.nextInt(10)>minionmanager.m_active_minions){
			SpawnBug();
		}
    	
    	queue.reset();
    	
    	float x,y;
    	// Maps the pointer to world units: x runs 0 to root_w, and y is flipped so that 1 is the
    	// top.
    	x=((float)Gdx.input.getX())/(float)Gdx.graphics.getHeight();
    	y=1.0f-((float)Gdx.input.getY())/(float)Gdx.graphics.getHeight();
    	// Back exits the game and skips touch handling for that frame.
    	if(input.back==1){
    		BugsDefense.SwitchTo(BugsDefense.SCREEN_EXIT);
    	}
    	else if (Gdx.input.isTouched()) {	
	    	if(!finger_down){
		        
	    		OnFingerDown(x,y);
	    		finger_down=true;
	    		
	    	}
    	}
    	else{
    		
    		if(finger_down){
    			OnFingerUp(x, y);
    			finger_down=false;	
    		}
    	}
        
        float dt=Gdx.graphics.getDeltaTime();
        
        m_SpellMaster.Advance(dt);
        minionmanager.Update(dt);
        for(int i=0;i<minionmanager.m_MinionsQueue.size;i++){
    		Minion minion=minionmanager.m_MinionsQueue.get(i);
    		if(minion.isValid()){
    			minion.Updategl();
    			minion.drawToQueue(queue);
	            
	            // A minion in STAN_ATTACK is moved to STAN_JUSTKILLED after being drawn once.
	            if(minion.mode==Minion.STAN_ATTACK)minion.mode=Minion.STAN_JUSTKILLED;
    			
    		}
    	}
        
        // Draw order sets layering: background first, then minions and spells, then the widgets,
        // then text on top.
        spriteBatch.begin();
        
        float w=((float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight());
                
        // Tile size is measured against the screen width. The loops below add tiles until the rows
        // reach a height of 1 and the columns reach the aspect width.
        float dw=(float)(bck.getWidth())/(float)Gdx.graphics.getWidth();
        float dh=(float)(bck.getHeight())/(float)Gdx.graphics.getWidth();
        
        // tile the background over the screen
        float py=0;
        float m=0;
        while(py<1.0f){
        	
        	float px=0;
        	float n=0;
	        while(px<w){
	        	spriteBatch.draw(bck,dw*n, dh*m,dw, dh,1,0,0,1);
		        px+=dw;
		        n+=1.0f;
	        }
	        py+=dh;
	        m+=1.0f;
        }
        
 
        m_SpellMaster.drawToQueue(queue);
        queue.draw(spriteBatch);
        
        m_panel.draw(spriteBatch);
        m_btn_thumb.draw(spriteBatch);
        m_btn_lock.draw(spriteBatch);
        
        m_btn_key_frame++;
        m_btn_key.setEnabled(BugsDefense.buyButtonEnabled);
        if(BugsDefense.buyButtonEnabled){
        	// Flips between frames 0 and 1 every 8 ticks: ticks 0 to 7 show 0, ticks 8 to 15 show
        	// 1.
        	m_btn_key.setFrame(((int)(m_btn_key_frame/8))%2);
        }
        m_btn_key.draw(spriteBatch);
        
        m_version.draw(spriteBatch);
        msg_warning.draw(spriteBatch);
  
        for(int i=0;i<msg_score.length;i++){
        	msg_score[i].draw(spriteBatch);
        	m_stars[i].draw(spriteBatch);
        }
        	
        msg_login.draw(spriteBatch);
        spriteBatch.end();

    }
    /**
     * Picks random archetypes that can spawn in normal mode and are marked, then sends one minion
     * across the screen on a straight two-point path.
     */
    void SpawnBug(){
    	
    	// Up to 10 tries; the loop stops after the first successful spawn, so one call adds at most
    	// one minion.
    	for(int i=0;i<10;i++){//not spawned choose other
    	Spawner.MinionDNA archetyp=GameLevel.m_Spawner.m_archetypes.get( Minion.rnd.nextInt(GameLevel.m_Spawner.m_archetypes.size) );
    	if(!archetyp.canSpawn(LevelData.LEVEL_NORMAL)) continue;
    	if(!GameLevel.isMinionMarked(archetyp.m_name)) continue;    	
    	
    		
        float root_w = (float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight();
    	float data[] = new float[4];
    		    		
    	// The start angle is random, and the end angle mirrors it with up to a quarter turn of
    	// jitter either way.
    	float a0= Minion.rnd.nextFloat() * (float)Math.PI * 2.0f;
    	float a1= - a0 + (Minion.rnd.nextFloat() - 0.5f) * (float)Math.PI;
    	float a,b;
			
		// Points lie on an ellipse around the screen center with half-axes sqrt(root_w) and 1; at
		// 16:9 that is about 1.33 by 1 against half-extents of 0.89 by 0.5, so both ends lie off
		// screen.
		a=(float)Math.sqrt(root_w);
		b=(float)Math.sqrt(1.0f);
		
		data[0] = MathUtils.sin(a0)*a+ 0.5f*root_w;
		data[1] = MathUtils.cos(a0)*b+ 0.5f;
		
		data[2] = MathUtils.sin(a1)*a+ 0.5f*root_w;
		data[3] = MathUtils.cos(a1)*b+ 0.5f;
		
    	
        PathLinear spline = new PathLinear(data);
        

        Minion minion=new Minion(spline, archetyp, archetyp.sheet );
        
        MinionManager minionmanager=GetMinionMgr();
        minionmanager.m_MinionsQueue.add(minion);
        break;
    	}
    }


    /**
     * Returns the manager stored in GameLevel, not the m_minionmanager field, so it follows
     * whatever Enter installed.
     */
    final MinionManager GetMinionMgr(){

    	return GameLevel.m_minionmanager;
    }
    
    /**
     * A hit minion is marked killed, counted toward the achievement and given a decay effect; the
     * panel is poked whether or not anything was hit.
     */
    void OnFingerDown(float x,float y){

    	MinionManager minionmanager=GetMinionMgr();
	    Minion minion=minionmanager.HitTest(x,y);

	    if(minion!=null){
	    	
	    	minion.mode=Minion.STAN_JUSTKILLED;
			SoundManager.Play(SoundManager.snd_splat);
			// Inc returns the running total, which is passed to the achievement as its progress.
			int killsofar=BugsDefense.m_currentUser.Inc(Const.SAVEGAME_MENUKILLS, 1);
			
			ScreenAchievement.Instance().SetCurrentAchievementProgress(ScreenAchievement.ID_INSECTOPHOBIA, killsofar);
			
			SpellParticleDecay spell=new SpellParticleDecay(minion,SpellParticleDecay.sheet1);
			m_SpellMaster.ActivateSpell(spell);
	    }
    	
	    m_panel.poke(x,y);
    }
    /**
     * A click fires only if the finger lifts inside the same button that is selected; lifting
     * outside cancels it.
     */
    void OnFingerUp(float x,float y){

    	if(m_panel.selected!=-1){
    		if(m_panel.buttons.get(m_panel.selected).IsPointInside(x, y)){
    			m_panel.buttons.get(m_panel.selected).OnClick();
    		}
    		
    	}
    	
    	m_panel.OnFingerUp();
    }
    
    /**
     * Shows a row of three star sprites, spaced 2R apart and centered on the given point.
     */
    static class StarsScore{
    	
    	Sprite[]m_stars;
    	int m_cnt;
    	
    	StarsScore(float x,float y){
    		SpriteSheet starsheet=BugsDefense.getSpriteLoader().get("star");
        	
    		float R=0.015f;
    		m_stars = new Sprite[3];
    		
    		m_stars[0]=new Sprite(starsheet,R,true);
    		m_stars[1]=new Sprite(starsheet,R,true);
    		m_stars[2]=new Sprite(starsheet,R,true);
    		
    		m_stars[0].SetWorldPosition(x-2*R, y);
    		m_stars[1].SetWorldPosition(x, y);
    		m_stars[2].SetWorldPosition(x+2*R, y);
    		
    		m_stars[0].update();
    		m_stars[1].update();
    		m_stars[2].update();
    	}

		/**
		 * Lights the first "stars" sprites with frame 1; any value of 3 or more lights all three.
		 */
		public void update(int stars) {
			
			m_cnt=stars;
			m_stars[0].setFrame(stars>0 ? 1:0);
			m_stars[1].setFrame(stars>1 ? 1:0);
			m_stars[2].setFrame(stars>2 ? 1:0);
		}

		public void draw(SpriteBatch spriteBatch) {
			
			
			// Draws nothing at all for zero stars, so modes without stars leave no empty outlines.
			if(m_cnt==0) return;
			
			m_stars[0].draw(spriteBatch);
			m_stars[1].draw(spriteBatch);
			m_stars[2].draw(spriteBatch);
			
		}
	}
    



}
