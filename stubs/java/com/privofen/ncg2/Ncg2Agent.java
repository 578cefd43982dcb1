/*
 * Stand-in for the NCG2 DRM SDK's agent interface (outside code, not available): the members the
 * app and the SDK's Java parts call, with the nested types they use. Ncg2Core implements it.
 */
package com.privofen.ncg2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public interface Ncg2Agent {

	enum LicenseValidation {
		ValidLicense, NotExistLicense, ExpiredLicense, BeforeStartDate, ExceededPlayCount,
		ExternalDeviceDisallowed, RootedDeviceDisallowed, DeviceTimeModified, OfflineNotSupported,
		OfflineStatusTooLong, ScreenRecorderDetected;

		private final Map<String, Object> extraData = new HashMap<String, Object>();

		public Map<String, Object> getExtraData() {
			return extraData;
		}
	}

	enum OfflineSupportPolicy {
		OfflineSupport, OfflineNotSupport;

		private int countOfExecutionLimit;

		public void setCountOfExecutionLimit(int count) {
			countOfExecutionLimit = count;
		}

		public int getCountOfExecutionLimit() {
			return countOfExecutionLimit;
		}
	}

	class LicenseStatus {
		public String playEndDate = "";
	}

	class HeaderInformation {
		public String contentID = "";
		public String acquisitionURL = "";
	}

	interface HttpRequestCallback {
		byte[] sendRequest(String url, String method, int connectionTimeoutMillis, int readTimeoutMillis) throws NcgHttpRequestException;

		String sendRequest(String url, String method) throws NcgHttpRequestException;

		byte[] sendRequestResponseBytes(String url, String method) throws NcgHttpRequestException;
	}

	class NcgHttpRequestException extends Exception {
		private static final long serialVersionUID = 1L;
		private final int httpStatusCode;
		private final String httpStatusMsg;
		private final String lastErrorMsg;

		public NcgHttpRequestException(int httpStatusCode, String httpStatusMsg, String lastErrorMsg) {
			super(lastErrorMsg);
			this.httpStatusCode = httpStatusCode;
			this.httpStatusMsg = httpStatusMsg;
			this.lastErrorMsg = lastErrorMsg;
		}

		public int getHttpStatusCode() {
			return httpStatusCode;
		}

		public String getHttpStatusMsg() {
			return httpStatusMsg;
		}

		public String getLastErrorMsg() {
			return lastErrorMsg;
		}
	}

	interface NcgExceptionalEventListener {
		void log(String message);

		void logException(Exception e);
	}

	void init(Context context, OfflineSupportPolicy policy, String initParam);

	boolean isInitialized();

	void release();

	void enableLog();

	boolean isEnabledLog();

	void setExceptionalEventListener(NcgExceptionalEventListener listener);

	Ncg2LocalWebServer getLocalWebServer();

	HttpRequestCallback getHttpRequestCallback();

	boolean isNcgContent(String path);

	LicenseValidation checkLicenseValid(String path);

	LicenseStatus getLicenseInfo(String path);

	HeaderInformation getHeaderInfo(String path);

	void acquireLicenseByPath(String path, String userId, String orderId);

	void acquireLicenseByPath(String path, String userId, String orderId, boolean prepareDrm);

	void updateSecureTime();

	void removeLicenseByPath(String path);

	void removeLicenseAllCID();

	void removeAllTemporaryLicense();

	String sendCustomChannelRequest(String url, String base64Body);
}
