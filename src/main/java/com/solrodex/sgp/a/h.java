package com.solrodex.sgp.a;

/**
 * アカウントFacebookID連携.
 */
public class h extends b {
	public h(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, 200, false);
	}
}
