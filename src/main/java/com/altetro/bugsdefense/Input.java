/*
 * Handles Android back and Escape keys and first-finger drags. The back field is a one-shot
 * signal: a key press sets it to 1, Tick moves it to 2, and releasing the key sets it to 0.
 * Screens that test back == 1 therefore react once per press.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;

public class Input implements InputProcessor{
    /**
     * Last position of the first finger, in screen pixels, used to work out the drag deltas.
     */
    int x,y,dx; // dragging
    public int dy;
    public int back = 0;
    public int touchcount = 0;
    


    public boolean keyDown(int keycode) {
    	if(keycode == Keys.BACK || keycode == Keys.ESCAPE){
    		// Key repeats while the key is held keep the state at 2, so they do not re-arm the
    		// signal.
    		if(back == 0){ // init
    			back = 1;
    		}
    	}
        return true;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    public boolean keyUp(int keycode) {
    	if(keycode == Keys.BACK || keycode == Keys.ESCAPE){
    		back = 0;
    	}
        return true;
    }

    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only pointer 0 is tracked, so a second finger changes neither the position, the deltas
        // nor touchcount.
        if(pointer!=0) return false;
        touchcount++;
        x = screenX;
        y = screenY;
        dx = 0;
        dy = 0;
        return true;
    }

    public boolean touchMoved(int screenX, int screenY) {
    	return false;
    }

    /** Called when a finger was dragged across the screen. 
     * @param screenX
     * @param screenY
     * @param pointer
     * @return whether the input was processed
     */
    public boolean touchDragged(int screenX, int screenY, int pointer) {
    	if(pointer!=0) return false;
    	dx = screenX-x;
    	dy = screenY-y;
    	x = screenX;
    	y = screenY;
        return true;
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    	if(pointer!=0) return false;
    	// On release, dx and dy hold the movement since the last drag event.
    	dx = screenX-x;
    	dy = screenY-y;
    	touchcount--;
        return true;
    }

    public boolean scrolled(int amount) {
        return false;
    }

    public void Tick()
    {
    	if(back==1){
    		back = 2;
    	}
    }

    public void Reset()
    {
    	// Clears the drag deltas so that a stale movement is not applied again.
    	dx = dy=0;
    }

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}
}
