/*
 * Same rule as SgpCreateAPI: success only on 201, and a 404 reply is an error.
 */
package com.solrodex.sgp.a;

import java.net.HttpURLConnection;

/**
 * アカウントFacebookIDだけで作成.
 */
public class SgpCreateOnlyFBAPI extends SgpAPI {
	public SgpCreateOnlyFBAPI(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, HttpURLConnection.HTTP_CREATED, false);
	}
}
