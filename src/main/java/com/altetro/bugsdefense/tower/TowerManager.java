/*
 * Loads tower definitions from a JSON string into TowerDNA archetypes, builds towers of the right
 * subclass, and drives all placed towers. Each top-level key is a tower name whose child fields
 * fill one DNA. A DNA that names an upgrade also adds a copy of itself under the upgrade's type
 * code, so the upgrade inherits any stats its own entry leaves unset. m_towers exists only after
 * Reset, which must run before Create, Update or HitTest; Create returns the tower without adding
 * it to the list.
 */
package com.altetro.bugsdefense.tower;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.LevelData;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.engine.Skeleton;

import java.util.Comparator;

public class TowerManager
{
	static final String DAMAGE = "damage";
	static final String ARMOUR_FLAT_REDUCTION = "armour_flat_reduction";
	static final String FIRERATE = "firerate";
	static final String PRICE = "price";
	static final String RADIUS = "radius";
	static final String RANGE = "range";
	static final String SPRITESHEET = "spritesheet";
	static final String ICON_NAME= "icon_name";
	static final String NAME= "name";
	static final String HINT= "hint";
	static final String LEVEL = "level";
	static final String UPGRADE = "upgrade";
	
	public Array<Tower> m_towers;
	float acc = 0;
    /**
     * Returns the first archetype whose type matches the name's code, which lets a later upgrade
     * entry fill in the copy made from its base. That inheritance depends on the base entry
     * appearing before the upgrade entry.
     */
    Tower.TowerDNA getDNA(String name)
    {
		int type = Tower.TowerDNA.getType( name );
        for( int i = 0; i < archetypes.size; i++ )
        {
        	Tower.TowerDNA dna = archetypes.get(i);
            if( dna.m_type == type )
                return dna;
        }
        return null;
    }
	Array<Tower.TowerDNA> archetypes = new Array<Tower.TowerDNA>();


    public TowerManager( String data )
    {
    	JsonReader reader = new JsonReader();
		JsonValue tower_root = reader.parse( data ).child();
		while(tower_root != null)
		{
			String tower_name = tower_root.name();
			JsonValue json_tower = tower_root.child();
    		
			Tower.TowerDNA tdna = getDNA( tower_name );
    		if( tdna == null )
    		{
    			tdna = new Tower.TowerDNA( tower_name );
    			archetypes.add( tdna );
    		}
    		
    		
    		// Bind poses come from the skeleton registry under the tower name; without an entry
    		// the DNA keeps the pose copied from its base.
    		if( Skeleton.s_Skeletons.containsKey( tower_name ) )
    		{
    			tdna.bind_pose = Skeleton.s_Skeletons.get( tower_name );
    		}

			while(json_tower != null)
			{
	    		String json_tower_data = json_tower.name();
	    		
	    		if( json_tower_data.equals(DAMAGE) )
				{
					tdna.m_damage = json_tower.asInt();
				}
	    		else if( json_tower_data.equals(ARMOUR_FLAT_REDUCTION) )
				{
					tdna.armour_flat_reduction = json_tower.asFloat();
				}
	    		else if( json_tower_data.equals(FIRERATE) )
				{
					tdna.firerate = json_tower.asFloat();
				}
	    		else if( json_tower_data.equals(PRICE) )
				{
					tdna.price = json_tower.asInt();
				}
	    		else if( json_tower_data.equals(RADIUS) )
				{
					tdna.radius = json_tower.asFloat();
				}
	    		else if( json_tower_data.equals(RANGE) )
				{
					tdna.range = json_tower.asFloat();
				}
	    		else if( json_tower_data.equals(SPRITESHEET) )
				{
					tdna.sheet = BugsDefense.getSpriteLoader().get( json_tower.asString() );
				}
	    		else if( json_tower_data.equals(ICON_NAME) )
				{
	    			tdna.icon_name = json_tower.asString();
				}
	    		else if( json_tower_data.equals(NAME) )
				{
	    			tdna.m_name_tag = json_tower.asString();
				}
	    		else if( json_tower_data.equals(HINT) )
				{
	    			tdna.m_hint = json_tower.asString();
				}
	    		else if( json_tower_data.equals(LEVEL))
				{
	    			tdna.m_level = json_tower.asInt();
				}
	    		else if( json_tower_data.equals(UPGRADE))
				{
	    			tdna.m_upgrade_type = Tower.TowerDNA.getType(json_tower.asString());
				}
	    		json_tower = json_tower.next();
			}
			// Runs after all fields are read, so the copy carries this entry's final values.
			if(tdna.m_upgrade_type != Tower.TowerDNA.TOWER)
				archetypes.add( new Tower.TowerDNA( tdna ) ); // Placeholder for the upgrade until its own entry is read
			tower_root = tower_root.next(); 
		}
		// Orders archetypes by ascending radius.
		archetypes.sort( new Comparator<Tower.TowerDNA>() {
			@Override
			public int compare(Tower.TowerDNA a, Tower.TowerDNA b) {
				return (a.radius > b.radius) ? 1 : -1;
			}
		});
    }

