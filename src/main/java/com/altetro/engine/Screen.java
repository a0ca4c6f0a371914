/*
 * Contract for one game screen: a per-frame tick fed the input processor, rendering into a sprite
 * batch, and lifecycle callbacks.
 */
package com.altetro.engine;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Screen
{
	public void tick(InputProcessor input);

	public void render(SpriteBatch batch);

	public void resize(int width, int height);

	public void show();

	public void hide();

	public void pause();

	public void resume();

	public void dispose();
}
