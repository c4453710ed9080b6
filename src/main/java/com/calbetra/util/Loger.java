package com.calbetra.util;

import android.util.Log;

import com.calbetra.pptmaker.BuildConfig;

/**
 * The app's log, written only in debug builds.
 */
public class Loger {

	private static final String tag = "pptmaker";

	public static void i(Object msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
