package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad error (not rebuilt).
 */
public class d {
	private final int mCode;
	private final String mMessage;

	public d(int code, String message) {
		mCode = code;
		mMessage = message;
	}

	public int getErrorCode() { return mCode; }
	public String getErrorMessage() { return mMessage; }
}
