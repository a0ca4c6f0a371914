/*
 * Poses a bone tree and draws the sprites hung on it. Bones and sprites are parallel arrays that
 * share an index, with a null sprite wherever a bind entry has no frame, and m_flags switches
 * drawing on or off for each index. Update fills the world transforms parent first and then
 * updates the sprites, so it must run before drawing.
 */
package com.altetro.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class Mesh2D
{
	public Array<Skeleton>	skeleton	= new Array<Skeleton>();
	public Array<Sprite>	sprites		= new Array<Sprite>();
	/**
	 * Zero-initialised, so every node starts as DRAW.
	 */
	public int[]			m_flags;

	public static int		DRAW		= 0;
	public static int		DONTDRAW	= 1;

	public Mesh2D(int numnodes)
	{
		m_flags = new int[numnodes];
	}

	public Mesh2D(Array<Skeleton.Bind> bind_pose, SpriteSheet sheet, float scale)
	{
		this(bind_pose.size);
		for (int i = 0; i < bind_pose.size; i++)
		{
			Skeleton.Bind bind = bind_pose.get(i);
			Skeleton bone = new Skeleton(bind, scale);
			bone.bone_index = i;
			skeleton.add(bone);
			Sprite sp = null;
			if (bind.frame >= 0)
			{
				sp = new Sprite(sheet, bind.w * scale, bind.h * scale, bind.frame, bone);
				sp.SetLocalPosition(bind.offsetx * scale, bind.offsety * scale);
			}
			sprites.add(sp);
		}
	}

	public void Update()
	{
		// counter holds the bones announced but not yet visited; a root with two leaf kids goes 1,
		// 2, 1, 0. Parents must come before their children in the array, and at least one bone
		// must exist.
		int from = 0;
		int counter = 1;
		while (counter > 0)
		{
			Skeleton node = skeleton.get(from);
			if (node.parent == Skeleton.NULLBONE)
				node.world.Set(node.local);
			else
				Transformation.multiply(node.world, node.local, skeleton.get(node.parent).world);

			counter += node.kids - 1;
			from++;
		}
		for (int i = 0; i < sprites.size; i++)
		{
			Sprite sp = sprites.get(i);
			if (sp != null)
				sp.update();
		}
	}

	public void drawToQueue(DrawQueue queue)
	{
		for (int i = 0; i < sprites.size; i++)
		{
			Sprite sp = sprites.get(i);
			if (sp != null && m_flags[i] == DRAW)
				queue.add(skeleton.get(i).depth, sp);
		}
	}

	public Transformation GetRootTransformation()
	{
		return skeleton.get(0).local;
	}

	public Skeleton AddBone(int parent)
	{
		Skeleton bone = new Skeleton();
		// A NULLBONE parent drops every bone, so the new bone becomes the only root.
		if (parent == Skeleton.NULLBONE)
			skeleton.clear();
		else
		{
			bone.bone_index = skeleton.size;
			bone.parent = parent;
			skeleton.get(parent).kids++;
		}
		skeleton.add(bone);
		return bone;
	}

	public void Draw(SpriteBatch batch)
	{
		for (int i = 0; i < sprites.size; i++)
		{
			Sprite sp = sprites.get(i);
			if (sp != null && m_flags[i] == DRAW)
			{
				float[] coord = sp.getCoords();
				batch.draw(sp.m_sheet.m_tex, coord, 0, coord.length);
			}
		}
	}

}
