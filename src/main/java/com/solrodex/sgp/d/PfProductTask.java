/*
 * Fetches the product list from the game server on a background thread, then hands the request
 * status and the parsed JSON to the listener on the main thread.
 */
package com.solrodex.sgp.d;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ゲームサーバーから商品一覧を取得する.
 */
public class PfProductTask extends AsyncTask<String, Void, JSONObject> {
	public interface Listener {
		void onPfProductGetFinished(int status, JSONObject json);
	}

	private final Listener mListener;
	private int mStatus;

	public PfProductTask(Listener listener) {
		mListener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... api) {
		StringBuilder reply = new StringBuilder();
		// Only the first argument is used, as the request address; the status goes into a field
		// because onPostExecute receives only the parsed object.
		mStatus = com.solrodex.sgp.a.SgpAPI.request(api[0], null, null, null, reply);
		try {
			return new JSONObject(reply.toString());
		} catch (JSONException e) {
			// A body that is not a JSON object gives the listener null, but the status still
			// reaches it.
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		mListener.onPfProductGetFinished(mStatus, json);
	}
}
