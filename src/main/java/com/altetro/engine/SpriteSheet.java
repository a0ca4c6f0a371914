/*
 * Holds a texture and a flat table of texture coordinates, 8 floats per frame, giving the corners
 * (u0,v0), (u0,v1), (u1,v1), (u1,v0). Sprite.setFrame copies these corners into its vertices.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.Texture;

public class SpriteSheet {
	public SpriteSheet(Texture tex)
	{
		this(tex, 0, 0, 1, 1);
	}
	public SpriteSheet(Texture tex, int cols, int rows, boolean animate)
	{
		m_tex = tex;
		m_uv = new float[cols * rows * 4 * 2];
		
		float fn = 1.f / cols, fm = 1.f / rows;
		   
		for(int m = 0; m < rows; ++m)
		{
		   for(int n = 0; n < cols; ++n)
		   {
			   float v0 = m * fm;
			   float v1 = (m + 1) * fm;
			   float u0 = n * fn;
			   float u1 = (n + 1) * fn;

			   // Frames run row by row: with cols = 4 and rows = 2, frame 5 is m = 1, n = 1,
			   // starts at index 40 and spans u 0.25–0.5, v 0.5–1.
			   int i = (m * cols + n) * 8;
			   m_uv[i + 0] = u0;
			   m_uv[i + 1] = v0;
			   m_uv[i + 2] = u0;
			   m_uv[i + 3] = v1;
			   m_uv[i + 4] = u1;
			   m_uv[i + 5] = v1;
			   m_uv[i + 6] = u1;
			   m_uv[i + 7] = v0;
		   }
		}
	}
	public SpriteSheet(Texture tex, float u0, float v0, float u1, float v1)
	{
		m_tex = tex;
		m_uv = new float[8];
		m_uv[0] = u0;
		m_uv[1] = v0;
		m_uv[2] = u0;
		m_uv[3] = v1;
		m_uv[4] = u1;
		m_uv[5] = v1;
		m_uv[6] = u1;
		m_uv[7] = v0;
	}
	public void AddFrame(float u0, float v0, float u1, float v1) {
		// m_uv is replaced by a longer copy, so anyone still holding the old array keeps seeing
		// only the old frames.
		float[] uv = new float[m_uv.length + 8];
		int l = m_uv.length;
		for(int i = 0; i < l; ++i)
		{
			uv[i] = m_uv[i];
		}
		m_uv = uv;

		m_uv[l + 0] = u0;
		m_uv[l + 1] = v0;
		m_uv[l + 2] = u0;
		m_uv[l + 3] = v1;
		m_uv[l + 4] = u1;
		m_uv[l + 5] = v1;
		m_uv[l + 6] = u1;
		m_uv[l + 7] = v0;
	}
	public SpriteSheet(Texture tex, float[] uv)
	{
		m_tex = tex;
		m_uv = uv;
	}

	public Texture m_tex;
	public float[] m_uv;
	public int getNoOfFrames() {
		return m_uv.length / 8;
	}
	public float getFrameAspect(int frame) {
		int f = frame * 8;
		// Height over width in uv units, taken from v1 − v0 and u1 − u0 of the given frame.
		return (m_uv[f + 5] - m_uv[f + 1]) / (m_uv[f + 4] - m_uv[f + 0]);
	}
	public float getAspect() {
		return (m_uv[5] - m_uv[1]) / (m_uv[4] - m_uv[0]);
	}
}
