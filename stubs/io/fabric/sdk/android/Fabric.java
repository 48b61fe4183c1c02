package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, the crash-reporting service's start (not rebuilt): it only remembers that it
 * was started; the kits and the app ID are taken and not used.
 */
public class Fabric {
	private static Fabric sStarted;

	public static Fabric with(Fabric fabric) {
		sStarted = fabric;
		return fabric;
	}

	public static boolean isStarted() {
		return sStarted != null;
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder kits(Kit kit) {
			return this;
		}

		public Builder appIdentifier(String appId) {
			return this;
		}

		public Fabric build() {
			return new Fabric();
		}
	}
}
