/*
 * Lets the player draw a custom route with a finger and turns it into a playable level. Each Tick
 * maps the pointer to height-normalized coordinates, passes touches to the button panel, draws a
 * tiled floor and a border frame, and records stroke points into m_dataXY while the finger moves.
 * A stroke must start and end in the border band; on release calculatePath trims it, simplifies it
 * with the nested Douglas-Peucker marker, shows a preview minion walking it and reveals the play
 * button. Pressing play runs createLevel, which paints a distance field around the path and
 * registers a new level. onEnter must run before Tick, because it builds the panel that Tick and
 * reset use.
 */
package com.altetro.bugsdefense.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Matrix4;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.Const;
import com.altetro.bugsdefense.GameLevel;
import com.altetro.bugsdefense.Input;
import com.altetro.bugsdefense.LevelData;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.bugsdefense.Spawner;
import com.altetro.engine.Algebra;
import com.altetro.engine.DistanceField;
import com.altetro.engine.GUIButton;
import com.altetro.engine.GUIPanel;
import com.altetro.engine.Path;
import com.altetro.engine.PathLinear;
import com.altetro.engine.Spline;
import com.altetro.engine.Sprite;
import com.altetro.engine.TextureBackground;
import com.altetro.engine.vec2;

import java.util.Random;

public class ScreenEditor {

	ShapeRenderer shape;
	/**
	 * Raw stroke as interleaved x,y pairs; 4096 floats hold 2048 points, and m_dataXYcnt counts
	 * points, not floats.
	 */
	float[] m_dataXY;
	int m_dataXYcnt;
	
	boolean cursor_up = false;
	/**
	 * Set once calculatePath has produced newdata, path and minion; while true, Tick draws the
	 * simplified path instead of the raw stroke and skips calculatePath on release.
	 */
	boolean path_ok = false;
	
	vec2 p = new vec2();
	vec2 q = new vec2();
	
	MinionManager m_minionmanager;
	Minion minion;
	Path path;
	float [] newdata;
	
	/**
	 * Width of the border band along the left, bottom and top edges, in units of screen height;
	 * strokes must start and end inside it.
	 */
	static float margin = 0.1f;
	/**
	 * Right limit of the drawing area in height units; the border band and the range check in
	 * calculatePath stop at this x.
	 */
	static float maxx = 1.5f;
	
	Spawner.MinionDNA dummy = new Spawner.MinionDNA("dummy");
	
	/**
	 * Appended to Const.CUSTOM so each created level's background gets a distinct name.
	 */
	int custom_cnt = 0;
	Sprite background;
	
	Random rnd;
	GUIPanel m_panel;
	Texture m_tile_tex;
	
	/**
	 * Touch state from the previous Tick, used to turn continuous isTouched polling into single
	 * down and up events.
	 */
	boolean finger_down;
	
	Mesh m_mesh_border;
	
	public ScreenEditor() {
		shape = new ShapeRenderer();
		m_dataXY = new float[4096];
		
		// setup rectangle - border
		{
			// The third float of each vertex fills the Color attribute, so every vertex of the
			// frame gets this same color.
			float q = Float.intBitsToFloat(0x7eff0000);
			// Eight vertices zig-zag between the outer screen edge and the inner margin line, so
			// the triangle strip forms a band along the bottom, left and top edges up to x = maxx.
			float[] vertices = {
		    	maxx,    0,    q,
		    	maxx, margin,    q,
		    	0,    0,    q,
		    	margin, margin,    q,
		    	0,    1,    q,
		    	margin, 1-margin,    q,
		    	maxx,    1,    q,
		    	maxx, 1-margin,    q,
			};
			float w = (float) Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
			m_mesh_border = new Mesh(true, vertices.length, 0, new VertexAttribute(Usage.Position, 2, "a_position"), VertexAttribute.Color());
			m_mesh_border.setVertices(vertices);
			Matrix4 mtx = new Matrix4();
			// Height maps to 1 and width to the aspect ratio w, matching the coordinates Tick
			// derives from the pointer.
			mtx.setToOrtho2D(0, 0, w, 1);
			shape.setProjectionMatrix(mtx);
		}
		
		dummy.speed = 0.01f;
		dummy.maxHP = 1;
		dummy.radius = 0.03f;
		
		m_tile_tex = BugsDefense.getSpriteLoader().CreateFromFile("data/tilefloor.etc1", "tilefloor").m_tex; 
	}
	
