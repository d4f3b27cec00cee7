/*
 * Forwards info and error messages under the caller's tag to android.util.Log.
 */
package com.welsaza.library.utils;

import android.util.Log;

/**
 * Log wrapper of the library; a null message is logged as "null".
 */
public final class SICLog {

	private SICLog() {
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
