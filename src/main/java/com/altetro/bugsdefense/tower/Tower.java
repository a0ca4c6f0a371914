/*
 * Defines one placed defense unit and its stats. Each Tower holds a TowerDNA of values read from
 * data, a skinned mesh placed at its build spot, and three rank sprites. On every Update it
 * advances a shot counter, keeps or replaces its target according to m_strategy, and turns the aim
 * bone toward that target. Once the counter reaches firerate, Fire starts a SpellDamage through
 * SpellMaster. Menu choices are checked with GetActionStatus and carried out with Action, which
 * sells the tower, upgrades it by swapping in the DNA named by m_upgrade_type, or changes
 * strategy. Score from addScore gates upgrades and halves the sale value.
 */
package com.altetro.bugsdefense.tower;

import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.BugsDefense;
import com.altetro.bugsdefense.GameLevel;
import com.altetro.bugsdefense.LevelData;
import com.altetro.bugsdefense.Minion;
import com.altetro.bugsdefense.MinionManager;
import com.altetro.bugsdefense.SoundManager;
import com.altetro.bugsdefense.SpellDamage;
import com.altetro.bugsdefense.SpellMaster;
import com.altetro.engine.Algebra;
import com.altetro.engine.DrawQueue;
import com.altetro.engine.Mesh2D;
import com.altetro.engine.Skeleton;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;
import com.altetro.engine.Transformation;

import java.util.Random;

public class Tower
{
	/**
	 * Type codes keep the base kind in the low four bits and add 16 or 32 for upgrade tiers; for
	 * example TOWER_LASER2 is 32 + 3 = 35, and 35 & 15 gives back 3.
	 */
	public static final class TowerDNA
	{
		public static final int TOWER = 0;
		public static final int TOWER_SLOW = 1;
		static final int TOWER_SLOW1 = 16 + TOWER_SLOW;
		public static final int TOWER_CANNON = 2;
		static final int TOWER_CANNON1 = 16 + TOWER_CANNON;
		public static final int TOWER_LASER = 3;
		static final int TOWER_LASER1 = 16 + TOWER_LASER;
		static final int TOWER_LASER2 = 32 + TOWER_LASER;
		public static final int TOWER_PLANE = 4;
		static final int TOWER_PLANE1 = 16 + TOWER_PLANE;
		public static final int TOWER_FLAK = 5;
		static final int TOWER_FLAK1 = 16 + TOWER_FLAK;
		public static final int TOWER_SENTRY = 6;
		static final int TOWER_SENTRY1 = 16 + TOWER_SENTRY;
		/**
		 * Base kinds must stay below 16 so that masking with this value recovers them.
		 */
		public static final int TOWER_MASK = 15;
		
		static final int TOWER_UP = 16;
		static final int TOWER_UPx2 = 32;
		
		Array<Skeleton.Bind> bind_pose;
		public SpriteSheet sheet;
		public float range;
		public float radius;
		public float firerate;
		public float armour_flat_reduction;
		public int m_damage;
		public int m_level;
		public int m_type;
		public int m_upgrade_type;
		public String m_name_tag;
		public String m_hint;

		public int price;
		
		public String icon_name;
		
		// With enchancement, the type is divide into base + enchantment. We want to retrieve the base type
		public int getBaseType()
		{
			return m_type & TOWER_MASK;
		}
		
