/*
 * Supplies libgdx with a 1024×512 RGB image on demand. prepare decodes an ETC1 tile, repeats it
 * 16×8 times in 60-pixel cells, then darkens pixels where the distance field samples below 0.01.
 * consumePixmap hands the result over and clears it. Because the data is managed, the texture can
 * call prepare again to rebuild the image from the tile file and the field.
 */
package com.altetro.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.ETC1;

import java.nio.ByteBuffer;

public class TextureBackground implements TextureData {
	static int m_w = 1024, m_h = 512;
	String m_tile;
	DistanceField m_df;
	Pixmap m_pixmap;

	public static Texture Create(DistanceField df, String tile)
	{
		Texture tex = new Texture(new TextureBackground(df, tile));
	  	tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	  	return tex;
	}
	
	TextureBackground(DistanceField df, String tile)
	{
		m_df = df;
		m_tile = tile;
	}
	
	@Override
	public boolean isPrepared() {
		return m_pixmap != null;
	}

	@Override
	public void prepare() {
        final Pixmap tilepixmap = ETC1.decodeImage(new ETC1.ETC1Data(Gdx.files.internal(m_tile)), Pixmap.Format.RGB888);
 		// Timing starts after decoding; each logged figure counts milliseconds from this point.
 		long startTime = System.nanoTime();
		m_pixmap = new Pixmap(m_w, m_h, Pixmap.Format.RGB888);
   		Gdx.app.log("ENGINE", "pixmap " + (System.nanoTime() - startTime) / 1000000);
		int d = 60;
		int i,j;
		for(i = 0; i < 16; ++i)
		{
			for(j = 0; j < 8; ++ j)
			{
				// The whole tile is scaled into each cell, leaving columns 960–1023 and rows
				// 480–511 untiled.
				m_pixmap.drawPixmap(tilepixmap, 0, 0, tilepixmap.getWidth(), tilepixmap.getHeight(), d * i, d * j, d, d);
			} 
		}
		tilepixmap.dispose();
		Gdx.app.log("ENGINE", "tiling " + (System.nanoTime() - startTime) / 1000000);
        ByteBuffer pixels = m_pixmap.getPixels();
        // darken the tiled area (16x8 tiles of 60 pixels) near the distance field's edge
		for(j=0; j < 480; ++j)
        {
        	// The field is sampled in 0–1 coordinates across the tiled 960×480 area, not across
        	// the full texture.
        	float y = j / 480.0f;
        	for(i=0; i < 960; ++i)
        	{
        		float x = i / 960.0f;
        		float v = m_df.getValue(x, y);
        		if(v < 0.01f)
        		{
        			// Channels are scaled by (t + 1024) / 2048: v = 0 halves them, v = 0.005 gives
        			// t = 512 and a factor of 0.75, and v near 0.01 leaves them almost unchanged.
        			int t = (int)(1024 * v / 0.01f);
        			// Rows are m_w pixels of 3 bytes each, so pixel (i, j) starts at byte (1024·j
        			// + i)·3.
        			int p = (m_w * j + i) * 3;
        			int r = pixels.get(p) & 0xFF;
        			int g = pixels.get(p+1) & 0xFF;
        			int b = pixels.get(p+2) & 0xFF;
        			byte nr = (byte) ((t + 1024) * r >> 11);
        			byte ng = (byte) ((t + 1024) * g >> 11);
        			byte nb = (byte) ((t + 1024) * b >> 11);
        			pixels.put(p, nr);
        			pixels.put(p+1, ng);
        			pixels.put(p+2, nb);
        		}
        	}
        }
		Gdx.app.log("ENGINE", "patche " + (System.nanoTime() - startTime) / 1000000);
	}

	@Override
	public Pixmap consumePixmap() {
		 Pixmap pixmap = m_pixmap;
		 m_pixmap = null;
		 return pixmap;
	}

	@Override
	public void consumeCompressedData(int target) {
	}

	@Override
	public boolean useMipMaps() { return false; }

	@Override
	public boolean isManaged() { return true; }

	@Override
	public int getHeight() { return m_h; }

	@Override
	public int getWidth() { return m_w; }

	@Override
	public boolean disposePixmap() { return true; }

	@Override
	public Pixmap.Format getFormat() { return Pixmap.Format.RGB888; }

	@Override
	public TextureData.TextureDataType getType() { return TextureData.TextureDataType.Pixmap; }

}
