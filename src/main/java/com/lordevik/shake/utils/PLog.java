/*
 * Passes debug and verbose messages straight to the platform Log under the caller's tag.
 */
package com.lordevik.shake.utils;

import android.util.Log;

public class PLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
