package com.facebook.login;

/**
 * Stand-in for Facebook sign-in's login manager (not rebuilt): keeps the current login until logOut.
 */
public class LoginManager {
	private static final LoginManager INSTANCE = new LoginManager();

	/** the current login, null when logged out */
	public LoginResult current;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logOut() {
		current = null;
	}
}
