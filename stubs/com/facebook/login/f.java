package com.facebook.login;

/**
 * Stand-in for Facebook sign-in's login manager (not rebuilt): keeps the current login until logOut.
 */
public class f {
	private static final f INSTANCE = new f();

	/** the current login, null when logged out */
	public g current;

	public static f getInstance() {
		return INSTANCE;
	}

	public void logOut() {
		current = null;
	}
}
