package com.solrodex.sgp.e;

import android.os.AsyncTask;

import com.solrodex.sgp.common.d;

/**
 * ログレコードをゲームサーバーのログアドレスへ送る.
 */
public class c extends AsyncTask<String, Void, Integer> {
	/** 最後に作られたURL生成 */
	public static d a;

	@Override
	protected Integer doInBackground(String... sendData) {
		return com.solrodex.sgp.a.b.a(a.c(), null, null, sendData[0], new StringBuilder());
	}
}
