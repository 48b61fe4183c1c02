package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for Facebook app events (not rebuilt): activation is only remembered.
 */
public class g {
	private static Application sActivated;

	public static void activateApp(Application application) {
		sActivated = application;
	}
}
