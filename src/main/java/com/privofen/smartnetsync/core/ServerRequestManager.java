/*
 * Routes the app's server calls to a RequestSender chosen once in the constructor for an
 * enterprise code. The enterprise's stored serviceManager, or if empty the one reported by a
 * status query to the login URL, decides: empty selects NetSyncClient with SessionInfo URLs per
 * call, otherwise CoreRequestSender with that value kept in serverVersion and passed as the URL by
 * most calls. Each send method first checks network availability; offline, the returning ones
 * build a failure response locally and sendDownloadingDoneRequest does nothing. Only the
 * constructor sets the requesters and serverVersion.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

public class ServerRequestManager {

	private final String tag = ServerRequestManager.class.toString();
	/**
	 * Set by the constructor to NetSyncClient or CoreRequestSender; serves every call except the
	 * file certificate info request.
	 */
	private RequestSender activeRequester = null;
	/**
	 * Always a CoreRequestSender; used for the initial status query and for file certificate info
	 * requests whatever the protocol.
	 */
	private RequestSender primaryRequester = null;
	/**
	 * Empty selects the per-call SessionInfo URLs; otherwise it holds the service manager value,
	 * which most send methods pass as the URL argument.
	 */
	private String serverVersion	= "";
	private Context context			= null;
	
	/**
	 * Throws SyncException if no enterprise matches code or the status query fails. As a side
	 * effect, it sets the global AppSettings version type.
	 */
	public ServerRequestManager(Context context, String iv, String randomKey, String code) throws SyncException {
		this.context = context;
		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			EnterpriseItem item = db.getEnterpriseByCode(code);

			// Built before the branch because the status query below needs a requester before the
			// active one is known.
			primaryRequester	= new CoreRequestSender(context, iv, randomKey, code);
			
			// no stored service manager yet: ask the server which protocol it speaks
			if(item.serviceManager.equals("")) {
				ServerMessages.CertificateInfo certInfo=  primaryRequester.queryDeviceStatus(SessionInfo.getInstance().getLoginUrl(context));
				
				if(certInfo.serviceManager.equals("")) {
					// An empty reported service manager selects NetSyncClient and leaves both
					// serverVersion and the stored version empty. Every new instance then repeats
					// this query.
					activeRequester = new NetSyncClient(context, iv, randomKey, code);
					AppSettings.getInstance().setVersionType(AppSettings.VersionType.OldVersion);
				} else {
					activeRequester = new CoreRequestSender(context, iv, randomKey, code);
					serverVersion = certInfo.serviceManager;
					// With the service manager stored, later instances skip the status query.
					item.serviceManager = certInfo.serviceManager;
					db.updateEnterprise(item);
					AppSettings.getInstance().setVersionType(AppSettings.VersionType.NewVersion);
				}
			} else {
				activeRequester = new CoreRequestSender(context, iv, randomKey, code);
				// A stored service manager is reused without a network query and selects the new
				// protocol directly.
				serverVersion = item.serviceManager;
				AppSettings.getInstance().setVersionType(AppSettings.VersionType.NewVersion);
			}
			
		} catch(Exception e) {
			SyncLogger.logException(this.context, "EXCEPTION", e);
			// Every exception in the constructor, whatever its type, is logged and rethrown
			// wrapped in SchemeException.
			throw new SchemeException(e);
		}
	}
	
	/**
	 * Unlike most send methods, both branches use SessionInfo's buyer check URL, so the service
	 * manager value is never the URL here.
	 */
	public ServerMessages.BuyerCertificateResult sendBuyerCertificateRequest(ServerMessages.BuyerCertificateParams request) throws SyncException {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendByuerBuyerCertificateRequest", "");
		
		ServerMessages.BuyerCertificateResult result = null;
		
		// Offline, no request is made; the caller gets success false and a no-network message.
		if(!FileUtils.isNetworkAvailable(context)) {
			result = new ServerMessages.BuyerCertificateResult();
			result.success = false;
			result.message = context.getString(R.string.custom_uri_fail_no_network);
		} else if(serverVersion.equals("")){
			result = activeRequester.sendBuyerCertificateRequest(SessionInfo.getInstance().getBuyerCheckUrl(), request);
		} else {
			result = activeRequester.sendBuyerCertificateRequest(SessionInfo.getInstance().getBuyerCheckUrl(), request);
		}
		
		return result;
	}
	
	public ServerMessages.ValidityCheckResponse sendCheckValidityRequest(ServerMessages.ValidityCheckRequest request) {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendCheckValidityRequest", "");
		
		ServerMessages.ValidityCheckResponse response = null;
		
		// Offline, only code is set, to "5"; no requester is called.
		if(!FileUtils.isNetworkAvailable(context)) {
			response = new ServerMessages.ValidityCheckResponse();
			response.code = String.valueOf(5);
		} else if(serverVersion.equals("")) {
			response = activeRequester.sendCheckValidityRequest(SessionInfo.getInstance().getValidityCheckUrl(), request);
		} else {
			// Here the stored service manager value itself is passed as the url, in place of
			// getValidityCheckUrl().
			response = activeRequester.sendCheckValidityRequest(serverVersion, request);
		}
		
		return response;
	}

	public ServerMessages.FileCertificateResponse sendFileCertificateRequest(ServerMessages.FileCertificateRequest request) throws SyncException {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendFileCertificateRequest", "");
		
		ServerMessages.FileCertificateResponse result = null;
		
		if(!FileUtils.isNetworkAvailable(context)) {
			result = new ServerMessages.FileCertificateResponse();
			result.success	= false;
			result.message 	= context.getString(R.string.custom_uri_fail_no_network);
		} else if(serverVersion.equals("")) {
			result = activeRequester.sendFileCertificateRequest(SessionInfo.getInstance().getFileCertificateUrl(), request);
		} else {
			result = activeRequester.sendFileCertificateRequest(serverVersion, request);
		}
		
		return result;
	}

	/**
	 * Offline, the message is LMS-specific rather than the generic no-network text used by the
	 * buyer and certificate requests.
	 */
	public ServerMessages.LmsResponse sendLmsRequest(ServerMessages.LmsRequest request) throws SyncException {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendLmsRequest", "");
		
		ServerMessages.LmsResponse response = null;
		
		if(!FileUtils.isNetworkAvailable(context)) {
			response = new ServerMessages.LmsResponse();
			response.success = false;
			response.message = context.getString(R.string.custom_uri_fail_to_lms_no_network);
		} else if (serverVersion.equals("")){
			response = activeRequester.sendLmsRequest(SessionInfo.getInstance().getLmsUrl(), request);
		} else {
			response = activeRequester.sendLmsRequest(serverVersion, request);
		}
		
		return response;
	}

	/**
	 * Ignores serverVersion: always primaryRequester with the push URL, even when NetSyncClient is
	 * active.
	 */
	public ServerMessages.FileCertificateInfoResponse sendFileCertificateInfoRequest(ServerMessages.FileCertificateInfoRequest request) throws SyncException {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendFileCertificateRequest", "");
		
		ServerMessages.FileCertificateInfoResponse result = null;
		
		if(!FileUtils.isNetworkAvailable(context)) {
			result = new ServerMessages.FileCertificateInfoResponse();
			result.success	= false;
			result.message 	= context.getString(R.string.custom_uri_fail_no_network);
		} else {
			result = primaryRequester.sendFileCertificateInfoRequest(SessionInfo.getInstance().getPushUrl(), request);
		}
		
		return result;
	}

	/**
	 * Offline, the refund-specific no-network text is returned; refund failures reach the caller
	 * only through the response, since this method declares no SyncException.
	 */
	public ServerMessages.RefundResponse sendRefundRequest(ServerMessages.RefundRequest request) {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendRefundRequest", "");
		
		ServerMessages.RefundResponse response = null;
		
		if(!FileUtils.isNetworkAvailable(context)) {
			response = new ServerMessages.RefundResponse();
			response.success = false;
			response.message = context.getString(R.string.custom_uri_fail_to_refund_no_network);
		} else if(serverVersion.equals("")){
			response = activeRequester.sendRefundRequest(SessionInfo.getInstance().getRefundUrl(), request);
		} else {
			response = activeRequester.sendRefundRequest(serverVersion, request);
		}
		
		return response;
	}

	public ServerMessages.RegisterDeviceResponse sendRegisterDeviceRequest(ServerMessages.RegisterDeviceRequest request) throws SyncException {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendRegisterDeviceRequest", "");
		
		ServerMessages.RegisterDeviceResponse response = null;
		
		if(!FileUtils.isNetworkAvailable(context)) {
			response = new ServerMessages.RegisterDeviceResponse();
			response.success = false;
			response.message = context.getString(R.string.custom_uri_fail_to_register_device_no_network);
		} else if(serverVersion.equals("")) {
			// The old protocol registers against the login URL, the same one used for the
			// constructor's status query.
			response = activeRequester.sendRegisterDeviceRequest(SessionInfo.getInstance().getLoginUrl(context), request);
		} else {
			response = activeRequester.sendRegisterDeviceRequest(serverVersion, request);
		}

		return response;
	}

	/**
	 * Like the buyer request, both branches use the serial auth URL; offline it returns code "5"
	 * plus a no-network message, the same code the validity check uses offline.
	 */
	public ServerMessages.SerialAuthResponse sendSerialAuthenticationRequest(ServerMessages.SerialAuthRequest request) throws SyncException {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendSerialAuthenticationRequest", "");
		
		ServerMessages.SerialAuthResponse response = null;
		
		if(!FileUtils.isNetworkAvailable(context)) {
			response = new ServerMessages.SerialAuthResponse();
			response.code = String.valueOf(5);
			response.message = context.getString(R.string.custom_uri_fail_no_network);
		} else if (serverVersion.equals("")){
			response = activeRequester.sendSerialAuthenticationRequest(SessionInfo.getInstance().getSerialAuthUrl(),request);
		} else {
			response = activeRequester.sendSerialAuthenticationRequest(SessionInfo.getInstance().getSerialAuthUrl(),request);
		}
		
		return response;
	}

	public ServerMessages.UnregisterDeviceResponse sendUnregisterDeviceRequest(ServerMessages.UnregisterDeviceRequest request) throws SyncException {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendUnregisterDeviceRequest", "");

		ServerMessages.UnregisterDeviceResponse response = null;
		
		if(!FileUtils.isNetworkAvailable(context)) {
			response = new ServerMessages.UnregisterDeviceResponse();
			response.success = false; 
			response.message = context.getString(R.string.custom_uri_fail_to_release_device_no_network);
		} else if (serverVersion.equals("")) {
			response = activeRequester.sendUnregisterDeviceRequest(SessionInfo.getInstance().getDeviceReleaseUrl(), request);
		} else {
			response = activeRequester.sendUnregisterDeviceRequest(serverVersion, request);
		}
		
		return response;
	}

	/**
	 * Returns nothing; offline nothing is sent and the caller gets no signal.
	 */
	public void sendDownloadingDoneRequest(ServerMessages.DownloadDoneRequest request) {
		SyncLogger.logEvent(context, "APPROACH", tag + ":sendDownloadingDoneRequest", "");
		
		if(FileUtils.isNetworkAvailable(context)) {
			if(serverVersion.equals("")) {
				activeRequester.sendDownloadingDoneRequest(SessionInfo.getInstance().getDownloadCompleteUrl(), request);
			} else {
				activeRequester.sendDownloadingDoneRequest(serverVersion, request);
			}
		}
	}
}
