/*
 * Builds and animates a pop-in banner for one achievement. The constructor assembles a mesh of
 * four bones: a wide background, a dark backing and icon on the left, and a text bone whose sprite
 * holds the name, description and optional progress in one vertex stream. ShowAchievement resets
 * the timer. Update then slides the banner's root in, holds it, slides it back out and hides it.
 * drawToQueue and Draw render only while it is visible, and FontSprite keeps the text stream
 * attached to its bone.
 */
package com.altetro.bugsdefense.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.engine.Achievements;
import com.altetro.engine.Dictionary;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.FontManager;
import com.altetro.engine.FontStream;
import com.altetro.engine.Mesh2D;
import com.altetro.engine.Skeleton;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteLoader;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

public class GuiAchievement {

		public Mesh2D m_mesh;
		float m_t;
		boolean	m_visible;
		
		/**
		 * Time the banner stays fully in place, in the units passed to Update.
		 */
		static final float	STAYSVISIBLE = 3.0f;
		
		float				RADIUS_ACH_BCK = 0.06388889f;
		float				RADIUS_ACH = 0.044444446f;
		/**
		 * 0.06388889 * 1.5 gives about 0.0958; it sets the background sprite's second size and the
		 * slide distance.
		 */
		float				RADIUS_BCK = RADIUS_ACH_BCK*1.5f;
		public	GuiAchievement(Achievements.Achievement achievement) {
			m_mesh = new Mesh2D(5);
			Skeleton root_bone = m_mesh.AddBone(Skeleton.NULLBONE);
			// Half the aspect ratio centres the banner, e.g. 0.889 on a 16:9 screen; y starts at
			// -RADIUS_BCK, matching Update at m_t 0.
			root_bone.local.x = (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight()*0.5f;
			root_bone.local.y = -RADIUS_BCK;
			root_bone.depth = DrawQueue.MAX;
			
			SpriteLoader spriteLoader = BugsDefense.getSpriteLoader();
			Sprite root_bck_sprite			 = new Sprite(spriteLoader.get("achievement_bck"), 0.5f, RADIUS_BCK, 0, root_bone);
			// Achieved and unachieved entries get different background tints.
			root_bck_sprite.SetColor( achievement.achieved ? Float.intBitsToFloat(0xFE7F7F7F) : Float.intBitsToFloat(0xFE666666));
			m_mesh.sprites.add(root_bck_sprite);
			
			Skeleton bck_bone = m_mesh.AddBone(root_bone.bone_index);
			bck_bone.local.x = -0.3f;
			bck_bone.depth = DrawQueue.MAX;
			Sprite  bck_sprite				= new Sprite(spriteLoader.get("achievement_bck"),RADIUS_ACH_BCK, RADIUS_ACH_BCK, 0, bck_bone);
			m_mesh.sprites.add(bck_sprite);
			bck_sprite.SetColor( Float.intBitsToFloat(0xFe000000));

			Skeleton bone = m_mesh.AddBone(root_bone.bone_index);
			// The icon shares the backing's x offset, so it sits centred on it.
			bone.local.x = bck_bone.local.x;
			bone.depth = DrawQueue.MAX;
			Sprite  ach 					= new Sprite(spriteLoader.get("achievement"),RADIUS_ACH, RADIUS_ACH, achievement.GetFrame(), bone);
			m_mesh.sprites.add(ach);
			
			Skeleton txtbone = m_mesh.AddBone(root_bone.bone_index);
			txtbone.local.y = 0.026f;
			txtbone.local.x = -0.23f;
			txtbone.depth = DrawQueue.MAX;

			String txt = "";
			if ( achievement.progress_of > 0 ) {
				// Progress is capped at its target, so 12 of 10 shows as 10/10; with progress_of 0
				// no progress text is written.
				int shown = achievement.progress_value > achievement.progress_of ? achievement.progress_of : achievement.progress_value;
				txt += shown +"/"+achievement.progress_of;
			}
			String name = Dictionary.getString(achievement.m_name);
			String description = Dictionary.getString(achievement.m_description);
			int len = name.length()+description.length()+txt.length();
			// Each character needs four vertices of five floats, matching the stride in
			// FontSprite.update, so the stream takes 20 floats per character.
			float[] stream = new float[len*4*5];
			
			int idx = 0;
			FontManager fmgr = BugsDefense.getFontManager();
			// idx carries the write position from one call to the next so all text lands in one
			// stream; the description sits 0.05 below the name at a smaller scale.
			idx = fmgr.RendererText2Stream(name.toCharArray(), stream, idx, 0,0,  Float.intBitsToFloat(0xFEFFFFFF),1.7f);
			idx = fmgr.RendererText2Stream(description.toCharArray(), stream, idx, 0, -0.05f,  Float.intBitsToFloat(0xFEFFFFFF),1.1f);
			
			// The progress text is placed so that its length at scale 1.7 ends at x 0.6.
			float offsetx = 0.6f - fmgr.getlength(txt)*1.7f;
			fmgr.RendererText2Stream(txt.toCharArray(), stream, idx, offsetx , 0,  Float.intBitsToFloat(0xFEFFFFFF),1.7f);
			FontSprite fontsprite = new FontSprite(stream, fmgr.sheet,txtbone);
			
			m_mesh.sprites.add(fontsprite);
			
		}
		
		/**
		 * Sprite that draws a prebuilt glyph vertex stream from a sprite sheet and keeps it at its
		 * bone's position.
		 */
		public static final class FontSprite extends Sprite {

			public FontSprite(FontStream fontstream,	Skeleton skeleton) {
				this(fontstream.stream, fontstream.m_FontManager.sheet, skeleton);
			}
			
			public FontSprite(float[] stream, SpriteSheet sheet, Skeleton skeleton) {
				setSkeleton(skeleton);
				m_sheet = sheet;
				m_coords = stream;
			}
			
			// moves the text vertices so the first one follows the bone
			@Override
			public void update() {
				// Shifting every vertex by the first one's offset from the bone keeps the layout,
				// so repeated calls with a still bone change nothing.
				float dx = getSkeleton().world.x - m_coords[0];
				float dy = getSkeleton().world.y - m_coords[1];
				for ( int i=0;i<m_coords.length;i+=5 ) {
					m_coords[i] 	+= dx;
					m_coords[i+1] 	+= dy;
				}				
			}
			
		}
	public	void Update(float t) {	
			if ( m_visible ) {
				m_t += t;
				
				Transformation root = m_mesh.GetRootTransformation();
				// Slide in: y rises with time from -RADIUS_BCK and is clamped at RADIUS_BCK, which
				// takes 2*RADIUS_BCK, about 0.19.
				root.y = m_t - RADIUS_BCK;
				if( root.y > RADIUS_BCK ) {
					root.y = RADIUS_BCK;
				}

				// After 2*RADIUS_BCK + STAYSVISIBLE, about 3.19, y falls from RADIUS_BCK at the
				// same rate; it passes -RADIUS_BCK after about 3.38, and the banner hides.
				if ( m_t > RADIUS_BCK + STAYSVISIBLE + RADIUS_BCK) {
					root.y = RADIUS_BCK + STAYSVISIBLE + RADIUS_BCK + RADIUS_BCK - m_t;
					if ( root.y < -RADIUS_BCK ) {
						m_visible = false;
					}
				}
				
				// The mesh is updated only while visible, so a hidden banner keeps its last pose.
				Updategl();		
			}
		}

		public	void Updategl() {
			m_mesh.Update();
		}
		
		public	void drawToQueue(DrawQueue queue) {
			if ( m_visible ) {
				m_mesh.drawToQueue(queue);
			}
		}
		public	void Draw(SpriteBatch batch) {	
			if ( m_visible ) {
				m_mesh.Draw(batch);
			}
		}

		public void ShowAchievement() {
			m_visible = true;
			// Resetting m_t restarts the slide-in even if the banner is already showing.
			m_t = 0.0f;
		}
		
		public boolean IsVisible() {
			return m_visible;
		}
		
		
	}
