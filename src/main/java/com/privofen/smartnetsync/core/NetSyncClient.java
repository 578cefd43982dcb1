/*
 * Sends license, device and viewing-record calls to server URLs given by the caller, and turns
 * each reply into a ServerMessages result object. The buyer-certificate and serial-auth calls
 * build a JSON body with RequestBodyBuilder, encrypt it with the shared AesCipher, post it as
 * "data=..." and decrypt a JSON reply through postForJson. The other calls send form-style
 * name/value pairs through either ApacheRequestSender or HttpPostClient, chosen by the AppSettings
 * module type, and read single values from tag-delimited reply text with parseXmlValue. Each
 * sending call logs its request and reply through SyncLogger under the enterprise code given to
 * the constructor.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.privofen.smartnetsync.core.ServerMessages.BuyerCertificateParams;
import com.privofen.smartnetsync.core.ServerMessages.BuyerCertificateResult;
import com.privofen.smartnetsync.core.ServerMessages.CertificateInfo;
import com.privofen.smartnetsync.core.ServerMessages.DownloadDoneRequest;
import com.privofen.smartnetsync.core.ServerMessages.FileCertificateInfoRequest;
import com.privofen.smartnetsync.core.ServerMessages.FileCertificateInfoResponse;
import com.privofen.smartnetsync.core.ServerMessages.FileCertificateRequest;
import com.privofen.smartnetsync.core.ServerMessages.FileCertificateResponse;
import com.privofen.smartnetsync.core.ServerMessages.LmsRequest;
import com.privofen.smartnetsync.core.ServerMessages.LmsResponse;
import com.privofen.smartnetsync.core.ServerMessages.RefundRequest;
import com.privofen.smartnetsync.core.ServerMessages.RefundResponse;
import com.privofen.smartnetsync.core.ServerMessages.RegisterDeviceRequest;
import com.privofen.smartnetsync.core.ServerMessages.RegisterDeviceResponse;
import com.privofen.smartnetsync.core.ServerMessages.SerialAuthRequest;
import com.privofen.smartnetsync.core.ServerMessages.SerialAuthResponse;
import com.privofen.smartnetsync.core.ServerMessages.UnregisterDeviceRequest;
import com.privofen.smartnetsync.core.ServerMessages.UnregisterDeviceResponse;
import com.privofen.smartnetsync.core.ServerMessages.ValidityCheckRequest;
import com.privofen.smartnetsync.core.ServerMessages.ValidityCheckResponse;
import com.privofen.smartnetsync.util.FileUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RequestSender; methods declared without a throws clause still let SyncException
 * escape, by rethrowing through sneakyThrow.
 */
public class NetSyncClient implements RequestSender {

	/**
	 * Class.toString() yields "class " followed by the full class name, so every log label starts
	 * with that text.
	 */
	private final String logTag = NetSyncClient.class.toString();
	
	/**
	 * A single builder serves all calls; it has no fields, so sharing it carries no state between
	 * requests.
	 */
	private RequestBodyBuilder bodyBuilder = new RequestBodyBuilder();
	private Context context;
	
	/**
	 * Created only by the constructor, and only when both key and IV are non-empty; otherwise it
	 * stays null.
	 */
	private AesCipher cipher;
	/**
	 * Never null after construction; the register and unregister calls test this value alone to
	 * decide whether to encrypt request values and decrypt the reply.
	 */
	private String cipherKey;
	private String cipherIv;
    /**
     * Tags every log entry, and is compared with a string resource to choose the download-done
     * fields.
     */
    private String enterpriseCode;
	

