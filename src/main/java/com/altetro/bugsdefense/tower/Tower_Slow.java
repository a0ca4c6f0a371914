/*
 * Slowing tower with three selectable modes that share one light handle and a fire-delay counter.
 * The constructor registers a light with the minion manager and picks the starting mode through
 * Action, which also tints the effect sprite and shows or hides the light. Update counts calls up
 * to the fire rate. Slow mode then halves the speed scale of minions in range and chills sentry
 * towers in range, and light mode only scores. A pulse that reaches anything starts a short effect
 * timer that drawToQueue uses to draw the pulse.
 */
package com.altetro.bugsdefense.tower;

import com.altetro.bugsdefense.GameLevel;
import com.altetro.bugsdefense.LevelData;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Transformation;

public class Tower_Slow extends Tower {

	/**
	 * Set when a pulse reaches something; drawToQueue clears it while the effect is being drawn.
	 */
	boolean m_DrawEffect;
	/**
	 * Remaining effect time: set to 0.3 on a pulse, counted down by the ms passed to Update and
	 * floored at zero.
	 */
	float	m_effectlength;
	/**
	 * One of ACTION_MODE_SLOW, ACTION_MODE_POWER or ACTION_MODE_LIGHT, assigned only in Action.
	 */
	int mode;
	/**
	 * Handle returned by AddLight, kept for showing and hiding the light and for RemoveLight on
	 * sale.
	 */
	public int light_id;
	Tower_Slow(TowerDNA dna, float x, float y) {
		super(dna, x,y);
		// The light covers the tower's range and starts hidden.
		light_id = GameLevel.m_minionmanager.AddLight(x,y,dna.range);
		GameLevel.m_minionmanager.setLightVisible(light_id,false);
		// Night mode starts the tower in light mode, otherwise in slow mode; Action sets the mode and
		// light, so the light stays hidden unless ACTION_MODE_LIGHT runs.
		Action(LevelData.instance.getGameMode()==LevelData.LEVEL_NIGHT ? ACTION_MODE_LIGHT : ACTION_MODE_SLOW);
	}
	
	@Override
	void Update(float ms, MinionManager kMinionManager) {
		m_effectlength -= ms;
		if ( m_effectlength < 0.0f) {
			m_effectlength = 0.0f;
		}
		
		
		// firedelay grows by one per Update call, not by ms, so firerate is a count of calls; with
		// firerate 10 the tower pulses on every tenth call.
		firedelay += 1.0f;
		if ( firedelay >= m_dna.firerate ) {
			if ( mode == ACTION_MODE_SLOW ) {
				Transformation root = m_mesh.GetRootTransformation();
				for ( int j=0;j< kMinionManager.m_MinionsQueue.size; ++j ) {
					Minion minion = kMinionManager.m_MinionsQueue.get(j);
					if ( minion.isValid()) {
						float r2 = Transformation.DistanceToSq(root, minion.m_spinpos);
						// Minion reach includes the minion's radius, while the sentry check below
						// compares only the squared centre distance with range squared.
						if ( isInRange(r2, m_dna.range, minion.mDNA.radius)) {
							// Each minion hit adds one point, so three minions in range score
							// three per pulse.
							minion.ApplySpeedScale(0.5f);
							m_DrawEffect = true;
							
							addScore(1);
						}
					}
				}
				// chill sentry towers within range
				for ( int j=0;j< GameLevel.m_TowerManager.m_towers.size; ++j ) {
					Tower tower = GameLevel.m_TowerManager.m_towers.get(j);
					// The cast below relies on a sentry base type meaning the object is a
					// Tower_Sentry.
					if ( tower.m_dna.getBaseType() == TowerDNA.TOWER_SENTRY ) {
						
						float r2 = Transformation.DistanceToSq(tower.m_mesh.GetRootTransformation(), root);
						if ( r2 < m_dna.range*m_dna.range ) {
							((Tower_Sentry)tower).Chill();
							m_DrawEffect = true;
						}
					}
				}
			} else if ( mode == ACTION_MODE_LIGHT ) {
				addScore(1);
				m_DrawEffect = true;
				
			}
			
			// The reset runs in every mode, including power mode, which does nothing else on a
			// pulse.
			firedelay = 0.0f;
			if ( m_DrawEffect ) {
				// 0.3 is the time drawToQueue animates over, and the sound plays at most once per
				// pulse however many targets were hit.
				m_effectlength = 0.3f;
				if ( s_CanTowerDoNoise ) {
					SoundManager.Play(SoundManager.snd_slow);
				}
			
			}
			
		}
		


	}

