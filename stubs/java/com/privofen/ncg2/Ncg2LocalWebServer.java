/*
 * Stand-in for the NCG2 DRM SDK's local web server interface (outside code, not available).
 * The add*ForPlayback methods return the URL a player should open; null or "" means failure.
 */
package com.privofen.ncg2;

public interface Ncg2LocalWebServer {

	interface WebServerListener {
		enum PlayerState {
			ReadyToPlay, Fail
		}

		PlayerState onCheckPlayerStatus(String mediaFileFullPath);

		void onError(int errorCode, String errorMessage);

		void onNotification(int notifyCode, String notifyMessage);
	}

	void setWebServerListener(WebServerListener listener);

	void clearPlaybackUrls();

	String addLocalFilePathForPlayback(String path, String extra, long fileSize);

	String addLocalFilePathForPlayback(String path, long startOrSize);

	String addProgressiveDownloadUrlForPlayback(String url);

	String addHttpLiveStreamUrlForPlayback(String url);

	String addHttpLiveStreamUrlForPlaybackWithoutChecking(String url);

	void setEnableMultipleConnectDetection(boolean enable);

	void setCustomCookie(String cookie);

	boolean isHdmiDetecting();
}
