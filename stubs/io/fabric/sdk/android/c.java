package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Fabric, the crash-reporting service's start (not rebuilt): it keeps the started instance.
 */
public class c {
	private static c sStarted;
	private final List<m> mKits;
	private final String mAppId;

	c(List<m> kits, String appId) {
		mKits = kits;
		mAppId = appId;
	}

	public static c a(c fabric) {
		sStarted = fabric;
		return fabric;
	}

	public static boolean isStarted() {
		return sStarted != null;
	}

	public static class a {
		private final List<m> mKits = new ArrayList<>();
		private String mAppId;

		public a(Context context) {
		}

		public a a(m kit) {
			mKits.add(kit);
			return this;
		}

		public a a(String appId) {
			mAppId = appId;
			return this;
		}

		public c a() {
			return new c(mKits, mAppId);
		}
	}
}
