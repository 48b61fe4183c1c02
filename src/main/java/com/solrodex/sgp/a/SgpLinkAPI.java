/*
 * Account request that succeeds only on 200; a 404 is reported through onError.
 */
package com.solrodex.sgp.a;

import java.net.HttpURLConnection;

/**
 * アカウントFacebookID連携.
 */
public class SgpLinkAPI extends SgpAPI {
	public SgpLinkAPI(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, HttpURLConnection.HTTP_OK, false);
	}
}
