/*
 * Posts one notification with the app name as its title and the given message as its text. On
 * Android 8 and later it first registers the channel it posts to.
 */
package com.solrodex.sgp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solrodex.sgp.R;
import com.solrodex.sgp.activity.SgpTopActivity;

/**
 * 通知. タップでトップ画面を StartByFCM 付きで開く.
 */
public class SgpNotificationUtil {
	private static final String CHANNEL = "sgp";

	public static void generateNotification(Context context, String message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.APP_NAME);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists updates that channel rather than failing,
			// so this can run on every call.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent(context, SgpTopActivity.class);
		intent.putExtra("StartByFCM", true);
		// CLEAR_TOP brings an existing top screen forward and finishes the activities above it in
		// its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The fixed id 1 makes each new message replace the previous notification instead of
		// stacking; auto-cancel removes it when tapped.
		manager.notify(1, builder.setSmallIcon(R.drawable.sgp_notification_icon).setContentTitle(title)
				.setContentText(message).setContentIntent(pending).setAutoCancel(true).build());
	}
}
