package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook sign-in's login button (not rebuilt): a tap starts the login screen for the
 * activity result CallbackManager.LOGIN_REQUEST, which the activity hands to the callback manager.
 */
public class LoginButton extends Button {
	private String mPermissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Log in with Facebook");
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF1877F2);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent login = new Intent(CallbackManager.LOGIN_ACTION).putExtra("permissions", mPermissions);
				((Activity) getContext()).startActivityForResult(login, CallbackManager.LOGIN_REQUEST);
			}
		});
	}

	public void setReadPermissions(String permissions) {
		mPermissions = permissions;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.register(callback);
	}
}
