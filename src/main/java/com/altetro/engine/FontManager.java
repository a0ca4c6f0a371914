/*
 * Loads a bitmap font from a texture and a JSON glyph table, then turns strings into quad vertex
 * data for SpriteBatch. The constructor reads each glyph row into a CharData while height grows to
 * the tallest glyph box, then a second pass shifts each glyph's vertical box and flips its V
 * coordinates. find looks up a glyph by character, and getlength and the RendererText2Stream
 * overloads build on it. Each glyph becomes four vertices of five floats (x, y, packed colour, u,
 * v), so 20 floats per character; the instance overloads append to the shared stream from m_idx,
 * which begin resets and draw submits.
 */
package com.altetro.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.ArrayList;

public final class FontManager
{
	/**
	 * One glyph: its character, horizontal advance, texture UV corners and quad box; the
	 * constructor raises the enclosing FontManager's height whenever this box is taller than any
	 * seen so far.
	 */
	public class CharData
	{
		public char	m_c;
		public float	m_xadvance,m_uv0x,m_uv0y,m_uv1x,m_uv1y;
		public float m_cX0,m_cX1,m_cY0,m_cY1;
		CharData(char c, float aadvance, float auv0x, float auv0y, float auv1x, float auv1y
				, float acX0, float acX1, float acY0, float acY1)
		{
			m_c=c;m_xadvance=aadvance;m_uv0x=auv0x;m_uv0y=auv0y;
			m_uv1x=auv1x;m_uv1y=auv1y;		
			m_cX0=acX0;
			m_cX1=acX1;
			m_cY0=acY0;
			m_cY1=acY1;
			if(height<(m_cY1-m_cY0))
				height=m_cY1-m_cY0;
		}
	};

	ArrayList<CharData> font;
	/**
	 * Index into font, not a character code, of the glyph returned for characters missing from the
	 * table; it is static and shared by every instance, and the constructor sets it to 1, so the
	 * table needs at least two entries.
	 */
	static int replacement=0;
	public int debug_cnt;
	public float height;
	public SpriteSheet sheet;
	private int m_idx=0;
	private Transformation p = new Transformation();
	/**
	 * Room for 400 glyph quads at 20 floats each, filled by the instance RendererText2Stream
	 * overloads.
	 */
	float[] stream;

	public FontManager(String fontname)
	{
		replacement=1;
		font=new ArrayList<CharData>();
		sheet=new SpriteSheet(new Texture(Gdx.files.internal("data/"+fontname+".tga"),Pixmap.Format.Alpha,true));
		sheet.m_tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		String jsontext = Gdx.files.internal("data/"+fontname+".json").readString();
		// Applied to advances and quad box coordinates, never to UV coordinates.
		float scale = 0.7027027f;

		JsonReader jsonreader = new JsonReader();
		JsonValue root = jsonreader.parse(jsontext);
		// Each root entry is an array read by position with next(): character string, advance,
		// uv0x, uv0y, uv1x, uv1y, cX0, cX1, cY0, cY1.
		for(JsonValue entry = root.child(); entry != null; entry = entry.next()) 
		{
			JsonValue row = entry.child(); 

			//unicode character
			String ch = row.asString();		
			row = row.next();
			// Rows with an empty character string are skipped before any further value is read.
			if(ch.equals(""))
				continue;
			float xadvance = row.asFloat()*scale;
			row = row.next();
			
			float uv0x = row.asFloat();
			row = row.next();

			float uv0y = row.asFloat();
			row = row.next();

			float uv1x = row.asFloat();
			row = row.next();

			float uv1y = row.asFloat();
			row = row.next();

			float cX0 = row.asFloat()*scale;
			row = row.next();

			float cX1 = row.asFloat()*scale;
			row = row.next();

			float cY0 = row.asFloat()*scale;
			row = row.next();

			float cY1 = row.asFloat()*scale;
			row = row.next();
			
			font.add(new CharData(ch.charAt(0),xadvance,uv0x,uv0y,uv1x,uv1y,cX0,cX1,cY0,cY1));
		};

		// Runs only after height is final: each box is moved against a quarter of height, keeping
		// its size; for cY0=2, cY1=10, height=12, cY0 becomes 2+(2-10)+3 = -3 and cY1 becomes 3+2
		// = 5, still 8 tall.
		for(int i=0;i<font.size();i++)
		{
			CharData c=font.get(i);
			float t=c.m_cY0;
			c.m_cY0+=c.m_cY0-c.m_cY1+height*0.25f;
			c.m_cY1=height*0.25f+t;

			// Swapping the two V ends flips the texture vertically relative to the quad's Y order.
			t=c.m_uv1y;
			c.m_uv1y=c.m_uv0y;
			c.m_uv0y=t;
		}

		stream = new float[8000];
	};
	/**
	 * Must be called before a frame's text is appended, or quads keep accumulating in stream; it
	 * also restarts the count of find calls.
	 */
	public void begin(){m_idx=0;debug_cnt=0;};
	/**
	 * Linear scan over the table; if a character appears twice, the first entry wins.
	 */
	CharData find(char c)
	{
		debug_cnt++;
		CharData ch;
		for(int i=0;i<font.size();i++)
		{			
			ch=font.get(i);
			if(ch.m_c==c)
				return ch;
		}
		//fall back to the replacement glyph
		return font.get(replacement);
	}
	
