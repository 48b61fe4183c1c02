package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's start (a sign-in service, not rebuilt): it only keeps the context.
 */
public class j {
	private static Context sContext;

	public static void sdkInitialize(Context context) {
		sContext = context;
	}
}
