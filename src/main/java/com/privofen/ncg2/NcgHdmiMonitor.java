/*
 * A process-wide singleton that routes HDMI connection changes from HdmiDetector to a local web
 * server listener. start registers an internal listener with the detector. When a connection event
 * arrives while the pending flag is set, it sends notification 1003 and clears the local web
 * server's playback URLs. Every event, connected or not, clears the flag, so one
 * setHdmiPending(true) covers at most one event.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.util.Log;

import com.privofen.ncg.jni.OnNcgLocalWebServerListener;
import com.privofen.ncg2.hdmi.HdmiConnectionListener;
import com.privofen.ncg2.hdmi.HdmiDetector;

class NcgHdmiMonitor {
	private Ncg2Core ncgRuntime = Ncg2Core.getInstance();
	private static NcgHdmiMonitor instance = new NcgHdmiMonitor();
	private OnNcgLocalWebServerListener listener;
	private boolean hdmiPending;
	
	private HdmiConnectionListener hdmiListener = new HdmiConnectionListener() {
		@Override
		public void onHdmiConnectionChanged(boolean isConnected) {
			Log.d("TAG", "OnHdmiConnectionListener() ++ : isConnected : " + isConnected);
			// listener must be set through setListener before a pending connection event arrives,
			// because it is dereferenced here without a null check.
			if (isConnected && hdmiPending) {
				listener.onNotification (1003, "Hdmi Detected");
				ncgRuntime.getLocalWebServer().clearPlaybackUrls();
			}
			hdmiPending = false;
			Log.d("TAG", "OnHdmiConnectionListener() --");
		}
	};
	
	private NcgHdmiMonitor() {
	}	
	
	public static NcgHdmiMonitor getInstance() {
        return instance;
    }	
	
	public void start(Context context) {
		HdmiDetector.getInstance().initialize(context);
		HdmiDetector.getInstance().setListener(hdmiListener);
	}
	
	public void setListener(OnNcgLocalWebServerListener listener) {
		this.listener = listener;
	}
	
	public void setHdmiPending(boolean pending) {
		hdmiPending = pending;
	}
	
	public void stop() {
		HdmiDetector.getInstance().stop();
	}	
	
	public boolean isHdmiPending() {
		return hdmiPending;
	}
}
