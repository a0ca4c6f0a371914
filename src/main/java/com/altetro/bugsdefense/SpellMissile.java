/*
 * Tower missile: OnCast places it at the tower's aim bone facing the target, then each Advance
 * re-aims and turns (homing by at most 5 degrees, plain by a clamped per-component step). It moves
 * at a fixed speed with the trail behind, and on reaching the target applies damage and credits
 * the tower's score. It is marked for deletion on a hit, or when fuel, which drops by dt each
 * step, goes negative. The static sheets must be set before construction, which reads their
 * aspect.
 */
package com.altetro.bugsdefense;

import com.altetro.bugsdefense.tower.Tower;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Hit;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

public class SpellMissile extends Spell {

    public static SpriteSheet sheetMissile1;
    public static SpriteSheet sheetMissile2;
    public static SpriteSheet sheetTrail;
    
    Transformation pos = new Transformation();
    public Minion target;
    public Tower tower;
    float m_speed;
    float fuel;

    int m_damage_type;

    boolean m_AI;
    float trail_dst;

    Sprite spriteTrail,spriteMissile;

    public SpellMissile(Minion target, Tower tower,int type,int damage_type) {

        // Any positive type makes it homing, with 50 fuel instead of 5 and the second missile
        // sheet.
        m_AI = type > 0;
        this.target = target;
        this.tower = tower;
        m_damage_type = damage_type;

        float missile_h = 0.007f;
        float trail_h = missile_h * 2;
        spriteTrail = new Sprite(sheetTrail,trail_h/sheetTrail.getAspect(),trail_h);
        fuel = m_AI ? 50 : 5.0f;
        m_speed = 0.5f;

        SpriteSheet lsheet = m_AI ? sheetMissile2 : sheetMissile1;
        spriteMissile = new Sprite(lsheet,
                missile_h/lsheet.getAspect(),missile_h);

        // Distance from the missile back to the trail, the sum of both x extents, applied along
        // the heading in Advance.
        trail_dst = spriteMissile.aabb.GetExtentX() + spriteTrail.aabb.GetExtentX();
    }

    @Override
    public void Advance(float dt) {

        if (target != null && target.isValid()) {

            float nx = pos.cos_angle;
            float ny = pos.sin_angle;

            // The raw vector to the target goes into the rotation slots; NormaliseRotation makes
            // it a unit heading, and its result serves as the distance for the hit test.
            pos.cos_angle = target.m_spinpos.x - pos.x;
            pos.sin_angle = target.m_spinpos.y - pos.y;
            float distance = pos.NormaliseRotation();

            if (m_AI) {
                // homing: turn towards the target by at most 5 degrees per step
                float dot = pos.cos_angle * nx + pos.sin_angle * ny;
                float angle = (float) Math.acos(dot);
                if (angle > 0.0f) {
                    // The fraction limits the turn to 0.0873 rad: an angle of 0.2 gives 0.436,
                    // while 0.05 gives 1 and the turn completes; the result is read back from the
                    // missile's skeleton.
                    Transformation.SpinorLerp(spriteMissile.getSkeleton().world,
                            spriteTrail.getSkeleton().world,
                            pos,
                            Math.min(angle, 0.08726647f) / angle);
                    pos.CopyRotation(spriteMissile.getSkeleton().world);
                    spriteTrail.SetWorldRotation(pos.cos_angle, pos.sin_angle);
                }
            } else {
                float dot = pos.cos_angle * nx + pos.sin_angle * ny;
                // It turns only when the headings differ by more than the dt tolerance, and each
                // component then moves at most dt: with dt 0.02 and cos going from 1 towards 0.6,
                // it gives 0.98 before renormalising.
                if (dot < (1.0f - dt)) {
                    float ddist = pos.cos_angle - nx;
                    if (ddist > dt) {
                        ddist = dt;
                    } else if (ddist < -dt) {
                        ddist = -dt;
                    }
                    float ddistY = pos.sin_angle - ny;
                    if (ddistY > dt) {
                        ddistY = dt;
                    } else if (ddistY < -dt) {
                        ddistY = -dt;
                    }
                    pos.cos_angle = nx + ddist;
                    pos.sin_angle = ny + ddistY;
                    pos.NormaliseRotation();
                }
                spriteMissile.SetWorldRotation(pos.cos_angle,pos.sin_angle);
                spriteTrail.SetWorldRotation(pos.cos_angle,pos.sin_angle);

            }

            // dt also serves as a distance margin, so the hit counts once the distance is under
            // radius plus dt.
            if (distance - dt < target.mDNA.radius) {
                int damage = target.Hit(Hit.getdamage(tower.GetDamage(target, m_damage_type),
                        5, target.getStatDodge(),
                        Hit.calcArmour(target.getStatArmour(), 0.0f,
                                tower.m_dna.armour_flat_reduction,
                                Tower.armour_flat_penetration,
                                Tower.armour_percent_penetration)));
                tower.addScore(damage);
                status = STATUS_MARKEDFORDELETE;
            }

        } else if (m_AI) {
            // Homing missiles take the tower's current target, which may be null and is checked
            // next step; plain missiles fly on straight.
            target = tower.mTarget;
        }

        pos.x += pos.cos_angle * dt * m_speed;
        pos.y += pos.sin_angle * dt * m_speed;
        spriteMissile.SetWorldPosition(pos.x,pos.y);
        spriteTrail.SetWorldPosition(pos.x - trail_dst*pos.cos_angle,
                pos.y - trail_dst*pos.sin_angle);
        // Remaining fuel drives the trail animation: at 4.9 fuel the index is 73 modulo the frame
        // count.
        spriteTrail.setFrame((int)(fuel * 15) % spriteTrail.getFrameCount());
        fuel -= dt;

        if (fuel < 0.0f) {
            status = STATUS_MARKEDFORDELETE;
        }
    }

    @Override
    public void OnCast() {

        // Needs a non-null target; Advance relies on the start position and heading set here.
        Transformation root = tower.m_mesh.skeleton.get(tower.aimbone).world;

        pos.x = root.x; pos.y = root.y;
        pos.cos_angle = target.m_spinpos.x - pos.x;
        pos.sin_angle = target.m_spinpos.y - pos.y ;
        pos.NormaliseRotation();

        spriteTrail.SetWorldRotation(pos.cos_angle,pos.sin_angle);
        spriteMissile.SetWorldRotation(pos.cos_angle,pos.sin_angle);
    }

    @Override
    public void drawToQueue(DrawQueue queue) {
        spriteTrail.update();
        spriteMissile.update();
        queue.add(DrawQueue.MAX,spriteTrail);
        queue.add(DrawQueue.MAX,spriteMissile);
    }

}
