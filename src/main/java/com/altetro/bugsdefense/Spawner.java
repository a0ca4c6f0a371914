/*
 * Reads minion archetypes from JSON, then feeds minions into a MinionManager wave by wave from the
 * level's wave table. When a wave in the table is empty it is generated by a budget-driven
 * director, and in infinity mode a wave is generated on every advance. The constructor leaves
 * m_WaveNumber at -1, and Update indexes the table with it, so NextWave must run first. Update
 * spawns entries as their spawnat times pass, and after the last entry it waits for m_nextwavein
 * before advancing. finished is set once the wave number reaches the table size.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.altetro.engine.Path;
import com.altetro.engine.SpriteSheet;

public final class Spawner {
    public final static float RADIUS = 1.0f/30.0f;
    public final static float TIME_BETWEEN_WAVES = 20.0f;
    public Array<MinionDNA> m_archetypes = new Array<MinionDNA>();

    Array<Path> m_spline = new Array<Path>();
    int m_WaveNumber;
    float m_nextwavein;
    float m_trwanie;

    int m_WaveIndex;
    boolean finished = false;

    public Spawner(String jsontext) {
        JsonReader jsonreader = new JsonReader();
        JsonValue ob = jsonreader.parse(jsontext);

        // Each top-level JSON member is one archetype keyed by its name. Unknown keys are ignored,
        // and missing keys keep the MinionDNA constructor defaults.
        for (JsonValue iter = ob.child();iter!=null;iter=iter.next()){
            String key = iter.name();
            MinionDNA dna = new MinionDNA(key);
            for(JsonValue iter2 = iter.child(); iter2!=null;iter2=iter2.next()){
                String k = iter2.name();

                if (k.equals("name")) {
                    dna.m_name_tag = iter2.asString();
                } else if (k.equals("maxhp")) {
                    dna.maxHP = iter2.asInt();
                } else if (k.equals("reward")) {
                    dna.reward = iter2.asInt();
                } else if (k.equals("spritesheet")) {
                    dna.sheet =  BugsDefense.getSpriteLoader().get(iter2.asString());
                } else if (k.equals("radius")) {
                    dna.radius = iter2.asFloat();
                } else if (k.equals("time_walk")) {
                    dna.time_walk = iter2.asFloat();
                } else if (k.equals("time_jump")) {
                    dna.time_jump = iter2.asFloat();
                } else if (k.equals("jump_length")) {
                    dna.jump_length = iter2.asFloat();
                } else if (k.equals("speed")) {
                    dna.speed = iter2.asFloat();
                } else if (k.equals("armor")) {
                    dna.stat_armour = iter2.asInt();
                } else if (k.equals("damage")) {
                    dna.damage = iter2.asInt();
                } else if (k.equals("runner")) {
                    // Numeric flags count as true only when greater than zero.
                    dna.mRunner = iter2.asFloat() > 0.0f;
                } else if (k.equals("flying")) {
                    dna.mHasWings = iter2.asFloat() > 0.0f;
                } else if (k.equals("spawnable")) {
                    dna.mSpawnableModes = iter2.asInt();
                    // mLightSource is derived from the night-mode spawn bit at the moment the mask
                    // is read.
                    dna.mLightSource = dna.canSpawn(LevelData.LEVEL_NIGHT);
                } else if (k.equals("HatchPeriod")) {
                    dna.mHatchPeriod  = iter2.asFloat();
                } else if (k.equals("DNAToHatch")) {
                    dna.mDNAToHatch = iter2.asString();
                    dna.mHatcher = true;
                } else if (k.equals("MorphPeriod")) {
                    dna.mMorphPeriod  = iter2.asFloat();
                } else if (k.equals("DNAToMorph")) {
                    dna.mDNAToMorph = iter2.asString();
                    // An empty DNAToMorph leaves mMorpher false, whereas any DNAToHatch value,
                    // even an empty one, sets mHatcher.
                    dna.mMorpher = dna.mDNAToMorph.length()>0;
                }
            }
            m_archetypes.add(dna);
        }
        // -1 means no wave has started yet. The first NextWave moves it to 0.
        m_WaveNumber = -1;
    }

  void SetPath(Array<Path> path)
  {
    this.m_spline=path;
  }

  static final class Wave {
        public int type;
        public float spawnat;
        public int path;
    }

    public int findArchetype(String name)
    {
        // Scans from the end down to index 1, so the last duplicate name wins. Index 0 is never
        // compared and is also what a failed search returns.
        for(int i = m_archetypes.size-1; i>0; i-- )
            if(m_archetypes.get(i).m_name.compareTo(name)==0) {
                return i;
            }
        return 0;
    }

    public static class MinionDNA {
        public String m_name;
        public String mDNAToHatch;
        public boolean mHatcher;
        public float mHatchPeriod;
        public String mDNAToMorph;
        public float mMorphPeriod;
        public boolean mMorpher;
        public boolean mRunner;
        public boolean mHasWings;
        public boolean mLightSource;
        private int mSpawnableModes;
        public int maxHP;
        int stat_armour;
        public int reward;
        public SpriteSheet sheet;
        public float radius;
        public float time_walk;
        float time_prejump = 0.5f;
        float time_jump = 2;
        float time_afterjump = 1;
        public float speed;
        float jump_length = 0.5f;
        int damage;
        String m_name_tag;

        public MinionDNA(String name)
        {
            m_name = name;
            // 100000 is the sentinel that getCost tests for exactly, to treat the minion as not
            // walking.
            time_walk = 100000.0f;	//cannot walk
            radius = 1;
            damage = 1;
            // 255 sets the low eight bits, so a minion without a "spawnable" key can spawn in
            // modes 0 to 7.
            mSpawnableModes = 255;
        }

        public boolean canSpawn( int mode)
        {
            // Tests bit number mode. Example: a mask of 5 (binary 101) allows modes 0 and 2 only.
            return (mSpawnableModes & (1<<mode)) > 0;
        }

        int getCost()
        {
            // Armour raises cost by 1.1% per point. Example: maxHP 100 and armour 10 give
            // 100*(11+100)/100 = 111.
            float cost = maxHP * (stat_armour * 1.1f + 100.0f) / 100.0f;
            if (time_walk != 100000.0f) {
                // Walkers are scaled by distance covered per walk-and-jump cycle. Example:
                // time_walk 2, speed 1 and the default jump values give
                // 111*(2+0.5)*10/(2+0.5+2+1), which is about 504.5 and truncates to 504.
                cost *= (time_walk * speed + jump_length) * 10.0f
                        / (time_walk + time_prejump + time_jump + time_afterjump);
            } else {
                // Non-walkers scale by speed alone, so speed 1 turns 111 into 1110.
                cost *= speed * 10.0f;
            }
            return (int) cost;
        }
    }

    public void Update(float deltaT, MinionManager minionmanager)
  {
    minionmanager.Update(deltaT);

    if(!finished)
    {
      Array<Wave[]>wavedef = LevelData.instance.m_data.m_wave;
      m_trwanie += deltaT;

      // At most one entry spawns per call, so several overdue entries are released over
      // consecutive frames.
      if(m_WaveIndex < wavedef.get(m_WaveNumber).length)
      {
        Wave entry = wavedef.get(m_WaveNumber)[m_WaveIndex];
        // m_trwanie is the time elapsed since the current wave started, and it is reset in
        // NextWave.
        if(m_trwanie > entry.spawnat)
        {
          MinionDNA archetyp = m_archetypes.get(entry.type);
          Minion minion = new Minion(m_spline.get(entry.path), archetyp, archetyp.sheet);
          minionmanager.m_MinionsQueue.add(minion);
          m_WaveIndex++;
        }
      }
      else
      if(m_trwanie > m_nextwavein)
      {
        NextWave();
      }
    }
  }

    public MinionDNA FindDNAByName(String enemytype)
    {
        // Unlike findArchetype, this checks every index including 0 and returns null when no name
        // matches.
        for(int i = m_archetypes.size-1; i>=0;--i) {
            if (m_archetypes.get(i).m_name.compareTo(enemytype) == 0)
                return m_archetypes.get(i);
        }
        return null;
    }

    public boolean canSendNextWave()
  {
    Array<Wave[]>wavedef = LevelData.instance.m_data.m_wave;
    // Lets the next wave be called early only after every entry of the current wave has spawned,
    // and never from the last wave.
    return m_WaveNumber < wavedef.size-1 && m_WaveIndex == wavedef.get(m_WaveNumber).length;
  }

  public void NextWave()
  {
    m_WaveNumber++;
    // In infinity mode the director runs before the size check and appends a wave, which grows the
    // table.
    if(LevelData.instance.getGameMode()==LevelData.LEVEL_INFINITY)
        callAIDirector();
    Array<Wave[]>wavedef = LevelData.instance.m_data.m_wave;
    if(m_WaveNumber==wavedef.size)
    {
	finished = true; //game over
    }
    else
    {
      LevelData.instance.m_history.events.Add(0);

        Wave[] newwave = wavedef.get(m_WaveNumber);
        // An empty wave in level data is generated by the director (mode 3 has generated it
        // above). If that also yields nothing, one default entry (type 0, path 0, time 0) is
        // stored so the last-entry lookup has an element.
        if (newwave.length == 0) {
            if(LevelData.instance.getGameMode()!=LevelData.LEVEL_INFINITY)
                newwave = callAIDirector();
            if (newwave.length == 0  )
              {
                BugsDefense.trackEvent(Const.TRACKING_CAT_GAME, "AIDirector", LevelData.instance.m_data.GetLevelLabel() + " "+m_AIBudget, m_WaveNumber);
                newwave = new Wave[1];
                newwave[0] = new Wave();
                wavedef.set(m_WaveNumber, newwave);
                newwave = wavedef.get(m_WaveNumber);
            }
        }

        // The wave ends a fixed gap after its last entry's spawn time. Example: last entry at 24
        // outside infinity mode gives 24 + 20 = 44.
        m_nextwavein = newwave[newwave.length-1].spawnat + getTimeBetweenWaves();
      m_trwanie = 0.0f;
      m_WaveIndex = 0;
    }
  }

  public float getTime()
  {
    // Fraction of the inter-wave gap still remaining. Example: 44 - 34 = 10, and 10/20 = 0.5.
    // While entries are still spawning the value can exceed 1; at elapsed 0 it is 44/20 = 2.2.
    return (m_nextwavein-m_trwanie) / getTimeBetweenWaves();
  }

  float getTimeBetweenWaves()
    {
        // Infinity mode uses a 1-second gap, so waves follow each other almost back to back.
        return LevelData.instance.getGameMode()==LevelData.LEVEL_INFINITY?1.0f:TIME_BETWEEN_WAVES;
    }

    public boolean IsGameOver() {
        return finished;
    }

    public Array<Path> GetSplines()
  {
    return m_spline;
  }

  public Path GetSpline()
  {
    return m_spline.get(0);
  }

    int m_AIBudget;
    static int INVALID_ENEMY = -1;

    Wave[] callAIDirector()
    {
        Array<Wave[]> wavedef = LevelData.instance.m_data.m_wave;

        // The budget resets only on wave 0. Afterwards it grows by wave number times the mode
        // multiplier, and any leftover or overspent amount carries over. Example: with multiplier
        // 10, wave 3 adds 30.
        if (m_WaveNumber == 0)
            m_AIBudget = LevelData.gameplaymodes[LevelData.instance.getGameMode()].mInitialAIBudget;
        else
            m_AIBudget += m_WaveNumber * LevelData.gameplaymodes[LevelData.instance.getGameMode()].mAIBudgetMultiplier;

        // nextInt(11) yields 0 to 10, so each wave asks for 10 to 20 minions.
        int minionscount = 15 + Minion.rnd.nextInt(11) - 5;

        //AI GENERATOR
        Array<Wave> entries = new Array<Wave>();

        // Only normal and hard modes add a boss, and only on the table's last wave. It is placed
        // first as a single entry, and its cost may drive the budget below zero.
        boolean addboss = (LevelData.instance.getGameMode() == LevelData.LEVEL_NORMAL
                || LevelData.instance.getGameMode() == LevelData.LEVEL_HARD)
                && m_WaveNumber == wavedef.size - 1;//last wave
        int type, bulk, index;
        while (m_AIBudget > 0 && minionscount > 0) {

            int avgbudgetperminion = m_AIBudget / minionscount;
            index = INVALID_ENEMY;
            if (addboss) {
                bulk = 1;
                type = getBoss(LevelData.instance.getGameMode());
                addboss = false;
            } else {
                // Groups of 3 to 6 of one archetype, capped at the minions still wanted.
                bulk = 3 + Minion.rnd.nextInt(4);
                if (bulk > minionscount)
                    bulk = minionscount;

                type = getEnemy(avgbudgetperminion, LevelData.instance.getGameMode());
                // If nothing fits the per-minion budget, generation stops once any entry exists.
                // Otherwise it lowers the minion count, which raises the average. Example: budget
                // 100 with 10 minions gives 10 each, and with 9 minions gives 11.
                if (type == INVALID_ENEMY) {
                    if (entries.size > 0)
                        break;
                    else
                        --minionscount;
                    continue;
                }
            }
            MinionDNA archetyp = m_archetypes.get(type);
            int cost = archetyp.getCost();

            for (int i = 0; i < bulk; i++) {
                Wave wave = new Wave();
                wave.type = type;
                entries.add(wave);
            }
            minionscount -= bulk;
            // Whole groups are charged even when their cost exceeds the remaining budget, so the
            // budget can go negative and the next wave inherits the debt.
            m_AIBudget -= bulk * cost;
        }
        // Shuffling interleaves the groups and the boss at random before spawn times are assigned.
        entries.shuffle();

        float t = 0.0f;
        float[] weight = new float[m_spline.size];
        float sum = 0.0f;
        int i, j;

        //calculate path weights
        for (i = 0; i < weight.length; i++) {
            // A path is chosen with probability proportional to its length. Example: lengths 3 and
            // 1 normalise to weights 0.75 and 0.25.
            weight[i] = m_spline.get(i).getLength();
            sum += weight[i];
        }

        sum = 1.0f / sum;

        for (i = 0; i < weight.length; i++)
            weight[i] *= sum;

        float p;
        for (i = 0; i < entries.size; i++) {
            Wave entry = entries.get(i);
            entry.spawnat = t;
            p = Minion.rnd.nextFloat();

            // Roulette pick. Example: p 0.8 exceeds 0.75, leaving p 0.05, which is at most 0.25,
            // so path 1 is chosen. If rounding leaves p above every weight, path stays at its
            // default of 0.
            for (j = 0; j < weight.length; j++) {
                if (p <= weight[j]) {
                    entry.path = j;
                    break;
                } else {
                    p -= weight[j];
                }
            }
            // Spawns are spread evenly over 25 seconds. Example: 10 entries spawn at 0, 2.5, …,
            // 22.5.
            t += 25.0f / entries.size;
        }
        Wave[] newwave = new Wave[entries.size];
        for (i = 0; i < entries.size; i++)
            newwave[i] = entries.get(i);
        // Infinity mode appends the generated wave, while other modes overwrite the current slot.
        if(LevelData.instance.getGameMode()==LevelData.LEVEL_INFINITY)
            wavedef.add(newwave);
        else
            wavedef.set(m_WaveNumber, newwave);

        return wavedef.get(m_WaveNumber);
    }

    /**
     * Returns the highest-cost archetype that can spawn in the mode, keeping the earlier index on
     * ties. Index 0 is the starting candidate without a canSpawn check.
     */
    int getBoss(int mode) {
        MinionDNA archetyp = m_archetypes.get(0);
        int cost = archetyp.getCost();
        int type = 0;
        for (int i = 1; i < m_archetypes.size; i++) {
            archetyp = m_archetypes.get(i);
            if (archetyp.canSpawn(mode)) {
                int c = archetyp.getCost();
                if (c > cost) {
                    cost = c;
                    type = i;
                }
            }
        }
        return type;
    }

    /**
     * Picks uniformly among spawnable archetypes costing strictly between 30% and 130% of the
     * per-minion budget, and falls back to the boss only when the boss fits within that budget.
     * Example: budget 100 accepts costs 31-129.
     */
    int getEnemy(int avgbudgetperminion, int mode)
    {
        MinionDNA archetyp;
        int type = INVALID_ENEMY;
        int candidates = 0;
        for (int i = 0; i < m_archetypes.size; i++) {
            archetyp = m_archetypes.get(i);
            // Costs and budget are compared as integers scaled by 100, avoiding floating point.
            if (archetyp.canSpawn(mode) && archetyp.getCost() * 100 < avgbudgetperminion * 130
                    && archetyp.getCost() * 100 > avgbudgetperminion * 30) {
                ++candidates;
                //reservoir sampling
                if (Minion.rnd.nextInt(candidates) == 0)
                    type = i;
            }
        }
        if (type == INVALID_ENEMY && m_archetypes.get(getBoss(mode)).getCost() <= avgbudgetperminion)
            type = getBoss(mode);
        return type;
    }

}
