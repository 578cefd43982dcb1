/*
 * Stand-in for the NCG2 DRM SDK's native local-web-server callback interface (outside code, not
 * available).
 */
package com.privofen.ncg.jni;

public interface OnNcgLocalWebServerListener {
	void onNotification(int code, String message);
}
