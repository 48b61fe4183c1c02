/*
 * Wraps the platform log with one process-wide debug switch: debug lines pass only after
 * setDebugMode(true), while info, warn and error are passed on unconditionally.
 */
package com.solrodex.sgp.e;

import android.util.Log;

/**
 * ログ出力. debug はデバッグモードの時だけ出す.
 */
public class SgpLog {
	private static boolean sDebugMode = false;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static boolean getDebugMode() {
		return sDebugMode;
	}

	public static void debug(String tag, String msg) {
		if (sDebugMode) {
			// String.valueOf passes a null message on as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
