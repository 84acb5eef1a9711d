/*
 * Stand-in for the Baidu push SDK's entry point (com.baidu.android.pushservice.PushManager). No push
 * server is reached: startWork binds at once and reports the result to the app's push receiver
 * (a FrontiaPushMessageReceiver declared in the manifest) as the SDK does, by broadcast. What the
 * push server would send comes from the test hook sendNotification (a test or the start calls it):
 * it posts the notification to the status bar, and a tap on it broadcasts the click to the receiver.
 */
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.UUID;

public class PushManager {
	private static int requests;
	private static int notifications;

	/** Binds the app to the push service with its API key; an empty key fails (error code 30602). */
	public static void startWork(Context context, int loginType, String apiKey) {
		// Unlike the SDK, which gets the bind result from its push server, this stub answers at
		// once and makes up random user and channel ids, so they differ on every call.
		boolean valid = apiKey != null && apiKey.length() > 0;
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("method", "method_bind").putExtra("errorCode", valid ? 0 : 30602)
				.putExtra("requestId", String.valueOf(++requests));
		if (valid) {
			intent.putExtra("appid", apiKey).putExtra("userId", UUID.randomUUID().toString())
					.putExtra("channelId", UUID.randomUUID().toString());
		}
		context.sendBroadcast(intent);
	}

	/**
	 * Test hook: the push server sends a notification. It is shown in the status bar; tapping it
	 * (its content intent) broadcasts the click with the title, description and custom content.
	 */
	public static void sendNotification(Context context, String title, String description, String customContent) {
		Intent click = new Intent(FrontiaPushMessageReceiver.ACTION_CLICK).setPackage(context.getPackageName())
				.putExtra("title", title).putExtra("description", description)
				.putExtra("customContent", customContent);
		int id = ++notifications;
		PendingIntent tap = PendingIntent.getBroadcast(context, id, click,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push", "push",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(description)
				.setContentIntent(tap).setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
