/*
 * Fetches the VM host names in the background by posting an empty JSON object with the given user
 * agent, then reads the "hosts" array from the reply. The listener stored by setListener receives
 * the names on the main thread.
 */
package com.solrodex.sgp.d;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VMホスト一覧を取得する.
 */
public class VmListTask extends AsyncTask<String, Void, String[]> {
	public interface Listener {
		void onPostJsonFinished(String[] names);
	}

	private final String mUserAgent;
	private Listener mListener;

	public VmListTask(String userAgent) {
		mUserAgent = userAgent;
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	protected String[] doInBackground(String... api) {
		StringBuilder reply = new StringBuilder();
		// A status other than 200, a body that is not JSON, or a reply with no "hosts" array all
		// give the listener null, not an empty array.
		if (com.solrodex.sgp.a.SgpAPI.request(api[0], mUserAgent, null, "{}", reply) != HttpURLConnection.HTTP_OK) {
			return null;
		}
		try {
			JSONArray hosts = new JSONObject(reply.toString()).getJSONArray("hosts");
			String[] names = new String[hosts.length()];
			for (int i = 0; i < names.length; i++) {
				names[i] = hosts.getString(i);
			}
			return names;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String[] names) {
		mListener.onPostJsonFinished(names);
	}
}