		/**
		 * Matches the data key exactly and with case; any unknown name falls back to TOWER (0),
		 * the same value that elsewhere means "no upgrade".
		 */
		static int getType(String name)
		{
			return (name.equals("tower_slow")) ? 
					TOWER_SLOW: 
						(name.equals("tower_slow1")) ? 
					TOWER_SLOW1: 
						(name.equals("tower_cannon")) ? 
						TOWER_CANNON: 
							(name.equals("tower_cannon1")) ? 
							TOWER_CANNON1: 
								(name.equals("tower_laser")) ? TOWER_LASER: 
								(name.equals("tower_laser1")) ? TOWER_LASER1: 
								(name.equals("tower_laser2")) ? TOWER_LASER2: 
									(name.equals("tower_plane")) ? 
									TOWER_PLANE: 
										(name.equals("tower_plane1")) ? TOWER_PLANE1: 
										(name.equals("tower_flak")) ? 
										TOWER_FLAK: 
											(name.equals("tower_flak1")) ? TOWER_FLAK1: 
											(name.equals("tower_sentry")) ? 
											TOWER_SENTRY: 
												(name.equals("tower_sentry1")) ?TOWER_SENTRY1:
											TOWER;
		}
		public static final class ByPrice
		{
			/**
			 * Plain greater-than test on price; equal prices give false.
			 */
			public final boolean compare(TowerDNA a, TowerDNA b) 
			{
				return a.price > b.price;
			}
		}
		/**
		 * Only the type is set here; TowerManager fills the stats afterwards from the JSON fields.
		 */
		public TowerDNA(String name)
		{
			m_type = getType(name);
			m_upgrade_type = 0;
		}
		public TowerDNA(TowerDNA dna)
		{
			// Pre-creates the DNA of the upgraded tower from its base tower;
			// the upgrade's own values are read in later
			radius = dna.radius;
			range = dna.range;
			firerate = dna.firerate;
			armour_flat_reduction = dna.armour_flat_reduction;
			m_damage = dna.m_damage;
			m_level = dna.m_level;
			price = dna.price;
			// The copy takes the parent's upgrade code as its own type, so findDNA can locate it
			// by that code; resetting m_upgrade_type leaves it without a further upgrade unless
			// its own entry names one.
			m_type = dna.m_upgrade_type;
			m_upgrade_type = 0;
			m_name_tag = dna.m_name_tag;
			m_hint = dna.m_hint;
			sheet = dna.sheet;
			bind_pose = dna.bind_pose;
		}
	};
	public static boolean s_CanTowerDoNoise = false;
	
	static public float armour_flat_penetration = 0.0f;
	static public float armour_percent_penetration = 0.0f;
	
    /**
     * One generator is shared by every tower for random target picks.
     */
    static Random rnd = new Random();
	/**
	 * Counts update steps since the last shot; because it starts at firerate, a new tower can fire
	 * on its first update.
	 */
	float firedelay;
    protected boolean m_firing;
    public Mesh2D m_mesh;
    public Minion mTarget;
    public TowerDNA m_dna;
    public Minion override_target;
    /**
     * dps_acc collects hits from addScore; TowerManager folds it into dps once per window, keeping
     * the highest value seen.
     */
    public int dps;
    public int dps_acc;
	public int m_strategy;
	/**
	 * Results of GetActionStatus.
	 */
	public static final int DONT = 0;
	public static final int DO = 1;
	public static final int MAYBE = -1;
	/**
	 * m_strategy is never set in the constructor, so a new tower starts with 0, STRATEGY_CLOSEST.
	 */
	static final int STRATEGY_NONE = -1;
	static final int STRATEGY_CLOSEST = 0;
	static final int STRATEGY_STRONGEST = 1;
	static final int STRATEGY_FASTEST = 2;
	static final int STRATEGY_WEAKEST = 3;
	static final int STRATEGY_RANDOM = 4;
    public static final int ACTION_SELL = 0;
    public static final int ACTION_UPGRADE = 1;
    public static final int ACTION_CLOSE = 10;
    public static final int ACTION_SELL_GAMEOVER = 11;
    public static final int ACTION_MODE_SLOW = 12;
    public static final int ACTION_MODE_POWER = 13;
    public static final int ACTION_MODE_LIGHT = 14;
    /**
     * Action2Strategy maps the strategy action codes 2 to 6 onto the STRATEGY_ values.
     */
    public static final int ACTION_STRATEGY_CLOSEST = 2;
    public static final int ACTION_STRATEGY_STRONGEST = 3;
    public static final int ACTION_STRATEGY_FASTEST = 4;
    public static final int ACTION_STRATEGY_WEAKEST = 5;
    public static final int ACTION_STRATEGY_RANDOM = 6;
    public static final int ACTION_SWITCH_DIRECTION = 7;
    public static final int ACTION_SPEED_INC = 8;
    public static final int ACTION_SPEED_DEC = 9;
    public static final int ACTION_NUM = 15;
	float m_time;
	int m_frame;
	Sprite[] rank; 
	/**
	 * Number of upgrades applied; it indexes the rank sprites, and drawRank draws slots 0 to 2 for
	 * ranks already earned.
	 */
	int mLevel;
	private int score;
	
	/**
	 * Index of the bone named "aim"; if no bone has that name it stays 0 and the first bone is
	 * turned.
	 */
	public int aimbone = 0;
	