	/**
	 * The play button is added first, so index 0 of m_panel.buttons is the one reset and
	 * calculatePath hide and show.
	 */
	void CreateUI(){
		float w = (float) Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
		m_panel = new GUIPanel();
		{
		// Play button at the bottom right; it starts hidden and is shown only after a path has
		// been built.
		GUIButton button = new GUIButton(BugsDefense.getSpriteLoader().get("button_time_play"), w-0.1f, 0.1f, 
				0.1f, 0.1f, Const.CREATEMAP_HINT, BugsDefense.getFontManager());
		button.clickListener = new GUIButton.EventListener() {
			@Override
			public void handle() {
		        // createLevel runs first, registering and selecting the new level before the
		        // restart and the screen switch.
		        createLevel();
		        LevelData.instance.Restart(LevelData.LEVEL_EASY);
				BugsDefense.SwitchTo(BugsDefense.SCREEN_LOOP_BEGIN);
				SoundManager.Play(SoundManager.snd_click);
			}
		};
		button.setVisible(false);
		m_panel.add(button);
		}
		{
			GUIButton button = new GUIButton(BugsDefense.getSpriteLoader().get("button_recycle"), w-0.1f, 0.9f, 
					0.1f, 0.1f, Const.ERASE_HINT, BugsDefense.getFontManager());
			button.clickListener = new GUIButton.EventListener() {
				@Override
				public void handle() {
					reset();
					SoundManager.Play(SoundManager.snd_click);
				}
			};
			m_panel.add(button);
		}
		m_panel.visible = true;
	}
	
	public void Tick(SpriteBatch spriteBatch, Input input){
		
		// Both axes are divided by the screen height, so y runs from 0 at the bottom to 1 at the
		// top (the pointer's y is flipped) and x from 0 to the aspect ratio.
		float scaleinv = 1f/Gdx.graphics.getHeight();
		float x = Gdx.input.getX()*scaleinv;
		float y = 1-Gdx.input.getY()*scaleinv;
	    
	    if(input.back==1){
	    	BugsDefense.SwitchTo(BugsDefense.SCREEN_GAMEOVER_END);
	    }
	    
	    /// UI
	    {
			// Edge detection: OnFingerDown fires on the first touched frame, OnFingerUp on the
			// first untouched frame after it.
			if(Gdx.input.isTouched()) {
				if(!finger_down) {
					finger_down=true;
					OnFingerDown(x, y);
				}
			} else if(finger_down){
				finger_down=false;
				OnFingerUp(x, y);
			}
	    }
	    
	    spriteBatch.begin();
	    // Floor tiles are opaque, so they are drawn with blending off.
	    spriteBatch.disableBlending();
	    drawTile(spriteBatch);
	    spriteBatch.enableBlending();
		spriteBatch.end();
	    
	    Gdx.gl.glDisable(GL10.GL_TEXTURE_2D);
	    Gdx.gl.glEnable(GL10.GL_BLEND);
	    m_mesh_border.render(GL10.GL_TRIANGLE_STRIP);
	    
	    // No stroke yet: one begins only on a fresh touch inside the border band, and the first
	    // point is snapped onto the screen edge, e.g. a touch at (0.05, 0.4) is stored as (0, 0.4)
	    // and one at (0.7, 0.95) as (0.7, 1).
	    if(m_dataXYcnt==0){
	    	if(Gdx.input.justTouched()){
	    		if( x<margin || (x<maxx && (y<margin||y>1-margin))){
	    			m_dataXY[0] = x < margin ? 0.0f : x;
	    			m_dataXY[1] = y < margin ? 0.0f : (y>1-margin ? 1.0f : y);
	    			m_dataXYcnt = 1;
	    		}
	    	}
	    	cursor_up= true; 
	    }
	    else
	    if(Gdx.input.isTouched())
	    { 
	    	cursor_up = true;
	    	// Once 2047 points are stored another would not fit, and the whole stroke is
	    	// discarded.
	    	if( m_dataXYcnt*2+2 >= m_dataXY.length ){
	    		reset();
	    	} else {
			    p.x = x-m_dataXY[m_dataXYcnt*2-2];
			    p.y = y-m_dataXY[m_dataXYcnt*2-1];
			    float r2 = p.length2();
			    // A point is taken only if it lies more than 0.025 from the last one, which keeps
			    // spacing even and rules out zero-length segments.
			    if( r2 > 0.025f*0.025f ){
				    if( m_dataXYcnt > 1 ){
						q.x = m_dataXY[m_dataXYcnt*2-2]-m_dataXY[m_dataXYcnt*2-4];
						q.y = m_dataXY[m_dataXYcnt*2-1]-m_dataXY[m_dataXYcnt*2-3];
					    float rinv = (float) (1/Math.sqrt( r2 ));
					    p.x*= rinv;
					    p.y*= rinv;
					    q.normalize();
					    // Turn limit: the unit new step p against the unit last segment q must
					    // have a cosine above 0.7, a turn under about 45 degrees. After a segment
					    // along (1,0), a step along (1,1) gives 0.707 and is kept; one along (0,1)
					    // gives 0 and is dropped, so the finger has to swing round gradually.
					    if(vec2.dot( p,q )>0.7f){
						    m_dataXY[m_dataXYcnt*2] = x;
						    m_dataXY[m_dataXYcnt*2+1] = y;
						    m_dataXYcnt++;
					    }
				    }else{
				    	m_dataXY[2] = x;
				    	m_dataXY[3] = y;
				    	m_dataXYcnt = 2;
				    }
	    		}
	        }
	    }else{
	    	// Finger lifted: the stroke becomes a path only if it ends in the border band, has
	    	// more than 10 points and no path exists yet; otherwise the points stay and the next
	    	// touch keeps extending the stroke.
	    	cursor_up = false;
	    	if( !path_ok )
	    		if( x<margin || (x<maxx && (y<margin||y>1-margin)) )
	    			if( m_dataXYcnt>10 )
	    				calculatePath();
	    }
	    if(!path_ok)
	    	drawPath();
	    else{
	    	// newdata holds interleaved pairs, so half its length is the point count.
	    	drawPath2( newdata, newdata.length/2, spriteBatch);
	    }    
	    
	    spriteBatch.begin();
		m_panel.draw(spriteBatch);
		spriteBatch.end();
		
	}
	
