package com.solrodex.sgp.a;

import com.solrodex.sgp.c_2;

/**
 * アカウントリクエストの結果. status 0 は通信不可.
 */
public interface a {
	void onFinished(int status, c_2 user);
	void onError(int status);
}
