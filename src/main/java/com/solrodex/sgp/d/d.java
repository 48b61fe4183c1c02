package com.solrodex.sgp.d;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲームサーバーから商品一覧を取得する.
 */
public class d extends AsyncTask<String, Void, JSONObject> {
	public interface a {
		void onPfProductGetFinished(int status, JSONObject json);
	}

	private final a mListener;
	private int mStatus;

	public d(a listener) {
		mListener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... api) {
		StringBuilder reply = new StringBuilder();
		mStatus = com.solrodex.sgp.a.b.a(api[0], null, null, null, reply);
		try {
			return new JSONObject(reply.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		mListener.onPfProductGetFinished(mStatus, json);
	}
}
