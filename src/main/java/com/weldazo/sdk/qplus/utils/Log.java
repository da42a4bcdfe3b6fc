/*
 * Forwards to android.util.Log only while the public DEBUG flag is true, so setting it to false
 * silences every call.
 */
package com.weldazo.sdk.qplus.utils;

/**
 * The SDK's log: android.util.Log behind one switch.
 */
public class Log {
	public static boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf turns a null message into the text "null".
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			android.util.Log.v(tag, String.valueOf(msg));
		}
	}
}
