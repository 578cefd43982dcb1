/*
 * Sends each core-server request as one POST and turns the reply into a typed ServerMessages
 * result. Most public send methods serialize their parameters with RequestBodyBuilder. They then
 * AES-encrypt the text, Base64-encode it, or leave it plain, depending on whether a key and IV
 * were supplied and on the enterprise code. One of three postAndParse variants posts the text
 * through HttpPostClient and reverses the same transform on the reply before parsing it as JSON.
 * The cipher and enterprise code are fixed at construction and shared by every call, and failures
 * are either wrapped into SyncException or swallowed, depending on the method.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP POST 형식의 디바이스 등록, 파일 다운로드 인증 등을 수행하는 클래스.
 */
public class CoreRequestSender implements RequestSender {
	
	/**
	 * Class.toString prefixes the name with "class ", so log tags read "class
	 * com.privofen...CoreRequestSender:...".
	 */
	private final String logTag = CoreRequestSender.class.toString();
	
	/**
	 * Supplies the string resources used for enterprise-code comparisons and error messages, and
	 * is handed to HttpPostClient and SyncLogger on every request.
	 */
	private Context context;
	/**
	 * Never null after the constructor: a null argument becomes an empty string, so isEmpty can be
	 * called on it without a null check.
	 */
	private String cipherKey;
	private String cipherIv;
	/**
	 * Must be non-null, because it is the receiver of every equals call that picks the body and
	 * reply encoding.
	 */
	private String enterpriseCode;
	/**
	 * Null unless both key and IV were non-empty; whether it is null alone decides between AES and
	 * the Base64/plain path in every method except sendFileCertificateInfoRequest.
	 */
	private AesCipher cipher;
	/**
	 * One builder per sender turns each request parameter object into the body text before it is
	 * encrypted or encoded.
	 */
	private RequestBodyBuilder requestSerializer = new RequestBodyBuilder();
	
	/**
	 * 생성자.
	 * 
	 * @param context - Context 클래스 객체.
	 * @param cipherKey - 암호화에 사용할 키.
	 * @param cipherIv - 암호화에 사용할 IV.
	 * @param enterpriseCode - 콘텐츠 저작도구에서 설정한 기업코드
	 * @throws Exception
	 */
	public CoreRequestSender(Context context, String cipherKey, String cipherIv, String enterpriseCode) throws Exception {
		this.context = context;
		this.cipherKey = cipherKey;
		this.cipherIv = cipherIv;
		this.enterpriseCode = enterpriseCode;
		
		// Null key or IV is normalized to empty here, so the check below only has to look at
		// emptiness.
		if ( this.cipherKey == null ) { 
			this.cipherKey = "";
		}
		if ( this.cipherIv == null ) {
			this.cipherIv = "";
		}
		
		// Both values must be non-empty to build a cipher; with key "k" and IV null, no cipher is
		// made and every request falls back to Base64 or plain text.
		if ( this.cipherKey.isEmpty() == false && this.cipherIv.isEmpty() == false ) {
			this.cipher = new AesCipher(this.cipherKey, this.cipherIv); 
		}
	}
	
