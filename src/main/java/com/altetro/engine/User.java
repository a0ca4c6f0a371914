/*
 * Keeps per-user values in a SaveGame. Inc writes each count under the key plus "." plus the
 * save's id, and GetInt adds those entries back together, but only for keys listed in
 * incrementals. SaveLocally and LoadLocally round-trip the save as JSON under the name "local".
 */
package com.altetro.engine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.ObjectMap;

public class User {
	public boolean islocal = true;
	public int Inc(String key, int value) {
		// For a key not in incrementals, GetInt reads the bare key, which this method never
		// writes.
		String newkey = key + "." + m_save.m_id;
		return m_save.Inc(newkey, value);
	}
	public boolean isKeyIncremental(String key){
		for(int i = 0; i < incrementals.size; ++i)
		{
			if(key.equals(incrementals.get(i)))
				return true;
		}
		return false;
	}
	public void SaveLocally() {
		SaveGame.Save("local", m_save.getJSON(JsonWriter.OutputType.json));
		
	}
	public void LoadLocally() {
		m_save.fromString(SaveGame.Load("local"));
	}
	/**
	 * Incremental keys sum every entry written as key.id by Inc, whatever the id; with none the
	 * result is 0, not defaultValue.
	 */
	public int GetInt(String key, int defaultValue) {
		if(isKeyIncremental(key))
		{
			int sum = 0;
			ObjectMap.Keys<String> k = m_save.m_data.keys();
			while(k.hasNext())
			{
				String next = k.next();
				// Any stored key that begins with the key and a dot is counted, whichever id
				// follows.
				if(next.startsWith(key + "."))
				{
					sum += m_save.GetInt(next, defaultValue);
				}
			}
			return sum;
		} else {
			return m_save.GetInt(key, defaultValue);
		}
	}
	public String m_name;
	public Array<String> incrementals = new Array<String>();
	public ObjectIntMap<String> m_MarkedMinions = new ObjectIntMap<String>();
	public Achievements m_Achievements = new Achievements();
	public SaveGame m_save = new SaveGame();
}
