package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad error (not rebuilt).
 */
public class AdError {
	private final int mCode;
	private final String mMessage;

	public AdError(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getErrorCode() { return mCode; }
	public String getErrorMessage() { return mMessage; }
}
