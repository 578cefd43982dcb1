/*
 * Stand-in for the NCG2 DRM SDK's core (outside code; the native engine is not available). It is
 * the one Ncg2Agent. It decrypts nothing and holds no licence, and its licence server always
 * refuses: no key, setting or call makes a licence valid.
 *
 * NCG rule of this stand-in: content is NCG when its path (or URL, without query) ends in ".ncg",
 * or when its first bytes are the ASCII marker "NCGFILE_HEADER" (a local file, or the first bytes
 * of an http(s) URL). The marker may be followed by header lines "contentID=..." and
 * "acquisitionURL=..." (one per line, ended by an empty line), which getHeaderInfo returns; NCG
 * content without the marker has no readable header. Everything else is clear content:
 * isNcgContent is false, the local web server hands its path or URL back unchanged, and the app
 * plays it clear.
 *
 * Licence calls: checkLicenseValid gives NotExistLicense for NCG content (ScreenRecorderDetected
 * with extra "AppPackageName" while a screen recorder is detected) and throws Ncg2Exception for
 * clear content; acquireLicenseByPath throws Ncg2ServerResponseErrorException (code 403, refused)
 * for NCG content; getLicenseInfo throws Ncg2InvalidLicenseException.
 * sendCustomChannelRequest POSTs its Base64 text as the raw body (text/plain; UTF-8) to the URL it
 * is given and returns the response body.
 */
package com.privofen.ncg2;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class Ncg2Core implements Ncg2Agent {
	static final String NCG_MARKER = "NCGFILE_HEADER";
	static final int LICENSE_REFUSED = 403;
	private static final String TAG = "Ncg2Core";
	private static final Ncg2Core instance = new Ncg2Core();

	NcgExceptionalEventListener exceptionEventHandler;
	private final LocalWebServer localWebServer = new LocalWebServer(this);
	private Context context;
	private boolean initialized;
	private boolean monitorsStarted;
	private boolean logEnabled;

	static Ncg2Core getInstance() {
		return instance;
	}

	@Override
	public void init(Context context, OfflineSupportPolicy policy, String initParam) {
		if (context == null)
			throw new Ncg2FatalException("context is null");
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The screen-recorder and HDMI monitors run from the first init for the life of the process.
		if (!monitorsStarted) {
			ScreenRecorderDetector.getInstance().init(this.context);
			ScreenRecorderDetector.enableScreenRecorderDetecting(true);
			NcgHdmiMonitor.getInstance().setListener(localWebServer);
			NcgHdmiMonitor.getInstance().start(this.context);
			monitorsStarted = true;
		}
		initialized = true;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void release() {
		localWebServer.clearPlaybackUrls();
		initialized = false;
	}

	@Override
	public void enableLog() {
		logEnabled = true;
	}

	@Override
	public boolean isEnabledLog() {
		return logEnabled;
	}

	@Override
	public void setExceptionalEventListener(NcgExceptionalEventListener listener) {
		exceptionEventHandler = listener;
	}

	@Override
	public Ncg2LocalWebServer getLocalWebServer() {
		return localWebServer;
	}

	@Override
	public HttpRequestCallback getHttpRequestCallback() {
		return null;
	}

	@Override
	public boolean isNcgContent(String path) {
		if (path == null)
			return false;
		int query = path.indexOf('?');
		if ((query < 0 ? path : path.substring(0, query)).toLowerCase().endsWith(".ncg"))
			return true;
		byte[] head = readHead(path, NCG_MARKER.length());
		return head != null && startsWithMarker(head);
	}

	@Override
	public LicenseValidation checkLicenseValid(String path) {
		if (!isNcgContent(path))
			throw new Ncg2Exception("Not NCG content: " + path);
		if (initialized && ScreenRecorderDetector.getInstance().detect()) {
			LicenseValidation result = LicenseValidation.ScreenRecorderDetected;
			result.getExtraData().put("AppPackageName", ScreenRecorderDetector.getInstance().getDetectedAppPackageName());
			return result;
		}
		// No licence is ever stored.
		return LicenseValidation.NotExistLicense;
	}

	@Override
	public LicenseStatus getLicenseInfo(String path) {
		throw new Ncg2InvalidLicenseException("No license: " + path);
	}

	@Override
	public HeaderInformation getHeaderInfo(String path) {
		byte[] head = readHead(path, 4096);
		if (head == null || !startsWithMarker(head))
			throw new Ncg2Exception("No NCG header: " + path);
		HeaderInformation info = new HeaderInformation();
		String text;
		try {
			text = new String(head, NCG_MARKER.length(), head.length - NCG_MARKER.length(), "UTF-8");
		} catch (IOException e) {
			throw new Ncg2Exception(e);
		}
		for (String line : text.split("\r?\n", -1)) {
			if (line.length() == 0 && (info.contentID.length() > 0 || info.acquisitionURL.length() > 0))
				break;
			if (line.startsWith("contentID="))
				info.contentID = line.substring("contentID=".length());
			else if (line.startsWith("acquisitionURL="))
				info.acquisitionURL = line.substring("acquisitionURL=".length());
		}
		return info;
	}

	@Override
	public void acquireLicenseByPath(String path, String userId, String orderId) {
		acquireLicenseByPath(path, userId, orderId, false);
	}

	@Override
	public void acquireLicenseByPath(String path, String userId, String orderId, boolean prepareDrm) {
		if (!isNcgContent(path))
			throw new Ncg2Exception("Not NCG content: " + path);
		Log.i(TAG, "license request refused: " + path + " user " + userId + " order " + orderId);
		throw new Ncg2ServerResponseErrorException("License server refused the request", LICENSE_REFUSED);
	}

	@Override
	public void updateSecureTime() {
	}

	@Override
	public void removeLicenseByPath(String path) {
	}

	@Override
	public void removeLicenseAllCID() {
	}

	@Override
	public void removeAllTemporaryLicense() {
	}

	@Override
	public String sendCustomChannelRequest(String url, String base64Body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(base64Body.getBytes("UTF-8"));
			out.close();
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new Ncg2HttpException("HTTP " + code + " " + connection.getResponseMessage() + " : " + url);
			return new String(readAll(connection.getInputStream(), Integer.MAX_VALUE), "UTF-8").trim();
		} catch (IOException e) {
			throw new Ncg2HttpException(e.getMessage() + " : " + url, e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	static boolean startsWithMarker(byte[] head) {
		byte[] marker = NCG_MARKER.getBytes();
		if (head.length < marker.length)
			return false;
		for (int i = 0; i < marker.length; i++) {
			if (head[i] != marker[i])
				return false;
		}
		return true;
	}

	/** First bytes of a local file or an http(s) URL; null when it can't be read. */
	static byte[] readHead(String path, int max) {
		if (path == null || path.length() == 0)
			return null;
		InputStream in = null;
		HttpURLConnection connection = null;
		try {
			if (path.toLowerCase().startsWith("http")) {
				connection = (HttpURLConnection) new URL(path).openConnection();
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				connection.setRequestProperty("Range", "bytes=0-" + (max - 1));
				in = connection.getInputStream();
			} else {
				File file = new File(path);
				if (!file.isFile())
					return null;
				in = new FileInputStream(file);
			}
			return readAll(in, max);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				// ignored
			}
			if (connection != null)
				connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in, int max) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while (buffer.size() < max && (n = in.read(chunk, 0, Math.min(chunk.length, max - buffer.size()))) > 0)
			buffer.write(chunk, 0, n);
		return buffer.toByteArray();
	}
}
