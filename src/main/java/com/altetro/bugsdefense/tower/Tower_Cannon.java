/*
 * Splash-damage tower. Fire hits every valid minion inside the blast radius around the current
 * target with a SpellDamage, spawns one visual particle at the target, plays a sound and starts a
 * recoil animation. GetDamage scales the base damage down linearly with the squared distance from
 * the target and halves it for flyers. While the recoil plays, Update advances and applies the
 * animation and Aim is skipped, so the barrel doesn't turn mid-recoil.
 */
package com.altetro.bugsdefense.tower;

import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.bugsdefense.SpellDamage;
import com.altetro.bugsdefense.SpellMaster;
import com.altetro.bugsdefense.SpellParticle;
import com.altetro.bugsdefense.SpellParticleDecay;
import com.altetro.engine.Algebra;
import com.altetro.engine.Animation;
import com.altetro.engine.Transformation;

public class Tower_Cannon extends Tower {

	static final float BLAST_RADIUS = 0.1f;
	static final float BLAST_RADIUS_SQR = BLAST_RADIUS * BLAST_RADIUS;
	static final float BLAST_RADIUS_VISUAL = 0.09f;

	boolean m_playfire = false;
	Animation animation;

	Tower_Cannon(TowerDNA dna, float x, float y) {
		super(dna, x, y);
		Animation.Timeline path = new Animation.Timeline(new float[] { 0f, 0f, 0.1f, -0.01f, 0.5f, 0f });
		// The animation drives the bone right after the aim bone, not the aim bone itself.
		animation = new Animation(path, m_mesh.skeleton.get(aimbone + 1));
	}

	public int GetDamage(Minion MinionTarget) {
		int damage = super.GetDamage(MinionTarget, 0);
		float R2 = Transformation.DistanceToSq(MinionTarget.m_spinpos, mTarget.m_spinpos);
		// Example: R2 at half of BLAST_RADIUS_SQR (0.005) gives lerp(damage, 0, 0.5), so a base of
		// 100 becomes 50, and a flyer then takes 25; anything beyond the radius takes 0.
		if (false == (R2 > BLAST_RADIUS_SQR)) {
			damage = (int) Algebra.lerp(damage, 0, R2 / BLAST_RADIUS_SQR);
			if (MinionTarget.IsFlying())
				damage /= 2;
		} else {
			damage = 0;
		}
		return damage;
	}

	protected void Fire(Array<Minion> MinionsQueue) {
		if (IsInRange()) {
			firedelay = 0;
			for (int i = 0; i < MinionsQueue.size; i++) {
				Minion s = MinionsQueue.get(i);
				if (s.isValid()) {
					float R2 = Transformation.DistanceToSq(s.m_spinpos, mTarget.m_spinpos);
					if (isInRange(R2, BLAST_RADIUS, mTarget.mDNA.radius)) {
						// only do collision if in range specified above
						SpellDamage spell = new SpellDamage(this, s);
						SpellMaster.s_active.ActivateSpell(spell);
					}
				}
			}
			SpellParticle spell = new SpellParticle(mTarget.m_spinpos.x, mTarget.m_spinpos.y, BLAST_RADIUS_VISUAL,
					SpellParticleDecay.rnd.nextFloat() * Algebra.PIx2);
			SpellMaster.s_active.ActivateSpell(spell);

			if (s_CanTowerDoNoise)
				SoundManager.Play(SoundManager.snd_canon);
			m_playfire = true;
			// Resetting the time restarts the recoil from its first key, even if the previous
			// recoil was still playing.
			animation.m_time = 0;
		}
	}

	void Update(float ms, MinionManager kMinionManager) {
		super.Update(ms, kMinionManager);
		if (m_playfire) {
			animation.m_time += ms;
			// Once elapsed time reaches the timeline duration the flag clears, which also lets Aim
			// run again.
			if (animation.m_path.getDuration() > animation.m_time) {
				animation.Apply();
			} else {
				m_playfire = false;
			}
		}
	}

	void Aim(MinionManager kMinionManager) {
		if (!m_playfire)
			super.Aim(kMinionManager);
	}

}
