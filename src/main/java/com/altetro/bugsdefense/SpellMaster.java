package com.altetro.bugsdefense;

import com.badlogic.gdx.utils.Array;
import com.altetro.engine.DrawQueue;

public final class SpellMaster {

    private Array<Spell> spells = new Array<Spell>();

    public static SpellMaster s_active;

    SpellMaster() {

    }


    /**
     * Only status 1 spells are advanced. A spell that reaches status 2 during this call gets OnEnd
     * exactly once, because it is never advanced again.
     */
    void Advance(float dt) {

        Spell cur;
        for(int i = 0; i < spells.size; ++i) {
            cur = spells.get(i);
            if (cur.status == 1) {
                cur.Advance(dt);
                if (cur.status == 2) {
                    cur.OnEnd();
                }
            }
        }

    }

    /**
     * Only status 3 entries are removed; status 2 spells stay listed and are still drawn.
     */
    void CleanUp() {
       // iterate backwards so removals don't shift unvisited entries
       for(int i = spells.size; i > 0; ) {
           --i;
           if (spells.get(i).status == 3) {
               spells.removeIndex(i);
           }
       }
    }

    public void ActivateSpell(Spell spell) {
        spells.add(spell);
        // OnCast runs before status becomes 1.
        spell.OnCast();
        spell.status = 1;
    }

    void drawToQueue(DrawQueue queue) {
        Spell cur;
        for(int i = 0; i < spells.size; ++i) {
            cur = spells.get(i);
            cur.drawToQueue(queue);
        }
    }

}
