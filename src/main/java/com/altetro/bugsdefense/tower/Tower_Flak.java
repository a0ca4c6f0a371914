/*
 * Anti-air tower that launches one SpellMissile at its current target per shot, adds one score
 * point and plays a sound. GetDamage raises damage to 3/2 for flyers and lowers it to 2/3 for
 * ground units.
 */
package com.altetro.bugsdefense.tower;

import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.LevelData;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.bugsdefense.SpellMaster;
import com.altetro.bugsdefense.SpellMissile;
import com.altetro.bugsdefense.screens.ScreenAchievement;

public class Tower_Flak extends Tower {

	/**
	 * Shared by all flak towers and counted only for upgraded towers in built-in levels; going
	 * past 1000 unlocks an achievement.
	 */
	static int s_missiles_fired = 0;

	Tower_Flak(TowerDNA dna, float x, float y) {
		super(dna, x, y);
	}

	protected void Fire(Array<Minion> MinionsQueue) {
		if (IsInRange()) {
			firedelay = 0;

			SpellMissile spell = new SpellMissile(mTarget, this, mLevel, 0);
			SpellMaster.s_active.ActivateSpell(spell);

			addScore(1);

			if (LevelData.instance.m_data.m_buildin) {
				if (mLevel > 0) {
					s_missiles_fired++;
					if (s_missiles_fired > 1000) {
						ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_XPRIZE);
					}
				}
			}
			if (s_CanTowerDoNoise)
				SoundManager.Play(SoundManager.snd_flak);
		}
	}

	public int GetDamage(Minion MinionTarget, int type) {
		int dmg = m_dna.m_damage;
		if (MinionTarget.IsFlying()) {
			// Integer math: a base of 10 gives 15 against flyers and 6 against ground units.
			dmg = dmg * 3 / 2;
		} else {
			dmg = dmg * 2 / 3;
		}
		return dmg;
	}
}
