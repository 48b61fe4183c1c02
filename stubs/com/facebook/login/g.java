package com.facebook.login;

/**
 * Stand-in for Facebook sign-in's login result (not rebuilt).
 */
public class g {
	private final a mToken;

	public g(String userId) {
		mToken = new a(userId);
	}

	public a getAccessToken() {
		return mToken;
	}

	/** the access token */
	public static class a {
		private final String mUserId;

		a(String userId) {
			mUserId = userId;
		}

		public String getUserId() {
			return mUserId;
		}
	}
}
