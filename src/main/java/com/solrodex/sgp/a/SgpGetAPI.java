/*
 * Account request that succeeds only on 200; every other status is an error.
 */
package com.solrodex.sgp.a;

import java.net.HttpURLConnection;

/**
 * アカウント取得.
 */
public class SgpGetAPI extends SgpAPI {
	public SgpGetAPI(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, HttpURLConnection.HTTP_OK, false);
	}
}
