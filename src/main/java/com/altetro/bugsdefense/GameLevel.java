/*
 * Keeps the game's level state in static fields: the level list, the selected level, wave
 * definitions shared across levels, the spawner, and the tower and minion managers. Create reads
 * the minion, skeleton and tower data and prepares empty lists, so it must run before load, which
 * builds the built-in levels and collects their waves. Unlock, score and minion-mark checks read
 * and write the current user's save entries, keyed by level prefix or minion name. Level
 * navigation wraps around the list in both directions.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.altetro.bugsdefense.screens.ScreenAchievement;
import com.altetro.bugsdefense.tower.Tower;
import com.altetro.bugsdefense.tower.TowerManager;
import com.altetro.engine.SafeInteger;
import com.altetro.engine.SaveGame;
import com.altetro.engine.Skeleton;

public class GameLevel {

    /**
     * Kept as text so CreateSpawner and StartLevel can each build a fresh Spawner from the same
     * data.
     */
    static String spawner_json;
    public static Spawner m_Spawner;
    public static TowerManager m_TowerManager;
    public static MinionManager m_minionmanager;

    /**
     * List order defines level indices: load adds the seven built-in levels first, and AddLevel
     * appends any later ones.
     */
    static Array<LevelData.LevelInfo> m_levels;
    static LevelData.LevelInfo m_selected_level;
    /**
     * Holds one definition per distinct wave name, whichever level names it.
     */
    static Array<LevelData.WaveDefinition> m_waves;
    public static int m_selected_level_index;


    private GameLevel(){}
    static void Create()
    {
        spawner_json = Gdx.files.internal("data/minions.json").readString();

         String skeleton_json = Gdx.files.internal("data/skeletons.json").readString();
        Skeleton.Load(skeleton_json);

        m_TowerManager = new TowerManager(Gdx.files.internal("data/towers.json").readString());

        m_levels = new Array<LevelData.LevelInfo>();
        m_waves = new Array<LevelData.WaveDefinition>();

        m_selected_level_index = 0;
    }

    static boolean load()
    {
        m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/reference.json").readString()));
        m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/sandbox.json").readString()));
        m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/spiral.json").readString()));
        m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/infinity.json").readString()));
        m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/twoway.json").readString()));
        m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/dota.json").readString()));
        m_levels.add(new LevelData.LevelInfo(Gdx.files.internal("data/meander.json").readString()));

        // The index comes from Create (0) or an earlier setSelectedLevelIndex, so it must be
        // within the level list.
        m_selected_level = m_levels.get(m_selected_level_index);


        // Reads exactly three wave names per level and reuses an existing definition when a name
        // repeats. Each new definition receives whatever m_Spawner holds at this moment.
        for (int i=0;i<m_levels.size;i++)
            for (int j=0;j<3;j++)
                if (findWaveDefinition(m_levels.get(i).m_waves[j]) == null)
                     m_waves.add(new LevelData.WaveDefinition(m_levels.get(i).m_waves[j], m_Spawner));

        return true;
    }

    /**
     * Linear search that returns the first definition with an equal name, or null when none
     * matches.
     */
    static LevelData.WaveDefinition findWaveDefinition(String name)
    {
        for (int i=0;i< m_waves.size;i++)
            if (m_waves.get(i).m_name.equals(name)) return m_waves.get(i);

        return null;
    }

    public static void NextLevel() {
        // Wraps forward: with seven levels, index 6 becomes 0.
        m_selected_level_index++;
        if (m_selected_level_index >= m_levels.size) m_selected_level_index = 0;
        m_selected_level = m_levels.get(m_selected_level_index);
    }

    public static void PrevLevel() {
        // Wraps backward: index 0 becomes the last index, e.g. 6 with seven levels.
        if (m_selected_level_index == 0)  m_selected_level_index = m_levels.size - 1;
        else m_selected_level_index--;
        m_selected_level = m_levels.get(m_selected_level_index);
    }

    /**
     * Returns the index the new level will occupy, e.g. 7 after the seven built-in levels.
     */
    public static int AddLevel(LevelData.LevelInfo lv) {
        int result = m_levels.size;
        m_levels.add(lv);
        return result;
    }

    /**
     * There is no range check, so an index past the end makes Array.get throw.
     */
    public static void setSelectedLevelIndex(int level)
    {
        m_selected_level_index = level;
        m_selected_level = m_levels.get(m_selected_level_index);
    }

    public static boolean isUnlocked()
    {
        return isUnlocked(m_selected_level_index, 2);
    }

    /**
     * True only for the last built-in level in a run, e.g. index 6 when index 7 is a custom level
     * or does not exist.
     */
    public static boolean isLast(int level)
    {
        if (level >= m_levels.size) return false;
        return  ( m_levels.get(level).m_buildin) &&
                ((level + 1 >= m_levels.size) || !(m_levels.get(level + 1).m_buildin));
    }

    public static boolean isBuildin(int level)
    {
        return m_levels.get(level).m_buildin;
    }

    public static boolean isUnlocked(int level, int mode)
    {
        if (level >= m_levels.size) return false;

        // first level always unlocked in modes 1 and 2
        if (level == 0 && (mode == 1 || mode == 2)) return true;

        // custom levels always unlocked
        if  (!m_levels.get(level).m_buildin) return true;

        // unlocked using IAP
        if (m_unlock_purchased.Get() > 0)
            return true;

        // previous level finished
        LevelData.LevelInfo info = m_levels.get(level);

        // Modes 3 and 4 require a positive saved "H" value under prefix 0, and mode 0 under prefix
        // 1. Modes 1, 2 and any other value fall through to the "U" flag set by unlock.
        switch (mode)
        {
            case 3:
            case 4:
                return BugsDefense.m_currentUser.GetInt(info.GetLevelPrefix(0) + "H", 0) > 0;
            case 0:
                return BugsDefense.m_currentUser.GetInt(info.GetLevelPrefix(1) + "H", 0) > 0;
            default:
                break;
        }


        return BugsDefense.m_currentUser.GetInt(info.GetLevelPrefix() + "U", 0) == 1;
    }

    public static void unlockNext()
    {
        unlock(m_selected_level_index + 1);
    }

    public static void unlock(int levelIndex)
    {
        // Indices past the end are ignored. Custom levels get no flag because isUnlocked always
        // reports them as unlocked.
        if (levelIndex >= m_levels.size) return;

        LevelData.LevelInfo info = m_levels.get(levelIndex);
        if (info.m_buildin)
            BugsDefense.m_currentUser.m_save.SetInt(info.GetLevelPrefix() + "U", 1);

    }

    /**
     * Any positive value makes isUnlocked return true for every level in range.
     */
    public static SafeInteger m_unlock_purchased = new SafeInteger(0);

    public final static String str_floortile     = "data/tilefloor.etc1";
    final static String str_background = "data/background.etc1";
    public final static String str_tilewood = "data/tilewood.etc1";
    public final static String str_tilesand = "data/tilesand.etc1";

    /**
     * Only the first mark of a name writes the save and checks the count. The achievement fires
     * when the map reaches exactly 10 entries, so it fires once per session.
     */
    public static void MarkMinion(String name)
    {
        if (!BugsDefense.m_currentUser.m_MarkedMinions.containsKey(name))
        {
            BugsDefense.m_currentUser.m_MarkedMinions.put(name, 1);
            BugsDefense.m_currentUser.m_save.SetInt(Const.SAVE_BUGDOT + name, 1);

            if (BugsDefense.m_currentUser.m_MarkedMinions.size == 10)
                ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_INSECTOLOGIST);

        }
    }

    public static boolean isMinionMarked(String name)
    {
        return  BugsDefense.m_currentUser.m_MarkedMinions.containsKey(name);
    }
    /**
     * Rebuilds the in-memory marks from saved flags for every archetype of the current spawner.
     * m_Spawner must already exist, and nothing is written back to the save.
     */
    public static void addMinions()
    {
        Array<Spawner.MinionDNA> minions = m_Spawner.m_archetypes;

        for (int i=0;i<minions.size; i++)
        {
            Spawner.MinionDNA dna = minions.get(i);

            String name = dna.m_name;

            if (!BugsDefense.m_currentUser.m_MarkedMinions.containsKey(name)) {

                int x = BugsDefense.m_currentUser.GetInt(Const.SAVE_BUGDOT + name, 0);

                if (x > 0) BugsDefense.m_currentUser.m_MarkedMinions.put(name, 1);

            }
        }
    }

    public static void CreateSpawner()
    {
        m_Spawner = new Spawner(spawner_json);
    }

    /**
     * Replaces both objects, so no spawner or minion state carries over from the previous level.
     */
    static void StartLevel()
    {
        m_Spawner = new Spawner(spawner_json);
        m_minionmanager = new MinionManager();
    }

    public static void onTowerUpgrade(Tower t) {
        // Upgrades made on custom levels are not recorded.
        if (!LevelData.instance.m_data.m_buildin) return;

        SaveGame save = BugsDefense.m_currentUser.m_save;

        save.SetInt(Const.SAVE_BUGDOT + t.m_dna.getBaseType(), 1);

        // Sums five saved flags and unlocks the achievement only when the total is exactly 5, e.g.
        // when each flag is 1.
        int n = save.GetInt("B.2", 0) + save.GetInt("B.3", 0) + save.GetInt("B.4", 0) + save.GetInt("B.5", 0) + save.GetInt("B.6", 0);
        if (n == 5)
            ScreenAchievement.Instance().Unlock(ScreenAchievement.ID_UPGRADE);
    }
}