	/**
	 * 서버에 HTTP POST 방식으로 전송하고 결과 메시지를 파싱한 후 JSON 포맷의 데이터를 반환.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param body - 암호화된 BODY 데이터.
	 * @return JSONObject - Json 형식의 객체.
	 * @throws Exception
	 */
	private JSONObject postAndParse(String uri, String body) throws Exception {		
		// 전송 데이터 URL Encoding
		String encodeData;
		// For these three enterprise codes the body goes out as is; for every other code it is
		// URL-encoded. This matters because Base64 text uses '+', '/' and '=': a body "ab+c/d=="
		// becomes "ab%2Bc%2Fd%3D%3D", whereas a standard form decoder reads an unescaped '+' as a
		// space.
		if ( (this.enterpriseCode.equals(context.getString(R.string.enterprise_code_mimacstudy)) == true) || 
			 (this.enterpriseCode.equals(context.getString(R.string.enterprise_code_visangedu)) == true) || 
			 (this.enterpriseCode.equals(context.getString(R.string.enterprise_code_teachme)) == true) )
		{
			encodeData = body;
		}
		else {
			encodeData = URLEncoder.encode(body, "UTF-8");
		}
				
		// The whole payload travels as a single form field named data.
		String postData = "data=" + encodeData;
		// The reply is trimmed before the empty check, so a reply made only of whitespace or line
		// breaks also counts as a failed response.
		String jsonString = HttpPostClient.getInstance().postRequest(context, uri, postData).trim();
		if ( jsonString.isEmpty() == true ) {
			String exceptionMessage = context.getString(R.string.exception_custom_uri_response_fail, uri);
			// Thrown inside the caller's try block, so it reaches callers wrapped in their own
			// SyncException, or is swallowed by the methods that never throw.
			throw new SyncException(exceptionMessage);
		}
		
		// The reply is decoded by the same rule that built the request: AES-decrypt when a cipher
		// exists, otherwise Base64-decode, except for the two enterprise codes that exchange plain
		// JSON.
		if ( this.cipher != null ) {
			jsonString = cipher.decrypt(jsonString);
		}
		else {			
			if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
				byte[] jsonBytes = Base64Codec.decodeBase64(jsonString);
				jsonString = new String(jsonBytes, "UTF8");			
			}
		}		
		// A reply that decodes to an empty string is reported as a decrypt failure, so it never
		// reaches the JSON parser, which would throw a less specific JSONException.
		if ( jsonString.equals("") == true ) {
			String exceptionMessage = context.getString(R.string.exception_custom_uri_decrypt_fail, uri);
			throw new SyncException(exceptionMessage);
		}
		
		// Throws JSONException when the decoded text is not a JSON object, for example a top-level
		// array; every caller handles that through its catch block.
		JSONObject jsonObj = new JSONObject(jsonString);
		
