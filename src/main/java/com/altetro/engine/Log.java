/*
 * Writes messages through the libGDX application log under one shared tag.
 */
package com.altetro.engine;

import com.badlogic.gdx.Gdx;

public class Log {
	/**
	 * Static and mutable, so changing it retags every later message.
	 */
	public static String TAG = "TAG";

	public static void write (String str) {
		Gdx.app.log(TAG, str);
	}
}