    Tower( TowerDNA dna, float x, float y )
    {
    	int i;
    	m_dna = dna;
    	value = dna.price;

    	m_mesh = new Mesh2D( dna.bind_pose, dna.sheet, dna.radius );
    	for(i = 0; i < dna.bind_pose.size; i++)
    	{
    		// When several bones are named "aim", the last one wins.
    		if (dna.bind_pose.get(i).name.equals("aim")) aimbone = i;
    	}
    	
    	Transformation root =  m_mesh.GetRootTransformation();
		root.x = x;
		root.y = y;
		firedelay = dna.firerate;
		m_firing = false;
		Updategl();
	   	float rank_width = 0.02f;
        SpriteSheet rank_sheet = BugsDefense.getSpriteLoader().get("pagon");
        rank = new Sprite[3];
        // Offset of radius·√2/2 on each axis puts the badges on the 45° lower-right diagonal; for
        // example a radius of 0.1 gives about 0.0707, and successive badges rise by 0.01 each.
        float cs = Algebra.SQRT2 * 0.5f * dna.radius;
        float rank_distance = cs;
        for( i = 0; i < 3; i++ )
        {
	        rank[i] = new Sprite( rank_sheet, rank_width, rank_width * rank_sheet.getAspect() );
	        rank[i].SetWorldPosition( m_mesh.GetRootTransformation().x + rank_distance, m_mesh.GetRootTransformation().y - rank_distance + rank_width * 0.5f * i );
	        rank[i].update();
        }
    }
    
    /**
     * Compares squared values so no root is needed; for example a range of 0.3 accepts r2 up to
     * 0.09, including the boundary.
     */
    static boolean isInRange( float r2, float range, float minion_r )
    {
        if( r2 <= range * range )
        {
        	return true;
        }
        return false;
    }
    
    boolean IsInRange()
    {
        if( mTarget == null )
            return false;
        float r2 = Transformation.DistanceToSq( m_mesh.GetRootTransformation(), mTarget.m_spinpos );
        return isInRange( r2, m_dna.range, mTarget.mDNA.radius );
    }
    
    /**
     * The first targetable minion in range seeds mTarget, and later ones replace it only on a
     * strict comparison, so ties keep the earlier one.
     */
    protected void findTarget( MinionManager kMinionManager )
    {
        Array<Minion> q = kMinionManager.m_MinionsQueue;
        mTarget = null;
        if( q.size == 0 )
            return;
        int possible_candidate = 0;
        Transformation root = m_mesh.GetRootTransformation();
        for( int i = 0; i < q.size; i++ )
        {
            Minion e = q.get(i);
            if (kMinionManager.isMinionTargetable( e ))
            {
                float r2 = Transformation.DistanceToSq( e.m_spinpos, root );
                if( isInRange( r2, m_dna.range, e.mDNA.radius ) )
                {
                	if( mTarget == null )
                	{
                		mTarget = e;
                	}
                	else
                	{
                		switch(m_strategy)
                		{
                		case Tower.STRATEGY_CLOSEST: if( e.getDistance() < mTarget.getDistance() ) mTarget = e; break;
                		case Tower.STRATEGY_STRONGEST: if( e.getStatHP() > mTarget.getStatHP() ) mTarget = e; break;
                		case Tower.STRATEGY_WEAKEST: if( e.getStatHP() < mTarget.getStatHP() ) mTarget = e; break;
                		case Tower.STRATEGY_FASTEST: if( e.m_speed > mTarget.m_speed ) mTarget = e; break;
                		// With three candidates in range, the second always replaces the first
                		// (nextInt(1) is 0), and the third then replaces it with chance 1/2.
                		case Tower.STRATEGY_RANDOM:
                		case Tower.STRATEGY_NONE: 
                			possible_candidate++; 
                			if (rnd.nextInt(possible_candidate) == 0) mTarget = e; 
                			break;
                		}
                	}
                }
            }
        }    
    }
    
    /**
     * An override target wins whenever it is targetable and in range. One that is no longer
     * targetable is dropped, but one that is only out of range is kept for later frames. Otherwise
     * the current target is kept while still valid, and a full rescan happens only when it is not.
     */
    private void UpdateTarget(MinionManager kMinionManager )
    {
        Transformation root = m_mesh.GetRootTransformation();
        if( override_target != null )
        {
        	if( kMinionManager.isMinionTargetable( override_target ) )
            {
                float r2 = Transformation.DistanceToSq( override_target.m_spinpos, root );
                if( isInRange( r2, m_dna.range, override_target.mDNA.radius ) )
                {
                	mTarget = override_target;
                	return;
                }
            }
        	else
        	{
        		override_target = null;
        	}
        }
        if( kMinionManager.isMinionTargetable( mTarget ) )
        {
            float r2 = Transformation.DistanceToSq( mTarget.m_spinpos, root );
            if( isInRange( r2, m_dna.range, mTarget.mDNA.radius ) )
            {
            	return;
            }
        }
        findTarget(kMinionManager  );
    }
    
