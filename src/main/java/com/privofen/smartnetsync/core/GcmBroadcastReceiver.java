package com.privofen.smartnetsync.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * A broadcast receiver. It will receive intent broadcasts from GCM service
 * and starts the GCM intent service.
 *
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver  {

	/**
	 * Used as a prefix for log event names.
	 */
	private final String tag = GcmBroadcastReceiver.class.toString();

	/**
	 * OnReceive method of a broadcast receiver
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		SyncLogger.logEvent(context, "APPROACH", tag + ":onReceive", "");
		// The incoming intent itself is redirected to GcmIntentService so the push extras reach
		// it. startWakefulService holds a wake lock until the service calls completeWakefulIntent.
		// Errors are only logged.
		try {
			ComponentName comp = new ComponentName(context.getPackageName(),
					GcmIntentService.class.getName());
			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, (intent.setComponent(comp)));
			setResultCode(Activity.RESULT_OK);
		} catch (Exception ex) {
			SyncLogger.logException(context, "EXCEPTION", ex);
		}
		SyncLogger.logEvent(context, "APPROACH", tag + ":finish", "");
	}
}
