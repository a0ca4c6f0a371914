/*
 * Models one enemy moving along a Path: Update drives a walk, prepare, jump, land state machine,
 * speeds runners up on straight stretches, spawns hatched or morphed minions into the manager's
 * queue, and costs lives when the path end is reached. Hit applies tower damage, handles fleeing
 * and wing loss, and on a kill pays gold, starts death particles and records statistics. Updategl
 * copies the logical position onto the mesh root for drawing. Hit points double as the liveness
 * flag: once they drop to zero or below, Update does nothing.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.engine.Algebra;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Mesh2D;
import com.altetro.engine.Path;
import com.altetro.engine.Skeleton;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

import java.util.Random;

public class Minion {

	/**
	 * Seeded from the clock, so jump lengths, hatch delays and wing loss differ between runs.
	 */
	static Random rnd = new Random(System.currentTimeMillis());
	static int idcounter = 0;
	boolean m_IsRunning;
	public int m_level;
	
	
	/**
	 * Walk, prepare, jump and after-jump cycle in that order; attack and just-killed both end in
	 * dead within the same Update.
	 */
	final static int STAN_DEAD = -1;
	
	final static int STAN_WALK = 0;
	final static int STAN_PREPARE_TO_JUMP = 1;
	final static int STAN_JUMP = 2;
	final static int STAN_AFTER_JUMP = 3;
	final static int STAN_JUSTKILLED = 4;
	final static int STAN_ATTACK = 5;
	
	
	Transformation tmp_point = new Transformation();
	int mode = STAN_WALK;
	int id;
	{
		// Instance initializer: each constructed minion takes the next id.
		id = idcounter++;
	}

	public final Spawner.MinionDNA mDNA;	
	
	// curr stats.
	// control parameters.
	private int m_stat_armour;
	private int stat_hp; 
	public float m_speed;
	private float m_maxspeed; 
	
	private float m_time_walk;
	private float m_jump_length;
	private float m_time_prejump;
	private float m_time_jump;
	private float m_time_afterjump;

	boolean m_HasWings;
	boolean m_Hatcher;
	float m_Hatchtimer;
	float m_Morphtimer;

	int light_id;
	boolean m_Morpher;

	// reference to the spline
	public Path mSpline;	
	
	private float m_s; 						// distance travelled along the spline

	// graphical part.
	
	public Transformation m_spinpos; 				// current spinpos.
	Transformation next;
	Transformation old;
	float t;
		
	// GLES Graphical mesh.
	
	public Mesh2D m_mesh;
	boolean m_IsFlying;	
	private float m_flyphase;	
	HealthBar m_hpbar;
	boolean m_Flee;
	float m_Energy;

	public Minion(Path spline2D, Spawner.MinionDNA dna, SpriteSheet sheet) {
		mDNA = dna;
		// dynamic stat
		m_stat_armour = dna.stat_armour;
		stat_hp = dna.maxHP;
		
		// Control parameters.
		m_speed = dna.speed;
		m_maxspeed = dna.speed;
		
		m_time_walk = dna.time_walk;		
		// Initial jump is a random 50% to 100% of the DNA length.
		m_jump_length = dna.jump_length * (0.5f + 0.5f * rnd.nextFloat());
		m_time_prejump = dna.time_prejump;
		m_time_jump = dna.time_jump;
		m_time_afterjump = dna.time_afterjump;
		
		m_HasWings = dna.mHasWings;
		m_Hatcher = dna.mHatcher;
		// A negative start delays the first hatch by a random amount of up to 5.
		if ( m_Hatcher) m_Hatchtimer = -5*rnd.nextFloat();
		
		if ( dna.mLightSource)
		{
			// Registered at tmp_point before any position is known; Update moves the light each
			// frame.
			light_id = GameLevel.m_minionmanager.AddLight(tmp_point.x, tmp_point.y,dna.radius);
		}
		m_Morpher = dna.mMorpher;
		
		mSpline = spline2D;
		
		m_s = 0f;
		
		// Direction / orientation.
		
		m_spinpos = new Transformation(); //get the position of current points in the spline
		mSpline.getPoint(m_s, m_spinpos);
		
		next = new Transformation(m_spinpos);
		old = new Transformation(m_spinpos);
		t = 0;
		
		// Setup mesh
		float aspect = sheet.getAspect()*sheet.m_tex.getHeight()/sheet.m_tex.getWidth();

		Skeleton body;
		if ( Skeleton.s_Skeletons.containsKey(dna.m_name) ) {
			m_mesh = new Mesh2D(Skeleton.s_Skeletons.get(dna.m_name),sheet,mDNA.radius);
			body = m_mesh.skeleton.get(0);
		}
		else {
			m_mesh = new Mesh2D(1);
			
			body = new Skeleton();
			m_mesh.skeleton.add(body);
						
			Sprite thebody = new Sprite(sheet,mDNA.radius,mDNA.radius * aspect, 0, body);
			m_mesh.sprites.add(thebody);	
		}
		if(m_HasWings) {
			m_IsFlying = true;
			body.depth = DrawQueue.MID;
		}
		
		// A random phase keeps flyers from wobbling in step.
		m_flyphase = rnd.nextFloat()*Algebra.PIx2;
		
		m_hpbar = new HealthBar(mDNA.maxHP);
		Transformation handle = m_mesh.GetRootTransformation();
		handle.Set(m_spinpos);
		
		if (mDNA.m_name.equals("ladybird")) {
			m_Flee = true;
		}
		m_Energy = rnd.nextFloat();
		
		mode = STAN_WALK;
	}

	public void Update(float dt) {
		// Dead minions (hp at or below zero) are skipped entirely.
		if (isValid()) {
			t += dt;
			if ( m_Hatcher ) {
				m_Hatchtimer+=dt; 
				if ( m_Hatchtimer > mDNA.mHatchPeriod) {
					// Reset to a negative random fraction of the period, so the next hatch comes 1
					// to 2 periods later; with period 4 and a reset to -2.5, it hatches 6.5 later.
					m_Hatchtimer= -rnd.nextFloat() * mDNA.mHatchPeriod;
					Spawner.MinionDNA dna_to_hatch = GameLevel.m_Spawner.FindDNAByName(mDNA.mDNAToHatch);
					Minion newone = new Minion(mSpline,dna_to_hatch,dna_to_hatch.sheet);
					GameLevel.m_minionmanager.m_MinionsQueue.add(newone);
					newone.m_s = m_s;
					// The hatchling starts at the parent's distance but is drawn at ground depth.
					newone.m_mesh.skeleton.get(0).depth = DrawQueue.GROUND;
				}
			}
			
			// The replacement is queued at the same distance, and this minion retires this frame
			// without giving a reward. The morph timer runs across walk and jump states.
			m_Morphtimer+=dt;
			if ( m_Morpher && m_Morphtimer > mDNA.mMorphPeriod ) {
				Spawner.MinionDNA dna_to_morph = GameLevel.m_Spawner.FindDNAByName(mDNA.mDNAToMorph);
				Minion morphone = new Minion(mSpline,dna_to_morph,dna_to_morph.sheet);
				GameLevel.m_minionmanager.m_MinionsQueue.add(morphone);
				morphone.m_s = m_s;
				mode = STAN_JUSTKILLED;
			}
			
			
			if (mode == STAN_WALK) {
				float new_s = m_s + m_speed * dt;

				// test if we got to the end of the line.
				if (! mSpline.getPoint(new_s, next)) {
					// Returning leaves the attack to be applied on the next Update, since the
					// minion is still valid.
					mode = STAN_ATTACK;
					return;
				}

				float maxspeed = m_maxspeed;

				//
				// runners speed up on straight parts of the path
				//

				if (mDNA.mRunner) {
					mSpline.getPoint(m_s + 0.2f, tmp_point);					
					// Samples the path 0.2 ahead; a spinor dot above 0.8 means the heading barely
					// changes, so the stretch counts as straight and the speed cap doubles.
					m_IsRunning = (Transformation.SpinorDot(m_spinpos, tmp_point) > 0.8f );
					if( m_IsRunning )
						maxspeed *= 2;
					// The second sprite is shown only while faster than the DNA base speed.
					m_mesh.m_flags[1] = (m_speed>mDNA.speed) ? Mesh2D.DRAW : Mesh2D.DONTDRAW;
				}

				//
				// New Speed
				//

				if(m_speed<maxspeed) m_speed += 5E-2f*dt;
				if(m_speed>maxspeed) m_speed = maxspeed;

				m_s = new_s;
				m_spinpos.Set(next);
					
				if ( m_IsFlying ) {
					float val = (m_s+m_flyphase) * 50;
					float fly_fx = MathUtils.sin(val) * 5E-3f;
					
					// Offsets perpendicular to the heading, (-sin, cos), by at most 0.005, with
					// phase tied to distance travelled.
					m_spinpos.x -= m_spinpos.sin_angle * fly_fx;
					m_spinpos.y += m_spinpos.cos_angle * fly_fx;
				}

				if (t > m_time_walk) { /// time to jump.
					// find the destination point.
					float x = m_s + m_jump_length;

					// The jump target is clamped to the path end, though m_s later advances by the
					// full jump length.
					if (x > mSpline.getLength()) {
						x = mSpline.getLength();
					}
					mSpline.getPoint(x, next);
					mode = STAN_PREPARE_TO_JUMP;
					// Heading is aimed straight at the landing point; old keeps the pre-jump pose
					// for the turn.
					next.cos_angle = (next.x - m_spinpos.x);
					next.sin_angle = (next.y - m_spinpos.y);
					next.NormaliseRotation();
					old.Set(m_spinpos);
					// Subtracting, rather than zeroing, carries leftover time into the next state.
					t -= m_time_walk;

					// ready to jump.
				}
			} else if (mode == STAN_PREPARE_TO_JUMP) {
				float tt = t / m_time_prejump;

				if (tt > 1.0f) {
					mode = STAN_JUMP;
					t -= m_time_prejump;
					m_spinpos.CopyRotation(next);
				} else {
					// Turns from the walking heading toward the jump target.
					Transformation.SpinorLerp(m_spinpos, old, next, tt);
				}
			} else if (mode == STAN_JUMP) {
				float tt = t / m_time_jump;

				if (tt > 1.0f) {
					mode = STAN_AFTER_JUMP;
					t -= m_time_jump;
					
					m_s += m_jump_length;
					
					float tmp = rnd.nextFloat();
					// E.g. energy 0.8 and tmp 0.5 give a jump of 0.9 times the DNA length and new
					// energy 0.65.
					m_jump_length = mDNA.jump_length * (0.5f + m_Energy * tmp); // Tune jump length based on remaining energy
					m_Energy = 0.25f + m_Energy * tmp;
					
					m_spinpos.CopyPosition(next);
					// old becomes the path pose at the landing distance, which the landing turn
					// rotates toward.
					mSpline.getPoint(m_s, old);
				} else {
					m_spinpos.x = Algebra.lerp(old.x, next.x, tt);
					m_spinpos.y = Algebra.lerp(old.y, next.y, tt);
				}
			} else if (mode == STAN_AFTER_JUMP) {
				float tt = t / m_time_afterjump;

				if (tt > 1.0f) {
					mode = STAN_WALK;
					t -= m_time_afterjump;
					// Copies old's rotation exactly, since the interpolation only gets close to
					// it.
					m_spinpos.cos_angle = old.cos_angle;
					m_spinpos.sin_angle = old.sin_angle;
				} else {
					Transformation.SpinorLerp(m_spinpos, next, old, tt);
				}
			}
			
			if (mode == STAN_ATTACK) {
				
				SoundManager.Play(SoundManager.snd_crumk);
				// The DNA damage is taken from the lives; setLive clamps the result at zero.
				LevelData.instance.setLive(LevelData.instance.getLive()-mDNA.damage);
				LevelData.instance.m_history.events.Add(1);
				mode = STAN_JUSTKILLED;				
			}

			if (mode == STAN_JUSTKILLED)
			{
				mode = STAN_DEAD;
				// -1 makes isValid false so no later Update runs.
				stat_hp = -1;
				if( mDNA.mLightSource )
					GameLevel.m_minionmanager.RemoveLight(light_id);
			}			
			if( mDNA.mLightSource )
			{
				GameLevel.m_minionmanager.UpdateLight(light_id,m_spinpos.x, m_spinpos.y);
			}
		}
	}

	
	public void Updategl() {
		Transformation handle = m_mesh.GetRootTransformation();
		handle.Set(m_spinpos);
		m_mesh.Update();
	}

	public boolean isValid() {
		return stat_hp > 0;
	}

	/**
	 * Returns the damage actually absorbed: 0 if already dead, dmg if the minion survives,
	 * otherwise its remaining hp.
	 */
	public int Hit(final int dmg) {
		int taken;
		if(stat_hp<=0) {
			
			taken = 0;
		
		} else if (stat_hp > dmg) {
		
			stat_hp -= dmg;
			taken = dmg;			
		
			// if the ladybird is hurted, then flee
			
			if (m_Flee && stat_hp*2<mDNA.maxHP) {
				m_maxspeed = mDNA.speed*2;
				m_IsFlying = true;
				m_mesh.skeleton.get(0).depth = DrawQueue.MID;
				m_mesh.sprites.get(0).setFrame(1);
				m_mesh.sprites.get(0).aabb.Set(
						mDNA.radius ,
						mDNA.radius*m_mesh.sprites.get(0).m_sheet.getFrameAspect(1));
			}
			// Wing loss grows likelier as hp falls; with max 100 and 30 left, draws 31..99
			// succeed, about 69%.
			if ( m_HasWings && rnd.nextInt(mDNA.maxHP) > stat_hp) {
				m_HasWings = false;
				m_IsFlying = false;
			}
			LevelData.instance.m_history.Add(taken);
		
		} else {	
		
			taken = stat_hp;
			stat_hp = 0;
			// hp is 0 here, so Update stops running and this state is not processed there; the
			// light is therefore removed below.
			mode = STAN_JUSTKILLED;
						
			LevelData.instance.reward(mDNA.reward,m_spinpos.x,m_spinpos.y,true);			
			
			// Overkill means excess damage above 200% of the remaining hp. With 10 hp, 31 damage
			// gives 210. taken is positive here, so the division is defined.
			boolean overkill = (((dmg-taken)*100)/taken) > 200;
			if ( overkill )
				SoundManager.Play(SoundManager.snd_splat);
			SpellParticleDecay spell = new SpellParticleDecay(this,overkill ? SpellParticleDecay.sheet2:SpellParticleDecay.sheet1);
			SpellMaster.s_active.ActivateSpell(spell);
			
			LevelData.instance.m_history.Add(taken);
			
			// Only built-in levels count toward kill totals and the first-kill achievement.
			if (LevelData.instance.m_data.m_buildin) {
				BugsDefense.m_currentUser.Inc(Const.TOTAL_KILLS, 1);

				ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_FIRSTBLOOD);
			}
			
			if ( mDNA.mLightSource)
			{
				GameLevel.m_minionmanager.RemoveLight(light_id);
			}
						
		}
		
		return taken;
	}

	public int getStatArmour() {
		return m_stat_armour;
	}

	public int getStatDodge() {
		return 0;
	}

	public int getStatHP() {
		return stat_hp;
	}

	public boolean IsFlying()
	{
		return m_IsFlying;
	}
	
	public void drawToQueue(DrawQueue queue) {
		m_mesh.drawToQueue(queue);
	}	
	
	
	public void Draw(SpriteBatch spritebatch) {
		m_mesh.Draw(spritebatch);
	}
	public float getDistance() {
		// Remaining path length; smaller values mean closer to the end.
		return mSpline.getLength()-m_s;
	}
	public void ApplySpeedScale(float value) {
		float speed = m_speed;
		speed*=value;
		
		if ( speed*2 > mDNA.speed ) speed = mDNA.speed/2;
		m_speed = speed;
	}
}
