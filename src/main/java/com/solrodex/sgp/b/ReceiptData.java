/*
 * Builds the receipt JSON from the purchase's sku and token and the given price; a purchase with a
 * null or empty token gives null.
 */
package com.solrodex.sgp.b;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送信するレシート.
 */
public class ReceiptData {
	/** @return JSON文字列、作れなければ null */
	public static String create(Purchase purchase, String price) {
		if (TextUtils.isEmpty(purchase.getToken())) {
			return null;
		}
		try {
			// The price argument is sent, not the purchase's own price.
			return new JSONObject().put("sku", purchase.getSku()).put("token", purchase.getToken()).put("price", price).toString();
		} catch (JSONException ex) {
			return null;
		}
	}
}
