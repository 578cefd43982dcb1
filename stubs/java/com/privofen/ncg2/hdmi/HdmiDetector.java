/*
 * Stand-in for the NCG2 DRM SDK's HDMI detector (outside code, not available): listens for the
 * "android.intent.action.HDMI_PLUGGED" broadcast (extra "state") and tells its listener.
 */
package com.privofen.ncg2.hdmi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HdmiDetector {
	private static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
	private static final HdmiDetector instance = new HdmiDetector();
	private Context context;
	private HdmiConnectionListener listener;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener != null)
				listener.onHdmiConnectionChanged(intent.getBooleanExtra("state", false));
		}
	};

	public static HdmiDetector getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		if (this.context == null) {
			this.context = context;
			context.registerReceiver(receiver, new IntentFilter(ACTION_HDMI_PLUGGED));
		}
	}

	public void setListener(HdmiConnectionListener listener) {
		this.listener = listener;
	}

	public void stop() {
		if (context != null) {
			context.unregisterReceiver(receiver);
			context = null;
		}
	}
}
