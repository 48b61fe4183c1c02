/*
 * Posts one log record, the first argument, to the log address of the URL maker held in sUrlMaker
 * and returns the status, discarding the reply body.
 */
package com.solrodex.sgp.e;

import android.os.AsyncTask;

import com.solrodex.sgp.common.UrlMaker;

/**
 * ログレコードをゲームサーバーのログアドレスへ送る.
 */
public class LogSendTask extends AsyncTask<String, Void, Integer> {
	/** 最後に作られたURL生成 */
	public static UrlMaker sUrlMaker;

	@Override
	protected Integer doInBackground(String... sendData) {
		return com.solrodex.sgp.a.SgpAPI.request(sUrlMaker.getLogUrl(), null, null, sendData[0], new StringBuilder());
	}
}
