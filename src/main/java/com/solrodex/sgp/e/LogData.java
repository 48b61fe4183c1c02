/*
 * Builds the JSON text of one log record from nine string fields.
 */
package com.solrodex.sgp.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送信するログレコード.
 */
public class LogData {
	/** @return JSON文字列 (null の項目は入らない) */
	public static String create(String playerName, String authCode, String category, String action, String phase,
			String yen, String result, String toc, String cartflash) {
		try {
			// JSONObject.put with a null value removes the key instead of storing null, so
			// {"player":"p","yen":"120"} results when only those two fields are given.
			return new JSONObject().put("player", playerName).put("auth_code", authCode).put("category", category)
					.put("action", action).put("phase", phase).put("yen", yen).put("result", result)
					.put("toc", toc).put("cartflash", cartflash).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
