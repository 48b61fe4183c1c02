package com.solrodex.sgp.a;

import android.os.AsyncTask;

import com.solrodex.sgp.c_2;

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
public abstract class b extends AsyncTask<c_2, Void, c_2> {
	private final String mApi;
	private final String mUserAgent;
	private final String mWarningDevice;
	private final int mSuccess;
	/** 404 も結果とし、送ったユーザーを返す */
	private final boolean mNotFoundIsResult;
	private a mListener;
	private int mStatus;

	b(String api, String userAgent, String warningDevice, int success, boolean notFoundIsResult) {
		mApi = api;
		mUserAgent = userAgent;
		mWarningDevice = warningDevice;
		mSuccess = success;
		mNotFoundIsResult = notFoundIsResult;
	}

	public void a(a listener, c_2 user) {
		mListener = listener;
		execute(user);
	}

	@Override
	protected c_2 doInBackground(c_2... user) {
		StringBuilder reply = new StringBuilder();
		try {
			mStatus = a(mApi, mUserAgent, mWarningDevice, user[0].g().toString(), reply);
			if (mStatus == HttpURLConnection.HTTP_NOT_FOUND && mNotFoundIsResult) {
				return user[0];
			}
			return mStatus == mSuccess ? new c_2(new JSONObject(reply.toString())) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(c_2 user) {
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
	public static int a(String api, String userAgent, String warningDevice, String body, StringBuilder reply) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(api).openConnection();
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
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			if (in != null) {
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
