/*
 * Shows a round countdown dial with a rotating hand and turns its progress into a reward. The
 * constructor builds a two-bone mesh and places the dial at the start of the spawner's spline,
 * clamped to the screen. It also prepares a centred hint text when the dictionary has one. Update
 * sets the hand angle from a fraction of a full turn, and CalcReward reads the same fraction. draw
 * renders only when visible, plus the hint when selected.
 */
package com.altetro.bugsdefense.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.NumberUtils;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.GameLevel;
import com.altetro.engine.Algebra;
import com.altetro.engine.Dictionary;
import com.altetro.engine.FontManager;
import com.altetro.engine.FontStream;
import com.altetro.engine.Mesh2D;
import com.altetro.engine.Skeleton;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

public class GuiTimer {

	public Mesh2D							m_mesh;
	public float							m_t;
	boolean									m_visible;
	
	int										rewardcounter = 0;
	
	
	/**
	 * Size of the dial sprite and the click radius used by IsPointInside.
	 */
	static float							RADIUS = 0.07f;
	private FontStream m_hint_stream;
	private String m_hint;
	/**
	 * Set by callers; draw shows the hint only while it is true.
	 */
	public boolean m_selected;
	
	public GuiTimer(SpriteSheet sheet) {
		m_mesh = new Mesh2D(2);
				
		final Skeleton.Bind root_node = new Skeleton.Bind();
		root_node.name = "root";
		root_node.kids = 1;
		final Skeleton root_bone = new Skeleton(root_node, 1.0f);
		root_bone.bone_index = 0;
		final Sprite root_sprite  = new Sprite(sheet, RADIUS,RADIUS, 0,root_bone);

		m_mesh.skeleton.add(root_bone);
		m_mesh.sprites.add(root_sprite);
		
		final Skeleton.Bind wskaz_node = new Skeleton.Bind();
		wskaz_node.name = "node";
		wskaz_node.parent = 0;
		wskaz_node.t.Set(RADIUS*0.0f, 0.0f, 0.0f, 1.0f);
		wskaz_node.offsetx = RADIUS* 0.0f;
		// The hand sprite is offset from its bone by offsetx and offsety, applied below through
		// SetLocalPosition.
		wskaz_node.offsety = RADIUS*(-0.1953125f);
		
		final Skeleton wskaz_bone = new Skeleton(wskaz_node, 1.0f);
		wskaz_bone.bone_index = 1;
		final Sprite wskaz_sprite = new Sprite(sheet, RADIUS*0.078125f,RADIUS*0.3515625f, 1,wskaz_bone);
		wskaz_sprite.SetLocalPosition(wskaz_node.offsetx, wskaz_node.offsety);

		m_mesh.skeleton.add(wskaz_bone);
		m_mesh.sprites.add(wskaz_sprite);

		
		m_visible = false;
		
		// place the timer at the start of the spawn path, kept on screen
		Transformation p = new Transformation();
		GameLevel.m_Spawner.GetSpline().getPoint(0.0f,p);
		float ymin = root_sprite.aabb.GetExtentY();
		float ymax = 1.0f - ymin; 
		float xmin = root_sprite.aabb.GetExtentX();
		float xmax = 1.0f - ymin; 
		if ( p.x < xmin ) {
			p.x = xmin;
		} else if ( p.x > xmax ) {
			p.x = xmax;
		}
		if ( p.y < ymin ) {
			p.y = ymin;
		} else if ( p.y > ymax ) {
			p.y = ymax;
		}
		m_mesh.skeleton.get(0).local.x = p.x;
		m_mesh.skeleton.get(0).local.y = p.y;
		
		m_hint = Dictionary.getString("TIMER_HINT");
		// An empty hint leaves m_hint_stream null, and draw checks for that.
		if ( m_hint.length()>0 ) {
			FontManager fmgr = BugsDefense.getFontManager();
			float asp = (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
			// Centres the hint: with aspect 1.78 and a text length of 0.6, px is 0.59.
			float px = (asp - fmgr.getlength(m_hint))*0.5f;
			m_hint_stream = new FontStream(fmgr, m_hint, px, 0.0f,  Color.WHITE.toFloatBits(),1.0f, 0.003f,-0.003f,NumberUtils.intToFloatColor(0x7f000000));
		}
		
		Updategl();
	}

	public	void Update(float t) {	
		// t is stored, not added, so the caller passes the fraction of a turn directly; 0.25 turns
		// the hand 90 degrees.
		m_t = t;
		final float alpha = t*Algebra.PIx2;
		
		m_mesh.skeleton.get(1).local.sin_angle = (float)Math.sin(alpha);
		m_mesh.skeleton.get(1).local.cos_angle = (float)Math.cos(alpha);
		
		Updategl();
	}

	public	void Updategl() {
		m_mesh.Update();
	}

	public void draw(SpriteBatch batch) {
		if ( m_visible ) {
			m_mesh.Draw(batch);
			if ( m_selected && m_hint_stream != null ) {
				m_hint_stream.draw(batch);
			}
		}
	}
	

	
	public boolean IsPointInside(float x, float y) {
		Transformation t = m_mesh.GetRootTransformation();
		float px = t.x - x;
		float py = t.y - y;
		
		// The hit test is a circle of RADIUS around the dial centre, compared squared to avoid a
		// square root.
		return (px*px+py*py < RADIUS*RADIUS );
	}	
	public void	SetVisible(boolean v) {
		m_visible = v;
	}
	
	public boolean IsVisible() {
		return m_visible;
	}
	
	public int CalcReward() {
		// Truncates m_t * 11, so m_t 0.5 gives 5 and a full turn gives 11.
		return (int)(m_t * 11.0f);
	}
}