	public NetSyncClient(Context context, String cipherKey, String cipherIv, String enterpriseCode) throws Exception {
		this.context = context;
		this.cipherKey = cipherKey;
		this.cipherIv = cipherIv;
        this.enterpriseCode = enterpriseCode;

        // Null key or IV become "" so the later isEmpty and equals checks cannot throw a
        // NullPointerException.
        if (this.cipherKey == null)
			this.cipherKey = "";
		if (this.cipherIv == null)
			this.cipherIv = "";

		// Both values must be present; with either one empty no cipher object is made.
		if (!this.cipherKey.isEmpty() && !this.cipherIv.isEmpty())
			this.cipher = new AesCipher(this.cipherKey, this.cipherIv);
	}


	/**
	 * XML 형식의 문자열에서 특정 태그로 둘러싸인 문자열만 파싱합니다.
	 * @param xml : 전체 데이터(XML)
	 * @param key : 추출할 태그명
	 * @return 추출된 데이터
	 */
	private String parseXmlValue(String xml, String key) {
		// Splitting on the opening tag gives exactly two pieces only when the tag occurs once and
		// text follows it. The tag is used as a regular expression, which works because the keys
		// used here are plain words. Example: "<msg>ok</msg>" splits into "" and "ok</msg>".
		String[] tokens = xml.split(String.format("<%s>", key));
		if (tokens.length == 2) {
			// The -1 limit keeps the trailing empty string, so "ok</msg>" splits into "ok" and "",
			// and "ok" is returned.
			String[] subTokens = tokens[1].split(String.format("</%s>", key), -1);
			// A missing or repeated closing tag gives "". A closing tag at the very end of the text
			// still yields the value, because the trailing empty string is kept.
			if (subTokens.length == 2)
				return subTokens[0];
		}

		// Returned when the tag is absent, repeated or unclosed, so callers treat "" as "no
		// value".
		return "";
	}

