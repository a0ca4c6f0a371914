/*
 * Generates an RGBA circle texture of the given size. prepare fills a pixmap in which pixels
 * within radius m_w/2 − 2.5 of the centre take the given colour at alpha 0.3, with a thin light
 * grey rim that fades out at the edge. consumePixmap hands the pixmap to libgdx and clears it, so
 * prepare can run again.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.utils.GdxRuntimeException;

public final class TextureCircle implements TextureData {
	int m_w, m_h;
	float m_r, m_g, m_b; 
	Pixmap circle;
    
	public static Texture CreateTextureCircle(int w, int h, float r, float g, float b)
	{
		  Texture circletex = new Texture(new TextureCircle(w, h, r, g, b));
		  circletex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		  return circletex;
	}
	
	TextureCircle(int w, int h, float r, float g, float b) {
		m_w = w;
		m_h = h;
		m_r = r;
		m_g = g;
		m_b = b;
	}
	@Override
	public boolean isManaged() {
		return true;
	}
	@Override
	public int getHeight() {
		return m_h;
	}
	@Override
	public int getWidth() {
		return m_w;
	}
	@Override
	public boolean disposePixmap() {
		return true;
	}
	@Override
	public Pixmap.Format getFormat() {
		return Pixmap.Format.RGBA8888;
	}
	@Override
	public TextureDataType getType() {
		return TextureDataType.Pixmap;
	}
	@Override
	public boolean isPrepared() {
		return circle != null;
	}
	@Override
	public void prepare() {
		if(isPrepared()) throw new GdxRuntimeException("Already prepared");
		circle = new Pixmap(m_w, m_h, Pixmap.Format.RGBA8888);
	    // With blending off, drawPixel replaces pixels instead of mixing with them; the setting is
	    // static, so it also applies to other pixmaps drawn afterwards.
	    Pixmap.setBlending(Pixmap.Blending.None);
		int r = m_w/2;
		DrawCircle(r-2.5f);
	}
	@Override
	public Pixmap consumePixmap() {
		Pixmap pixmap = circle;
		circle = null;
		return pixmap;
	}
	@Override
	public void consumeCompressedData(int target) {
		throw new GdxRuntimeException("This TextureData implementation does not upload data itself");
	}
	@Override
	public boolean useMipMaps() {
		return true;
	}
	
	void DrawCircle(float R) {
		float R2 = R * R;
	    for(int x=0; x < m_w; ++x)
	    {
	        int px= x - m_w/2;
	        px *= px;
	        for(int y=0; y < m_h; ++y) {
		        int py = y - m_h/2;
		        py *= py;
	    	    float s = px + py;
	            if(s > R2)
	            {
	                continue;
	            }
	            float r = (float)Math.sqrt(s);
	            // The rim is where dr < 1, about 3.3 pixels wide. With m_w = 64, R = 29.5: a pixel
	            // at r = 29 gives dr = 0.15, remapped to −0.7 and alpha 76. At r = 27, dr = 0.75
	            // remaps to 0.5, an even blend of grey and fill.
	            float dr = (R - r) * 0.3f;
	            if(dr < 1.f)
	            {
	            	dr = (dr-0.5f) * 2;
	                if(dr < 0)
	                {
	                    // Grey 0xe0e0e0 with alpha 255·(1 + dr), fading to 0 at the outer edge.
	                    circle.drawPixel(x, y, 0xe0e0e000 | ((int)(255 * (1.0f + dr))));
	                }
	                else {
	                	circle.drawPixel(x, y,
	                			 blend(0.9f, 0.9f, 0.9f, 1.f - dr,
	                			m_r, m_g, m_b, 0.3f
	                			));
	                }
	            }
	            else {
	            	circle.drawPixel(x, y, Color.rgba8888(m_r, m_g, m_b, 0.3f));
	            }
	        }
	    }
	}
		

    static int blend(float Rs, float Gs, float Bs, float As, float Rd, float Gd, float Bd, float Ad)
    {
        // Source-over mixing in which alpha is mixed as well: As = 0.5 over Ad = 0.3 gives 0.5·0.5
        // + 0.3·0.5 = 0.4.
        float sa = As, da = 1.f - As;
        float r = Rs * sa + Rd * da;
        float g = Gs * sa + Gd * da;
        float b = Bs * sa + Bd * da;
        float a = As * sa + Ad * da;
        return Color.rgba8888(r, g, b, a);
    }

}
