/*
 * Shows scrolling credit lines over a solid background, returns to the menu on back, and unlocks
 * the credits achievement whenever the lines wrap around. The constructor builds one centred
 * FontStream per non-empty line, starting at y 0 and going downward, so the text begins below the
 * screen and rises as Tick moves it. Tick adds a steady drift to the user's drag and wraps the
 * block at either end.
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
import com.altetro.engine.Dictionary;
import com.altetro.engine.FontManager;
import com.altetro.engine.FontStream;

public class ScreenCredits 
{
	Array<FontStream> ui ;
	Mesh  fullscreenquad;
	
	
	 public ScreenCredits()
	{
		// create a full screen quad
		float w = (float) Gdx.graphics.getWidth();
		float h = (float) Gdx.graphics.getHeight();
		float asp = w / h;
		
		// All four vertices share one packed color, so the background is a flat fill.
		float[] vertices = { 0, 0, Float.intBitsToFloat(-33554432),
				   asp, 0, Float.intBitsToFloat(-33554432),
				   asp, 1, Float.intBitsToFloat(-33554432),
				   0, 1, Float.intBitsToFloat(-33554432) };
		
		fullscreenquad = new Mesh(true, 4, 0, 
				  new VertexAttribute (Usage.Position, 2, "a_position"),
				  VertexAttribute.Color ());
		fullscreenquad.setVertices(vertices);
		
		FontManager fmgr = BugsDefense.getFontManager();
		ui =  new Array<FontStream>();
		String[] credits = new String[]{
										"Defense of the Andrut",
										"",
										"",
										Dictionary.getString("EXECUTIVE_PRODUCER"),
										"Avery Quill",
										"",
										Dictionary.getString("PRODUCER"),
										"Avery Quill",
										"",
										Dictionary.getString("LEAD_GAME_DESIGNER"),
										"Avery Quill",
										"",
										Dictionary.getString("LEAD_PROGRAMMER"),
										"Avery Quill",
										"",
										Dictionary.getString("PROGRAMMER"),
										"Avery Quill",
										"",
										Dictionary.getString("LEAD_GRAPHIC_ARTIST"),
										"Avery Quill",
										"",
										Dictionary.getString("GRAPHIC_ARTIST"),
										"Avery Quill",
										"",
										Dictionary.getString("GRAPHIC_ARTIST"),
										Dictionary.getString("ALSO")+"Avery Quill",
										"",
										Dictionary.getString("TECHNICAL_ART_SUPPORT"),
										"Avery Quill",
										"",
										Dictionary.getString("LEVEL_DESIGNER"),
										"Avery Quill",
										"",
										Dictionary.getString("MUSIC"),
										"John Cage",
										"",
										Dictionary.getString("SOUND_DESIGN"),
										"Avery Quill",
										"",
										Dictionary.getString("LOCALIZATIONS"),
										"Brook Tallen",
										"Casey Lorn",
										"",
										Dictionary.getString("MARKETING"),
										"Avery Quill",
										"",
										Dictionary.getString("QA"),
										"Dana Wirth",
										"",
										Dictionary.getString("QA"),
										"Ellis Marr",
										"",
										Dictionary.getString("BUGS_TRAINING"),
										"Avery Quill",
										"",
										Dictionary.getString("SPECIAL_BUGS_EFFECTS"),
										"Avery Quill",
										"",
										Dictionary.getString("BUGS_COSTIUMES"),
										"Avery Quill",
										"",
										Dictionary.getString("SPECIAL_THANKS"),
										"LibGDX",
										"MEgalopolis Extra by Finley Rowe",
										"" ,
										"",
										""
										
		};
		
		// The title is drawn at scale 4 and the remaining lines at scale 3.
		float fontscale = 4.0f;
		float y = 0.0f;
		String line = credits[0];
		// Lines are centred: with aspect 1.5, a line of length 0.1 at scale 3 is 0.3 wide and
		// starts at x 0.6.
		float x =(asp - ( fmgr.getlength(line)*fontscale))*0.5f;
		float col = Float.intBitsToFloat(-16777217);
		ui.add(new FontStream(BugsDefense.getFontManager(),line,x,y,col,fontscale));
		y -= fmgr.height * fontscale;
		fontscale = 3.0f;
		for (int n=1; n < credits.length; n++)
		{
			line = credits[n];
			// An empty string makes no FontStream but still advances y, leaving a blank row.
			if(line.length() > 0)
			{
				x =(asp - ( fmgr.getlength(line)*fontscale))*0.5f;
				ui.add(new FontStream(BugsDefense.getFontManager(),line,x,y,col,fontscale));			
			}
			y -= fmgr.height * fontscale;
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
		float dt = Gdx.graphics.getRawDeltaTime();
	    // Steady upward drift of 0.04 screen heights per second, plus the drag converted to screen
	    // heights.
	    float deltay =  0.04f *dt- (float) input.dy/Gdx.graphics.getHeight();

		// wrap around once the last line has scrolled off the top
		if (ui.get(ui.size-1).stream[1] > 1)
		{
			deltay = -ui.get(0).stream[1];
		
			ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_CREDITS);
		}
		else if (ui.get(0).stream[1] < 0)
		{
			// When the lines are dragged back past the start, they shift so the last line sits at
			// the top edge, 1.0.
			deltay = -ui.get(ui.size-1).stream[1] + 1.0f;
		}
			
		for (int n = 0; n < ui.size; n++)
		{
			FontStream credit = ui.get(n);
			credit.draw(spriteBatch);
			// Moved after drawing, so the shift shows on the next frame.
			credit.Translate(0, deltay);
		}
		spriteBatch.end();
	}
	
}
