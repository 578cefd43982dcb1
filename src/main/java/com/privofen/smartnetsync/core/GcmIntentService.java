/*
 * Handles push intents handed over by GcmBroadcastReceiver on the IntentService worker thread.
 * onHandleIntent acts only on non-empty extras whose message type, as reported by GcmRegistrar,
 * equals its MESSAGE_TYPE_MESSAGE constant. It then looks at the top activity of the first running
 * task. If that is MainActivityEx or PlayerActivityEx, the extras are re-broadcast inside the app
 * under a matching push action. Anything else leads to sendNotification, whose notification opens
 * SplashActivityEx with the push bundle attached. The wake lock taken by the receiver is released
 * in a finally block on every path.
 */
package com.privofen.smartnetsync.core;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.List;

/**
 * An intent service. It will be started from the broadcast receiver.
 * It will extract push messages. The push message is broadcast to the
 * main or player activity when one of them is on top, otherwise it is
 * shown as a notification.
 * 
 */

public class GcmIntentService extends IntentService {

	private final String tag = GcmIntentService.class.toString();

	/**
	 * A public constructor.
	 */
	public GcmIntentService() {
		// Use the name to create a worker thread
		super("GcmIntentService");
	}

	private NotificationManager notificationManager;

	private void sendNotification(Bundle push) {
		SyncLogger.logEvent(this, "APPROACH", tag + ":sendNotification", "");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			String title = push.getString("title");
			String desc = push.getString("desc");
			// Both title and desc must be present and non-empty; otherwise no notification is
			// shown and nothing is logged.
			if (((title != null) && !title.isEmpty())
				&& ((desc != null) && !desc.isEmpty())) {

				String packageName = getPackageName();
				// The splash activity is looked up by name at runtime, so a missing class throws
				// ClassNotFoundException, which the catch only logs.
				Class<?> mainActivity = getClassLoader().loadClass(packageName
						+ ".SplashActivityEx");

				Intent newIntent = new Intent(this, mainActivity);
				newIntent.putExtra("push", push);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent,
				// replacing its extras with the latest push bundle.
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, newIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				mBuilder.setSmallIcon(R.drawable.ic_notification);
				mBuilder.setContentTitle(title);
				mBuilder.setContentText(desc);
				mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
				mBuilder.setAutoCancel(false);
				mBuilder.setContentIntent(contentIntent);
				// The tag (the package name) and id 1 are fixed, so each new push replaces the
				// previous notification rather than adding another.
				notificationManager.notify(packageName, 1, mBuilder.build());
			}
		} catch (Exception ex) {
			SyncLogger.logException(this, "EXCEPTION", ex);
		}
	}

	/**
	 * The handler for the intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The try wraps the whole body so that the finally releases the wake lock even when a call
		// inside throws.
		try {
		Bundle extras = intent.getExtras();
		String msgType = GcmRegistrar.getInstance(this).getGcmMessageType(intent);
		String msgTypeConst = GcmRegistrar.getInstance(this).getGcmConstant("MESSAGE_TYPE_MESSAGE");
		if (!extras.isEmpty()
			&& msgTypeConst.equals(msgType)) {
			// message received! post to interested receivers.
			SyncLogger.logEvent(this, "RESULT",
					tag + ":onHandleIntent",
					"push string : " + extras.toString());
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

			List<RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
			// Only the first task's top activity is compared; with no tasks the class name becomes
			// empty, which matches neither activity and falls through to a notification.
			ComponentName[] cn = { tasks.isEmpty() ? null : tasks.get(0).topActivity };
			String classFullName = cn[0] == null ? "" : cn[0].getClassName();
			if (classFullName.equals(getPackageName() + ".MainActivityEx")) {
				Intent bi = new Intent();
				bi.putExtra("push", extras);
				String pushAction = getPackageName() + ".push_main";
				bi.setAction(pushAction);
				// Restricting the broadcast to this package keeps other apps from receiving the
				// push extras.
				bi.setPackage(getPackageName());
				sendBroadcast(bi);
			} else if (classFullName.equals(getPackageName() + ".PlayerActivityEx")) {
				Intent bi = new Intent();
				bi.putExtra("push", extras);
				String pushAction = getPackageName() + ".push_player";
				bi.setAction(pushAction);
				bi.setPackage(getPackageName());
				sendBroadcast(bi);
			}
			else {
				this.sendNotification(extras);
			}
		}
		} finally {
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
