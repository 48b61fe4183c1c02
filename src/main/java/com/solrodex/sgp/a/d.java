package com.solrodex.sgp.a;

/**
 * アカウントFacebookIDだけで作成.
 */
public class d extends b {
	public d(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, 201, false);
	}
}
