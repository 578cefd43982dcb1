/*
 * Holds plain data classes, one request or response per server call, each extending Message so any
 * of them can be logged with toLogString. The caller fills a request field by field;
 * PlayerActivity.uploadLms building an LmsRequest is one example. Responses carry either a success
 * flag or a code string next to the message text.
 */
package com.privofen.smartnetsync.core;

import java.lang.reflect.Field;

/**
 * Request and response messages exchanged with the server through RequestSender and
 * ServerRequestManager. String fields start as "" and flags as false, so a message that no
 * server reply filled can still be read.
 */
public class ServerMessages {

	/**
	 * Base of all messages: toLogString lists the public fields as "name=value", with passwords
	 * masked.
	 */
	public static class Message {
		/**
		 * Reflection over getFields() picks up every public field, inherited ones included, in the
		 * order the runtime returns them. An UnregisterDeviceRequest with userId "u" logs as
		 * something like "UnregisterDeviceRequest { userId=u siteId= deviceId= }", though the
		 * field order is not guaranteed.
		 */
		public String toLogString() {
			StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append(" {");
			for (Field field : getClass().getFields()) {
				try {
					Object value = field.get(this);
					// Only fields named exactly password or userPass are masked. Every other value
					// is appended as String.valueOf gives it, so a null prints as null.
					if (field.getName().equals("password") || field.getName().equals("userPass")) {
						value = "****";
					}
					sb.append(" ").append(field.getName()).append("=").append(value);
				} catch (IllegalAccessException ignored) {
				}
			}
			return sb.append(" }").toString();
		}
	}

	public static class CertificateInfo extends Message {
		public String serviceManager = "";
	}

	/**
	 * Login request for a buyer; its password field is masked in log output.
	 */
	public static class BuyerCertificateParams extends Message {
		public String userId = "";
		public String siteId = "";
		public String password = "";
		public String deviceId = "";
		public String deviceModel = "";
		public String appVersion = "";
	}

	/**
	 * success stays false unless the reply sets it, so an unfilled result reads as a failure.
	 */
	public static class BuyerCertificateResult extends Message {
		public boolean success = false;
		public String message = "";
		public String messageTwo = "";
		public String userId = "";
		public String playType = "";
		public String serviceManager = "";
		public String logType = "";
	}

	/**
	 * Carries the order fields bgoodsId, bgoodsCnt, classId, courseId and ctsId, the same set that
	 * LmsRequest and DownloadDoneRequest carry.
	 */
	public static class ValidityCheckRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String deviceId = "";
		public String categoryName = "";
		public String contentName = "";
		public String bgoodsId = "";
		public String bgoodsCnt = "";
		public String classId = "";
		public String courseId = "";
		public String ctsId = "";
	}

	/**
	 * Reports its outcome in the code string rather than in a success flag.
	 */
	public static class ValidityCheckResponse extends Message {
		public String code = "";
		public String message = "";
	}

	public static class FileCertificateRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String deviceId = "";
		public String fileName = "";
		public String cid = "";
		public String licenseUrl = "";
	}

	public static class FileCertificateResponse extends Message {
		public boolean success = false;
		public String message = "";
		/**
		 * Unlike the other fields this one starts null, so readers must check it before use,
		 * including when success is false.
		 */
		public DownloadMetadata downloadMetadata = null;
	}

	/**
	 * Built by PlayerActivity.uploadLms from a content row and from that row's category and
	 * enterprise rows.
	 */
	public static class LmsRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String deviceId = "";
		public String date = "";
		public String categoryName = "";
		public String contentName = "";
		public String bgoodsId = "";
		public String bgoodsCnt = "";
		public String classId = "";
		public String courseId = "";
		public String ctsId = "";
		/**
		 * Seconds as text: uploadLms divides the stored millisecond position by 1000, so "125000"
		 * becomes "125".
		 */
		public String lastPlayTime = "";
		public String percent = "";
		/**
		 * sections takes the merged ranges and rawSections the raw range string, both as
		 * PlayerActivity.savePosition saved them from the progress tracker.
		 */
		public String sections = "";
		public String rawSections = "";
	}

	public static class LmsResponse extends Message {
		public boolean success = false;
		public String message = "";
	}

	/** Push token registration. */
	public static class FileCertificateInfoRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String packageName = "";
		public String deviceType = "";
		public String deviceToken = "";
		public String deviceId = "";
	}

	public static class FileCertificateInfoResponse extends Message {
		public boolean success = false;
		public String message = "";
	}

	public static class RefundRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String deviceId = "";
		public String deviceModel = "";
		public String refundStatus = "";
		public String refundType = "";
		public String refundInfo = "";
		/**
		 * The count is kept as text, like every other request field.
		 */
		public String deletedCategoriesCount = "";
	}

	public static class RefundResponse extends Message {
		public boolean success = false;
		public String message = "";
	}

	public static class RegisterDeviceRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String deviceId = "";
		public String deviceModel = "";
		public String appVersion = "";
		public String invalidTelephonyId = "";
		/**
		 * toLogString masks this field in log output, as it does password.
		 */
		public String userPass = "";
	}

	public static class RegisterDeviceResponse extends Message {
		public boolean success = false;
		public String message = "";
		public String messageTwo = "";
	}

	/**
	 * Identifies the content by serial and cid and has no user or site fields.
	 */
	public static class SerialAuthRequest extends Message {
		public String serial = "";
		public String cid = "";
		public String deviceId = "";
		public String deviceModel = "";
		public String appVersion = "";
	}

	/**
	 * Like ValidityCheckResponse, this reports its outcome in a code string, and it echoes cid and
	 * serial back.
	 */
	public static class SerialAuthResponse extends Message {
		public String code = "";
		public String message = "";
		public String cid = "";
		public String serial = "";
		public String logType = "";
	}

	public static class UnregisterDeviceRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String deviceId = "";
	}

	public static class UnregisterDeviceResponse extends Message {
		public boolean success = false;
		public String message = "";
	}

	public static class DownloadDoneRequest extends Message {
		public String userId = "";
		public String siteId = "";
		public String deviceId = "";
		public String date = "";
		public String downloadStatus = "";
		public String bgoodsId = "";
		public String bgoodsCnt = "";
		public String classId = "";
		public String courseId = "";
		public String ctsId = "";
	}

	public static class DownloadingDoneResult extends Message {
		public boolean success = false;
		public String message = "";
	}
}
