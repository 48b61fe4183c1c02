package com.solrodex.sgp.a;

/**
 * アカウント作成.
 */
public class c extends b {
	public c(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, 201, false);
	}
}
