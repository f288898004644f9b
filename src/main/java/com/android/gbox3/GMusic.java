package com.android.gbox3;

import android.content.Context;

/**
 * Keeps the context that the game's sound playback runs in.
 */
public class GMusic {
	private static Context s_Context = null;

	public static void setContext(Context context) {
		s_Context = context;
	}
}
