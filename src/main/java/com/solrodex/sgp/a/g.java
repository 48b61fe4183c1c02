package com.solrodex.sgp.a;

/**
 * アカウントFacebookID付きで取得 (404 は送ったユーザー).
 */
public class g extends b {
	public g(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, 200, true);
	}
}
