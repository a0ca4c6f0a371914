/*
 * Caches sprite sheets by name and textures by file path. A pink outlined 64×64 placeholder
 * texture under the key "", with a one-frame sheet over it, stands in for missing files and
 * unknown names. Load reads a JSON object whose members each describe one sheet, either as a cols
 * by rows grid or as an explicit uv list. get, CreateFromTexture and CreateFromFile return a
 * cached sheet before building a new one.
 */
package com.altetro.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;
import java.util.Map;

public class SpriteLoader {
	
	Map<String, SpriteSheet> m_sheets = new HashMap<String, SpriteSheet>();
	Map<String, Texture> m_textures = new HashMap<String, Texture>();
	SpriteSheet m_invalidsheet;

	public SpriteLoader()
	{
		Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.PINK);
		pixmap.drawCircle(32, 32, 31);
		pixmap.drawRectangle(1, 1, 62, 62);
		m_textures.put("", new Texture(pixmap));
		m_invalidsheet = new SpriteSheet(m_textures.get(""));
	}
	
	public void Load(String jsontext)
	{
	    JsonReader jsonreader = new JsonReader();
	    JsonValue ob = jsonreader.parse(jsontext);
	    for (JsonValue iter = ob.child(); iter != null; iter = iter.next())
	    {
	    	// Each member's name keys the sheet, and its first child begins the property list that
	    	// ParseSheet walks; a repeated name replaces the earlier sheet.
	    	m_sheets.put(iter.name(), ParseSheet(iter.child()));
	    }
	}

	private SpriteSheet ParseSheet(JsonValue ob)
	{
		SpriteSheet result;
		int cols = 0, rows = 0;
		Texture bmp = null;
		float[] uv = null;
		
		while(ob != null)
		{
			String key = ob.name();
			if(key.equals("bitmap"))
			{
				String bmpname = "data/" + ob.asString();
				bmp = GetTexture(bmpname);
			} else if(key.equals("cols")) {
				cols = ob.asInt();
			} else if(key.equals("rows")) {
				rows = ob.asInt();
			} else if(key.equals("uv")) {
				Array<Float> data = new Array<Float>();
				for(JsonValue entry = ob.child(); entry != null; entry = entry.next())
				{
					data.add(entry.asFloat());
				}
				uv = new float[data.size];
				for(int i = 0; i < data.size; ++i)
				{
					uv[i] = data.get(i);
				}
			}
			ob = ob.next();
		}
		// The grid is used only when cols and rows are both nonzero; otherwise the uv list is
		// used, which stays null if the entry had none.
		if(cols != 0 && rows != 0)
		{
			result = new SpriteSheet(bmp, cols, rows, true);
		} else {
			result = new SpriteSheet(bmp, uv);
		}
		return result;
	}

	public SpriteSheet get(String key)
	{
		SpriteSheet sheet;
		if(key != null && m_sheets.containsKey(key))
		{
			sheet = m_sheets.get(key);
		} else {
			// The missing key, null included, is stored with the placeholder, so a later
			// CreateFromTexture or CreateFromFile under that name returns the placeholder.
			m_sheets.put(key, m_invalidsheet);
			sheet = m_invalidsheet;
		}
		return sheet;
	}
	
	public SpriteSheet CreateFromTexture(String name, Texture tex)
	{
		SpriteSheet sheet;
		if(m_sheets.containsKey(name))
		{
			sheet = m_sheets.get(name);
		} else {
			sheet = new SpriteSheet(tex);
			m_sheets.put(name, sheet);
		}
		return sheet;
	}
	public SpriteSheet CreateFromFile(String path, String name)
	{
		SpriteSheet sheet;
		if(m_sheets.containsKey(name))
		{
			sheet = m_sheets.get(name);
		} else {
			sheet =  new SpriteSheet(GetTexture(path));
			m_sheets.put(name, sheet);
		}
		return sheet;
	}
	private Texture GetTexture(String path) {
		return GetTexture(path, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}
	private Texture GetTexture(String path, Texture.TextureFilter minFilter, Texture.TextureFilter magFilter) {
		Texture tex;
		// Filters apply only on a path's first load; later calls get the cached texture as it was
		// first configured.
		if(m_textures.containsKey(path))
		{
			tex = m_textures.get(path);
		} else {
			FileHandle fh = Gdx.files.internal(path);
			if(fh.exists())
			{
		  	  	tex = new Texture(fh, false);
		  	  	tex.setFilter(minFilter, magFilter);
				m_textures.put(path, tex);
			} else {
				Log.write("SpriteLoader::GetTexture file not found:" + path);
				// The placeholder is not cached under path, so each later request for that path
				// checks the file and logs again.
				tex = m_textures.get("");
			}
		}
		return tex;
	}

	public void remove(String key) {	
		// Only the name mapping is dropped; its texture stays cached.
		m_sheets.remove(key);
	}
}
