package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook sign-in's callback manager (not rebuilt). The login screen answers through
 * the activity result LOGIN_REQUEST: RESULT_OK with the user ID in USER_ID is a login, RESULT_CANCELED
 * a cancel, anything else an error.
 */
public class CallbackManager {
	public static final int LOGIN_REQUEST = 64206;
	public static final String LOGIN_ACTION = "com.facebook.LOGIN";
	public static final String USER_ID = "user_id";

	private FacebookCallback<LoginResult> mCallback;

	public void register(FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST || mCallback == null) {
			return false;
		}
		String userId = data == null ? null : data.getStringExtra(USER_ID);
		if (resultCode == Activity.RESULT_OK && userId != null) {
			LoginResult login = new LoginResult(userId);
			LoginManager.getInstance().current = login;
			mCallback.onSuccess(login);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			mCallback.onCancel();
		} else {
			mCallback.onError(new FacebookException("login failed"));
		}
		return true;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