	void OnFingerDown(float x, float y){
		m_panel.poke(x, y);
	}
	
	/**
	 * A button fires only if the finger is released still inside the button it pressed; the
	 * panel's press state is cleared either way.
	 */
	void OnFingerUp(float x, float y){
		if(m_panel.selected!=-1) {
			if(m_panel.buttons.get(m_panel.selected).IsPointInside( x, y )){
		    	m_panel.buttons.get(m_panel.selected).OnClick();
			}
		}
		m_panel.OnFingerUp();
	}
	
	/**
	 * Turns the built path into a new level and selects it; all three wave slots use the same wave
	 * file, and path must already have been set by calculatePath.
	 */
	private void createLevel(){
        LevelData.LevelInfo lv = new LevelData.LevelInfo();
        lv.m_waves[0] = "editor_wave.json";
        lv.m_waves[1] = "editor_wave.json";
        lv.m_waves[2] = "editor_wave.json";
        lv.m_paths.add( path );
        lv.m_bck = Const.CUSTOM+custom_cnt;
        custom_cnt++;
        paint( lv, path );
        GameLevel.setSelectedLevelIndex(GameLevel.AddLevel( lv ));
	}
	
	/**
	 * Covers a 1-high, w-wide area with 0.125 squares, 8 rows and enough columns to pass w;
	 * positions come from integer counters times the step.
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
	
	/**
	 * Drops the stroke and hides the play button; newdata, path and minion keep their old values
	 * but are not drawn until path_ok is set again.
	 */
	void reset(){
		m_dataXYcnt = 0;
		path_ok = false;
    	m_panel.buttons.get(0).setVisible(false);
	}
	
    void drawPath2( float[] p, int cnt, SpriteBatch spriteBatch ){
	    shape.begin( ShapeType.Line );
	    {
	    	for( int i=1; i<cnt; i++ ){
				if( i%2==0 ) shape.setColor( 0,0,1,1 );
				else shape.setColor( 1,1,0,1 );
				final int idx = i*2;
	    		shape.line(p[idx-2], p[idx-1], p[idx+0],p[idx+1]);
			}
	    	// Draw the offset border lines
	    	shape.setColor( 0,0,0,1 );
		    vec2 normal = new vec2();
	    	for( int i=1; i<cnt; i++ ){
	    		final int idx = i*2;
	    		final float px0 = p[idx-2];
	    		final float py0 = p[idx-1];
	    		final float px1 = p[idx+0];
	    		final float py1 = p[idx+1];
			    // (py1-py0, px0-px1) is the segment direction rotated by 90 degrees; normalized
			    // and scaled, it offsets the two edge lines.
			    normal.x = -py0 + py1;
			    normal.y =  px0 - px1;
			    normal.normalize();
			    normal.x*= 0.04f;
			    normal.y*= 0.04f;
			    shape.line(normal.x + px0, normal.y + py0, normal.x + px1, normal.y + py1);
			    shape.line(px0 - normal.x, py0 - normal.y, px1 - normal.x, py1 - normal.y);
			}
	    }
	    shape.end();
	    
	    Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
		minion.Update(0.1f);
		minion.Updategl();
		spriteBatch.begin();
		minion.Draw(spriteBatch);
		spriteBatch.end();
	}
	
