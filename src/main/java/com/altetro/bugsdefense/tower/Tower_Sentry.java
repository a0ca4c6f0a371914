/*
 * Rapid-fire gun tower with an overheat meter. Each shot adds twice the fire rate to m_Overheat.
 * Reaching 100 turns the bar red and sets firedelay far below zero, which makes Update skip
 * super.Update until the heat drains to zero and firedelay is restored. Chill marks the tower as
 * chilled for firerate updates and removes heat. The bar is a separate two-sprite mesh beside the
 * tower, drawn only while heat is above zero.
 */
package com.altetro.bugsdefense.tower;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.LevelData;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.bugsdefense.SpellDamage;
import com.altetro.bugsdefense.SpellMaster;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Mesh2D;
import com.altetro.engine.Skeleton;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

public class Tower_Sentry extends Tower {

	static final int OVERHEAT_MAX = 100;

	public static SpriteSheet s_sheet;

	int m_Overheat = 0;

	Mesh2D m_bar = new Mesh2D(2);

	static float s_HeatNormal = Color.toFloatBits(255, 252, 0, 255);
	static float s_HeatOver = Color.toFloatBits(255, 0, 0, 255);

	static float s_Chilled = Color.toFloatBits(0, 0, 255, 255);

	Sprite m_chilledSprite;
	int m_chilled;

	Tower_Sentry(TowerDNA dna, float x, float y) {
		super(dna, x, y);

		Skeleton skeleton = new Skeleton();
		skeleton.kids = 1;
		skeleton.depth = DrawQueue.LOW;
		m_bar.skeleton.add(skeleton);

		Skeleton skeleton2 = new Skeleton();
		skeleton2.parent = 0;
		skeleton2.depth = DrawQueue.GROUND;
		m_bar.skeleton.add(skeleton2);

		// Sprite 0 is the track and sprite 1 the fill. Both are half the radius wide, and their
		// height is 2 divided by the screen height.
		m_bar.sprites.add(new Sprite(s_sheet, dna.radius * 0.5f, 2f / Gdx.graphics.getHeight(), 1, skeleton));
		m_bar.sprites.add(new Sprite(s_sheet, dna.radius * 0.5f, 2f / Gdx.graphics.getHeight(), 0, skeleton2));

		Transformation root = m_bar.GetRootTransformation();
		// The bar sits one radius to the right of the tower.
		root.Set(dna.radius + x, y, 1, 0);
		m_bar.sprites.get(1).SetColor(s_HeatNormal);

		SpriteSheet sheet = BugsDefense.getSpriteLoader().get("highlight");
		m_chilledSprite = new Sprite(sheet, dna.radius, dna.radius * sheet.getAspect(), 0, m_mesh.skeleton.get(0));
		m_chilledSprite.SetColor(s_Chilled);
		m_chilledSprite.update();
	}

	public void Chill() {
		if (LevelData.instance.m_data.m_buildin)
			ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_IMHELPING);
		m_chilled = (int) m_dna.firerate;
		// Heat is clamped to 1, not 0, so the next Update takes it to 0 and runs the reset that
		// restores firedelay and the normal colour.
		if (m_Overheat > 0) {
			m_Overheat -= m_dna.firerate;
			if (m_Overheat < 1)
				m_Overheat = 1;
		}
	}

	protected void Fire(Array<Minion> MinionsQueue) {
		if (IsInRange()) {
			m_firing = true;
			// With firerate 10 each shot adds 20, so about five shots overheat the gun while heat
			// drains only one per Update.
			m_Overheat += m_dna.firerate * 2;
			if (m_Overheat >= OVERHEAT_MAX) {
				m_bar.sprites.get(1).SetColor(s_HeatOver);
				// The shot that overheats still lands, because the spell is activated below
				// whatever the heat.
				firedelay = -99999;
				if (s_CanTowerDoNoise)
					SoundManager.Play(SoundManager.snd_sentry_overheat);
			} else {
				firedelay = 0;
			}
			SpellDamage spell = new SpellDamage(this, mTarget);
			SpellMaster.s_active.ActivateSpell(spell);

			if (s_CanTowerDoNoise)
				SoundManager.Play(SoundManager.snd_sentry);
		}
	}

	void Update(float ms, MinionManager kMinionManager) {
		if (firedelay >= 0)
			super.Update(ms, kMinionManager);
		if (m_Overheat > 0) {
			m_Overheat--;
			if (m_Overheat == 0) {
				firedelay = m_dna.firerate;
				m_bar.sprites.get(1).SetColor(s_HeatNormal);
			}
		}
		// Fill width grows with heat: at 50 heat and radius 0.2 it is 0.05, and local x becomes
		// 0.05 - 0.1 = -0.05, shifting the fill by its shortfall from full width.
		float scale = m_dna.radius * 0.5f * m_Overheat / OVERHEAT_MAX;
		m_bar.sprites.get(1).SetWidth(scale);
		m_bar.skeleton.get(1).local.x = scale - m_dna.radius * 0.5f;
		m_bar.Update();
		// The counter may go negative; only values above zero draw the chilled highlight.
		m_chilled--;
	}

	public void drawToQueue(DrawQueue queue) {
		if (m_chilled > 0) {
			queue.add(m_mesh.skeleton.get(0).depth, m_chilledSprite);
		}
		m_mesh.m_flags[2] = m_firing ? Mesh2D.DRAW : Mesh2D.DONTDRAW;
		if (m_firing)
			m_firing = false;

		m_mesh.drawToQueue(queue);

		if (m_Overheat > 0) {
			m_bar.drawToQueue(queue);
		}
		drawRank(queue);
	}
}
