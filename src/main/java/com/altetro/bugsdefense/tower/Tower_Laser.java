/*
 * Beam tower that damages its target directly on each shot, applies a 0.9 speed scale to it, and
 * stretches sprite 2 into a visible beam from the root bone to the target. The beam is hidden at
 * the start of every Fire call, so it shows only after a call that actually shot. Upgrades
 * recolour the beam: red when built, green at level 1, blue after that.
 */
package com.altetro.bugsdefense.tower;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.bugsdefense.SpellDamage;
import com.altetro.bugsdefense.SpellMaster;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Mesh2D;
import com.altetro.engine.Sprite;
import com.altetro.engine.Transformation;

public class Tower_Laser extends Tower {

	Tower_Laser(TowerDNA dna, float x, float y) {
		super(dna, x, y);

		m_mesh.sprites.get(2).SetColor(Color.RED.toFloatBits());
	}

	@Override
	public void drawToQueue(DrawQueue queue) {
		m_mesh.drawToQueue(queue);
		drawRank(queue);
	}

	protected void Fire(Array<Minion> MinionsQueue) {
		m_mesh.m_flags[2] = Mesh2D.DONTDRAW;
		if (IsInRange()) {
			firedelay = 0;
			SpellDamage spell = new SpellDamage(this, mTarget);
			SpellMaster.s_active.ActivateSpell(spell);
			mTarget.ApplySpeedScale(0.9f);

			float distance = (float) Math.sqrt(Transformation.DistanceToSq(m_mesh.skeleton.get(0).world, mTarget.m_spinpos));
			Sprite sprite = m_mesh.sprites.get(2);
			// Width is half the distance and the offset pulls it back toward the tower; for a
			// distance of 0.4 the width is 0.2 and the offset is -0.15.
			sprite.SetWidth(0.5f * distance);
			sprite.offsetx = -0.5f * distance + 0.05f;

			m_mesh.m_flags[2] = Mesh2D.DRAW;
			sprite.update();
			if (s_CanTowerDoNoise)
				SoundManager.Play(SoundManager.snd_laser);
		}
	}

	public boolean Action(int action) {
		switch (action) {
			case ACTION_UPGRADE: {
				super.Action(action);
				rank[mLevel].setFrame(0);
				if (mLevel == 1)
					m_mesh.sprites.get(2).SetColor(Color.GREEN.toFloatBits());
				else
					m_mesh.sprites.get(2).SetColor(Color.BLUE.toFloatBits());
				return true;
			}
		}
		return super.Action(action);
	}

	public int GetDamage(Minion MinionTarget, int type) {
		return m_dna.m_damage;
	}

}
