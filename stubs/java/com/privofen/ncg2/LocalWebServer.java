/*
 * Stand-in for the NCG2 DRM SDK's local web server (outside code; the native server is not
 * available). Clear content passes through: its path or URL is returned unchanged for the player to
 * open. NCG content cannot be served (no licence, no decryptor): the add*ForPlayback calls throw
 * Ncg2InvalidLicenseException for it. Errors and notifications go to the registered listener.
 */
package com.privofen.ncg2;

import com.privofen.ncg.jni.OnNcgLocalWebServerListener;

class LocalWebServer implements Ncg2LocalWebServer, OnNcgLocalWebServerListener {
	private final Ncg2Core core;
	private WebServerListener listener;

	LocalWebServer(Ncg2Core core) {
		this.core = core;
	}

	@Override
	public void setWebServerListener(WebServerListener listener) {
		this.listener = listener;
	}

	@Override
	public void clearPlaybackUrls() {
		// Nothing is served, so there is nothing to drop.
	}

	void notifyError(int code, String message) {
		if (listener != null)
			listener.onNotification(code, message);
	}

	@Override
	public void onNotification(int code, String message) {
		if (listener != null)
			listener.onNotification(code, message);
	}

	private String passThrough(String pathOrUrl) {
		if (pathOrUrl == null || pathOrUrl.length() == 0)
			return "";
		if (core.isNcgContent(pathOrUrl))
			throw new Ncg2InvalidLicenseException("No license to play NCG content: " + pathOrUrl);
		return pathOrUrl;
	}

	@Override
	public String addLocalFilePathForPlayback(String path, String extra, long fileSize) {
		return passThrough(path);
	}

	@Override
	public String addLocalFilePathForPlayback(String path, long startOrSize) {
		return passThrough(path);
	}

	@Override
	public String addProgressiveDownloadUrlForPlayback(String url) {
		return passThrough(url);
	}

	@Override
	public String addHttpLiveStreamUrlForPlayback(String url) {
		return passThrough(url);
	}

	@Override
	public String addHttpLiveStreamUrlForPlaybackWithoutChecking(String url) {
		return url == null ? "" : url;
	}

	@Override
	public void setEnableMultipleConnectDetection(boolean enable) {
		// One player at a time uses this stand-in; there is no connection to watch.
	}

	@Override
	public void setCustomCookie(String cookie) {
		// Clear URLs are opened by the player itself, so there is no request to add it to.
	}

	@Override
	public boolean isHdmiDetecting() {
		return NcgHdmiMonitor.getInstance().isHdmiPending();
	}
}
