package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash-reporting service's start (not rebuilt): it only remembers that it
 * was started; the kits and the app ID are taken and not used.
 */
public class c {
	private static c sStarted;

	public static c a(c fabric) {
		sStarted = fabric;
		return fabric;
	}

	public static boolean isStarted() {
		return sStarted != null;
	}

	public static class a {
		public a(Context context) {
		}

		public a a(m kit) {
			return this;
		}

		public a a(String appId) {
			return this;
		}

		public c a() {
			return new c();
		}
	}
}
