/*
 * Result of an SgpAPI request, delivered on the main thread with its HTTP status.
 */
package com.solrodex.sgp.a;

import com.solrodex.sgp.SgpUser;

/**
 * アカウントリクエストの結果. status 0 は通信不可.
 */
public interface SgpAPIListener {
	void onFinished(int status, SgpUser user);
	void onError(int status);
}