	/**
	 * Same drawing as drawPath2, but for the raw stroke in m_dataXY, with a wider 0.06 offset and
	 * no minion.
	 */
	void drawPath(){
	    shape.begin( ShapeType.Line );
	    {
	    	for( int i=1; i<m_dataXYcnt; i++ ){
				if( i%2==0 ) shape.setColor( 0,0,1,1 );
				else shape.setColor( 1,1,0,1 );
				final int idx = i*2;
	    		shape.line(m_dataXY[idx-2], m_dataXY[idx-1], m_dataXY[idx+0],m_dataXY[idx+1]);
			}
	    	// Draw the offset border lines
	    	shape.setColor( 0,0,0,1 );
		    vec2 normal = new vec2();
	    	for( int i=1; i<m_dataXYcnt; i++ ){
	    		final int idx = i*2;
	    		final float px0 = m_dataXY[idx-2];
	    		final float py0 = m_dataXY[idx-1];
	    		final float px1 = m_dataXY[idx+0];
	    		final float py1 = m_dataXY[idx+1];
			    normal.x = -py0 + py1;
			    normal.y =  px0 - px1;
			    normal.normalize();
			    normal.x*= 0.06f;
			    normal.y*= 0.06f;
			    shape.line(normal.x + px0, normal.y + py0, normal.x + px1, normal.y + py1);
			    shape.line(px0 - normal.x, py0 - normal.y, px1 - normal.x, py1 - normal.y);
			}
	    }
	    shape.end();
	}
	
	/**
	 * Returns the interior point between first and last that lies farthest from the line through
	 * them, or -1 if none is farther than eps. Distance is the cross product with the unit
	 * direction: for first (0,0), last (1,0) and a point (0.5,0.02), d = 0.02 > 0.01, so that
	 * point's index is returned.
	 */
	static int calcFarPoint( float[] data, int first, int last, float eps ){
		// unit direction of the segment first-last
		final int firstIdx = first*2;
		final int lastIdx = last*2;
		float dx = data[lastIdx]-data[firstIdx];
		float dy = data[lastIdx+1]-data[firstIdx+1];
		float l = 1/(float)Math.sqrt(dx*dx+dy*dy);
		dx*=l;
		dy*=l;
		// calculate distance from each point to the line
		float max = eps;
		int maxi = -1;
		for( int i = first+1; i < last; i++ ){
			final int idx = i*2;
			float d = Math.abs( (data[firstIdx+1]-data[idx+1])*dx - (data[firstIdx]-data[idx])*dy );
			if( d > max ){
				max = d;
				maxi = i;
			}
		}
		return maxi;
	}
	
	/**
	 * Copies only the marked points among the first len points of data, in order, into a new array
	 * sized by run's count of marks.
	 */
	static float[] simplifyPath( float[] data, int len ){
		DouglasPeucker douglasPeucker = new DouglasPeucker(data, len);
		final int cnt = douglasPeucker.run();
		float result[] = new float[cnt*2];
		int n = 0;
		for (int i = 0; i < len; i++) {
			if( douglasPeucker.marked[i]==DouglasPeucker.MARKED ){
					result[n*2] = data[i*2];
					result[n*2+1] = data[i*2+1];
					n++;
				}
			}
			return result;
	}
	
    /**
     * Walks back from the last point to the last one inside [0,maxx]x[0,1] and cuts off anything
     * after it; if no point is inside, nothing changes. Otherwise the trimmed stroke is simplified
     * into newdata, wrapped in a PathLinear, given a preview minion, and the play button is shown.
     */
    void calculatePath(){
    	int j;
		for( j=m_dataXYcnt; j>0; j-- ){
	    	float x = m_dataXY[j*2-2];
	    	float y = m_dataXY[j*2-2+1];
	    	if(
	    			!( x<0 || x>maxx || y<0 || y>1)
	    		) break;
	    }
		if( j!=0 ){
			m_dataXYcnt = j;
			newdata = simplifyPath(m_dataXY, m_dataXYcnt);
			path = new PathLinear(newdata);
			minion = new Minion(path, dummy, BugsDefense.getSpriteLoader().get("minion_ladybird") );
			path_ok = true;
	    	m_panel.buttons.get(0).setVisible(true);
		}
    }
    
