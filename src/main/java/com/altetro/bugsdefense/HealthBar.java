/*
 * Draws a health bar as two quads held in one vertex array: a full-width background and a
 * foreground whose right edge moves with current divided by the maximum. Callers set current and
 * call update to refresh the vertex positions.
 */
package com.altetro.bugsdefense;

import com.badlogic.gdx.Gdx;
import com.altetro.engine.Algebra;
import com.altetro.engine.Sprite;
import com.altetro.engine.SpriteSheet;

public class HealthBar  extends Sprite{
	public static SpriteSheet s_sheet;
	
	int current;
	private float m_maxhp;
	
	HealthBar(float w,float h,int max){
		this(s_sheet,w,h,max);
	}
	
	HealthBar(SpriteSheet sheet, float w, float h,int max){
		super(sheet, w, h);
		float []uv = sheet.m_uv;
		// Eight vertices of five floats each (x, y, color, u, v); vertices 0 to 3 make the
		// foreground quad and 4 to 7 the background, and update fills in only the x and y slots.
		m_coords = new float[] {
				0, 0, color, uv[0], uv[1],
				0, 0, color, uv[2], uv[3],
				0, 0, color, uv[4], uv[5],
				0, 0, color, uv[6], uv[7],
				0, 0, color, uv[8], uv[9],
				0, 0, color, uv[10], uv[11],
				0, 0, color, uv[12], uv[13],
				0, 0, color, uv[14], uv[15]
		};
		m_maxhp = max;
	}
	
	HealthBar(int max){
		// The width grows by tiers of maximum health (below 10 gives 0.01, below 100 gives 0.02,
		// below 1000 gives 0.04, otherwise 0.08), and the height is 4 pixels turned into world
		// units.
		this(max<10? 0.01f:max<100?0.02f:max<1000?0.04f:0.08f,4.0f/Gdx.graphics.getHeight(),max);
	}

	public void update() {
		float f = (float)current/m_maxhp;
		float x0 = aabb.lowerBound.x;
		float x1 = aabb.upperBound.x;
		float y0 = aabb.lowerBound.y;
		float y1 = aabb.upperBound.y;	
		// background quad: full width
	    m_coords[20] = getSkeleton().world.transformX(x0 , y0);
	    m_coords[21] = getSkeleton().world.transformY(x0 , y0);
		m_coords[25] = getSkeleton().world.transformX(x0 , y1);
		m_coords[26] = getSkeleton().world.transformY(x0 , y1);
		m_coords[30] = getSkeleton().world.transformX(x1,  y1);
		m_coords[31] = getSkeleton().world.transformY(x1, y1);
		m_coords[35] = getSkeleton().world.transformX(x1, y0);
		m_coords[36] = getSkeleton().world.transformY(x1, y0);
			    
		// foreground quad: width scaled by remaining health
	    m_coords[0] = getSkeleton().world.transformX(x0 , y0);
	    m_coords[1] = getSkeleton().world.transformY(x0 , y0);
		m_coords[5] = getSkeleton().world.transformX(x0 , y1);
		m_coords[6] = getSkeleton().world.transformY(x0 , y1);
		// The right edge is interpolated by f: with current 30 and a maximum of 120, f is 0.25 and
		// the bar covers a quarter of the width.
		m_coords[10] = Algebra.lerp(getSkeleton().world.transformX(x0, y1),getSkeleton().world.transformX(x1, y1),f);
		m_coords[11] = getSkeleton().world.transformY(x1, y1);
		m_coords[15] = Algebra.lerp(getSkeleton().world.transformX(x0, y0),getSkeleton().world.transformX(x1, y0),f);
		m_coords[16] = getSkeleton().world.transformY(x1, y0);
	}
}
