/*
 * Keeps named integer counters and moves them through JSON files in local storage. getJSON writes
 * every counter, a timestamp under T and the id under I, all on one line. Save writes that text to
 * name.json, Load returns the text, and fromString restores the id and the integer entries.
 */
package com.altetro.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Date;

public final class SaveGame
{
	static final String		ID			= "I";
	static final String		TIMESTAMP	= "T";

	public String			m_id		= "local";

	public ObjectMap<String, Integer>	m_data		= new ObjectMap<String, Integer>();

	public void Reset()
	{
		m_data.clear();
	}

	static String GetSaveGameSlotPath(String name)
	{
		// Relative to local storage, where Gdx.files.local resolves it.
		return new StringBuilder(name).append(".json").toString();
	}

	public static String Load(String name)
	{
		if (Gdx.files.isLocalStorageAvailable())
		{
			FileHandle file = Gdx.files.local(GetSaveGameSlotPath(name));
			if (file.exists())
				return file.readString();
		}
		// Empty when local storage is unavailable or the slot file does not exist.
		return "";
	}

	/**
	 * Merges into m_data without clearing it, so call Reset first for a clean load. Only values
	 * parsed as whole numbers become counters.
	 */
	public void fromString(String data)
	{
		JsonReader jsonreader = new JsonReader();
		JsonValue ob = jsonreader.parse(data);
		if (ob != null)
		{
			for (JsonValue iter = ob.child(); iter != null; iter = iter.next())
			{
				if (iter.name().equals(TIMESTAMP))
					continue;
				else if (iter.name().equals(ID))
					m_id = iter.asString();
				else if (iter.isLong())
					SetInt(iter.name(), iter.asInt());
			}
		}
	}

	public String getJSON(JsonWriter.OutputType outputType)
	{
		JsonObject data = new JsonObject();

		ObjectMap.Keys<String> keys = m_data.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			JsonValue entry = new JsonValue(m_data.get(key));
			entry.setName(key);
			data.addChild(entry);
		}
		JsonValue extra0 = new JsonValue(new Date().getTime());
		extra0.setName(TIMESTAMP);
		data.addChild(extra0);
		JsonValue extra1 = new JsonValue(m_id);
		extra1.setName(ID);
		data.addChild(extra1);
		// Newlines become spaces so the whole save sits on one line.
		return data.prettyPrint(outputType, 0).replace('\n', ' ');
	}

	/**
	 * An object value that can append children; libGDX 0.9.9's JsonValue has no addChild, only the
	 * public child, next, prev and size fields.
	 */
	static final class JsonObject extends JsonValue
	{
		JsonObject()
		{
			super(JsonValue.ValueType.object);
		}

		/**
		 * Appends at the tail, which keeps insertion order, and links prev as well as next.
		 */
		void addChild(JsonValue value)
		{
			if (child == null)
				child = value;
			else
			{
				JsonValue last = child;
				while (last.next != null)
					last = last.next;
				last.next = value;
				value.prev = last;
			}
			size++;
		}
	}

	public static boolean Save(String name, String data)
	{
		boolean saved = false;
		if (Gdx.files.isLocalStorageAvailable())
		{
			FileHandle file = Gdx.files.local(GetSaveGameSlotPath(name));
			// false overwrites the file rather than appending to it.
			file.writeString(data, false);
			Log.write(name);
			saved = true;
		}

		return saved;
	}

	public int GetInt(String key, int defaultValue)
	{
		return m_data.containsKey(key) ? m_data.get(key) : defaultValue;
	}

	public void SetInt(String key, int value)
	{
		m_data.put(key, value);
	}

	/**
	 * Adds value to the stored count, or starts from value when the key is absent, and returns the
	 * new total; a stored 5 and a value of 3 give 8.
	 */
	public int Inc(String key, int value)
	{
		if (m_data.containsKey(key))
			value += m_data.get(key);
		m_data.put(key, value);
		return value;
	}

}