	/**
	 * NameValuePair 목록을 http 요청 본문 문자열로 변환합니다. 
	*/
	private String toQueryString(ArrayList<NameValuePair> list) {
		// Joins the pairs as name=value with "&" between them, URL-encoding both sides as UTF-8
		// form data. A null value gives an empty right side. Example: ("user_id","a b") and
		// ("pdate",null) become "user_id=a+b&pdate=".
		try {
			StringBuilder sb = new StringBuilder();

			boolean isFirst = true;
			for (NameValuePair pair : list) {
				if (isFirst) {
					isFirst = false;
				} else {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8"));
				sb.append("=");
				if (pair.getValue() == null) {
					sb.append("");
				} else {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			
			return sb.toString();
		} catch (Throwable th) {
			// URLEncoder.encode with a charset name declares the checked
			// UnsupportedEncodingException; sneakyThrow rethrows it unchanged without a throws
			// clause.
			throw sneakyThrow(th);
		}
	}

	/**
	 * JSON 요청후 응답을 파싱합니다.
	 * @throws Exception
	 */
	private JSONObject postForJson(String url, String body) throws Exception {

		// Returns null when the trimmed reply is empty or decrypts to "". The encrypted body is
		// appended after "data=" as it is.
		JSONObject jsonObject = null;
		String postBody = "data=" + body;
		// The reply is trimmed before decryption, so surrounding whitespace or line breaks from
		// the server do not reach the cipher.
		String response = HttpPostClient.getInstance().postRequest(context, url, postBody).trim();
		if (response.isEmpty() == false) {

			// 응답 내용을 복호화 합니다.
			response = cipher.decrypt(response);

			if (response.equals("") == false) {
				// JSON 포맷으로 데이터를 분석합니다.
				jsonObject = new JSONObject(response);
			}
		}
		return jsonObject;
	}

	@Override
	public BuyerCertificateResult sendBuyerCertificateRequest(String url, BuyerCertificateParams params) throws SyncException {

		// This check sits outside the try, so an empty URL raises its own message without the
		// buyer-certificate failure prefix.
		if (url.equals("")) {
			throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
		}

		try {
			// JSON 형식의 요청 문자열을 생성한 뒤 암호화합니다.
			String body = bodyBuilder.buildBuyerCheckBody(params);
			// The whole JSON text is encrypted, so the server receives one opaque value.
			String encryptedBody = cipher.encrypt(body);

			// The log gets params.toLogString() rather than the encrypted body.
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendByuerBuyerCertificateRequest ", params.toLogString());
			JSONObject jsonObject = postForJson(url, encryptedBody);

			// 응답 데이터를 정리합니다.
			BuyerCertificateResult result = new BuyerCertificateResult();

			// When postForJson returns null, this first getJsonString call throws, and the catch
			// below reports it as a buyer-certificate failure.
			String responseValue = getJsonString(jsonObject, "response");
			String message = getJsonString(jsonObject, "message");
			String message_two = getJsonString(jsonObject, "message_two");
			String userId = getJsonString(jsonObject, "user_id");
			String play_type = getJsonString(jsonObject, "play_type");
			String serviceManager = getJsonString(jsonObject, "service_manager");
			String logType = getJsonString(jsonObject, "log_type");

			result.success = false;
			// Only "Y" or "y" counts as success; any other value, including "" for a missing key,
			// leaves success false.
			if ( responseValue.compareToIgnoreCase("Y") == 0) {
				result.success = true;
			}

			result.message = message;
			result.messageTwo = message_two;
			result.userId = userId;
			result.playType = play_type;
			result.serviceManager = serviceManager;
			result.logType = logType;

			SyncLogger.saveEncryptedLog(context, this.enterpriseCode,"RESPONSE", logTag+ ":sendByuerBuyerCertificateRequest ", result.toLogString());

			return result;
		} catch (Exception e) {
			// Any failure in building, encrypting, posting, decrypting or parsing becomes one
			// SyncException whose message is the localized failure text, a newline and the cause's
			// toString().
			throw new SyncException(context.getString(R.string.business_logic_buyer_certificate_fail) + "\n" + e.toString(), e);
		}
	}
	

	@Override
	public ValidityCheckResponse sendCheckValidityRequest(String url, ValidityCheckRequest params) {
		// The outer try catches every Throwable and rethrows it unchanged through sneakyThrow, so
		// SyncException leaves a method that declares no checked exceptions.
		try {
			if (url.equals("")) {
				throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
			}

			// Sent in this order; the server reads the names as given here.
			ArrayList<NameValuePair> param = new ArrayList<>();
			param.add(new BasicNameValuePair("bgoods_id", params.bgoodsId));
			param.add(new BasicNameValuePair("bgoods_cnt", params.bgoodsCnt));
			param.add(new BasicNameValuePair("class_id", params.classId));
			param.add(new BasicNameValuePair("course_id", params.courseId));
			param.add(new BasicNameValuePair("cts_id", params.ctsId));
			param.add(new BasicNameValuePair("user_id", params.userId));
			param.add(new BasicNameValuePair("device_id", params.deviceId));

			String response;
			// The inner try splits transport errors: a SyncException from the sender gets the
			// validity-failure prefix, and any other exception is wrapped without it.
			try {
				SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendCheckValidityRequest ", String.valueOf(param));

				// The module type is read on every call, so a change in AppSettings applies to the
				// next request.
				if (AppSettings.getInstance().getModuleType() == AppSettings.ModuleType.ApacheModule) {
					response = ApacheRequestSender.sendRequest(context, url, param);
				} else {
					response = HttpPostClient.getInstance().postRequest(context, url, toQueryString(param));
				}
			} catch (SyncException e) {
				throw new SyncException(context.getString(R.string.custom_uri_validity_fail) + "\n" + e.toString(), e);
			} catch (Exception e) {
				throw new SyncException(e);
			}

			ValidityCheckResponse ret = new ValidityCheckResponse();

			// xml 태그를 파싱하여 데이터를 추출합니다.
			String key = "validity_status";
			String value = parseXmlValue(response, key);
			// "Y" in any case maps to code "0"; every other value, including a missing tag, maps
			// to "3". Example: "<validity_status>n</validity_status>" gives "3".
			if ( value.compareToIgnoreCase("Y") == 0 ) {
				ret.code = "0";
			} else {
				ret.code = "3";
			}
			ret.message = parseXmlValue(response, "msg");

	        // The raw reply is logged after parsing, whatever the outcome.
	        SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag +  ":sendCheckValidityRequest ", response);

			return ret;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	

	@Override
	public void sendDownloadingDoneRequest(String url, DownloadDoneRequest params) {
		try {
			if (url.equals("")) {
				throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
			}

			// The reply is not read; success here only means that no exception was thrown.
			ArrayList<NameValuePair> param = new ArrayList<>();
			param.add(new BasicNameValuePair("user_id", params.userId));
			param.add(new BasicNameValuePair("device_id", params.deviceId));
			param.add(new BasicNameValuePair("bgoods_id", params.bgoodsId));
			param.add(new BasicNameValuePair("bgoods_cnt", params.bgoodsCnt));
			param.add(new BasicNameValuePair("class_id", params.classId));
			param.add(new BasicNameValuePair("course_id", params.courseId));
			param.add(new BasicNameValuePair("cts_id", params.ctsId));
			param.add(new BasicNameValuePair("pdate", params.date));

			// For the enterprise code that matches this string resource, fixed "100" values for
			// psections and ppercent are sent in place of download_status.
			if (this.enterpriseCode.equals(context.getString(R.string.enterprise_code_etoos))) {
				param.add(new BasicNameValuePair("psections", "100"));
				param.add(new BasicNameValuePair("ppercent", "100"));
			} else {
				param.add(new BasicNameValuePair("download_status", params.downloadStatus));
			}

			try {
				SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendDownloadingDoneRequest ", String.valueOf(param));

				if (AppSettings.getInstance().getModuleType() == AppSettings.ModuleType.ApacheModule) {
					ApacheRequestSender.sendRequest(context, url, param);
				} else {
					HttpPostClient.getInstance().postRequest(context, url, toQueryString(param));
				}

			} catch (SyncException e) {
				// A sender SyncException is rewrapped with the download-complete failure text;
				// other exceptions are wrapped without it.
				throw new SyncException(context.getString(R.string.business_logic_download_complete_fail) + "\n" + e.toString(), e);
			} catch (Exception e) {
				throw new SyncException(e);
			}
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	

	@Override
	public FileCertificateResponse sendFileCertificateRequest(String url, FileCertificateRequest params) {
		return null;
	}
	

	@Override
	public LmsResponse sendLmsRequest(String url, LmsRequest params) {
		try {
			if (url.equals("")) {
				throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
			}

			// Ten pairs, in this order, carry the item identifiers and the date, section and
			// percent values of the viewing record.
			ArrayList<NameValuePair> param = new ArrayList<>();
			param.add(new BasicNameValuePair("bgoods_id", params.bgoodsId));
			param.add(new BasicNameValuePair("bgoods_cnt", params.bgoodsCnt));
			param.add(new BasicNameValuePair("class_id", params.classId));
			param.add(new BasicNameValuePair("course_id", params.courseId));
			param.add(new BasicNameValuePair("cts_id", params.ctsId));
			param.add(new BasicNameValuePair("user_id", params.userId));
			param.add(new BasicNameValuePair("pdate", params.date));
			param.add(new BasicNameValuePair("psections", params.sections));
			param.add(new BasicNameValuePair("prawsections", params.rawSections));
			param.add(new BasicNameValuePair("ppercent", params.percent));

			String response;
			try {
				SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendLmsRequest ", String.valueOf(param));

				if (AppSettings.getInstance().getModuleType() == AppSettings.ModuleType.ApacheModule) {
					response = ApacheRequestSender.sendRequest(context, url, param);
				} else {
					response = HttpPostClient.getInstance().postRequest(context, url, toQueryString(param));
				}
			} catch (SyncException e) {
				throw new SyncException(context.getString(R.string.custom_uri_lms_fail) + "\n" + e.toString(), e);
			} catch (Exception e) {
				throw new SyncException(e);
			}

			// Starts false and can only be set true, so either of the two status tags below is
			// enough for success.
			LmsResponse ret = new LmsResponse();
			ret.success = false;

			String key = "bookmark_status";
			String value = parseXmlValue(response, key);
			// Checked first; a "Y" here is kept even if lms_result is missing or not "Y".
			if (value.compareToIgnoreCase("Y") == 0) {
				ret.success = true;
			}

			key = "lms_result";
			value = parseXmlValue(response, key);
			if (value.compareToIgnoreCase("Y") == 0) {
				ret.success = true;
			}

			// 메시지 추출
			key = "bookmark_msg";
			// Falls back from bookmark_msg to msg; the raw reply is logged only when both are
			// empty, so a reply carrying a message is not logged.
			ret.message = parseXmlValue(response, key);
			if (ret.message.equals("")) {
				key = "msg";
				ret.message = parseXmlValue(response, key);
				if (ret.message.equals("")) {
					SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendLmsRequest ", response);
				}
			}
			return ret;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	@Override
	public RefundResponse sendRefundRequest(String url, RefundRequest params) {
		try {
			if (url.equals("")) {
				throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
			}

			// device_model comes from FileUtils.getDeviceModel(), not from params.
			ArrayList<NameValuePair> param = new ArrayList<>();
			param.add(new BasicNameValuePair("user_id", params.userId));
			param.add(new BasicNameValuePair("device_id", params.deviceId));
			param.add(new BasicNameValuePair("device_model", FileUtils.getDeviceModel()));
			param.add(new BasicNameValuePair("refund_status", params.refundStatus));
			param.add(new BasicNameValuePair("refund_type", params.refundType));

			String response;
			try {
				SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendRefundRequest ", String.valueOf(param));

				if (AppSettings.getInstance().getModuleType() == AppSettings.ModuleType.ApacheModule) {
					response = ApacheRequestSender.sendRequest(context, url, param);
				} else {
					response = HttpPostClient.getInstance().postRequest(context, url, toQueryString(param));
				}
			} catch (SyncException e) {
				throw new SyncException(context.getString(R.string.custom_uri_refund_fail) + "\n" + e.toString(), e);
			} catch (Exception e) {
				throw new SyncException(e);
			}

			RefundResponse ret = new RefundResponse();
			ret.success = false;

			String key = "response";
			String value = parseXmlValue(response, key);
			// Success only when the "response" tag holds "Y" in any case; the text of the
			// "message" tag is returned either way.
			if (value.compareToIgnoreCase("Y") == 0) {
				ret.success = true;
			}
			ret.message = parseXmlValue(response, "message");
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendRefundRequest ", response);
			return ret;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	

	@Override
	public RegisterDeviceResponse sendRegisterDeviceRequest(String url, RegisterDeviceRequest params) {
		try {
			if (url.equals("")) {
				throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
			}

			// The values are encrypted into locals, so the caller's params object keeps its plain
			// values and can be sent again.
			String userId = params.userId, userPass = params.userPass, deviceId = params.deviceId;
			// Encryption is decided by cipherKey alone and uses the cipher built by the
			// constructor.
			if (this.cipherKey.equals("") == false) {
				// 요청 값 암호화 처리
				try {

					userId = cipher.encrypt(params.userId);
					userPass = cipher.encrypt(params.userPass);
					deviceId = cipher.encrypt(params.deviceId);

				} catch (Exception e) {
					throw new SyncException(e);
				}
			}

			ArrayList<NameValuePair> param = new ArrayList<>();
			param.add(new BasicNameValuePair("user_id", userId));
			param.add(new BasicNameValuePair("user_pass", userPass));
			param.add(new BasicNameValuePair("device_id", deviceId));
			param.add(new BasicNameValuePair("device_model", FileUtils.getDeviceModel()));
			try {
				// app_version is this package's versionName; a failed lookup ends the call with a
				// SyncException before anything is sent.
				android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				param.add(new BasicNameValuePair("app_version", info.versionName));
			} catch (PackageManager.NameNotFoundException e) {
				throw new SyncException(e);
			} catch (Exception e) {
				throw new SyncException(e);
			}
			param.add(new BasicNameValuePair("invalid_telephony_id", params.invalidTelephonyId));

			String response;
			try {
				// 로그에는 비밀번호를 남기지 않습니다.
				ArrayList<NameValuePair> logParam = new ArrayList<>();
				for (NameValuePair pair : param) {
					logParam.add("user_pass".equals(pair.getName()) ? new BasicNameValuePair(pair.getName(), "****") : pair);
				}
				SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag+ ":sendRegisterDeviceRequest ", String.valueOf(logParam));

				if (AppSettings.getInstance().getModuleType() == AppSettings.ModuleType.ApacheModule) {
					response = ApacheRequestSender.sendRequest(context, url, param);
				} else {
					response = HttpPostClient.getInstance().postRequest(context, url, toQueryString(param));
				}
			} catch (SyncException e) {
				throw new SyncException(context.getString(R.string.business_logic_register_device_fail) + "\n" + e.toString(), e);
			} catch (Exception e) {
				throw new SyncException(e);
			}

			// With a key set, the whole reply is decrypted before any tag is parsed, using a new
			// AesCipher made from the same key and IV.
			if (this.cipherKey.equals("") == false) {
				// 응답 복호화 처리
				try {
					AesCipher utils = new AesCipher(this.cipherKey, this.cipherIv);
					response = utils.decrypt(response);

				} catch (Exception e) {
					throw new SyncException(e);
				}
			}

			RegisterDeviceResponse ret = new RegisterDeviceResponse();

			String key = "login_status";
			String value = parseXmlValue(response, key);
			// ret.success is true only for "Y". msg and reason are read even when login fails,
			// and are "" when absent.
			if (value.compareToIgnoreCase("Y") == 0) {
				ret.success = true;
			} else {
				ret.success = false;
			}

			key = "msg";
			value = parseXmlValue(response, key);
			ret.message = value;

			// The "reason" tag goes into messageTwo, next to the "msg" tag in message.
			ret.messageTwo = parseXmlValue(response, "reason");
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode,"RESPONSE", logTag + ":sendRegisterDeviceRequest ", response);
			return ret;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	
	@Override
	public UnregisterDeviceResponse sendUnregisterDeviceRequest(String url, UnregisterDeviceRequest params) {
		try {
			if (url.equals("")) {
				throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
			}

			// As in device registration, userId and deviceId are encrypted into locals.
			String userId = params.userId, deviceId = params.deviceId;
			if (this.cipherKey.equals("") == false) {
				// 요청 값 암호화 처리
				try {
					
					userId = cipher.encrypt(params.userId);
					deviceId = cipher.encrypt(params.deviceId);

				} catch (Exception e) {
					throw new SyncException(e);
				}
			}

			ArrayList<NameValuePair> param = new ArrayList<>();
			// These two names are written "userID" and "deviceID", unlike the snake_case names in
			// the other requests.
			param.add(new BasicNameValuePair("userID", userId));
			param.add(new BasicNameValuePair("deviceID", deviceId));

			String response;
			try {
				SyncLogger.saveEncryptedLog(context, this.enterpriseCode,"REQUEST", logTag+ ":sendUnregisterDeviceRequest ", String.valueOf(param));

				if (AppSettings.getInstance().getModuleType() == AppSettings.ModuleType.ApacheModule) {
					response = ApacheRequestSender.sendRequest(context, url, param);
				} else {
					response = HttpPostClient.getInstance().postRequest(context, url, toQueryString(param));
				}
			} catch (SyncException e) {
				throw new SyncException(context.getString(R.string.business_logic_release_device_fail) + "\n" + e.toString(), e);
			} catch (Exception e) {
				throw new SyncException(e);
			}
			
			// Decrypted under the same key rule as registration, before parsing.
			if (this.cipherKey.equals("") == false) {
				// 응답 복호화 처리
				try {
					AesCipher utils = new AesCipher(this.cipherKey, this.cipherIv);
					response = utils.decrypt(response);

				} catch (Exception e) {
					throw new SyncException(e);
				}
			}
			
			UnregisterDeviceResponse ret = new UnregisterDeviceResponse();

			String key = "delete_result";
			String value = parseXmlValue(response, key);
			// Success only for "Y" in any case in the delete_result tag; a missing tag gives
			// false.
			if (value.compareToIgnoreCase("Y") == 0 ) {
				ret.success = true;
			} else {
				ret.success = false;
			}

			key = "msg";
			value = parseXmlValue(response, key);
			ret.message = value;
	        SyncLogger.saveEncryptedLog(context, this.enterpriseCode,"RESPONSE", logTag + ":sendUnregisterDeviceRequest ", response);
			return ret;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	

	@Override
	public FileCertificateInfoResponse sendFileCertificateInfoRequest(String url, FileCertificateInfoRequest params) {
		return null;
	}
	

	@Override
	public CertificateInfo queryDeviceStatus(String url) {
		return null;
	}


	@Override
	public SerialAuthResponse sendSerialAuthenticationRequest(String url, SerialAuthRequest params) throws SyncException {

		// Checked outside the try, so an empty URL is reported without the serial-authentication
		// failure prefix.
		if (url.equals("")) {
			throw new SyncException(context.getString(R.string.custom_uri_fail_to_request_customurl));
		}

		try {
			// JSON 형식의 요청 문자열을 생성한 뒤 암호화합니다.
			String body = bodyBuilder.buildSerialAuthBody(params);
			String encryptedBody = cipher.encrypt(body);

			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendSerialAuthenticationRequest ", params.toLogString());
			JSONObject jsonObject = postForJson(url, encryptedBody);

			// 응답 데이터를 정리합니다.
			SerialAuthResponse result = new SerialAuthResponse();

			String responseValue = getJsonString(jsonObject, "response");
			String message = getJsonString(jsonObject, "message");
			String cid = getJsonString(jsonObject, "cid");
			String serial = getJsonString(jsonObject, "serial");
			String logType = getJsonString(jsonObject, "log_type");

			// The raw "response" value is passed on as the code, with no "Y" test as in the buyer
			// check.
			result.code = responseValue;
			result.message = message;
			result.cid = cid;
			result.serial = serial;
			result.logType = logType;

			SyncLogger.saveEncryptedLog(context, this.enterpriseCode,"RESPONSE", logTag+ ":sendSerialAuthenticationRequest ", result.toLogString());

			return result;
		} catch (Exception e) {
			throw new SyncException(context.getString(R.string.business_logic_serial_authentication_fail) + "\n" + e.toString(), e);
		}
	}


	/**
	 * Returns "" when the key is missing or holds JSON null, and the trimmed text otherwise. A
	 * JSONException from getString is swallowed, leaving "". A null jsonObject makes isNull throw
	 * a NullPointerException, which callers' catch blocks turn into a SyncException.
	 */
	protected String getJsonString(JSONObject jsonObject, String key) {
		String returnValue = "";

		try {
			if (jsonObject.isNull(key)) {
				return "";
			}
			returnValue = jsonObject.getString(key);

			returnValue = returnValue.trim();
		} catch (JSONException ignored) {
		}
		return returnValue;
	}

	/**
	 * 검사 예외를 선언 없이 그대로 다시 던집니다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original throwable, checked or
		// not, is thrown as it is, while the compiler sees a RuntimeException result. Callers
		// write "throw sneakyThrow(th)" so the compiler knows the path ends there.
		throw (T) thrown;
	}

}
