/*
 * Stores an auth code and id per chosen host in the sgp_vm preferences. It is enabled exactly
 * while a host is set, and every key is prefixed with that host, so each host keeps its own
 * account.
 */
package com.solrodex.sgp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 端末毎パラメータマネージャ. 疑似体験 (staging) でホストを選んでいる間、アカウントをホスト毎に保存する.
 */
public class VMManager extends VMHosts {
	private static final String PREFS = "sgp_vm";

	public boolean isEnabled() {
		return getHost() != null;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** @return {認証コード, FacebookID} */
	public String[] getAuthCodes(Context context) {
		SharedPreferences p = prefs(context);
		// Keys read as host|auth and host|facebook; with no host set, the prefix is the text null.
		return new String[] {p.getString(getHost() + "|auth", null), p.getString(getHost() + "|facebook", null)};
	}

	public void setAuthCode(Context context, String authCode, String facebookId) {
		// apply writes in the background, while deleteAll below uses commit, which writes before
		// returning.
		prefs(context).edit().putString(getHost() + "|auth", authCode).putString(getHost() + "|facebook", facebookId).apply();
	}

	/** 保存したものを消す */
	public void deleteAll(Activity activity) {
		prefs(activity).edit().clear().commit();
	}
}