    /**
     * Builds the level's distance field and background from the path, sampling a Spline into
     * segments at step 0.01 first. The 256x128 grid spans x from 0 to 2 and y from 1 down to 0 in
     * height units, 1/128 per cell; each cell stores its distance to the nearest segment minus
     * 0.05, clamped at 0, so cells within 0.05 of the path read 0.
     */
    void paint( LevelData.LevelInfo lv, Path path ){
	    // paint map
		final int SIZE_W = 256;
		final int SIZE_H = 128;
	    float[] map = new float[SIZE_W*SIZE_H];
	    PathLinear linear = null;
	    if (path instanceof PathLinear) linear = (PathLinear)path;
	    else if (path instanceof Spline){
	    	Spline spline = (Spline) path;
	    	linear = new PathLinear(spline, 0.01f);
	    }
	    float []points = linear.m_data;
	    for( int y=0; y<SIZE_H; y++ ){
	    	float p_y = 1.0f - (float)y/SIZE_H;
	    	for( int x=0; x<SIZE_W; x++ ){
	    		float p_x = x/(float)SIZE_H;
	    		// Start value above any distance inside the grid, so the first segment always
	    		// replaces it.
	    		float d = 1024;
	    		for( int i=0; i<points.length/2-1; i++ ){
	    			float dist2 = Algebra.calcDistancePointSegmentSq(
	    					p_x,p_y,
	    					points[i*2+0],points[i*2+1],
	    					points[i*2+2],points[i*2+3]);
	    			float dist = (float) Math.sqrt(dist2) - 0.05f;
	    			if(dist<0) dist=0.0f;
	    			if(dist<d) d = dist;
	    		}
	    		map[y*SIZE_W + x] = d;
	    	}
	    }
	    lv.m_field = new DistanceField(map, SIZE_W, SIZE_H);
	    Texture tex = TextureBackground.Create(lv.m_field, "data/tilesand.etc1");
	    // create new sprite level
	    lv.background_sheet = BugsDefense.getSpriteLoader().CreateFromTexture(lv.m_bck, tex);
	    lv.background_sheet.AddFrame(0, 0, (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight()*480.0f/1024.0f, 30.0f/32.0f );
    }
    
    /**
     * The panel is built only on the first visit, so it and its button visibility carry over
     * between visits.
     */
    public void onEnter(){
    	// background sprite
    	float w = (float) Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
    	background = new Sprite(BugsDefense.getSpriteLoader().get("reference"), w*0.5f, 0.5f);
    	background.SetWorldPosition(w*0.5f, 0.5f);
    	background.setFrame( 1 );
    	background.update();
    	if(m_panel==null) CreateUI();
    }
    
    /**
     * Iterative Douglas-Peucker marking: the constructor does all the work, run only counts.
     * Endpoints are marked, then the span first..last is narrowed to its farthest point until no
     * point strays more than 0.01 from the chord; first then jumps to last and last moves on to
     * the next marked index, so spans are settled left to right until no marked index follows
     * first.
     */
    static class DouglasPeucker {

        static final int MARKED = 1;
        final float tolerance; // Use a minimal number as tolerance

        float[] m_data;
        /**
         * One entry per input point; MARKED keeps the point, 0 drops it.
         */
        int[] marked;

        DouglasPeucker(float[] data, int len){
			tolerance =0.01f;
            this.m_data = data;
            this.marked = new int[len];
            this.marked[0] = MARKED;
            this.marked[len - 1] = MARKED;
            int first = 0;
            int last = len - 1;
            while (true) {
            	int farPointIndex = calcFarPoint(m_data, first, last, tolerance);
                if(farPointIndex != -1) {
                    // Mark it and continue subdividing towards it
                    this.marked[farPointIndex] = MARKED;
                    last = farPointIndex;
                }else{
                	first = last;
                	last = first+1;
                    while (last < len && this.marked[last] != MARKED) last++;
                    if (last == len) break;
                }
            }
        }

        /**
         * Since MARKED is 1, the sum of all marks is the number of kept points.
         */
        int run(){
            int cnt = 0;
	        for (int i=0; i<marked.length; i++)
	        	cnt+= marked[i];
	        return cnt;
        }
    }
}
