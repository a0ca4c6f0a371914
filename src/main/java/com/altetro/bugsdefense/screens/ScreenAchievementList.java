/*
 * Shows a scrollable list of achievement badges over a gradient background and returns to the menu
 * on back. begin builds one GuiAchievement per entry, with achieved entries stacked first. It must
 * run before Tick, which reads the first and last badge to bound scrolling. Tick draws the
 * background quad and the badges, then moves every badge by the vertical drag of the input.
 */
package com.altetro.bugsdefense.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.Input;
import com.altetro.bugsdefense.ui.GuiAchievement;
import com.altetro.engine.Achievements;
import com.altetro.engine.Transformation;

public final class ScreenAchievementList
{
	Array<GuiAchievement> ui;
	/**
	 * Background quad in units where screen height is 1 and width is the aspect ratio.
	 */
	Mesh  fullscreenquad;
	
	 public ScreenAchievementList()
	 {	ui = new Array<GuiAchievement>();
		// create a full screen quad
		float w = (float) Gdx.graphics.getWidth();
		float h = (float) Gdx.graphics.getHeight();
		float asp = w / h;
		 
		// Each vertex is x, y and a packed color; the bottom pair and the top pair each share one
		// color, so the fill blends vertically.
		float[] vertices = { 0, 0, Float.intBitsToFloat(-29080508),
						   asp, 0, Float.intBitsToFloat(-29080508),
						   asp, 1, Float.intBitsToFloat(-31317470),
						   0, 1, Float.intBitsToFloat(-31317470) };
		fullscreenquad = new Mesh(true, 4, 0, 
				 				  new VertexAttribute (Usage.Position, 2, "a_position"),
				 				  VertexAttribute.Color ());
		fullscreenquad.setVertices(vertices);
	}
	
	
	public void begin(Array<Achievements.Achievement> badges)
	{
    	// Old badges are cleared so repeated calls don't pile up.
    	ui.clear();
		// Rows start at y 0.9 and step down 0.16, e.g. three achieved badges sit at 0.9, 0.74 and
		// 0.58, and the first locked one sits at 0.42.
		float y = 0.9f;
		
		// achieved badges first, then the locked ones
		for (int n = 0; n < badges.size; n++)
		{
    		Achievements.Achievement achievement = badges.get(n);
    		if (false  == achievement.achieved)
    		{
    			continue;
    		}
    		GuiAchievement badge = new GuiAchievement(achievement);
    		Transformation t = badge.m_mesh.GetRootTransformation();
    		t.y = y;
    		badge.m_mesh.Update();
    		badge.ShowAchievement();
    		ui.add(badge);
    		y -=0.16f;
		}
		for (int n = 0; n < badges.size; n++)
		{
    		Achievements.Achievement achievement = badges.get(n);
    		if (achievement.achieved)
    		{
    			continue;
    		}
    		GuiAchievement badge = new GuiAchievement(achievement);
    		Transformation t = badge.m_mesh.GetRootTransformation();
    		t.y = y;
    		badge.m_mesh.Update();
    		badge.ShowAchievement();
    		ui.add(badge);
    		y -=0.16f;
		}
		
	}
	public void Tick(SpriteBatch spriteBatch,Input input)
	{
		if (input.back==1)
		{
			BugsDefense.SwitchTo(BugsDefense.SCREEN_MENU);
		}
		fullscreenquad.render(GL20.GL_TRIANGLE_FAN);
		spriteBatch.begin();
	    
		// Input drag in pixels, scaled to screen heights and negated.
		float speed = -(float) input.dy/Gdx.graphics.getHeight();
		// Badges were laid out top to bottom, so the first holds the highest y and the last the
		// lowest.
		float max_y = ui.get(0).m_mesh.skeleton.get(0).local.y;
		float min_y = ui.get(ui.size -1).m_mesh.skeleton.get(0).local.y;

		// scroll only when the list does not fit, and keep it within [0.1, 0.9]
		if ((min_y < 0.1f) || (max_y > 0.9f))
		{
			if (speed > 0)
			{

				if ((max_y + speed > 0.9f) && (min_y + speed > 0.1f))
				{
					// Moving up while the top is already past 0.9 and the bottom would rise past
					// 0.1 cuts the step so the bottom lands at 0.1, e.g. min_y 0.05 with speed 0.1
					// becomes a step of 0.05.
					speed = 0.1f - min_y;
				}
			}
			else
			{
				if ((min_y + speed < 0.1f) && (max_y + speed < 0.9f))
				{
					// Mirror case for moving down: the step is cut so the top lands at 0.9.
					speed = 0.9f - max_y;
				}
			}
		}
		else
		{
			speed = 0.0f;
		}
		for (int n = 0; n < ui.size; n++)
		{
			GuiAchievement achi = ui.get(n);
			// Drawn before moving, so this frame's drag shows on the next frame.
			achi.Draw(spriteBatch);
			if (speed != 0.0f)
			{
				achi.m_mesh.skeleton.get(0).local.y += speed;
				achi.Updategl();
			}
		}
		spriteBatch.end();
	}
}
