/*
 * Floating text: renders a string into its own quad stream at a jittered point, lifts every vertex
 * on each Advance, and marks itself for deletion when a lifetime set by the string length runs
 * out.
 */
package com.altetro.bugsdefense;

import com.altetro.engine.DrawQueue;
import com.altetro.engine.FontManager;
import com.altetro.engine.Sprite;

public class SpellLabel extends Spell {

    float x,y;
    Sprite sprite;
    float decay;

    SpellLabel(FontManager fmgr,String str,float x,float y,float colour) {

        int strlen = str.length();
        sprite = new Sprite(fmgr.sheet,1,false);
        // Four vertices of five floats per character, the stride Advance walks.
        sprite.m_coords = new float[strlen*20];

        // Longer strings stay longer: losing 0.24 per unit of dt, 0.05 lasts about 0.21, 0.1 about
        // 0.42 and 0.16 about 0.67.
        if (strlen < 10) {
            decay = 0.05f;
        } else if (strlen < 50) {
            decay = 0.1f;
        } else {
            decay = 0.16f;
        }

        // Up to 0.015 either way on each axis, spreading labels spawned at one point.
        float jitterX = x + (Minion.rnd.nextFloat() - 0.5f) * 0.03f;
        float jitterY = y + (Minion.rnd.nextFloat() - 0.5f) *0.03f;

        fmgr.RendererText2Stream(str.toCharArray(),sprite.m_coords,
                0,jitterX,jitterY,colour,1.2f);
    }

    @Override
    public void Advance(float dt) {

        // float the text upwards (y is the second value of each 5-float vertex)
        float speed = 0.1f;
        for(int i = 0; i < sprite.m_coords.length/5;++i) {
            sprite.m_coords[i*5 + 1] += dt * speed;
        }

        decay -= 0.24f * dt;
        if (decay <= 0.0f){
            status = STATUS_MARKEDFORDELETE;
            decay = 0.0f;
        }

    }

    @Override
    public void OnCast() {

    }

    @Override
    public void drawToQueue(DrawQueue queue) {
        queue.add(DrawQueue.MAX,sprite);
    }
}