	boolean CanHandleStrategy(int strategy) {
		// Strategy actions are refused, and GetActionStatus reports them as DONT.
		return false;
	}
	
	/**
	 * Returns MAYBE for the currently active mode, DO when the action is offered and DONT
	 * otherwise; in night mode, the slow and light modes are always DO.
	 */
	@Override
	public int GetActionStatus(int action) {
		int status = DONT;
		if ( action == ACTION_STRATEGY_CLOSEST || action == ACTION_STRATEGY_STRONGEST || action == ACTION_STRATEGY_FASTEST
				|| action == ACTION_STRATEGY_WEAKEST || action == ACTION_STRATEGY_RANDOM ) {
			// these actions are not available for this tower
		} else if ( action == ACTION_MODE_SLOW ) {
			// Outside night mode a level-0 tower gets DONT; above level 0 the active mode is MAYBE
			// and the other mode is DO.
			status = LevelData.LEVEL_NIGHT == LevelData.instance.getGameMode() ? DO : mLevel != 0 ? (mode == ACTION_MODE_SLOW ? MAYBE : DO) : DONT;
		} else if ( action == ACTION_MODE_POWER ) {
			status = mLevel!=0 ? (mode == ACTION_MODE_POWER ? MAYBE : DO) : DONT;
		} else if ( action == ACTION_MODE_LIGHT ) {
			status = LevelData.LEVEL_NIGHT == LevelData.instance.getGameMode() ? DO : DONT;
		} else {
			status = super.GetActionStatus(action);
		}
		return status;
	}
	
	@Override
	public void drawToQueue(DrawQueue queue) {
		if (m_effectlength > 0.0f) {
			// As m_effectlength falls from 0.3 to 0, this value rises from 1.0 toward 1.3.
			m_mesh.skeleton.get(1).local.cos_angle = 1.3f - m_effectlength;
			queue.add(m_mesh.skeleton.get(0).depth,m_mesh.sprites.get(1));
			m_DrawEffect = false;
		}
		// The base sprite is queued every frame, the effect sprite only while the effect lasts.
		queue.add(m_mesh.skeleton.get(1).depth,m_mesh.sprites.get(0));
	}
	
	@Override
	public boolean Action(int action) {
		// Selling releases the light handle, and every action, handled here or not, is still
		// passed on to the base class.
		if ( action == ACTION_SELL ) {
			GameLevel.m_minionmanager.RemoveLight(light_id);
		} else if ( action == ACTION_MODE_SLOW ) {
			mode = ACTION_MODE_SLOW;
			// Each mode gives the effect sprite its own colour, and only light mode shows the
			// light.
			m_mesh.sprites.get(1).SetColor(Float.intBitsToFloat(0xFEFF0000));
			GameLevel.m_minionmanager.setLightVisible(light_id,false);
		} else if ( action == ACTION_MODE_POWER ) {
			mode = ACTION_MODE_POWER;
			m_mesh.sprites.get(1).SetColor(Float.intBitsToFloat(0xFE0000FF));
			GameLevel.m_minionmanager.setLightVisible(light_id,false);
		} else if ( action == ACTION_MODE_LIGHT ) {
			mode = ACTION_MODE_LIGHT;
			m_mesh.sprites.get(1).SetColor(Float.intBitsToFloat(0xFEFFFFFF));
			GameLevel.m_minionmanager.setLightVisible(light_id,true);
		}
		return super.Action(action);
	}

}
