package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (crash reporting, a service not rebuilt): keeps the values a crash report
 * would carry.
 */
public class Crashlytics extends Kit {
	public static final Map<String, String> values = new HashMap<>();

	public static void setString(String key, String value) {
		values.put(key, value);
	}
}
