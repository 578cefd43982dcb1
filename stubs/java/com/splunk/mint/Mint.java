/*
 * Stand-in for Splunk MINT crash reporting (outside service, not available): the static calls the
 * app makes, writing to the Android log only.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
	private static final String TAG = "Mint";
	private static boolean logging;

	public static void disableNetworkMonitoring() {
	}

	public static void setUserIdentifier(String userId) {
		Log.d(TAG, "user " + userId);
	}

	public static void initAndStartSession(Context context, String apiKey) {
		Log.d(TAG, "session started for " + context.getPackageName());
	}

	public static void enableLogging(boolean enable) {
		logging = enable;
	}

	public static void setLogging(int lines) {
	}

	public static void leaveBreadcrumb(String breadcrumb) {
		if (logging)
			Log.d(TAG, "breadcrumb: " + breadcrumb);
	}

	public static void logException(Exception e) {
		Log.w(TAG, "exception", e);
	}
}
