/*
 * Shows a centred logo on a white background and sets ok once the splash may end: after 4 seconds,
 * or on a tap after 1 second; back switches to the exit screen.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteLoader;
import com.altetro.engine.SpriteSheet;

public class GameStart {
	
	float timePassed = 0;
	Sprite sprite;
	SpriteLoader spriteLoader;
	public boolean ok = false;

	GameStart() {
		spriteLoader = new SpriteLoader();
		// Uses its own SpriteLoader with a separate JSON file, so the splash can show before the
		// main sprites are loaded.
		spriteLoader.Load(Gdx.files.internal("data/sprite_loading.json").readString());

		float width = 0.25f;
		SpriteSheet splash_sheet = spriteLoader.get("loading_logo");
		// The height is the sheet aspect times the width, which keeps the logo's proportions.
		sprite = new Sprite(splash_sheet, width, splash_sheet.getAspect() * width);
		float asp = (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight();
		sprite.SetWorldPosition(asp*0.5f, 0.5f);
		sprite.update();
		
	}

	public void Tick(SpriteBatch spriteBatch, Input input) {
		float dt = Gdx.graphics.getDeltaTime();
		timePassed += dt;
		spriteBatch.begin();
		if(input.back == 1){
			BugsDefense.SwitchTo(BugsDefense.SCREEN_EXIT);
		}else if(timePassed > 4 || (timePassed>1 && Gdx.input.justTouched()))
		{
			ok = true;
		}
		Gdx.gl.glClearColor(1.0f,1.0f,1.0f,1.0f);
		sprite.draw(spriteBatch);
		spriteBatch.end();
	}

}
