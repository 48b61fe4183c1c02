/*
 * Builds alert dialogs that back and outside taps cannot dismiss, with up to two buttons; each
 * shorter overload fills in defaults and ends in the full show. With no listener, a tap just
 * closes the dialog.
 */
package com.solrodex.sgp.c;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * ダイアログ. ボタンは OnClickListener.onClick に DialogInterface.BUTTON_* を渡す.
 */
public class SgpDialogUtil {
	public interface OnClickListener {
		void onClick(int which);
	}

	/** ボタン: 1つ目 positive、2つ目 negative */
	public static void show(Activity activity, final OnClickListener listener, String msg, String title, String[] buttons, View view) {
		// which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; the dialog closes after
		// either tap whether or not a listener is set.
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(which);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setCancelable(false).setMessage(msg).setTitle(title).setView(view);
		// An empty array adds no buttons, and entries past the second are ignored.
		if (buttons.length > 0) {
			builder.setPositiveButton(buttons[0], click);
		}
		if (buttons.length > 1) {
			builder.setNegativeButton(buttons[1], click);
		}
		builder.show();
	}

	public static void show(Activity activity, OnClickListener listener, String msg, String title, String[] buttons) {
		show(activity, listener, msg, title, buttons, null);
	}

	public static void show(Activity activity, OnClickListener listener, String msg, String title) {
		// One OK button, in the system's language.
		show(activity, listener, msg, title, new String[] {activity.getString(android.R.string.ok)});
	}

	public static void show(Activity activity, OnClickListener listener, String msg) {
		show(activity, listener, msg, null);
	}

	public static void show(Activity activity, String msg, String title) {
		show(activity, null, msg, title);
	}

	public static void show(Activity activity, String msg) {
		show(activity, msg, null);
	}

	/** OK / キャンセル */
	public static void confirm(Activity activity, OnClickListener listener, String msg, String title) {
		// OK is the positive button and Cancel the negative one, so the listener gets
		// BUTTON_POSITIVE for OK.
		show(activity, listener, msg, title, new String[] {activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel)});
	}

	public static void confirm(Activity activity, OnClickListener listener, String msg) {
		confirm(activity, listener, msg, null);
	}
}
