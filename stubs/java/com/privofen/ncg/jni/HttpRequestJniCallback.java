/*
 * Stand-in for the NCG2 DRM SDK's native HTTP callback base (outside code, not available): the
 * native engine would perform its HTTP requests through it.
 */
package com.privofen.ncg.jni;

public abstract class HttpRequestJniCallback {
	public abstract String sendRequest(String url, String method);

	public abstract byte[] sendRequestResponseBytes(String url, String method);

	public abstract String getLastErrorMsg();

	public abstract int getStatusCode();

	public abstract String getStatusMsg();
}
