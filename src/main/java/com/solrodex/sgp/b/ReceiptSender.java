/*
 * Posts a receipt to the server on a background thread, adding the auth code and terminal id to
 * the given JSON. The HTTP status and the reply's consume and info fields go to the listener on
 * the main thread.
 */
package com.solrodex.sgp.b;

import android.app.Activity;
import android.os.AsyncTask;

import com.solrodex.sgp.SgpUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * レシート送信.
 */
public class ReceiptSender {
	public interface Listener {
		void onReceiptAPIFinished(int status, boolean toConsume, String info);
	}

	private final String mUserAgent;
	private final String mAuthCode;
	private final String mTermId;

	public ReceiptSender(Activity activity, String authCode, String termId, String option) {
		mUserAgent = SgpUtility.getUserAgent(activity);
		mAuthCode = authCode;
		mTermId = termId;
	}

	/** レシートを送り、返信の consume と info を返す */
	public void sendReceipt(final Listener listener, final String api, final String data) {
		new AsyncTask<Void, Void, JSONObject>() {
			int mStatus;

			@Override
			protected JSONObject doInBackground(Void... v) {
				StringBuilder reply = new StringBuilder();
				try {
					// data must be JSON object text; the auth_code and term_id put here replace
					// same-named keys in it.
					String body = new JSONObject(data).put("auth_code", mAuthCode).put("term_id", mTermId).toString();
					mStatus = com.solrodex.sgp.a.SgpAPI.request(api, mUserAgent, null, body, reply);
					return new JSONObject(reply.toString());
				} catch (JSONException e) {
					// A reply that is not JSON, including the empty reply of a failed connection,
					// becomes an empty object, so the listener gets consume false and an empty
					// info. If data itself is not JSON, the status stays 0.
					return new JSONObject();
				}
			}

			@Override
			protected void onPostExecute(JSONObject reply) {
				listener.onReceiptAPIFinished(mStatus, reply.optBoolean("consume"), reply.optString("info"));
			}
		}.execute();
	}
}
