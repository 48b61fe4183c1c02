/*
 * Same rule as SgpGetOnlyFBAPI: 200 parses the reply, and 404 returns the sent user unchanged.
 */
package com.solrodex.sgp.a;

import java.net.HttpURLConnection;

/**
 * アカウントFacebookID付きで取得 (404 は送ったユーザー).
 */
public class SgpGetWithFBAPI extends SgpAPI {
	public SgpGetWithFBAPI(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, HttpURLConnection.HTTP_OK, true);
	}
}
