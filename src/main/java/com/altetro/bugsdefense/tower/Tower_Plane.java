/*
 * Orbiting plane tower whose aircraft circles the tower, shooting the first minion it finds in a
 * forward cone and, once upgraded, firing missiles at targets farther out in the same cone.
 * UpdateAnimation runs a small state machine: takeoff spirals outward until progress passes
 * cutoff_test, flight holds a fixed radius, and a direction switch lands the plane back at the
 * centre before it takes off the other way. m_timeacc is the orbit angle, and flipmark is the
 * angle where the current takeoff or landing began. Strategy actions are refused because targets
 * come from the flight path.
 */
package com.altetro.bugsdefense.tower;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.bugsdefense.SpellDamage;
import com.altetro.bugsdefense.SpellMaster;
import com.altetro.bugsdefense.SpellMissile;
import com.altetro.engine.Algebra;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Mesh2D;
import com.altetro.engine.Transformation;

public class Tower_Plane extends Tower {

	static final float m_gun_range = 0.25f;

	static final float m_rocket_firerate = 30f;
	static final float m_rocket_range = 0.5f;
	/**
	 * Counts Update calls since the last missile and is compared with m_rocket_firerate.
	 */
	int m_rocket_delay;

	final float cutoff = 0.9f;
	/**
	 * Progress that a takeoff or landing covers before the mode changes.
	 */
	final float cutoff_test = 8.999998f;
	int mode = MODE_TAKEOFF_CW;
	float m_timeacc;
	float flipmark;
	float m_direction = 1.0f;
	float m_desired_v = 2f;
	float m_v = 0;

	static final int MODE_FLY_CCW = -2;
	static final int MODE_LAND_CCW = -3;
	static final int MODE_TAKEOFF_CCW = -1;
	static final int MODE_FLY_CW = 2;
	static final int MODE_LAND_CW = 3;
	static final int MODE_TAKEOFF_CW = 1;

	Tower_Plane(TowerDNA dna, float x, float y) {
		super(dna, x, y);
		aimbone = 1;
		UpdateAnimation(0);
		Updategl();
	}

	private void UpdateAnimation(float dt) {
		// m_v steps toward m_desired_v by dt on each call, so it swings around the target by up to
		// dt instead of settling on it.
		if (m_desired_v > m_v)
			m_v += dt;
		else
			m_v -= dt;
		m_timeacc += m_direction * dt * m_v;
		float t = m_timeacc - flipmark;
		if (mode == MODE_TAKEOFF_CW) {
			if (t > cutoff_test) {
				mode = MODE_FLY_CW;
				m_desired_v = 1f;
			}
		} else if (mode == MODE_TAKEOFF_CCW) {
			// In counter-clockwise takeoff the angle decreases, so t is negated to keep progress
			// positive.
			t = -t;
			if (t > cutoff_test) {
				mode = MODE_FLY_CCW;
				m_desired_v = 1f;
			}
		} else if (mode == MODE_LAND_CW) {
			t = -t;
			// Landing ends when progress back toward flipmark drops below zero. The angle then
			// jumps by PI so the plane leaves the centre on the opposite heading, and the
			// direction is reversed.
			if (t < 0) {
				mode = MODE_TAKEOFF_CCW;
				m_timeacc += Algebra.PI; // re synch direction
				flipmark = m_timeacc;
				m_direction = -m_direction;
				t = -t;
			}
		} else if (mode == MODE_LAND_CCW) {
			if (t < 0) {
				mode = MODE_TAKEOFF_CW;
				m_timeacc -= Algebra.PI; // re synch direction
				flipmark = m_timeacc;
				m_direction = -m_direction;
				t = -t;
			}
		}
		Transformation plane = m_mesh.skeleton.get(1).local;

		// cache Values
		float s0 = m_timeacc;
		float sin_angle = MathUtils.sin(s0);
		float cos_angle = MathUtils.cos(s0);

		// In flight the radius is range times 0.9 and the heading is tangent to the circle, with
		// m_direction flipping its sense.
		if ((mode == MODE_FLY_CW) || (mode == MODE_FLY_CCW)) {
			t = cutoff;
			plane.x = m_dna.range * t * sin_angle;
			plane.y = m_dna.range * t * cos_angle;

			plane.cos_angle = m_direction * cos_angle;
			plane.sin_angle = -m_direction * sin_angle;
		} else {
			// guess a reasonably pixel perfect t
			float speed = 1 + t;
			// The radius fraction is t/(1+t): t=1 gives half the range, and t=8.999998 gives about
			// 0.9, so takeoff ends right at the flying radius.
			t = t / speed; // absolute range, relative time
			float sign = 1;
			if ((mode == MODE_LAND_CW) || (mode == MODE_LAND_CCW)) {
				sign = -1;
			}
			s0 = (m_dna.range) * t;

			plane.x = (s0) * sin_angle;
			plane.y = (s0) * cos_angle;

			speed = speed * speed;
			// The heading mixes a radial part, damped by (1+t) squared, with a tangential part
			// scaled by t, then is normalised.
			plane.cos_angle = sign * sin_angle / speed + m_direction * (t) * cos_angle;
			plane.sin_angle = sign * cos_angle / speed - m_direction * (t) * sin_angle;
			plane.NormaliseRotation();
		}
		m_mesh.Update();
	}

