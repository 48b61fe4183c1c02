package com.solrodex.sgp.b;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送信するレシート.
 */
public class e {
	/** @return JSON文字列、作れなければ null */
	public static String a(a_2 purchase, String price) {
		if (TextUtils.isEmpty(purchase.c())) {
			return null;
		}
		try {
			return new JSONObject().put("sku", purchase.b()).put("token", purchase.c()).put("price", price).toString();
		} catch (JSONException ex) {
			return null;
		}
	}
}
