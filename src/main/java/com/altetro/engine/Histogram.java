/*
 * Sums the values passed to Add over each run of freq Tick calls and stores each sum as one sample
 * in a ring buffer, tracking the largest sample. Events record a type together with the current
 * sample index tick.
 */
package com.altetro.engine;

import com.badlogic.gdx.utils.Array;

public final class Histogram {
	//events-----------------------------------------------------
	public static class Event {
		public int type;
		public int t;

		Event (int type, int t)
		{
			this.type = type;
			this.t = t;
		}
	}
		
	public class Events {
		public Array <Event>data;
		
		public Events() {
			data = new Array<Event>();
		}

		public void Add(int type) {
			Event ev = new Event (type,tick);
			data.add (ev);
		}
	}
	
	//events end-------------------------------------------------
	
	
	public int tick = 0;
	int subtick = 0;
	public int freq = 30; //number of ticks accumulated into one sample
	int accumulator = 0;
	public int data[]; //ring buffer of samples
	/**
	 * Never reset, so it remains the largest sample ever stored, even after that sample is
	 * overwritten.
	 */
	public int max = 0;
	String m_name;
	public Events events;

	public Histogram(String name)	
	{
		data = new int[220*3];
		m_name = name;
		events = new Events();
	}
	
	public void Tick ()
	{
		subtick++;
		
		// With freq 30, the 30th Tick stores the sum and starts a new one; tick wraps to 0 after
		// data.length samples, overwriting the oldest.
		if (subtick==freq) 
		{
			if(max<accumulator)
				max=accumulator;
			data[tick] = accumulator;
			tick = (tick+1) % data.length;
			subtick = 0;
			accumulator = 0;
		}
	}

	public void Add(int a) {
		accumulator+=a;
	}
}
