/*
 * Account request that counts only 201 Created as success; a 404 goes to onError.
 */
package com.solrodex.sgp.a;

import java.net.HttpURLConnection;

/**
 * アカウント作成.
 */
public class SgpCreateAPI extends SgpAPI {
	public SgpCreateAPI(String api, String userAgent, String warningDevice) {
		super(api, userAgent, warningDevice, HttpURLConnection.HTTP_CREATED, false);
	}
}
