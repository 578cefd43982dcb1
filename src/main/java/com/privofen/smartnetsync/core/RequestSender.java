/*
 * Declares the server calls the sync layer makes: each takes the target URL and a ServerMessages
 * request and returns the matching response. ServerRequestManager drives CoreRequestSender and
 * NetSyncClient through this type and decides which URL each call gets.
 */
package com.privofen.smartnetsync.core;

public interface RequestSender {
	/**
	 * Takes only a URL; ServerRequestManager calls it during construction, against the login URL,
	 * to learn the server's service manager.
	 */
	ServerMessages.CertificateInfo queryDeviceStatus(String url);
	ServerMessages.ValidityCheckResponse sendCheckValidityRequest(String url, ServerMessages.ValidityCheckRequest request);
	public ServerMessages.BuyerCertificateResult sendBuyerCertificateRequest(String url, ServerMessages.BuyerCertificateParams request) throws SyncException;
	public ServerMessages.UnregisterDeviceResponse sendUnregisterDeviceRequest(String url, ServerMessages.UnregisterDeviceRequest request) throws SyncException;
	public ServerMessages.SerialAuthResponse sendSerialAuthenticationRequest(String url, ServerMessages.SerialAuthRequest request) throws SyncException;
	public ServerMessages.RegisterDeviceResponse sendRegisterDeviceRequest(String url, ServerMessages.RegisterDeviceRequest request) throws SyncException;
	/**
	 * Like the status query, validity check and downloading-done calls, refund declares no
	 * SyncException.
	 */
	public ServerMessages.RefundResponse sendRefundRequest(String url, ServerMessages.RefundRequest request);	
	public ServerMessages.LmsResponse sendLmsRequest(String url, ServerMessages.LmsRequest request) throws SyncException;
	public ServerMessages.FileCertificateInfoResponse sendFileCertificateInfoRequest(String url, ServerMessages.FileCertificateInfoRequest request) throws SyncException;
	public ServerMessages.FileCertificateResponse sendFileCertificateRequest(String url, ServerMessages.FileCertificateRequest request) throws SyncException;
	public void sendDownloadingDoneRequest(String url, ServerMessages.DownloadDoneRequest request);
}
