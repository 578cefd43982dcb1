/*
 * Stand-in for the NCG2 DRM SDK's HDMI connection listener (outside code, not available).
 */
package com.privofen.ncg2.hdmi;

public interface HdmiConnectionListener {
	void onHdmiConnectionChanged(boolean isConnected);
}
