/*
 * One-shot animated sprite: Advance steps one frame per 1/30 of accumulated dt and marks itself
 * for deletion after the last frame.
 */
package com.altetro.bugsdefense;

import com.altetro.engine.DrawQueue;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;

public class SpellParticle extends Spell {

    float t;
    final float fps = 1/30.0f;
    int frame;

    Sprite sprite;

    public static SpriteSheet sheet;

    public SpellParticle(float x,float y,float size,float angle) {

        frame = 0;
        sprite = new Sprite(sheet,size,true);
        sprite.SetWorldRotation((float)Math.cos(angle),(float)Math.sin(angle));
        sprite.SetWorldPosition(x,y);
        sprite.update();
    }

    SpellParticle(float x,float y,float size) {
        this(x,y,size,0.0f);
    }

    @Override
    public void Advance(float dt) {

        t += dt;
        // At most one frame per call: with dt 0.05, t goes to 0.05 and then back to 0.0167, and
        // the leftover carries, so a dt above 1/30 still advances only one frame.
        if (t > fps) {
            t -= fps;
            ++frame;
            if (frame >= sprite.getFrameCount())
                status = STATUS_MARKEDFORDELETE;
            else
                sprite.setFrame(frame);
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
