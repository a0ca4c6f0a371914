/*
 * Shows a gallery of minion archetypes laid out in a grid. onEnter creates one stationary minion
 * for each archetype that can spawn in any of the four menu modes, blacks out those not yet
 * marked, registers them with the MinionManager for hit testing and records their drawing once
 * into a DrawQueue. Each Tick redraws a tiled floor and that queue and, when the pointer is over a
 * marked minion, refreshes the info cache drawn on top. Back switches to the menu and empties both
 * the queue and the manager.
 */
package com.altetro.bugsdefense.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.NumberUtils;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.GameLevel;
import com.altetro.bugsdefense.GameLoop;
import com.altetro.bugsdefense.GameMenu;
import com.altetro.bugsdefense.Input;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.Spawner;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Path;
import com.altetro.engine.Sprite;
import com.altetro.engine.Transformation;

public class ScreenPedia {

	MinionManager m_minionmanager;
	GameLoop.MinionInfoCache cache = new GameLoop.MinionInfoCache();

	DrawQueue m_queue;
	Texture m_tile_tex;
	public ScreenPedia() {
		m_minionmanager = new MinionManager();
		m_queue = new DrawQueue();
		m_tile_tex = BugsDefense.getSpriteLoader().CreateFromFile("data/tilewood.etc1", "tilewood").m_tex; 
	}
	public void Tick(SpriteBatch spriteBatch, Input input){
		
        // Pointer position in height units; the hit test runs every frame on these coordinates.
        float x = (float) Gdx.input.getX()/Gdx.graphics.getHeight();
        float y = 1-(float) Gdx.input.getY()/Gdx.graphics.getHeight();
		Minion minion = m_minionmanager.HitTest(x, y);
		if(minion!=null){
			if( GameLevel.isMinionMarked( minion.mDNA.m_name ) ){
				// Only marked minions show their info; unmarked ones stay silhouettes.
				cache.Update( minion, 1f, 0.5f, 0.3f );
			}
		}
		spriteBatch.begin();
		drawTile(spriteBatch);
        m_queue.draw(spriteBatch);
        cache.draw(spriteBatch);
		spriteBatch.end();
		
		if(input.back==1){
			BugsDefense.SwitchTo(BugsDefense.SCREEN_MENU);
			// The queue and the minions are cleared on leaving, because onEnter adds every minion
			// again.
			m_queue.reset();
			m_minionmanager.m_MinionsQueue.clear();
		}

	}
	/**
	 * Same floor tiling as the editor with a wood texture: 0.125 squares covering 1 unit high and
	 * the aspect ratio wide.
	 */
	void drawTile(SpriteBatch spriteBatch){
		{
			float w = (float) Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
			
			float dw = 0.125f;
			float dh = 0.125f;
			int row = 0;
			
			for (float y = 0; y < 1; y+= dh ) {
				int col = 0;
				for (float x = 0; x < w; x+= dw ) {
					spriteBatch.draw(m_tile_tex, col*dw, row*dh, dw, dh, 1, 0, 0, 1);
					col++;
				}
				row++;
			}
	    }
	}
	
	public void onEnter(){
		Array<Spawner.MinionDNA> archetypes = GameLevel.m_Spawner.m_archetypes;
	    int n = 0;
		for( int i=0; i<archetypes.size; i++ ){
			Spawner.MinionDNA archetyp = archetypes.get(i);
			if(
					archetyp.canSpawn(GameMenu.modes[0])||
					archetyp.canSpawn(GameMenu.modes[1])||
					archetyp.canSpawn(GameMenu.modes[2])||
					archetyp.canSpawn(GameMenu.modes[3])
				){
				// Four per column from the bottom up, then a new column: the fifth listed
				// archetype (n = 4) lands at x 0.4, y 0.2.
				float y = ((n%4)+1)*0.2f;
				float x = ((n/4)+1)*0.2f;
				Minion minion = new Minion(new PathStatic(x,y), archetyp, archetyp.sheet);
				if( !GameLevel.isMinionMarked( archetyp.m_name ) ){
					Sprite sprite = minion.m_mesh.sprites.get(0);
					// Unmarked archetypes get their first sprite tinted opaque black, hiding their
					// look.
					sprite.SetColor( NumberUtils.intToFloatColor(0xff000000) );
				}
				minion.Updategl();
				m_minionmanager.m_MinionsQueue.add( minion );
				// Drawn into the queue once here; Tick only replays the queue, so the minions
				// never move.
				minion.drawToQueue(m_queue);
				n++;
			}
		}
	}
    /**
     * Path that pins a minion to one point for any s; its length is 0 and it leaves the
     * orientation untouched.
     */
    public class PathStatic extends Path
    {
    	float m_x;
    	float m_y;
    	PathStatic(float x, float y){ m_x = x; m_y = y; }
    	@Override
    	public boolean getPoint(float s, Transformation p){
    		p.x = m_x;
    		p.y = m_y;
    		return true;
    	}
    	@Override
    	public float getLength() {
    		return 0;
    	}
    }
    /**
     * Path on a circle of radius m_r around (m_x, m_y), taking s as the angle in radians and
     * setting the orientation to that angle, e.g. s = 0 gives (m_x + m_r, m_y); its length reports
     * 0.
     */
    public class PathCircle extends Path
    {
    	float m_x;
    	float m_y;
    	float m_r;
    	
    	PathCircle(float x, float y, float r){ m_x = x; m_y = y; m_r = r; }
    	
    	@Override
    	public boolean getPoint(float s, Transformation p){
    		p.cos_angle= MathUtils.cos(s);
    		p.sin_angle= MathUtils.sin(s);
    		p.x = m_x + m_r*p.cos_angle;
    		p.y = m_y + m_r*p.sin_angle;
    		return true;
    	}
    
    	@Override
    	public float getLength() {
    		return 0;
    	}
    	
    }

}
