package com.privofen.smartnetsync.core;

/**
 * The first String argument is whatever ServerRequestManager passes: the stored server version
 * when known, otherwise a SessionInfo value. Only queryDeviceStatus and
 * sendFileCertificateInfoRequest are called on the primary sender.
 */
public interface RequestSender {
	ServerMessages.CertificateInfo queryDeviceStatus(String url);
	ServerMessages.ValidityCheckResponse sendCheckValidityRequest(String url, ServerMessages.ValidityCheckRequest request);
	public ServerMessages.BuyerCertificateResult sendBuyerCertificateRequest(String url, ServerMessages.BuyerCertificateParams request) throws SchemeException;
	public ServerMessages.UnregisterDeviceResponse sendUnregisterDeviceRequest(String url, ServerMessages.UnregisterDeviceRequest request) throws SchemeException;
	public ServerMessages.SerialAuthResponse sendSerialAuthenticationRequest(String url, ServerMessages.SerialAuthRequest request) throws SchemeException;
	public ServerMessages.RegisterDeviceResponse sendRegisterDeviceRequest(String url, ServerMessages.RegisterDeviceRequest request) throws SchemeException;
	public ServerMessages.RefundResponse sendRefundRequest(String url, ServerMessages.RefundRequest request);	
	public ServerMessages.LmsResponse sendLmsRequest(String url, ServerMessages.LmsRequest request) throws SchemeException;
	public ServerMessages.FileCertificateInfoResponse sendFileCertificateInfoRequest(String url, ServerMessages.FileCertificateInfoRequest request) throws SchemeException;
	public ServerMessages.FileCertificateResponse sendFileCertificateRequest(String url, ServerMessages.FileCertificateRequest request) throws SchemeException;
	public void sendDownloadingDoneRequest(String url, ServerMessages.DownloadDoneRequest request);
}
