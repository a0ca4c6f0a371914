/*
 * Sprite that shows a prebuilt FontStream's vertices, stretched to the sprite's aabb and placed at
 * its skeleton's world position. The original stream is kept; update rewrites only x and y of each
 * five-float vertex in the copy m_coords, leaving colours and UVs.
 */
package com.altetro.engine;

public final class FontSprite extends Sprite {

	private float [] m_stream;
	private AABB2D m_fontaabb;

	public FontSprite(FontStream fontstream, Skeleton skeleton, SpriteSheet fontsheet) {
		setSkeleton(skeleton);
		m_sheet = fontsheet;
		m_stream = fontstream.stream;
		m_coords = m_stream.clone();
		m_fontaabb = new AABB2D();
		m_fontaabb.Set(m_stream);

		aabb.Set(m_fontaabb);
	}


	@Override
	public void update() {
		Transformation t = getSkeleton().world;		 
		// Maps the text's own bounds onto the sprite's current box; for text 4 wide in an aabb 8
		// wide, sx is 2.
		float sx = aabb.GetWidth() / m_fontaabb.GetWidth();
		float sy = aabb.GetHeight() / m_fontaabb.GetHeight();
		float dx = t.x - aabb.GetExtentX() - m_fontaabb.lowerBound.x*sx;
		float dy = t.y - aabb.GetExtentY() - m_fontaabb.lowerBound.y*sy;

		for (int i=0;i<m_coords.length;i+=5) {
			m_coords[i] = m_stream[i]*sx + dx;
			m_coords[i+1] = m_stream[i+1]*sy + dy;
		}
	}

	@Override
	public void UpdateSize(float w, float h) {
		aabb.Set(w, h);
		update ();
	}
}
