/*
 * Builds the JSON text bodies for server calls, one method per message kind, by putting fields
 * into a HashMap and serializing it through toJsonString. Most methods add a "mode" label naming
 * the call; the push-token and serial bodies have none. site_id is added only when the AppSettings
 * license type is Common or Integration, and the validity and LMS bodies fill category_name and
 * content_name only when caching is enabled. A HashMap keeps no order, so the keys may appear in
 * the JSON in any order.
 */
package com.privofen.smartnetsync.core;

import android.annotation.SuppressLint;

import com.privofen.smartnetsync.core.ServerMessages.BuyerCertificateParams;
import com.privofen.smartnetsync.core.ServerMessages.DownloadDoneRequest;
import com.privofen.smartnetsync.core.ServerMessages.FileCertificateInfoRequest;
import com.privofen.smartnetsync.core.ServerMessages.FileCertificateRequest;
import com.privofen.smartnetsync.core.ServerMessages.LmsRequest;
import com.privofen.smartnetsync.core.ServerMessages.RefundRequest;
import com.privofen.smartnetsync.core.ServerMessages.RegisterDeviceRequest;
import com.privofen.smartnetsync.core.ServerMessages.SerialAuthRequest;
import com.privofen.smartnetsync.core.ServerMessages.UnregisterDeviceRequest;
import com.privofen.smartnetsync.core.ServerMessages.ValidityCheckRequest;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestBodyBuilder {

	/**
	 * HashMap 데이터를 pretty print 형태의 문자열로 변환합니다.
	 * @throws SyncException
	 */
	private String toJsonString(HashMap<String, String> data) throws SyncException {
		try {
			JSONObject jsonObject = new JSONObject(data);
			jsonObject.toString(4);
			// Returns the JSON text indented by two spaces; a JSONException from building or
			// printing is rethrown as a SyncException.
			return jsonObject.toString(2);

		} catch (JSONException e) {
			throw new SyncException(e);
		}
	}

	/**
	 * 버전 체크 요청 body 문자열을 생성합니다.
	 */
	public String buildVersionCheckBody() {
		// A fixed literal, so it takes no params and cannot throw.
		return "{\n" +
				"  \"mode\" : \"version check\"\n" +
				"}";
	}


	/**
	 * 인증 요청 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildBuyerCheckBody(BuyerCertificateParams params) throws SyncException {
		HashMap<String, String> map = new HashMap<>();

		// Names the call for the server; the other fields are copied from params as given.
		map.put("mode", "Buyer Check");
		map.put("user_id", params.userId);

		// site_id is sent only for the Common and Integration license types; for any other type
		// the key is absent, not empty.
		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("password", params.password);
		map.put("device_id", params.deviceId);
		map.put("device_model", params.deviceModel);
		map.put("app_version", params.appVersion);

		return toJsonString(map);
	}

	/**
	 * 유효기간 체크 요청 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildValidityCheckBody(ValidityCheckRequest params) throws SyncException {
		HashMap<String, String> map = new HashMap<>();

		map.put("mode", "Validity Check");
		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("device_id", params.deviceId);

		// The two keys are always present: they hold the params values when caching is enabled and
		// "" otherwise.
		if (AppSettings.getInstance().isCacheEnabled()) {
			map.put("category_name", params.categoryName);
			map.put("content_name", params.contentName);
		} else {
			map.put("category_name", "");
			map.put("content_name", "");
		}

		// Item identifiers map to numbered keys: bgoodsId to info_orderID, bgoodsCnt to info_one,
		// classId to info_two, courseId to info_three and ctsId to info_four.
		map.put("info_orderID", params.bgoodsId);
		map.put("info_one", params.bgoodsCnt);
		map.put("info_two", params.classId);
		map.put("info_three", params.courseId);
		map.put("info_four", params.ctsId);

		return toJsonString(map);
	}

	/**
	 * 다운로드 완료 요청 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	@SuppressLint("SimpleDateFormat")
	public String buildDownloadCompleteBody(DownloadDoneRequest params) throws SyncException {
		HashMap<String, String> map = new HashMap<>();

		String now = FileUtils.createDateFormat().format(new Date());

		map.put("mode", "Download Complete");
		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("device_id", params.deviceId);
		// The date is taken from params as given.
		map.put("date", params.date);
		map.put("download_status", params.downloadStatus);

		map.put("info_orderID", params.bgoodsId);
		map.put("info_one", params.bgoodsCnt);
		map.put("info_two", params.classId);
		map.put("info_three", params.courseId);
		map.put("info_four", params.ctsId);

		return toJsonString(map);
	}

	/**
	 * 파일 인증 요청 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildFileCertificateBody(FileCertificateRequest params) throws SyncException {
		HashMap<String, String> map = new HashMap<>();
		// Carries the file name, cid and license URL along with the user and device.
		map.put("mode", "File Certificate");
		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("device_id", params.deviceId);
		map.put("file_name", params.fileName);
		map.put("cid", params.cid);
		map.put("license_url", params.licenseUrl);

		return toJsonString(map);
	}

	/**
	 * 시청 정보 요청 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildLmsBody(LmsRequest params) throws SyncException {
		HashMap<String, String> map = new HashMap<>();
		// Uses the same cache rule for category and content names as the validity body.
		map.put("mode", "LMS");

		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}
		map.put("device_id",params.deviceId);
		map.put("date", params.date);

		if ( AppSettings.getInstance().isCacheEnabled() ) {
			map.put("category_name", params.categoryName);
			map.put("content_name", params.contentName);
		} else {
			map.put("category_name", "");
			map.put("content_name", "");
		}

		map.put("info_orderID", params.bgoodsId);
		map.put("info_one", params.bgoodsCnt);
		map.put("info_two", params.classId);
		map.put("info_three", params.courseId);
		map.put("info_four", params.ctsId);
		map.put("last_play_time", params.lastPlayTime);

		// The percent and section values are sent under lms_* keys, next to the last play time.
		map.put("lms_percent", params.percent);
		map.put("lms_sections", params.sections);
		map.put("lms_raw_sections", params.rawSections);

		return toJsonString(map);
	}

	/**
	 * 푸시 토큰 등록 요청 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildPushTokenBody(FileCertificateInfoRequest params) throws SyncException {
		// No "mode" key is added to this body.
		HashMap<String, String> map = new HashMap<>();
		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("package_name", params.packageName);
		map.put("device_type", params.deviceType);
		map.put("device_token", params.deviceToken);
		map.put("device_id", params.deviceId);

		return toJsonString(map);
	}

	/**
	 * 환불서버에 전송하기 위한 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildRefundBody(RefundRequest params) throws SyncException {

		HashMap<String, String> map = new HashMap<>();

		// The mode label here is lowercase "refund", unlike the capitalized labels of the other
		// bodies.
		map.put("mode", "refund");
		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("device_id", params.deviceId);
		map.put("device_model", params.deviceModel);
		map.put("refund_type", params.refundType);
		map.put("refund_info", params.refundInfo);
		// deleted_categories_count is sent as the string taken from params.
		map.put("deleted_categories_count", params.deletedCategoriesCount);

		return toJsonString(map);
	}


	/**
	 * 기기 등록 요청 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildDeviceRegisterBody(RegisterDeviceRequest params) throws SyncException {

		HashMap<String, String> map = new HashMap<>();
		// Unlike the buyer check body, this one carries no password field.
		map.put("mode", "Device Register");

		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("device_id",params.deviceId);
		map.put("device_model",params.deviceModel);
		map.put("app_version", params.appVersion);
		map.put("invalid_telephony_id", params.invalidTelephonyId);

		return toJsonString(map);
	}

	/**
	 * 시리얼 인증을 위한 요청 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildSerialAuthBody(SerialAuthRequest params) throws SyncException {

		HashMap<String, String> map = new HashMap<>();

		// No mode, user_id or site_id; the serial and cid identify the request along with the
		// device fields.
		map.put("serial", params.serial);
		map.put("cid", params.cid);
		map.put("device_id", params.deviceId);
		map.put("device_model", params.deviceModel);
		map.put("app_version", params.appVersion);

		return toJsonString(map);
	}


	/**
	 * 기기 해제를 위한 body 문자열을 생성합니다.
	 * @throws SyncException
	 */
	public String buildDeviceReleaseBody(UnregisterDeviceRequest params) throws SyncException {
		HashMap<String, String> map = new HashMap<>();

		// Carries only the user, the optional site and the device.
		map.put("mode", "Device Release");

		map.put("user_id", params.userId);

		if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common || AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
			map.put("site_id", params.siteId);
		}

		map.put("device_id", params.deviceId);

		return toJsonString(map);
	}



}