    /**
     * Writes the normalized direction to the target into the aim bone's local rotation as a cosine
     * and sine; the mesh itself is refreshed elsewhere through Updategl.
     */
    void Aim(MinionManager kMinionManager ) 
    {
    	if (!kMinionManager.isMinionTargetable( mTarget )) return;
        Transformation root = m_mesh.GetRootTransformation();

        float x = mTarget.m_spinpos.x - root.x;
        float y = mTarget.m_spinpos.y - root.y;
        float r = 1.0f / (float)Math.sqrt( x * x + y * y );
        
        m_mesh.skeleton.get( aimbone ).local.cos_angle = x * r;
        m_mesh.skeleton.get( aimbone ).local.sin_angle = y * r;
    }
    
    void Update( float ms, MinionManager kMinionManager )
    {
    	m_time += ms;
    	m_frame++;
		// the fire delay counts update steps
		firedelay += 1.0f;
		// The target is refreshed before aiming and firing, so both act on this frame's choice.
		UpdateTarget(kMinionManager);
		Aim(kMinionManager);
		if(firedelay >= m_dna.firerate)
		{
			Fire(kMinionManager.m_MinionsQueue);
		}
    }

    /**
     * The counter is reset only when a shot is fired. While no target is in range it keeps
     * growing, so the tower fires on the first step a target comes into range.
     */
    protected void Fire(Array<Minion> q)
    {
        if(IsInRange())
        {
            m_firing = true;
            firedelay = 0.0f;
            SpellDamage se = new SpellDamage( this, mTarget );
            SpellMaster.s_active.ActivateSpell( se );
        }
    }
    
	public void Updategl()
	{
		m_mesh.Update();
	}

	public void drawToQueue(DrawQueue dq)
	{
		m_mesh.drawToQueue( dq );
		drawRank(dq);
	}

	/**
	 * Draws one static badge per upgrade taken. If an upgrade exists and the score has reached
	 * m_level, the next slot blinks every 10 frames (frame 15 gives (15/10)%2+1 = 2). If that
	 * upgrade has its own upgrade and the score is high enough, the slot after that blinks twice
	 * as fast.
	 */
	void drawRank( DrawQueue dq )
	{
		if( mLevel > 0 )
		{
			rank[0].setFrame(0);
			dq.add( DrawQueue.MAX, rank[0] );
		}
		if( mLevel > 1 )
		{
			rank[1].setFrame(0);
			dq.add( DrawQueue.MAX, rank[1] );

		}
		if( mLevel > 2 )
		{
			rank[2].setFrame(0);
			dq.add( DrawQueue.MAX, rank[2] );
		}
		if( m_dna.m_upgrade_type != TowerDNA.TOWER )
		{
			if( getScore() >= m_dna.m_level )
			{
				rank[mLevel].setFrame( (m_frame / 10) % 2 + 1);
				dq.add( DrawQueue.MAX, rank[mLevel] );
				TowerDNA newdna = GameLevel.m_TowerManager.findDNA( m_dna.m_upgrade_type );
				if( newdna.m_upgrade_type != TowerDNA.TOWER )
				{
					if( getScore() >= newdna.m_level )
					{
						rank[mLevel+1].setFrame( (m_frame / 5) % 2 + 1);
						dq.add( DrawQueue.MAX, rank[mLevel+1] );
					}
				}
			}
		}
	}
	
    public int GetActionStatus( int action )
    {
    	int res = MAYBE;
		TowerDNA newdna;
    	switch(action)
    	{
    	case ACTION_SELL:
    		res = DO;
    		break;
    	// Reports DO only when the score has reached the current DNA's m_level and the gold covers
    	// the next DNA's price; otherwise MAYBE, or DONT when no upgrade exists.
    	case ACTION_UPGRADE: 
    		newdna = GameLevel.m_TowerManager.findDNA(m_dna.m_upgrade_type);
    		if (m_dna.m_upgrade_type == TowerDNA.TOWER)
    			res = DONT;
    		else
    		{
    			if (getScore() >= m_dna.m_level && LevelData.instance.GetGold() >= newdna.price)
    				res = DO;
    			else
    				res = MAYBE;
    		}
    		break;
    	case ACTION_CLOSE: res = DO; break;
    	// The strategy already in use reports DONT; the weakest option always reports DONT.
    	case ACTION_STRATEGY_CLOSEST: res = (m_strategy == STRATEGY_CLOSEST) ? DONT :DO; break;
    	case ACTION_STRATEGY_STRONGEST: res = (m_strategy == STRATEGY_STRONGEST) ? DONT :DO; break;
    	case ACTION_STRATEGY_FASTEST: res = (m_strategy == STRATEGY_FASTEST) ? DONT :DO; break;
    	case ACTION_STRATEGY_WEAKEST: res = DONT; break;
    	case ACTION_STRATEGY_RANDOM: res = (m_strategy == STRATEGY_RANDOM) ? DONT : DO; break;
    	default:
    		res = DONT;
    	} // switch
    	return res;
    }