	/**
	 * Sums unscaled advances; a newline is measured like any other character, and unknown
	 * characters add the replacement glyph's advance.
	 */
	public float getlength(String s)
	{
		float result=0;
		for(int i=0;i<s.length();i++)
		{
			char ch=s.charAt(i);
			CharData c=find(ch);
			result+=c.m_xadvance;
		}
		return result;
	};

	public void RendererText2Stream(String s, float x, float y, float color, float scale)
	{
		m_idx=RendererText2Stream(s.toCharArray(),stream,m_idx,x,y,color,scale);
	};

	void RendererText2Stream(char[] s, float x, float y)
	{
		m_idx=RendererText2Stream(s, stream, m_idx, x, y, Color.BLACK.toFloatBits(), 3);
	};

	/**
	 * Submits only floats 0 to m_idx, that is, what was appended since begin.
	 */
	public void draw(SpriteBatch spriteBatch){spriteBatch.draw(sheet.m_tex, stream, 0, m_idx);};
	public int RendererText2Stream(char[] s, float[] stream, int idx, float x, float y, float colour, float scale)
	{
		return RendererText2Stream(s, stream, idx, x, y, colour, colour, scale);
	}

	/**
	 * Writes one quad per character from idx and returns the next free index; colour0 colours the
	 * two cY0 corners and colour1 the two cY1 corners, giving a vertical gradient. A newline emits
	 * no quad: it moves y down by the unscaled height and sends the pen back to x. The caller must
	 * size stream for 20 floats per non-newline character.
	 */
	public int RendererText2Stream(char[] s, float[] stream, int idx, float x, float y, float colour0, float colour1, float scale)
	{
		float px=x;
		for(int i=0;i<s.length;i++)
		{
			char ch=s[i];
			if(ch=='\n')
			{
				y-=height;px=x;continue;
			}
			CharData c=find(ch);

			stream[idx]=c.m_cX0*scale+px;
			stream[idx+1]=c.m_cY0*scale+y;
			stream[idx+2]=colour0;
			stream[idx+3]=c.m_uv0x;
			stream[idx+4]=c.m_uv0y;
			idx+=5;

			stream[idx]=c.m_cX1*scale+px;
			stream[idx+1]=c.m_cY0*scale+y;
			stream[idx+2]=colour0;
			stream[idx+3]=c.m_uv1x;
			stream[idx+4]=c.m_uv0y;
			idx+=5;

			stream[idx]=c.m_cX1*scale+px;
			stream[idx+1]=c.m_cY1*scale+y;
			stream[idx+2]=colour1;
			stream[idx+3]=c.m_uv1x;
			stream[idx+4]=c.m_uv1y;
			idx+=5;

			stream[idx]=c.m_cX0*scale+px;
			stream[idx+1]=c.m_cY1*scale+y;
			stream[idx+2]=colour1;
			stream[idx+3]=c.m_uv0x;
			stream[idx+4]=c.m_uv1y;
			idx+=5;

			// For advance 10 and scale 2 the next glyph starts 20 units to the right.
			px+=c.m_xadvance*scale;
		}
		return idx;		
	}

	/**
	 * Places each glyph by sampling path at distance t into the reused Transformation p, advancing
	 * t by each glyph's scaled advance. Where getPoint returns false, the space glyph is written
	 * instead. Writes 20 floats per character from idx onward.
	 */
	public void RenderTextToStreamOnPath(char[] s, float[] stream, int idx, Path path, float t, float colour0, float colour1, float scale)
	{		
		for(int i=0;i<s.length;i++)
		{
			char ch=s[i];			
			CharData c=find(ch);
			if(!path.getPoint(t, p))
			{
				//put a space here
				t+=c.m_xadvance*scale;
				c=find(' ');
			}
			else
			{
				t+=c.m_xadvance*scale;
			}
						
			stream[idx]=p.transformScaleX(c.m_cX0,c.m_cY0,scale);
			stream[idx+1]=p.transformScaleY(c.m_cX0,c.m_cY0,scale);
			stream[idx+2]=colour0;
			stream[idx+3]=c.m_uv0x;
			stream[idx+4]=c.m_uv0y;
			idx+=5;

			stream[idx]=p.transformScaleX(c.m_cX1,c.m_cY0,scale);
			stream[idx+1]=p.transformScaleY(c.m_cX1,c.m_cY0,scale);
			stream[idx+2]=colour0;
			stream[idx+3]=c.m_uv1x;
			stream[idx+4]=c.m_uv0y;
			idx+=5;

			stream[idx]=p.transformScaleX(c.m_cX1,c.m_cY1,scale);
			stream[idx+1]=p.transformScaleY(c.m_cX1,c.m_cY1,scale);
			stream[idx+2]=colour1;
			stream[idx+3]=c.m_uv1x;
			stream[idx+4]=c.m_uv1y;
			idx+=5;

			stream[idx]=p.transformScaleX(c.m_cX0,c.m_cY1,scale);
			stream[idx+1]=p.transformScaleY(c.m_cX0,c.m_cY1,scale);
			stream[idx+2]=colour1;
			stream[idx+3]=c.m_uv0x;
			stream[idx+4]=c.m_uv1y;
			idx+=5;
		}
	}

	/**
	 * Starts from the string length and subtracts one for every table entry matching each
	 * character, so characters absent from the table stay counted.
	 */
	public int CountNonPrintable(String s)
	{
		int result=s.length();
		for(int n=0;n<s.length();n++)
		{
			char ch=s.charAt(n);
			for(int i=0;i<font.size();i++)
			{
				if(font.get(i).m_c==ch)
					result--;
			}
		}
		return result;
	}
}
