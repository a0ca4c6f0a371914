/*
 * Builds a touch button from a sprite, an optional label and an optional hint, all hung on a
 * two-bone Mesh2D whose root bone holds the button's position. The label is a FontSprite on a
 * child bone, so it follows the root. The hint is a separate shadowed FontStream drawn only while
 * the button is pressed and visible. SetPressed scales sprite and label up or back down by
 * m_scale_selected, setEnabled swaps their colours for the disabled colour, and OnClick forwards
 * to clickListener when one is set.
 */
package com.altetro.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class GUIButton {

	public static float DEFAULT_SCALE_SELECTED=1.5f ;//how much to scale the sprite when an UI control is selected
	/**
	 * Colours here are packed float colours, the form SetColor and the vertex colour slot take.
	 */
	public static float s_ColorDisabled = Float.intBitsToFloat(0xFE7F7F7F); 
	public static float COLORMASKDEFAULT = Float.intBitsToFloat(0xFEFFFFFF);
	public static float FONTCOLORDEFAULT = Float.intBitsToFloat(0xFE202020);
	public EventListener clickListener;	
	
	float m_ColorMask = COLORMASKDEFAULT;
	public float m_scale_selected = DEFAULT_SCALE_SELECTED;
	public float m_FontColor = FONTCOLORDEFAULT;
	public Mesh2D m_mesh;
	public Sprite sprite;
	FontSprite m_fontsprite;
	private boolean m_pressed;//signals that the user has grabbed the button with his finger but has't released it yet
	private boolean m_enabled; //greyed out button
	private String m_hint;//hint that shows up while the button is pressed
	private FontStream m_hint_stream;
	private boolean m_visible;
	
	
	public GUIButton(Sprite sprite, float x, float y, String hint, String txt, final FontManager font)		
	{		
		m_mesh = new Mesh2D(2);	
		Skeleton root_bone = m_mesh.AddBone(Skeleton.NULLBONE);
		root_bone.local.x = x;
		root_bone.local.y = y;
		root_bone.depth = DrawQueue.MAX;
		m_mesh.sprites.add(sprite);
		sprite.setSkeleton(root_bone);
		this.sprite = sprite;

		// An empty txt creates no label, leaving m_fontsprite null; the methods below check for
		// that.
		if (txt.length() > 0) {
			Skeleton txtbone = m_mesh.AddBone(root_bone.bone_index);
			txtbone.depth = DrawQueue.MAX;
			m_fontsprite = new FontSprite (new FontStream(font,txt,0,0,m_FontColor,2.0f),txtbone, font.sheet);
			m_mesh.sprites.add(m_fontsprite);
		}		

		m_pressed = false;
		m_enabled = true;
		setVisible(true);
		// An empty Dictionary result means no hint stream, and draw then skips the hint.
		m_hint = Dictionary.getString(hint);
		if (m_hint.length() > 0) {
			// The hint is centred across a horizontal extent of asp, at the stream's 1.5 scale;
			// aspect 1.6 and length 0.4 give (1.6-0.6)/2 = 0.5.
			float asp = (float)Gdx.graphics.getWidth()/(float)Gdx.graphics.getHeight();
			float px = (asp - font.getlength(m_hint) * 1.5f) * 0.5f;
			m_hint_stream = new FontStream (font, m_hint, px, 0.004f,
						Float.intBitsToFloat(0xFEFFFFFF),
						1.5f, 0.003f,-0.003f,Float.intBitsToFloat(0x7F000000));
		}
	}

	public void update()
	{
		m_mesh.Update();
	}

	public void draw(SpriteBatch batch)
	{
		if (isVisible()) {
			m_mesh.Draw(batch);
			if (m_pressed && m_hint_stream != null) {
				m_hint_stream.draw(batch);
			}
		}
	}
	
	//make a button out of just a single sprite with no text
	public GUIButton(SpriteSheet sheet, float x, float y, float w, float h, String hint, final FontManager font)		
	{
		// Sprite receives half the width and height.
		this (new Sprite(sheet,w*0.5f,0.5f*h), x, y, hint, "", font);
	}
	
	public void SetPosition(float x, float y)
	{
		Transformation root = m_mesh.GetRootTransformation();
		root.x = x;
		root.y = y;
	}

	/**
	 * Each call multiplies or divides the current extents, so calls must alternate; with factor
	 * 1.5, a press turns extent 10 into 15 and a release returns it to 10, but two presses in a
	 * row give 22.5.
	 */
	public void SetPressed (boolean b)
	{
		m_pressed = b;
		float s = 1.0f / m_scale_selected;
		if (m_pressed) {
			s = m_scale_selected;
		}
		sprite.UpdateSize(sprite.aabb.GetExtentX()*s, sprite.aabb.GetExtentY()*s);
		if (m_fontsprite != null) {
			m_fontsprite.UpdateSize(m_fontsprite.aabb.GetExtentX()*s, m_fontsprite.aabb.GetExtentY()*s);
		}
	}

	public boolean IsPointInside(float x, float y)
	{
		Transformation root = m_mesh.GetRootTransformation();
		// The offset root minus point is tested against the sprite's box; a hidden button never
		// reports a hit.
		return isVisible() && sprite.aabb.Contains(root.x-x,root.y-y);
	}

	public boolean isEnabled() {
		return m_enabled;
	}
		
	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
		// The stored mask is kept while disabled and restored on re-enable.
		sprite.SetColor(m_enabled?m_ColorMask:s_ColorDisabled);	
		if (m_fontsprite != null) {
			m_fontsprite.SetColor(m_enabled?m_FontColor:s_ColorDisabled);
		}
	}
	
	public void SetColorMask(float c) {
		m_ColorMask = c;
		sprite.SetColor(m_enabled?m_ColorMask:s_ColorDisabled);	
	}

	public void SetFontColor(float c) {
		m_FontColor = c;
		if (m_fontsprite != null) {
			// Applied at once, whatever the enabled state.
			m_fontsprite.SetColor(c);
		}
	}

	public AABB2D GetAABB() {
		return sprite.aabb;
	}
	
	public void setFrame (int f) {
		sprite.setFrame(f);	
	}	
	
	public void OnClick()
	{
		if (clickListener != null) {
			clickListener.handle();
		}
	}

	public boolean isVisible() {
		return m_visible;
	}

	public void setVisible(boolean visible) {
		this.m_visible = visible;
	}
		
	public static interface EventListener {
		void handle();
	}
}
