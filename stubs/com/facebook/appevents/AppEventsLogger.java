package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for Facebook app events (not rebuilt): activation sends nothing.
 */
public class AppEventsLogger {
	public static void activateApp(Application application) {
	}
}