	/**
	 * Returns the squared distance to a valid minion inside the plane's forward cone, or 0
	 * otherwise, so callers treat 0 as a miss. n1 is the dot product of the direction-flipped,
	 * normalised offset with (cx, -cy); a zero offset gives NaN, which fails the test.
	 */
	float isInCone(Minion m, Transformation plane_world, float cx, float cy) {
		if (m.isValid()) {
			float px = m.m_spinpos.x - plane_world.x;
			float py = m.m_spinpos.y - plane_world.y;
			float Rs = px * m_direction;
			float Rl = py * m_direction;
			float R2 = Rs * Rs + Rl * Rl;
			float R = (float) Math.sqrt(R2);
			float n1 = Rs * cx - Rl * cy;
			n1 /= R;

			// The constant is the cosine of 15 degrees, so the cone reaches 15 degrees to each
			// side.
			double angle = 0.9659258262; // 30 degrees cone
			if (n1 > angle) {
				// Target in emitter cone! hit it!
				return R2;
			}
		}
		return 0;
	}

	void Update(float ms, MinionManager kMinionManager) {
		UpdateAnimation(ms);

		// firedelay counts Update calls here, not milliseconds.
		firedelay++;
		if (firedelay >= m_dna.firerate) {
			float s0 = m_timeacc;
			float sin_angle = MathUtils.sin(s0);
			float cos_angle = MathUtils.cos(s0);

			Transformation plane_world = m_mesh.skeleton.get(1).world;

			// check all field units for hits
			Array<Minion> Minions = kMinionManager.m_MinionsQueue;

			for (int i = 0; i < Minions.size; i++) {
				Minion m = Minions.get(i);
				float r2 = isInCone(m, plane_world, cos_angle, sin_angle);
				// The gun hits the first minion in the cone closer than 0.25; the break limits
				// each shot to one hit.
				if ((r2 > 0) && (r2 < m_gun_range * m_gun_range)) {
					mTarget = m;

					SpellDamage spell = new SpellDamage(this, mTarget);
					SpellMaster.s_active.ActivateSpell(spell);
					if (s_CanTowerDoNoise)
						SoundManager.Play(SoundManager.snd_plane);
					m_firing = true;
					firedelay = 0;
					break;
				}
			}
		}
		// Rockets fire only for upgraded planes and only at cone targets between 0.25 and 0.5, so
		// they never take the same minion the gun would.
		if (mLevel != 0) {
			m_rocket_delay++;
			if (m_rocket_delay >= m_rocket_firerate) {
				float s0 = m_timeacc;
				float sin_angle = MathUtils.sin(s0);
				float cos_angle = MathUtils.cos(s0);

				Transformation plane_world = m_mesh.skeleton.get(1).world;

				Array<Minion> Minions = kMinionManager.m_MinionsQueue;
				for (Minion minion : Minions) {
					float r2 = isInCone(minion, plane_world, cos_angle, sin_angle);
					if ((r2 > m_gun_range * m_gun_range) && (r2 < m_rocket_range * m_rocket_range)) {
						SpellMissile spell = new SpellMissile(minion, this, 0, 1);
						SpellMaster.s_active.ActivateSpell(spell);
						addScore(1);
						if (s_CanTowerDoNoise)
							SoundManager.Play(SoundManager.snd_flak);
						m_rocket_delay = 0;
						break;
					}
				}
			}
		}
	}

