/*
 * Base of the account requests. send stores the listener and runs the task, whose background step
 * posts the user's JSON to the API and parses the reply into a new SgpUser. The subclass's success
 * status, and 404 when enabled, decides between onFinished and onError on the main thread. request
 * is also used on its own, e.g. for receipts.
 */
package com.solrodex.sgp.a;

import android.os.AsyncTask;

import com.solrodex.sgp.SgpUser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アカウントリクエストの共通部分: ユーザーをJSONでAPIへ送り、返信のアカウントをメインスレッドで返す.
 */
public abstract class SgpAPI extends AsyncTask<SgpUser, Void, SgpUser> {
	private final String mApi;
	private final String mUserAgent;
	private final String mWarningDevice;
	private final int mSuccess;
	/** 404 も結果とし、送ったユーザーを返す */
	private final boolean mNotFoundIsResult;
	private SgpAPIListener mListener;
	/**
	 * Written in the background step and read in onPostExecute, which AsyncTask runs afterward; 0
	 * when the connection failed.
	 */
	private int mStatus;

	SgpAPI(String api, String userAgent, String warningDevice, int success, boolean notFoundIsResult) {
		mApi = api;
		mUserAgent = userAgent;
		mWarningDevice = warningDevice;
		mSuccess = success;
		mNotFoundIsResult = notFoundIsResult;
	}

	public void send(SgpAPIListener listener, SgpUser user) {
		mListener = listener;
		// An AsyncTask instance can execute only once, so each request needs a new object.
		execute(user);
	}

	@Override
	protected SgpUser doInBackground(SgpUser... user) {
		StringBuilder reply = new StringBuilder();
		try {
			mStatus = request(mApi, mUserAgent, mWarningDevice, user[0].toJson().toString(), reply);
			// e.g. a reply of 404 with mNotFoundIsResult set hands back the very user that was
			// sent, so the listener gets onFinished(404, user).
			if (mStatus == HttpURLConnection.HTTP_NOT_FOUND && mNotFoundIsResult) {
				return user[0];
			}
			// Any other status, 0 included, gives null and so onError; a success reply that is not
			// a JSON object also reaches onError through the catch.
			return mStatus == mSuccess ? new SgpUser(new JSONObject(reply.toString())) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(SgpUser user) {
		if (user != null) {
			mListener.onFinished(mStatus, user);
		} else {
			mListener.onError(mStatus);
		}
	}

	/**
	 * ゲームサーバーへのHTTP. body が null なら GET、あれば JSON を POST.
	 * @return HTTPステータス、通信できなければ 0
	 */
	public static int request(String api, String userAgent, String warningDevice, String body, StringBuilder reply) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(api).openConnection();
			// 10 s limits for connecting and for reading.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			if (userAgent != null) {
				con.setRequestProperty("User-Agent", userAgent);
			}
			if (warningDevice != null) {
				con.setRequestProperty("X-Warning-Device", warningDevice);
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = con.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int status = con.getResponseCode();
			// Statuses of 400 and above read the error stream, which can be null; lower statuses
			// read the normal body.
			InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
			if (in != null) {
				// The \A delimiter makes the whole stream one token; an empty body appends
				// nothing.
				try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
					reply.append(s.hasNext() ? s.next() : "");
				}
			}
			return status;
		} catch (IOException e) {
			return 0;
		}
	}
}
