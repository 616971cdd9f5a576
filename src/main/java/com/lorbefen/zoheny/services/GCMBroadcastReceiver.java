/*
 * Turns each received push broadcast into a notification. onReceive reads the "message" extra and
 * passes it, along with a PendingIntent that opens MainActivity, to dispatchNotification. That
 * method fills one shared static builder and posts the result under the given id. The notification
 * manager is kept in a static field so that cancelChatNotification can later remove a posted
 * notification; before any dispatch it does nothing.
 */
package com.lorbefen.zoheny.services;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.tab.MainActivity;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	final static String TAG = "GCMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG + ".onReceive", "Receiving broadcast");
		Log.v(TAG + ".onReceive", intent.getExtras().toString());
		// The pushed message is shown as a notification that opens the app
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
		// Id 0 is used for every message, so each new push replaces the previous one instead of
		// adding another.
		dispatchNotification(context, intent.getStringExtra("message"), 0, open);
		this.setResultCode(Activity.RESULT_OK);
	}

	// /////////////////////////////////////////////////////////////
	// DISPATCH NOTIFICATIONS
	// /////////////////////////////////////////////////////////////
	private static NotificationManager mNotificationManager;
	/**
	 * One builder is reused for every dispatch, so each setter below runs every time to overwrite
	 * the previous message's values.
	 */
	private static NotificationCompat.Builder mBuilder;

	/**
	 * This dispatches a notification with the given id
	 */
	public static void dispatchNotification(Context context, String note, int id,
			PendingIntent notificationIntent) {
		if (mBuilder == null)
			mBuilder = new NotificationCompat.Builder(context);

		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		mBuilder.setContentTitle(context.getString(R.string.app_name));
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(note));
		mBuilder.setContentText(note);
		mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mBuilder.setContentIntent(notificationIntent);
		// The notification is dismissed once the user taps it.
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(id, mBuilder.build());
	}

	/**
	 * Cancels the notification given a chat id
	 */
	public static void cancelChatNotification(int chat_id) {
		// Null until the first dispatchNotification call.
		if (mNotificationManager != null)
			mNotificationManager.cancel(chat_id);
	}
}
