package com.igaworks.adpopcorn.cores.common;

import android.util.Log;

public class Logger {
	/**
	 * Level 0 is an error; higher levels are debug detail.
	 */
	public void log(String tag, String message, int level) {
		// Only level 0 goes to the error log; every other level is debug.
		if (level == 0)
			Log.e(tag, message);
		else
			Log.d(tag, message);
	}
}
