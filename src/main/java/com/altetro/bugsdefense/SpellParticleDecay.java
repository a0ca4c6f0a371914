/*
 * Fading sprite on the ground layer: alpha starts at 1 and falls by 0.24 per unit of dt, so
 * deletion is marked after about 4.17 units. One constructor places a randomly rotated sprite,
 * sized by a minion's radius, at the minion's position; the other wraps an existing sprite.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.graphics.Color;
import com.altetro.engine.Algebra;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;

import java.util.Random;

public class SpellParticleDecay extends Spell {

    float decay = 1;
    Sprite sprite;

    public static SpriteSheet sheet1;
    public static SpriteSheet sheet2;
    public static Random rnd = new Random();

    SpellParticleDecay(Minion target,SpriteSheet sheet) {

        sprite = new Sprite(sheet,target.mDNA.radius,true);
        float angle = rnd.nextFloat();
        sprite.SetWorldRotation((float)Math.cos(angle * Algebra.PIx2),
                (float)Math.sin(angle * Algebra.PIx2));
        sprite.SetWorldPosition(target.m_spinpos.x,target.m_spinpos.y);
        sprite.update();
    }

    SpellParticleDecay(Sprite sprite) {
        this.sprite = sprite;
        this.sprite.update();
    }

    @Override
    public void Advance(float dt) {

        decay -= 0.24f * dt;

        if (decay <= 0.0f) {
            status = STATUS_MARKEDFORDELETE;
            // Clamped so the alpha drawn after the deadline is zero, not negative.
            decay = 0.0f;
        }
    }

    @Override
    public void OnCast() {

    }

    @Override
    public void drawToQueue(DrawQueue queue) {

        // Rebuilt on every draw so the white tint's alpha follows decay.
        float color = Color.toFloatBits(1f,1f,
                1f,decay);

        // colour slot of each of the four vertices
        sprite.m_coords[2] = color;
        sprite.m_coords[7] = color;
        sprite.m_coords[12] = color;
        sprite.m_coords[17] = color;

        // Queued on the ground layer, while the other spells use the top layer.
        queue.add(DrawQueue.GROUND,sprite);
    }

}