	public void drawToQueue(DrawQueue queue) {
		// m_firing is set by Update and cleared here, so the muzzle sprite shows for one drawn
		// frame after each shot.
		m_mesh.m_flags[2] = m_firing ? Mesh2D.DRAW : Mesh2D.DONTDRAW;
		if (m_firing)
			m_firing = false;

		m_mesh.drawToQueue(queue);
		drawRank(queue);
	}

	boolean CanHandleStrategy(int strategy) {
		return false;
	}

	public int GetActionStatus(int action) {
		switch (action) {
			case ACTION_SPEED_INC:
				return m_desired_v < 2 ? DO : MAYBE;
			case ACTION_SPEED_DEC:
				return m_desired_v > 0.5f ? DO : MAYBE;
			case ACTION_SWITCH_DIRECTION:
				return ((mode == MODE_FLY_CW) || (mode == MODE_FLY_CCW)) ? DO : MAYBE;
			case ACTION_STRATEGY_CLOSEST:
				return DONT;
			case ACTION_STRATEGY_STRONGEST:
				return DONT;
			case ACTION_STRATEGY_FASTEST:
				return DONT;
			case ACTION_STRATEGY_WEAKEST:
				return DONT;
			case ACTION_STRATEGY_RANDOM:
				return DONT;
		}
		return super.GetActionStatus(action);
	}

	public boolean Action(int action) {
		boolean rc = false;
		switch (action) {
			// change Mode etc...
			case ACTION_SPEED_INC: {
				m_desired_v *= 2f; // double speed
				break;
			}
			case ACTION_SPEED_DEC: {
				m_desired_v *= 0.5f; // half speed
				break;
			}
			case ACTION_SWITCH_DIRECTION: {
				rc = true;
				// IEEEremainder folds the angle into [-PI, PI] before flipmark is derived from it.
				// Only a flying plane changes mode; in other modes the call just reduces the angle
				// and sets the target speed, yet still returns true.
				m_timeacc = (float) Math.IEEEremainder(m_timeacc, Algebra.PIx2);
				m_desired_v = 2f;
				if (mode == MODE_FLY_CW) {
					mode = MODE_LAND_CW;
					// Offsetting by cutoff_test starts the landing at the progress where takeoff
					// ended, and it counts down to 0.
					flipmark = m_timeacc + cutoff_test;
				} else if (mode == MODE_FLY_CCW) {
					mode = MODE_LAND_CCW;
					flipmark = m_timeacc - cutoff_test;
				}
				break;
			}
			default: {
				rc = super.Action(action);
			}
		}
		return rc;
	}

	public int GetDamage(Minion MinionTarget, int type) {
		if (type == 0) {
			if (MinionTarget.IsFlying())
				return m_dna.m_damage * 3 / 2;
			else
				return m_dna.m_damage;
		}
		// Any nonzero type deals a flat 50; the rockets here are created with type 1.
		return 50;
	}
}