	/**
	 * Returns false for strategy changes and unknown codes, and true otherwise.
	 */
	public boolean Action( int action )
	{
		boolean res = true;
		switch(action)
		{
		case ACTION_SELL:
			// Removes this exact tower from the list and refunds getValue at its position, which
			// is halved once the tower has scored.
			GameLevel.m_TowerManager.m_towers.removeValue( this, true );
			LevelData.instance.reward( getValue(), m_mesh.GetRootTransformation().x,  m_mesh.GetRootTransformation().y, action == ACTION_SELL);
    		SoundManager.Play( SoundManager.snd_chaching );
    		LevelData.instance.m_sold_tower = true;
			break;
		case ACTION_SELL_GAMEOVER:
			// A game-over sale pays the current DNA's price with no position, not the accumulated
			// value.
			LevelData.instance.reward( m_dna.price, 0.0f, 0.0f, false );
			break;
		case ACTION_UPGRADE:
			// The DNA is swapped before paying, so the upgraded DNA's price is charged; for
			// example a base price of 100 and an upgrade price of 150 cost 150 gold and raise
			// value to 250.
			mLevel++;
			m_dna = GameLevel.m_TowerManager.findDNA(m_dna.m_upgrade_type);
			LevelData.instance.SetGold(LevelData.instance.GetGold() - m_dna.price);
			AddValue( m_dna.price );
			GameLevel.onTowerUpgrade( this );
    		SoundManager.Play( SoundManager.snd_upgrade );
			break;
		case ACTION_CLOSE:
			break;
		case ACTION_STRATEGY_CLOSEST: 
		case ACTION_STRATEGY_STRONGEST: 
		case ACTION_STRATEGY_FASTEST: 
		case ACTION_STRATEGY_WEAKEST: 
		case ACTION_STRATEGY_RANDOM:
			changeStrategy(Action2Strategy(action));
			res = false;
			break;
		default:
			res = false;
			break;
		}
		return res;
	}
	
	/**
	 * Clearing both targets makes the next UpdateTarget rescan under the new rule.
	 */
	void changeStrategy( int strategy )
	{
		this.m_strategy = strategy;
		override_target =null;
		mTarget = null;
	}
    /**
     * Returns the DNA damage whatever the minion or power passed in.
     */
    public int GetDamage( Minion m, int SpecialPower )
    {
    	return m_dna.m_damage;
    }
    
    public static int Action2Strategy( int action )
    {
    	switch(action)
    	{
    	case ACTION_STRATEGY_CLOSEST: return STRATEGY_CLOSEST;
    	case ACTION_STRATEGY_STRONGEST: return STRATEGY_STRONGEST;
    	case ACTION_STRATEGY_FASTEST: return STRATEGY_FASTEST;
    	case ACTION_STRATEGY_WEAKEST: return STRATEGY_WEAKEST;
    	case ACTION_STRATEGY_RANDOM: return STRATEGY_RANDOM;
    	}
    	// IsActionStrategy relies on this value for non-strategy actions.
    	return STRATEGY_NONE;
    }
    public static boolean IsActionStrategy( int action )
    {
    	return Action2Strategy(action) != STRATEGY_NONE;
    }
    
    /**
     * Gold put into the tower: the base price plus the price of each upgrade.
     */
    int value;
	void AddValue( int v )
	{
		value += v;
	}
	public int getValue()
	{
		// Full refund until the tower has scored, then half, rounded down by integer division (251
		// gives 125).
		return getScore() == 0 ? value : (value / 2);
	}
	public int getScore()
	{
		return score;
	}
	public void addScore( int hit )
	{
		dps_acc += hit;
		score += hit;
	}
	/**
	 * A point counts only when it is strictly inside the circle of the DNA radius around the root.
	 */
	public boolean hitTest(float x, float y)
	{
    	Transformation root = m_mesh.GetRootTransformation();
    	float dx = x - root.x;
    	float dy = y - root.y;
    	float ds2 = dx * dx + dy * dy;
    	return ds2 < m_dna.radius * m_dna.radius;
	}
}
