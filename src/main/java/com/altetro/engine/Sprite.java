/*
 * Turns a box from aabb, shifted by offsetx and offsety, into one textured quad. update places the
 * box corners in m_coords using the skeleton's world transform. setFrame copies one frame's
 * texture corners from the shared SpriteSheet into the same array, and draw submits that array to
 * a SpriteBatch unchanged.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.NumberUtils;

public class Sprite {
	public Sprite() {
	}
	public Sprite(SpriteSheet sheet, float hw, float hh, int frame, Skeleton s)
	{
		// m_sheet must be set before setFrame, because setFrame reads its uv table.
		setSkeleton(s);
		m_sheet = sheet;
		aabb.Set(hw, hh);
		setFrame(frame);
	}
	public Sprite(SpriteSheet sheet, float hw, float hh)
	{
		this(sheet, hw, hh, 0, new Skeleton());
	}
	public Sprite(SpriteSheet sheet, float r, boolean radius)
	{
		// With radius false the height follows frame 0's uv aspect: a frame 0.25 wide and 0.5 tall
		// in uv gives aspect 2, so r = 10 yields 20.
		this(sheet, r, radius ? r : (r * sheet.getAspect()));
	}
	public int getFrameCount()
	{
		return m_sheet.m_uv.length / 8;
	}
	public void setFrame(int frame)
	{
		 // Each vertex is 5 floats (x, y, color, u, v), so u and v sit at 3–4, 8–9, 13–14 and
		 // 18–19; frame 2 reads m_uv[16..23].
		 m_coords[3] = m_sheet.m_uv[frame * 8 + 0];
		 m_coords[4] = m_sheet.m_uv[frame * 8 + 1];
		 m_coords[8] = m_sheet.m_uv[frame * 8 + 2];
		 m_coords[9] = m_sheet.m_uv[frame * 8 + 3];
		 m_coords[13] = m_sheet.m_uv[frame * 8 + 4];
		 m_coords[14] = m_sheet.m_uv[frame * 8 + 5];
		 m_coords[18] = m_sheet.m_uv[frame * 8 + 6];
		 m_coords[19] = m_sheet.m_uv[frame * 8 + 7];
	}
	public void SetPosition(float x, float y)
	{
		getSkeleton().local.x = x;
		getSkeleton().local.y = y;
	}
	public void SetLocalPosition(float x, float y)
	{
		offsetx = x;
		offsety = y;
	}
	public void SetRotation(float c, float s)
	{
		getSkeleton().local.cos_angle = c;
		getSkeleton().local.sin_angle = s;
	}
	public void SetWorldRotation(float c, float s)
	{
		getSkeleton().world.cos_angle = c;
		getSkeleton().world.sin_angle = s;
	}
	public void SetWorldPosition(float x, float y)
	{
		getSkeleton().world.x = x;
		getSkeleton().world.y = y;
	}
	
	public void SetColor(float c)
	{
		for(int i = 2; i < m_coords.length; i += 5)
		{
		  	m_coords[i] = c;
		}
	}
	public void update()
	{
		// Only the world transform is read here; the local fields set by SetPosition and
		// SetRotation do not reach m_coords through this method.
		float x0 = aabb.lowerBound.x - offsetx;
		float x1 = aabb.upperBound.x - offsetx;
		float y1 = aabb.lowerBound.y - offsety;
		// y0 takes the upper bound, so vertex 0, which holds the frame's (u0, v0), lies on the
		// high-y edge.
		float y0 = aabb.upperBound.y - offsety;
		Transformation t = getSkeleton().world;

		m_coords[0] = t.transformX(x0, y0);
		m_coords[1] = t.transformY(x0, y0);
		m_coords[5] = t.transformX(x0, y1);
		m_coords[6] = t.transformY(x0, y1);
		m_coords[10] = t.transformX(x1,  y1);
		m_coords[11] = t.transformY(x1,  y1);
		m_coords[15] = t.transformX(x1,  y0);
		m_coords[16] = t.transformY(x1,  y0);
	}
	public void draw(SpriteBatch batch)
	{
		batch.draw(m_sheet.m_tex, m_coords, 0, m_coords.length);
	}
	public void UpdateSize(float w, float h) {
		aabb.Set(w, h);
		update();
	}
	public void SetWidth(float hw) {
		aabb.SetWidth(hw);
	}
	public float[] getCoords() {
		return m_coords;
	}
	public SpriteSheet m_sheet;
	public float m_coords[] = {
			-1, -1, color, 0, 0,
			1, -1, color, 0, 1,
			1, 1, color, 1, 1,
			-1, 1, color, 1, 0
	};
	/**
	 * Being static, this is set when the class initializes, before any instance builds m_coords
	 * from it.
	 */
	protected static final float color = NumberUtils.intToFloatColor(0xFFFFFFFF);
	public AABB2D aabb = new AABB2D();
	public float offsety;
	public float offsetx;
	public Skeleton getSkeleton() {
		return m_skeleton;
	}
	public void setSkeleton(Skeleton m_skeleton) {
		this.m_skeleton = m_skeleton;
	}
	private Skeleton m_skeleton;

}
