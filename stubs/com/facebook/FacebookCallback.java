package com.facebook;

/**
 * Stand-in for Facebook sign-in's result callback (not rebuilt).
 */
public interface FacebookCallback<T> {
	void onSuccess(T result);
	void onCancel();
	void onError(FacebookException error);
}
