package com.facebook.login;

/**
 * Stand-in for Facebook sign-in's login result (not rebuilt).
 */
public class LoginResult {
	private final AccessToken mToken;

	public LoginResult(String userId) {
		mToken = new AccessToken(userId);
	}

	public AccessToken getAccessToken() {
		return mToken;
	}

	/** the access token */
	public static class AccessToken {
		private final String mUserId;

		AccessToken(String userId) {
			mUserId = userId;
		}

		public String getUserId() {
			return mUserId;
		}
	}
}
