package com.solrodex.sgp.a;

/**
 * アカウント取得.
 */
public class e extends b {
	public e(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, 200, false);
	}
}
