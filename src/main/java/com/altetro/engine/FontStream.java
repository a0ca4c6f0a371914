/*
 * Holds vertex data for one string, optionally with a drop shadow, built through FontManager and
 * drawn with its font texture. SetText rebuilds the buffer only when the string's hash changes,
 * writing the shadow pass first so the text lies over it, and length records how many floats are
 * valid. SetWorldPosition and Translate shift the stored x and y in place instead of rebuilding.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class FontStream {
	/**
	 * Pen origin plus top and bottom colours for one drawing pass.
	 */
	public static final class RenderData
	{
		float x,y;
		public float colour0,colour1;

		RenderData(float xx,float yy,float c0,float c1){x=xx;y=yy;colour0=c0;colour1=c1;};
	}

	public FontManager m_FontManager;
	/**
	 * Hash of the last text written; a new string with an equal hash is treated as unchanged.
	 */
	private int hash;
	public float scale = 1.0f;
	private int length;	
	public float[] stream;

	RenderData text_shadow=null;
	public FontStream.RenderData text;

	public FontStream(FontManager font, int max_length)
	{
		m_FontManager = font;
		// Four vertices of five floats per character.
		stream = new float[max_length*20];
		text = new FontStream.RenderData (0.0f,0.0f,0,0);
	}

	public FontStream(FontManager font)
	{
		this (font, 16);
	}

	public FontStream(FontManager font, String s, float x0, float y0, float c, float _scale)
	{
		this (font, s, x0, y0, c, c, _scale);
	}

	public FontStream(FontManager font, String s, float x0, float y0, float c_top, float c_bottom, float _scale)
	{
		this (font, s.length());
		text.x = x0;
		text.y = y0;
		text.colour0 = c_top;
		text.colour1 = c_bottom;
		scale = _scale;	

		SetText(s);
	}

	public FontStream(FontManager font, String s, float x0, float y0, float c, float s_size, float s_x, float s_y, float c_shadow)
	{
		this (font, s, x0, y0, c, c, s_size, s_x, s_y, c_shadow);
	}

	public FontStream(FontManager font, String s, float x0, float y0, float c_top, float c_bottom, float s_size, float s_x, float s_y, float c_shadow)
	{
		// Capacity doubled so the shadow pass fits ahead of the text.
		this (font, s.length()*2);
		text.x = x0;
		text.y = y0;
		text.colour0 = c_top;
		text.colour1 = c_bottom;
		scale = s_size;
		text_shadow = new FontStream.RenderData (s_x,s_y,c_shadow,c_shadow);

		SetText(s);
	}
	
	public void SetText(String s){
		int newhash = s.hashCode();
		if (newhash != hash) {
			// The buffer only grows; a shorter string reuses the existing array.
			int len = CalcStringBufferSize(s);			
			if (stream.length < len) 
				stream = new float[len];			

			hash = newhash;
			length = 0;			
			if (text_shadow != null) {
				//this section draws the text's shadow
				length = m_FontManager.RendererText2Stream(s.toCharArray(),stream,0,text.x+text_shadow.x,text.y+text_shadow.y,text_shadow.colour0,scale);
			}			
			//this section draws the actual text
			length = m_FontManager.RendererText2Stream(s.toCharArray(),stream,length,text.x,text.y,text.colour0,text.colour1,scale);
		}
	}
	
	int CalcStringBufferSize(String s) {
		int len = s.length()*20;		
		if (text_shadow != null) {
			len*=2;
		}
		return len;
	}
	
	public void draw(SpriteBatch spriteBatch){
		spriteBatch.draw(m_FontManager.sheet.m_tex, stream, 0, length);
	};

	/**
	 * Shifts every written vertex by the difference from text.x and text.y; text at (1,1) moved to
	 * (3,0) adds 2 to each x and subtracts 1 from each y.
	 */
	public void SetWorldPosition(float px, float py)
	{
		float dx = px - text.x;
		float dy = py - text.y;

		if (dx == 0.0f && dy==0.0f) return;

		for(int i=0;i<length;i+=5)
		{
			stream[i] += dx;
			stream[i + 1] += dy;
		}
		text.x = px;
		text.y = py;	
	}

	/**
	 * Relative move; text.x and text.y are updated too, so a later SetText builds at the new
	 * place.
	 */
	public void Translate(float dx, float dy)
	{	
		for(int i=0;i<length;i+=5)
		{
			stream[i] += dx;
			stream[i + 1] += dy;
		}
		text.x+=dx;
		text.y+=dy;
	}
}
