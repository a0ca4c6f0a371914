/*
 * Bones of a 2D skeleton plus a static registry of bind poses parsed from JSON. Load turns each
 * top-level JSON entry into a bind pose. ParsePose adds a synthetic root at index 0, reads each
 * bone, resolves parent names to indices while counting kids, and then gives each skin attachment
 * a sequential frame. A Skeleton bone is built from a Bind and holds the local and world
 * transforms that Mesh2D fills.
 */
package com.altetro.engine;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

public final class Skeleton 
{
	
	public static final int					NULLBONE	= -1;
	/**
	 * Bind poses by name; a later Load with the same name replaces the entry.
	 */
	public static HashMap<String,Array<Bind>>	s_Skeletons	= new HashMap<String, Array<Bind>>();
	
	public int bone_index;
	
	public int 						kids;							
	public int 						parent;							
	public int depth; // for drawing
	public Transformation world = new Transformation();            
	public Transformation local = new Transformation(); 
	@Override
	public String toString() {
		return "I"+bone_index+" K"+kids+" P"+parent+" "+world.toString()+local.toString();
	}
	public Skeleton()
	{
		kids = 0;					
		parent = NULLBONE;
		depth = DrawQueue.LOW;
	}

	public Skeleton(Bind bind, float scale)
	{
		// Only the translation is scaled; rotation is copied as is, and bone_index is left for the
		// caller to set.
		this.local.x=bind.t.x*scale;
		this.local.y=bind.t.y*scale;
		this.local.cos_angle=bind.t.cos_angle;
		this.local.sin_angle=bind.t.sin_angle;
		this.kids=bind.kids;
		this.parent=bind.parent;
		this.depth=bind.depth;
	}
	
	public static void Load(String jsontext)
	{		
		JsonReader jsonreader=new JsonReader();
		JsonValue ob=jsonreader.parse(jsontext);
		for (JsonValue iter=ob.child;iter!=null;iter=iter.next)
			s_Skeletons.put(iter.name, ParsePose(iter));
	}
	
	static private Bind findNode(String name, Array<Bind> bind_pose) {
		for (int i=0;i<bind_pose.size;i++)
			if (bind_pose.get(i).name.equals(name))
				return bind_pose.get(i);
		return null;
	}
	
	private static Array<Bind> ParsePose(JsonValue ob) 
	{	
		Bind rootnode=new Bind();
		rootnode.name="root";
		rootnode.parent=NULLBONE;
		rootnode.frame=0;
		rootnode.w=1;
		rootnode.h=1;

		Array<Bind> bind_pose=new Array<Bind>();
		bind_pose.add(rootnode);
		for (JsonValue  boneMap = ob.getChild("bones"); boneMap != null; boneMap = boneMap.next) {
			Bind node;
			String name=boneMap.getString("name");
			// A JSON bone named root reuses the synthetic root instead of adding a bone, so the
			// root stays at index 0.
			if (name.equals("root"))
				node=rootnode;
			else
			{
				node=new Bind();
				node.name=name;			
				bind_pose.add(node);
			}
			
			// Positions are divided by 100 here and in readAttachment. Rotation goes straight into
			// cos and sin, so it is read in radians.
			float scale=0.01f;			
			float rotation=boneMap.getFloat("rotation",0);						
			node.depth=boneMap.getInt("depth",0);
			node.frame=boneMap.getInt("frame",-1);
			node.t.x=boneMap.getFloat("x",0) * scale;
			node.t.y=boneMap.getFloat("y",0) * scale;
			node.t.cos_angle=(float) Math.cos(rotation);
			node.t.sin_angle=(float) Math.sin(rotation);					
			node.name_parent=boneMap.getString("parent",null);			
			node.w=boneMap.getFloat("w",0);
			node.h=boneMap.getFloat("h",0);
			node.offsetx=boneMap.getFloat("offsetx",0);
			node.offsety=boneMap.getFloat("offsety",0);
		}
		for (int i=0;i<bind_pose.size;i++)
		{
			Bind node=bind_pose.get(i);				
			// Links to the first bone whose name matches; a null parent name matches nothing and
			// leaves NULLBONE.
			for (int j=0;j<bind_pose.size;j++)
				if (bind_pose.get(j).name.equals(node.name_parent))
				{
					node.parent=j;					
					bind_pose.get(j).kids++;
					break;
				}		
		}
		
		// frame counts attachments across every skin and slot in file order. A slot with several
		// attachments keeps the last one's frame, offset and size.
		int frame=0;
		for (JsonValue  skinMap = ob.getChild("skins"); skinMap != null; skinMap = skinMap.next)
			for (JsonValue slotEntry = skinMap.child; slotEntry != null; slotEntry = slotEntry.next)
				for (JsonValue  entry = slotEntry.child; entry != null; entry=entry.next)
				{
					Bind node=findNode(slotEntry.name,bind_pose);
					readAttachment(node,entry.name,entry);
					node.frame=frame;
					frame++;
				}
		
		return bind_pose;
	}
	private static void readAttachment(Bind skin,String name, JsonValue map) 
	{
		skin.offsetx=map.getFloat("x",0)/100f;
		skin.offsety=map.getFloat("y",0)/100f;
		skin.w=map.getFloat("width",0)/100f;
		skin.h=map.getFloat("height",0)/100f;
	}
	
	public static final class Bind
	{
		public String name;				
		public String name_parent;
		public Transformation t=new Transformation();
		public int kids;
		public int parent=NULLBONE;
		public int frame = -1;
		public float w,h;		
		public float offsetx,offsety;
		public int depth; // for drawing
		/**
		 * Scales size, offset and translation per axis and leaves rotation unchanged.
		 */
		public void Scale(float sx, float sy) {
			w*=sx;
			h*=sy;
			offsetx*=sx;
			offsety*=sy;
			t.x*=sx;
			t.y*=sy;
		}
	}

}