		return jsonObj;
	}
	
	/**
	 * 서버에 HTTP POST 방식으로 전송하고 결과 메시지를 파싱한 후 JSON 포맷의 데이터를 반환.
	 * 응답 데이터를 항상 Base64 복호화하는 경우에 사용.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param body - 암호화된 BODY 데이터.
	 * @return JSONObject - Json 형식의 객체.
	 * @throws Exception
	 */
	private JSONObject postAndParseDecrypted(String uri, String body) throws Exception {		
		// 전송 데이터 URL Encoding
		String encodeData;
		// Same URL-encoding rule as postAndParse: three enterprise codes send the body as is, all
		// others URL-encode it.
		if ( (this.enterpriseCode.equals(context.getString(R.string.enterprise_code_mimacstudy)) == true) || 
			 (this.enterpriseCode.equals(context.getString(R.string.enterprise_code_visangedu)) == true) || 
			 (this.enterpriseCode.equals(context.getString(R.string.enterprise_code_teachme)) == true) )
		{
			encodeData = body;
		}
		else {
			encodeData = URLEncoder.encode(body, "UTF-8");
		}
		String postData = "data=" + encodeData;
		
		// Response handling matches postAndParse up to decoding: the reply is trimmed, and an
		// empty reply raises the response-failure SyncException.
		String jsonString = HttpPostClient.getInstance().postRequest(context, uri, postData).trim();
		if ( jsonString.isEmpty() == true ) {
			String exceptionMessage = context.getString(R.string.exception_custom_uri_response_fail, uri);
			throw new SyncException(exceptionMessage);
		}
		
		//Base64 복호화
		byte[] jsonBytes = Base64Codec.decodeBase64(jsonString);
		// The reply is always Base64-decoded, whatever the cipher or enterprise code. This pairs
		// with sendFileCertificateInfoRequest, which always Base64-encodes its request.
		jsonString = new String(jsonBytes, "UTF8");
		
		if ( jsonString.equals("") == true ) {
			String exceptionMessage = context.getString(R.string.exception_custom_uri_decrypt_fail, uri);
			throw new SyncException(exceptionMessage);
		}
		
		JSONObject jsonObj = new JSONObject(jsonString);
		
		return jsonObj;
	}
	
	/**
	 * 서버에 HTTP POST 방식으로 전송하고 결과 메시지를 파싱한 후 JSON 포맷의 데이터를 반환.
	 * 설정에 따라 서버 전송데이터의 URL Encoding 여부를 결정하는 경우에 사용.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param body - 암호화된 BODY 데이터.
	 * @return JSONObject - Json 형식의 객체.
	 * @throws Exception
	 */
	private JSONObject postAndParseConditionalEncoding(String uri, String body) throws Exception {		
		// 설정에 따라 "data=" 접두어와 URL Encoding 적용
		String encodeData = (AppSettings.getInstance().isDebugEnabled()) ? "data=" + URLEncoder.encode(body, "UTF-8") : body;
		
		// encodeData already holds the whole POST payload. With debug enabled in AppSettings it is
		// "data=" plus the URL-encoded body; otherwise it is the bare body, with neither the
		// prefix nor URL encoding, and no enterprise code changes this.
		String jsonString = HttpPostClient.getInstance().postRequest(context, uri, encodeData).trim();
		if ( jsonString.isEmpty() == true ) {
			String exceptionMessage = context.getString(R.string.exception_custom_uri_response_fail, uri);
			throw new SyncException(exceptionMessage);
		}
		
		// Decoding follows the same cipher and enterprise-code rule as postAndParse, so only the
		// outgoing format differs from that method.
		if ( this.cipher != null ) {
			jsonString = cipher.decrypt(jsonString);
		}
		else {			
			if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
				byte[] jsonBytes = Base64Codec.decodeBase64(jsonString);
				jsonString = new String(jsonBytes, "UTF8");			
			}
		}		
		if ( jsonString.equals("") == true ) {
			String exceptionMessage = context.getString(R.string.exception_custom_uri_decrypt_fail, uri);
			throw new SyncException(exceptionMessage);
		}
		
		JSONObject jsonObj = new JSONObject(jsonString);
		
		return jsonObj;
	}
	
	/**
	 * 구매자 인증 요청에 대한 응답값을 가져온다.
	 *
	 * @param uri - 전송 대상 URI.
	 * @param buyerCheckParams - 코어 서버에 전송할 파라미터(영문자/숫잘/특수문자).
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.BuyerCertificateResult sendBuyerCertificateRequest(String uri, ServerMessages.BuyerCertificateParams buyerCheckParams) throws SyncException {
		// Any exception is wrapped in a new SyncException, including a SyncException already
		// thrown by postAndParse. Its message is the localized buyer-certificate failure text, a
		// line break, then the cause's toString.
		try {
			boolean isValid = false;
			String response = "";
			String message = "";
			String messageTwo = "";
			String userId = "";
			String playType = "";
			String serviceManager = "";
			String logType = "";
			String body = "";

			// With no cipher, the serialized body is Base64-encoded from its UTF-8 bytes, except
			// for two enterprise codes that send it plain; with a cipher, it is AES-encrypted.
			// postAndParse applies the inverse to the reply, so the two branches must stay in
			// step.
			if ( this.cipher == null  ) {
				body = requestSerializer.buildBuyerCheckBody(buyerCheckParams);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildBuyerCheckBody(buyerCheckParams);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendByuerBuyerCertificateRequest ", buyerCheckParams.toLogString());

			// The request log is written before posting, so it exists even when the post or
			// parsing fails.
			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			// toString(4) pretty-prints with a four-space indent. It runs before any field is
			// read, so a JSONException here also aborts the request.
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendByuerBuyerCertificateRequest ", jsonResultForPrint);

			// getTrimmedString turns a missing or null key into an empty string. A reply lacking,
			// for example, message_two still yields a result instead of an exception.
			response	 		= this.getTrimmedString(jsonObj, "response");
			message		 		= this.getTrimmedString(jsonObj, "message");
			messageTwo		 	= this.getTrimmedString(jsonObj, "message_two");
			userId		 		= this.getTrimmedString(jsonObj, "user_id");
			playType	 		= this.getTrimmedString(jsonObj, "play_type");
			serviceManager 		= this.getTrimmedString(jsonObj, "service_manager");
			logType		 		= this.getTrimmedString(jsonObj, "log_type");
			
			// Only a response equal to "Y", ignoring case, succeeds: "y" gives compareToIgnoreCase
			// 0 and true, while "YES" or "" give a nonzero value and false.
			if ( 0 == response.compareToIgnoreCase("Y") ) {
				isValid = true;
			}

			ServerMessages.BuyerCertificateResult buyerCheckResult = new ServerMessages.BuyerCertificateResult();
			buyerCheckResult.success = isValid;
			buyerCheckResult.message = message;
			buyerCheckResult.messageTwo = messageTwo;
			buyerCheckResult.userId = userId;
			buyerCheckResult.playType = playType;
			buyerCheckResult.serviceManager = serviceManager;
			buyerCheckResult.logType = logType;

			return buyerCheckResult;			
		}
		catch (Exception ex) {
			String exceptionMessage = context.getString(R.string.business_logic_buyer_certificate_fail) + "\n" + ex.toString();
			throw new SyncException(exceptionMessage, ex);
		}
	}

	/**
	 * 저작도구 버전정보를 구한다.
	 *
	 * @param uri - 전송 대상 URI.
	 * @return CertificateInfo
	 */
	@Override
	public ServerMessages.CertificateInfo queryDeviceStatus(String uri)  {
		ServerMessages.CertificateInfo certiInfo = null;
		// Every failure, from encoding to a missing service_manager key, is swallowed. It yields a
		// new CertificateInfo with its fields left at their defaults, so callers never see an
		// exception here.
		try {
			String body = "";
			if ( this.cipher == null  ) {
				body = requestSerializer.buildVersionCheckBody();
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildVersionCheckBody();
				body = this.cipher.encrypt(body);
			}

			// Unlike the other requests, this one goes through the conditional variant, so the
			// data= prefix and URL encoding follow the debug setting rather than the enterprise
			// code.
			JSONObject jsonObj = this.postAndParseConditionalEncoding(uri, body);

			certiInfo = new ServerMessages.CertificateInfo();
			// getString throws JSONException when service_manager is absent, which lands in the
			// catch below.
			certiInfo.serviceManager  = jsonObj.getString("service_manager");
		} catch (Exception e) {
			certiInfo = new ServerMessages.CertificateInfo();
		}
		return certiInfo;
	}

	/**
	 * 디바이스 유효성 검사 요청에 대한 응답값을 가져온다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param validityCheckRequest - 코어 서버에 전송할 파라미터(영문자/숫잘/특수문자).
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.ValidityCheckResponse sendCheckValidityRequest(String uri, ServerMessages.ValidityCheckRequest validityCheckRequest) {
		try
		{
			String body = "";
			if ( this.cipher == null  ) {
				body = requestSerializer.buildValidityCheckBody(validityCheckRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));				
				}
			}
			else {
				body = requestSerializer.buildValidityCheckBody(validityCheckRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendCheckValidityRequest ", validityCheckRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendCheckValidityRequest ", jsonResultForPrint);

			// Unlike getTrimmedString, getString throws JSONException when response or message is
			// missing, which becomes a SyncException here. The code is passed on untrimmed and not
			// reduced to a boolean.
			String response	 = jsonObj.getString("response");
			String message		= jsonObj.getString("message");
			
			ServerMessages.ValidityCheckResponse validityCheckResponse = new ServerMessages.ValidityCheckResponse();
			validityCheckResponse.code = response;
			validityCheckResponse.message = message;
			
			return validityCheckResponse;
		}
		catch (Exception ex) {
			String exceptionMessage = context.getString(R.string.custom_uri_validity_fail) + "\n" + ex.toString();
			// The method declares no throws clause, so sneakyThrow rethrows the SyncException
			// without the compiler requiring one. The leading throw only tells the compiler the
			// statement never completes normally.
			throw sneakyThrow(new SyncException(exceptionMessage, ex));
		}
	}

	/**
	 * 콘텐츠 다운로드 인증 요청에 대한 응답값을 가져온다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param fileCertificateRequest - 코어서버에 전송할 파라미터(영문자/숫잘/특수문자).
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.FileCertificateResponse sendFileCertificateRequest(String uri, ServerMessages.FileCertificateRequest fileCertificateRequest) throws SyncException {
		try
		{
			String body = "";
			if ( this.cipher == null  ) {
				body = requestSerializer.buildFileCertificateBody(fileCertificateRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildFileCertificateBody(fileCertificateRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendFileCertificateRequest ", fileCertificateRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendFileCertificateRequest ", jsonResultForPrint);

			boolean isValid = false;
			// DownloadMetadata is built from the whole reply with the PC-download meta type before
			// validity is checked. It is therefore created even for a rejected reply, and any
			// exception it raises aborts the request.
			DownloadMetadata downloadMetadata = new DownloadMetadata(jsonObj, SchemeMetadata.MetaType.METATYPE_PCDOWNLOAD);
					
			// Success here comes from the validity key rather than response, using the same
			// case-insensitive "Y" test.
			String validity = this.getTrimmedString(jsonObj, "validity");
			if ( 0 == validity.compareToIgnoreCase("Y") ) {
				isValid = true;
			}
			
			String message  = this.getTrimmedString(jsonObj, "message");
			
			ServerMessages.FileCertificateResponse fileCertificateResponse = new ServerMessages.FileCertificateResponse();
			fileCertificateResponse.success = isValid;
			fileCertificateResponse.message = message;
			fileCertificateResponse.downloadMetadata = downloadMetadata;
			
			return fileCertificateResponse;
		}
		catch (Exception ex) {
			String exceptionMessage = context.getString(R.string.business_logic_file_certificate_fail) + "\n" + ex.toString();
			throw new SyncException(exceptionMessage, ex);
		}
	}
	
	/**
	 * LMS 연동 요청에 대한 응답값을 가져온다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param lmsRequest - LMS Url 인기.
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.LmsResponse sendLmsRequest(String uri, ServerMessages.LmsRequest lmsRequest) throws SyncException {
		try
		{
			String body = "";
			if ( this.cipher == null  ) {
				body = requestSerializer.buildLmsBody(lmsRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildLmsBody(lmsRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendLmsRequest ", lmsRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendLmsRequest ", jsonResultForPrint);

			// 결과값을 구한다.
			boolean result = false;
			// getString makes response and message mandatory; a reply missing either becomes a
			// SyncException with the LMS failure text.
			if ( 0 == jsonObj.getString("response").compareToIgnoreCase("Y") ) {
				result = true;
			}						
			String message = jsonObj.getString("message");
			
			ServerMessages.LmsResponse lmsResponse = new ServerMessages.LmsResponse();
			lmsResponse.success = result;
			lmsResponse.message = message;
			
			return lmsResponse;
		}
		catch (Exception ex) {
			String exceptionMessage = context.getString(R.string.custom_uri_lms_fail) + "\n" + ex.toString();
			throw new SyncException(exceptionMessage, ex);
		}
	}
	
	/**
	 * profile push 수신을 위한 코어서버 등록정보를 불러온다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param fileCertificateInfoRequest - 푸시 토큰정보(Android:gcm, IOS:apns).
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.FileCertificateInfoResponse sendFileCertificateInfoRequest(String uri, ServerMessages.FileCertificateInfoRequest fileCertificateInfoRequest) throws SyncException {
		try
		{
			String body = requestSerializer.buildPushTokenBody(fileCertificateInfoRequest);
			// This request ignores both the cipher and the enterprise code: its body is always
			// Base64-encoded and sent through postAndParseDecrypted, which always Base64-decodes
			// the reply.
			body = Base64Codec.encodeBase64(body.getBytes("UTF8"));

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendPushRegistration ", fileCertificateInfoRequest.toLogString());

			JSONObject jsonObj = this.postAndParseDecrypted(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendPushRegistration ", jsonResultForPrint);

			boolean isValid = false;
			String response	= jsonObj.getString("response");
			String message = jsonObj.getString("message");
			
			if ( 0 == response.compareToIgnoreCase("Y") ) {
				isValid = true;
			}
			
			ServerMessages.FileCertificateInfoResponse fileCertificateInfoResponse = new ServerMessages.FileCertificateInfoResponse();
			fileCertificateInfoResponse.success = isValid;
			fileCertificateInfoResponse.message = message;
			
			return fileCertificateInfoResponse;
			
		} catch (Exception ex) {
			String exceptionMessage = context.getString(R.string.custom_uri_push_fail) + "\n" + ex.toString();
			throw new SyncException(exceptionMessage, ex);
		}
	}

	/**
	 * LMS 환불시 코어로 전송 처리한다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param refundRequest - LMS Url 인기.
	 * @return 전송 파라미터에 대한 응답값.
	 */
	@Override
	public ServerMessages.RefundResponse sendRefundRequest(String uri, ServerMessages.RefundRequest refundRequest) {
		// Failures are swallowed: any exception returns a RefundResponse with default fields, so
		// callers get no exception and must judge the result by its fields.
		try {
			String body = "";
			if ( this.cipher == null  ) {
				body = requestSerializer.buildRefundBody(refundRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildRefundBody(refundRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendRefundRequest ", refundRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendRefundRequest ", jsonResultForPrint);

			// 결과값을 구한다.
			boolean result = false;
			// A reply missing response or message throws here and ends in the default
			// RefundResponse from the catch block.
			if ( 0 == jsonObj.getString("response").compareToIgnoreCase("Y") ) {
				result = true;
			}
			String message = jsonObj.getString("message");

			ServerMessages.RefundResponse resnpose = new ServerMessages.RefundResponse();
			resnpose.success = result;
			resnpose.message = message;

			return resnpose;
		} catch (Exception ex) {
			return new ServerMessages.RefundResponse();
		}
	}

	/**
	 * 디바이스 등록 요청에 대한 응답값을 가져온다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param registerDeviceRequest - 코어서버에 전송할 파라미터(영문자/숫잘/특수문자).
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.RegisterDeviceResponse sendRegisterDeviceRequest(String uri, ServerMessages.RegisterDeviceRequest registerDeviceRequest) throws SyncException {
		try
		{
			boolean isValid = false;
			String body = "";

			if ( this.cipher == null  ) {
				body = requestSerializer.buildDeviceRegisterBody(registerDeviceRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildDeviceRegisterBody(registerDeviceRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendRegisterDeviceRequest ", registerDeviceRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendRegisterDeviceRequest ", jsonResultForPrint);
			
			// All three keys are read with getString, so a reply without message_two fails the
			// whole registration. The buyer-certificate path reads the same key through
			// getTrimmedString and tolerates its absence.
			String response	 = jsonObj.getString("response");
			String message		= jsonObj.getString("message");
			String messageTwo	 = jsonObj.getString("message_two");
			
			if ( 0 == response.compareToIgnoreCase("Y") ) {
				isValid = true;
			}
			
			ServerMessages.RegisterDeviceResponse registerDeviceResponse = new ServerMessages.RegisterDeviceResponse();
			registerDeviceResponse.success = isValid;
			registerDeviceResponse.message = message;
			registerDeviceResponse.messageTwo = messageTwo;
			
			return registerDeviceResponse;
			
		} catch (Exception ex) {
			String exceptionMessage = context.getString(R.string.business_logic_register_device_fail) + "\n" + ex.toString();
			throw new SyncException(exceptionMessage, ex);
		}
	}
	
	/**
	 * 시리얼 인증 요청에 대한 응답값을 가져온다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param serialAuthRequest - 코어서버에 전송할 파라미터(영문자/숫잘/특수문자).
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.SerialAuthResponse sendSerialAuthenticationRequest(String uri, ServerMessages.SerialAuthRequest serialAuthRequest) throws SyncException {
		try
		{
			String body = "";
			if ( this.cipher == null  ) {
				body = requestSerializer.buildSerialAuthBody(serialAuthRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildSerialAuthBody(serialAuthRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendSerialAuthenticationRequest ", serialAuthRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendSerialAuthenticationRequest ", jsonResultForPrint);


			// Every field goes through getTrimmedString, so missing keys become empty strings.
			// response is returned as a code string rather than tested against "Y".
			String response		= this.getTrimmedString(jsonObj, "response");
			String message 		= this.getTrimmedString(jsonObj, "message");
			String cid		 	= this.getTrimmedString(jsonObj, "cid");
			String serial		= this.getTrimmedString(jsonObj, "serial");
			String logType		= this.getTrimmedString(jsonObj, "log_type");
			
			ServerMessages.SerialAuthResponse serialAuthResponse = new ServerMessages.SerialAuthResponse(); 
			serialAuthResponse.code = response;
			serialAuthResponse.message = message;
			serialAuthResponse.cid = cid;
			serialAuthResponse.serial = serial;
			serialAuthResponse.logType = logType;
			
			return serialAuthResponse;
		}
		catch(Exception ex) {
			String exceptionMessage  = context.getString(R.string.business_logic_serial_authentication_fail) + "\n" + ex.toString();
			throw new SyncException(exceptionMessage, ex);
		}
	}
	
	/**
	 * 디바이스 등록해제 요청에 대한 응답값을 가져온다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param unregisterDeviceRequest - 코어서버에 전송할 파라미터(영문자/숫잘/특수문자).
	 * @return 전송 파라미터에 대한 응답값.
	 * @throws SyncException
	 */
	@Override
	public ServerMessages.UnregisterDeviceResponse sendUnregisterDeviceRequest(String uri, ServerMessages.UnregisterDeviceRequest unregisterDeviceRequest) throws SyncException {
		try {
			boolean isValid = false;
			String body = "";

			if ( this.cipher == null  ) {
				body = requestSerializer.buildDeviceReleaseBody(unregisterDeviceRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildDeviceReleaseBody(unregisterDeviceRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendUnregisterDeviceRequest ", unregisterDeviceRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendUnregisterDeviceRequest ", jsonResultForPrint);

			// Both keys are mandatory here; the case-insensitive "Y" test below sets success.
			String response		= jsonObj.getString("response");
			String message 	= jsonObj.getString("message");
			
			if ( 0 == response.compareToIgnoreCase("Y") ) {
				isValid = true;
			}
			
			ServerMessages.UnregisterDeviceResponse unregisterDeviceResponse = new ServerMessages.UnregisterDeviceResponse();
			unregisterDeviceResponse.success = isValid;
			unregisterDeviceResponse.message = message;
			
			return unregisterDeviceResponse;
		}
		catch (Exception ex) {
			String exceptionMessage = context.getString(R.string.business_logic_release_device_fail) + "\n" + ex.toString();
			throw new SyncException(exceptionMessage, ex);
		}
	}

	/**
	 * Json 형식의 객체에 대상 속성 값을 구함.
	 * 
	 * @param jsonObj - 대상 json 형식 객체.
	 * @param propertyName - 속성 이름.
	 * @return 앞뒤 공백을 제거한 속성 값. 값이 없거나 파싱에 실패하면 빈 문자열.
	 */
	protected String getTrimmedString(JSONObject jsonObj, String propertyName) {
		String result = "";
		try
		{
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// returns "" without reaching getString.
			if (jsonObj.isNull(propertyName) == true){
				return result;
			}
			
			// getString coerces non-string values, for example the number 5 to "5", and trim turns
			// " Y " into "Y", which then passes the callers' "Y" tests.
			result = jsonObj.getString(propertyName).trim();
		}
		// 파싱에 예외가 발생하더라도 씹는다.
		catch (JSONException e) {
		}

		return result;
	}

	/**
	 * 콘텐츠 다운로드 완료를 코어서버에 전송한다. 실패해도 예외를 던지지 않는다.
	 * 
	 * @param uri - 전송 대상 URI.
	 * @param downloadingDoneRequest - 코어서버에 전송할 파라미터(영문자/숫잘/특수문자).
	 */
	@Override
	public void sendDownloadingDoneRequest(String uri, ServerMessages.DownloadDoneRequest downloadingDoneRequest) {
		// Nothing is returned and every exception is swallowed, so callers learn nothing of the
		// outcome; only the request and response logs record what happened.
		try
		{
			boolean isValid = false;
			String body = "";

			if ( this.cipher == null  ) {
				body = requestSerializer.buildDownloadCompleteBody(downloadingDoneRequest);
				if ( this.enterpriseCode.equals(context.getString(R.string.enterprise_code_siwonschool)) == false && this.enterpriseCode.equals(context.getString(R.string.enterprise_code_land3)) == false ) {
					body = Base64Codec.encodeBase64(body.getBytes("UTF8"));
				}
			}
			else {
				body = requestSerializer.buildDownloadCompleteBody(downloadingDoneRequest);
				body = cipher.encrypt(body);
			}

			// 디버그용 로그
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "REQUEST", logTag + ":sendDownloadingDoneRequest ", downloadingDoneRequest.toLogString());

			JSONObject jsonObj = this.postAndParse(uri, body);

			// 디버그용 로그
			String jsonResultForPrint = jsonObj.toString(4);
			SyncLogger.saveEncryptedLog(context, this.enterpriseCode, "RESPONSE", logTag + ":sendDownloadingDoneRequest ", jsonResultForPrint);

			String response	 = jsonObj.getString("response");
			String message		= jsonObj.getString("message");
			
			if ( 0 == response.compareToIgnoreCase("Y") ) {
				isValid = true;
			}
			
			ServerMessages.DownloadingDoneResult downloadingDoneResult = new ServerMessages.DownloadingDoneResult(); 
			downloadingDoneResult.success = isValid;
			downloadingDoneResult.message = message;
			
			return;
		}
		catch(Exception ex) {
			return;
		}
	}	

	/**
	 * 검사 예외를 throws 선언 없이 그대로 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler accepts the call
		// without a throws clause. The cast is erased at runtime, so the original Throwable is
		// thrown unchanged, and the RuntimeException return type only lets callers write throw
		// before the call.
		throw (T) thrown;
	}
}