    /**
     * Scans from the end, so the later of two archetypes with the same type wins; returns null
     * when no archetype has the type.
     */
    public Tower.TowerDNA findDNA( int type )
    {
        for( int i = archetypes.size-1; i >= 0; i-- )
        {
            if( archetypes.get(i).m_type == type )
                return archetypes.get(i);
        }
		return null;
    }

    public Tower Create( Tower.TowerDNA dna, float x, float y)
    {
    	Tower t = null;
    	// Counts towers of the same base kind already placed, and unlocks that kind's achievement
    	// when the new tower is the fifth, meaning exactly four already exist.
    	if(LevelData.instance.m_data.m_buildin)
    	{
    		int cnt = 0;
    		int basetype = dna.getBaseType();
    		for(int i = 0; i < m_towers.size; i++)
    		{
    			Tower t2 = m_towers.get(i);
    			if(t2.m_dna.getBaseType() == basetype)
    			{
    				cnt++;
    			}
    		}
    		if(cnt == 4) ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_BUILD5x + basetype);
    	}
		// Switches on the full type, so upgraded codes such as 18 fall through to a plain Tower.
		switch(dna.m_type)
		{
		case Tower.TowerDNA.TOWER_CANNON:
			t = new Tower_Cannon( dna, x, y );
			break;
		case Tower.TowerDNA.TOWER_LASER:
			t = new Tower_Laser( dna, x, y );
			break;
		case Tower.TowerDNA.TOWER_PLANE:
			t = new Tower_Plane( dna, x, y );
			break;
		case Tower.TowerDNA.TOWER_FLAK:
			t = new Tower_Flak( dna, x, y );
			break;
		case Tower.TowerDNA.TOWER_SENTRY:
			t = new Tower_Sentry( dna, x, y );
			break;
		case Tower.TowerDNA.TOWER_SLOW:
			t = new Tower_Slow( dna, x, y );
			break;
		default:
			t = new Tower( dna, x, y );
			break;
		}
    	return t;
    }
	public void Update(float ms, MinionManager kMinionManager )
	{
		acc += ms;
		for( int i = 0 ; i < m_towers.size; i++ )
		{
			Tower kTower = m_towers.get(i);
			kTower.Update(ms, kMinionManager);
		}
		// Each window of 10 units turns dps_acc into a per-unit rate and keeps it if higher (250
		// gives 25). Only one window closes per call, even when acc exceeds 20.
		if( acc > 10 )
		{
			acc -= 10;
			for( int i = 0 ; i < m_towers.size; i++ )
			{
				Tower kTower = m_towers.get(i);
				if(kTower.dps < kTower.dps_acc / 10 )
					kTower.dps = kTower.dps_acc / 10;
				kTower.dps_acc = 0;
			}
		}
	}
	/**
	 * Returns the first tower in list order whose circle holds the point, or null.
	 */
	public Tower HitTest( float x, float y )
	{
		for( Tower t : m_towers)
		{
			if(t.hitTest( x, y ))
				return t;
		}
		return null;
	}
	public void AllTowersAction(int action) 
	{
		for( int i = 0 ; i < m_towers.size; i++ )
		{
			Tower kTower = m_towers.get(i);
			kTower.Action( action );
		}
	}
	/**
	 * Starts a fresh tower list and resets the flak missile count.
	 */
	public void Reset()
	{
		m_towers = new Array<Tower>();
		Tower_Flak.s_missiles_fired = 0;
	}
};
