package com.solrodex.sgp.a;

/**
 * アカウントFacebookIDだけで取得 (404 は送ったユーザー).
 */
public class f extends b {
	public f(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, 200, true);
	}
}
