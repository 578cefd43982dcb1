/*
 * Sends a form-encoded HTTP POST with a given body and returns the whole response body as one
 * trimmed string. A lazily created shared instance is offered, though the constructor stays
 * public. Every failure, from a bad URL to a timeout, is rethrown as a SyncException whose message
 * joins a localized description with the original message. The connection is disconnected on every
 * path.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/**
 * HTTP-POST Client
 * 
 */
public class HttpPostClient {
	// HttpPostClient singleton instance.
	private static HttpPostClient instance = null;

	//////////////////////////////////////////////////
	// HttpPostClient public methods.
	
	public static HttpPostClient getInstance() {
		// Creates the instance on the first call and hands back the same one afterwards.
		if (instance == null)
			instance = new HttpPostClient();
		
		return instance;
	}

	///////////////////////////////////////////////////////
	// Constructors.

	/**
	 * Default constructor.
	 */
	public HttpPostClient() {
		super();
	}
	
	public String postRequest(Context context, String url, String data) 
			throws SyncException {

		HttpURLConnection connection = null;
		try {
			// @brief 어플리케이션에서 Post HTTP 요청 처리 
			URL destination = new URL(url);
			connection = (HttpURLConnection)destination.openConnection();
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Both the read and the connect timeouts are 5000 ms, and exceeding either raises
			// SocketTimeoutException, which is mapped below to its own message.
			connection.setReadTimeout(5000);
			connection.setConnectTimeout(5000);
			
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			// getOutputStream needs doOutput set to true, and it throws ProtocolException without
			// it.
			connection.setDoOutput(true);

			OutputStream outputStream = connection.getOutputStream();
			// The body is written exactly as given, so the caller must supply it already
			// form-encoded to match the Content-Type header.
			OutputStreamWriter writer = new OutputStreamWriter(outputStream);

			writer.write(data);
			writer.flush();
			// Closing the writer finishes the request body before the response is read.
			writer.close();
			
			// getInputStream sends the request and throws on HTTP error statuses of 400 and above,
			// and those exceptions fall into the catch blocks below.
			InputStream inputStream = connection.getInputStream();
			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader in = new BufferedReader( reader );
			
			String result = "";
			String inputLine;
			// Lines are joined without their line breaks, so a body of "a\nb" comes back as "ab".
			while ((inputLine = in.readLine()) != null)
				result += inputLine;

			in.close();
			reader.close();
			
			// 공백 문자 제거
			return result.trim();
		} catch (BindException e) {
			throw new SyncException(context.getString(R.string.exception_network_bind_exception) + "\n" + e.getMessage());
		} catch (ConnectException e) {
			throw new SyncException(context.getString(R.string.exception_network_connect_exception) + "\n" + e.getMessage());
		} catch (HttpRetryException e) {
			throw new SyncException(context.getString(R.string.exception_network_http_retry_exception) + "\n" + e.getMessage());
		} catch (MalformedURLException e) {
			throw new SyncException(context.getString(R.string.exception_network_malformedurl_exception) + "\n" + e.getMessage());
		} catch (NoRouteToHostException e) {
			throw new SyncException(context.getString(R.string.exception_network_no_route_to_host_exception) + "\n" + e.getMessage());
		} catch (PortUnreachableException e) {
			throw new SyncException(context.getString(R.string.exception_network_portunreachable_exception) + "\n" + e.getMessage());
		} catch (ProtocolException e) {
			throw new SyncException(context.getString(R.string.exception_network_protocol_exception) + "\n" + e.getMessage());
		} catch (SocketException e) {
			// SocketException is caught only after its subclasses BindException, ConnectException,
			// NoRouteToHostException and PortUnreachableException, each of which keeps its own
			// message above.
			throw new SyncException(context.getString(R.string.exception_network_socket_exception) + "\n" + e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new SyncException(context.getString(R.string.exception_network_socket_timeout_exception) + "\n" + e.getMessage());
		} catch (UnknownHostException e) {
			throw new SyncException(context.getString(R.string.exception_network_unknown_host_exception) + "\n" + e.getMessage());
		} catch (UnknownServiceException e) {
			throw new SyncException(context.getString(R.string.exception_network_unknown_service_exception) + "\n" + e.getMessage());
		} catch (Exception e) {
			// Anything not matched above, including HTTP error statuses and read failures, gets
			// the generic unknown-reason message.
			throw new SyncException(context.getString(R.string.exception_network_unknown_reason) + "\n" + e.getMessage());
		} finally {
			// Runs on success and on every thrown path, so the connection is released either way.
			if (connection != null)
				connection.disconnect();
		}
	}
	
}
