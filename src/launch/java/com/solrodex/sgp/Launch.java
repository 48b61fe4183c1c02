/*
 * Drives the app from standard input under Robolectric. It starts a local GameServer at the GS_URL
 * setting, marks storage mounted and writable, and opens the launcher activity. After each tap it
 * advances the main looper until a new dialog shows or an activity is started, then opens that
 * activity as the new current screen. The screen, caller and asked fields carry the current
 * activity, plus the activity and request to return to when the current one was started for a
 * result. That lets the back key hand the result back by hand.
 */
package com.solrodex.sgp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import gameserver.GameServer;

/**
 * The README's start command: the host's part of a phone starting the app from its icon, under
 * Robolectric, beside the game-server stand-in. It prints each screen's visible buttons, taps the
 * ones typed and shows where each tap goes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Launch {
	/**
	 * The activity whose views are printed and searched; open replaces it, and a back that returns
	 * a result swaps in caller.
	 */
	private Activity screen;
	/** the screen that started this one for a result, and what it asked */
	private Activity caller;
	/**
	 * Set together with caller, only when the opened activity was started for a result; caller is
	 * cleared after the return, and asked is read only while caller is set.
	 */
	private IntentForResult asked;

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Uses the same GS_URL setting the app reads, so requests built from that base reach this
		// server; it is stopped after the loop ends.
		GameServer server = GameServer.start(((SgpApplication) app).getResource().getResourceString("GS_URL"));
		// Set before launching, so SgpUtility.checkStorage finds the mounted state and the app has
		// the write permission it checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // the user allows storage
		// The launcher intent names the activity the icon would start; open loads that class by
		// name.
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("Type a button's name to tap it, or back for the back key; an empty line quits.");
		// Stops at end of input or at a blank line; names are trimmed, so surrounding spaces are
		// ignored.
		for (String name; (name = in.readLine()) != null && !name.trim().isEmpty(); ) {
			// Compared by identity after the tap, so only a dialog shown by this step counts as
			// new.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			View button = find(screen.getWindow().getDecorView(), name.trim());
			// Typing exactly back always takes the key branch, even when a button has that label;
			// other spellings such as Back fall through to the case-insensitive search.
			if (name.trim().equals("back")) {
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				// Only when back finished a screen that was started for a result is the result
				// passed to the caller, which becomes current; otherwise the finished screen stays
				// current.
				if (screen.isFinishing() && caller != null) {
					shadowOf(caller).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
					screen = caller;
					caller = null;
					System.out.println("Back to: " + screen.getClass().getSimpleName());
					print(screen.getWindow().getDecorView());
				}
			} else if (button == null) {
				System.out.println("No visible button \"" + name.trim() + "\".");
				// Skips the wait below, since nothing was tapped.
				continue;
			} else {
				button.performClick();
			}
			Intent next = null;
			// Up to 100 rounds, each advancing the main looper's clock by 100 ms and sleeping 20
			// ms of real time so other threads can run, which is at most about 10 s of looper
			// time. It stops early at a started activity or a different latest dialog.
			for (int i = 0; i < 100 && next == null && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
				next = shadowOf(screen).getNextStartedActivity();
			}
			// A new dialog takes precedence over an intent started in the same round.
			if (ShadowAlertDialog.getLatestAlertDialog() != before) {
				System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			} else if (next != null && next.getComponent() != null) {
				// Non-null when the start was for a result, so the current screen is kept as
				// caller for the back key.
				IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
				if (forResult != null) {
					caller = screen;
					asked = forResult;
				}
				open(next);
			} else if (next != null) {
				// An intent without a component names no activity class to build, so only its
				// action is shown.
				System.out.println("Asks another app for: " + next.getAction() + " (the sign-in stand-in has no screen)");
			}
		}
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) throws Exception {
		// The intent must name a component; its class is loaded by name and cast to an Activity
		// type.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible; the idle then runs work
		// posted during those steps before the views are printed.
		screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + type.getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	/**
	 * An ImageButton is named by its content description, which becomes the text "null" when
	 * unset; a TextView counts only when clickable and is named by its text. Any other view gives
	 * null, meaning it is not a button.
	 */
	private static String name(View view) {
		if (view instanceof ImageButton) return String.valueOf(view.getContentDescription());
		return view instanceof TextView && view.isClickable() ? ((TextView) view).getText().toString() : null;
	}

	private static void print(View view) {
		// A view that is not VISIBLE hides its whole subtree, so the walk stops there.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof WebView) {
			// A WebView is reported by the URL Robolectric recorded as last loaded; its children
			// are still walked below.
			System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (name(view) != null) {
			int[] at = new int[2];
			// Coordinates are window-relative pixels, e.g. 0,0 for a button at the window's
			// top-left corner.
			view.getLocationInWindow(at);
			System.out.println("  button \"" + name(view) + "\" at " + at[0] + "," + at[1] + " size " + view.getWidth() + "x" + view.getHeight());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}

	private static View find(View view, String name) {
		if (view.getVisibility() != View.VISIBLE) return null;
		// Matching ignores case, and a null name never matches; the walk is depth-first in child
		// order, so with two same-named buttons the one earlier in the tree wins.
		if (name.equalsIgnoreCase(name(view))) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), name);
			if (found != null) return found;
		}
		return null;
	}
}
