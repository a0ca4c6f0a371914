/*
 * Composite sprite that forwards frame, position, rotation, colour, update and draw to two
 * sprites, first then second; resizing keeps the second at a fixed ratio to the first.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.altetro.engine.Sprite;

public class SpritePair extends Sprite {

    Sprite m_sprite1,m_sprite2;

    /**
     * Both sprites need non-zero width and height, since the first one's size is used as a
     * divisor.
     */
    SpritePair(Sprite s1,Sprite s2) {

        m_sprite1 = s1;
        m_sprite2 = s2;
        // aabb holds the size ratio of the second sprite to the first
        aabb.Set(m_sprite2.aabb.GetWidth()/m_sprite1.aabb.GetWidth(),
                m_sprite2.aabb.GetHeight()/m_sprite1.aabb.GetHeight());
    }

    @Override
    public void setFrame(int frame) {
        m_sprite1.setFrame(frame);
        m_sprite2.setFrame(frame);
    }

    @Override
    public void SetWorldPosition(float x, float y) {
        m_sprite1.SetWorldPosition(x,y);
        m_sprite2.SetWorldPosition(x,y);
    }

    @Override
    public void SetWorldRotation(float c,float s) {
        m_sprite1.SetWorldRotation(c,s);
        m_sprite2.SetWorldRotation(c,s);
    }

    @Override
    public void SetColor(float c) {
        m_sprite1.SetColor(c);
        m_sprite2.SetColor(c);
    }

    @Override
    public void update() {
        m_sprite1.update();
        m_sprite2.update();
    }

    @Override
    public void draw(SpriteBatch batch) {
        m_sprite1.draw(batch);
        m_sprite2.draw(batch);
    }

    @Override
    public void UpdateSize(float w, float h) {

        m_sprite1.UpdateSize(w,h);
        // The second sprite's size follows the first's, scaled by the ratio captured at
        // construction.
        m_sprite2.UpdateSize(aabb.GetExtentX()*w,aabb.GetExtentY()*h);
    }

}
