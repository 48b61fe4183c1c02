/*
 * Succeeds on 200 with the reply's account, or on 404 with the user that was sent.
 */
package com.solrodex.sgp.a;

import java.net.HttpURLConnection;

/**
 * アカウントFacebookIDだけで取得 (404 は送ったユーザー).
 */
public class SgpGetOnlyFBAPI extends SgpAPI {
	public SgpGetOnlyFBAPI(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, HttpURLConnection.HTTP_OK, true);
	}
}
