/*
 * Groups buttons under one panel offset and routes touches to them. poke hit-tests buttons in
 * insertion order and marks the first enabled hit as selected and pressed, and OnFingerUp releases
 * it. add shifts a button by the panel's current offset, and SetPosition moves every button by the
 * change in offset.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public final class GUIPanel {
	public static int POINT_OUTSIDE=0;
	public static int POINT_INSIDE=1;	
	public static int POINT_INSIDE_DISABLED=2;	

	public float m_x, m_y;
	public Array<GUIButton> buttons;
	public boolean visible;
	public int selected; 

	public GUIPanel()
	{
		buttons = new Array<GUIButton>();
		visible = false;
		selected = -1;
	}	

	public void draw(SpriteBatch batch)
	{
		if (visible) {
			for (int i=0;i<buttons.size;i++) {				
				buttons.get(i).draw(batch);
			}
		}
	}

	/**
	 * The first button containing the point decides the result even if disabled, so it shadows
	 * buttons listed after it. A hidden panel returns POINT_OUTSIDE and leaves selected as it was.
	 */
	public int poke(float x, float y)
	{
		if (visible) {
			for (int i=0;i<buttons.size;i++) {
				GUIButton b = buttons.get(i);

				if (b.IsPointInside(x, y)) {
					if (b.isEnabled()) {
						//valid UI control selected.
						selected = i;
						b.SetPressed(true);
						return POINT_INSIDE;
					}
					selected = -1;
					return POINT_INSIDE_DISABLED;
				}
			}	
			//deselect any UI control
			selected = -1;
			return POINT_OUTSIDE;
		}		
		return POINT_OUTSIDE;
	}

	/**
	 * Button coordinates count as relative to the panel: a button at (1,2) added to a panel at
	 * (5,0) ends at (6,2).
	 */
	public void add(GUIButton b)
	{
		Transformation root = b.m_mesh.GetRootTransformation();
		root.x+=m_x;
		root.y+=m_y;
		b.update();
		buttons.add(b);	
	}

	public void OnFingerUp()
	{
		if (selected!=-1) {
			GUIButton b = buttons.get(selected);
			b.SetPressed(false);
			selected = -1;
		}
	}

	public void SetPosition(float x, float y)
	{
		for (int i=0;i<buttons.size;i++) {
			GUIButton b = buttons.get(i);
			Transformation root = b.m_mesh.GetRootTransformation();
			root.x+=x-m_x;
			root.y+=y-m_y;
			b.update();
		}
		m_x = x;
		m_y = y;
	}
}
