package com.altetro.bugsdefense;

import com.badlogic.gdx.utils.Array;
import com.altetro.engine.DrawQueue;

public final class SpellMaster {

    private Array<Spell> spells = new Array<Spell>();

    public static SpellMaster s_active;

    SpellMaster() {

    }


    /**
     * Only cast spells are advanced. A spell marked for deletion during this call gets OnEnd
     * exactly once, because it is never advanced again.
     */
    void Advance(float dt) {

        Spell cur;
        for(int i = 0; i < spells.size; ++i) {
            cur = spells.get(i);
            if (cur.status == Spell.STATUS_CASTED) {
                cur.Advance(dt);
                if (cur.status == Spell.STATUS_MARKEDFORDELETE) {
                    cur.OnEnd();
                }
            }
        }

    }

    /**
     * Only deleted entries are removed; spells marked for deletion stay listed and are still drawn.
     */
    void CleanUp() {
       // iterate backwards so removals don't shift unvisited entries
       for(int i = spells.size; i > 0; ) {
           --i;
           if (spells.get(i).status == Spell.STATUS_DELETED) {
               spells.removeIndex(i);
           }
       }
    }

    public void ActivateSpell(Spell spell) {
        spells.add(spell);
        // OnCast runs before status becomes 1.
        spell.OnCast();
        spell.status = Spell.STATUS_CASTED;
    }

    void drawToQueue(DrawQueue queue) {
        Spell cur;
        for(int i = 0; i < spells.size; ++i) {
            cur = spells.get(i);
            cur.drawToQueue(queue);
        }
    }

}
