/*
 * Multiplies its target's speed by 0.75 on cast and marks itself for deletion once duration,
 * default 1.0, drops below zero; target must be set before casting.
 */
package com.altetro.bugsdefense;

public class SpellSlow extends Spell {

    public Minion target;
    public float duration = 1.0f;

    @Override
    public void Advance(float dt) {
        duration -= dt;
        if (duration < 0.0f) {
            status = STATUS_MARKEDFORDELETE;
        }
    }

    @Override
    public void OnCast() {
        target.m_speed *= 0.75f;
    }

    @Override
    public void OnEnd() {
        super.OnEnd();
    }
}
