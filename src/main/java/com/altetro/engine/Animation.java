/*
 * Drives one bone's local x coordinate from a keyframe timeline sampled at the stored time.
 */
package com.altetro.engine;

public class Animation {
	public Animation(Timeline path,Skeleton bone)
	{
		 m_path=path;
		 m_bone=bone;
	}
	public static class Timeline
	{
		public Timeline(float[] data)
		{
			m_data=data;
		}
		// pairs of (time, value)
		float[] m_data;
		public float getDuration()
		{
			return m_data[m_data.length-2];
		}
		/**
		 * Clamps to the first value before the first key and to the last value after the end.
		 * Otherwise it interpolates linearly inside the segment, so keys (0,0),(2,10) at t=1 give
		 * 5.
		 */
		public float getValue(float t)
		{
			float ret=0.0f;
			if(m_data[0]>t )
			{
				ret=m_data[1];
			}else if(getDuration()<t)
			{
				ret=m_data[m_data.length-1];
			}else
			{
				for(int i=2;i<m_data.length;i+=2 )
				{
					if(t<m_data[i] )
					{
						float dt=m_data[i]-m_data[i-2];
						float dv=m_data[i+1]-m_data[i-1];
						float m=(t-m_data[i-2])/dt;
						return m_data[i-1]+(m*dv);
					}	
				}
				ret=m_data[m_data.length-1];
			}
			return ret;
		}
		
	}
	public Timeline m_path;
	public Skeleton m_bone;
	public float m_time;
	
	public void Apply()
	{
		m_bone.local.x=m_path.getValue(m_time);
	}
	
}
