/*
 * Adapts the native-facing HttpRequestJniCallback to an app-supplied
 * Ncg2Agent.HttpRequestCallback. Each request method forwards to the callback, converts its
 * result, and returns an empty string or array instead of throwing. Failures and empty string
 * responses are recorded in statusCode, statusMsg and lastErrorMsg, which the getters then expose.
 * A non-empty success leaves these fields as the earlier call set them.
 */
package com.privofen.ncg2;

import android.util.Log;

import com.privofen.ncg.jni.HttpRequestJniCallback;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

class HttpRequestJniAdapter extends HttpRequestJniCallback {
	/**
	 * These start as "Unknown" and statusCode starts at 0. They change only on a failure or an
	 * empty string response.
	 */
	String statusMsg  = "Unknown";
	int    statusCode;
	String lastErrorMsg  = "Unknown";
	
	Ncg2Agent.HttpRequestCallback callback;
    
    HttpRequestJniAdapter(Ncg2Agent.HttpRequestCallback callback) {
    	this.callback = callback;
    }
    
    Ncg2Agent.HttpRequestCallback getCallback() {
    	return callback;
    }

    public String sendRequestWithTimeouts(String url, String method, int connectionTimeoutMillis, int readTimeoutMillis)
    {
    	try {
    		byte[] data = callback.sendRequest(url, method, connectionTimeoutMillis, readTimeoutMillis);
    		String retStr = new String(data, "UTF-8");

    		// An empty body counts as success. Status becomes HTTP 200 with explanatory messages,
    		// so the native side can tell it apart from a failure, which also returns "".
    		if (retStr.length() == 0) {
   				this.statusCode = HttpURLConnection.HTTP_OK;
   				this.statusMsg  = "Server response zero byte.";
   				this.lastErrorMsg = "Request Succeeded. Not Error but 0 byte responsed.";
    		}

    		return retStr;
    	
    	} catch (Ncg2Agent.NcgHttpRequestException e) {
    		// The failure details are copied so the native side can query them through the getters
    		// after receiving "".
    		this.statusCode   = e.getHttpStatusCode();
    		this.statusMsg    = e.getHttpStatusMsg();
    		this.lastErrorMsg = e.getLastErrorMsg();
    		
    		Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + this.statusCode +
			    				"Http Status Msg : "  + this.statusMsg  +
					    		"Last Error Msg : "   + this.lastErrorMsg );
    		
    		return "";
    	} catch (UnsupportedEncodingException e) {
    		this.statusCode      = -1;
    		this.statusMsg       = "UnsupportedEncodingException Exception!";
    		this.lastErrorMsg = e.getMessage();
    	}

    	return "";
  }
    
	@Override
	public String getLastErrorMsg() {
		// Returns "" instead of null, since the exception getters may supply null.
		if (this.lastErrorMsg == null)
			return "";
		
		return this.lastErrorMsg;
	}

	@Override
	public int getStatusCode() {
		return this.statusCode;
	}
	
	@Override
	public String getStatusMsg() {
		if (this.statusMsg == null)
			return "";

		return this.statusMsg;
	}
	
    @Override
    public String sendRequest(String url, String method)
    {
   
 	try {
 		String retStr = callback.sendRequest(url, method);
 		
 		// A null result is treated as an empty body, so it is reported as HTTP 200 below rather
 		// than as a failure.
 		if (retStr == null) {
 			retStr = ""; 		
 		} 

 		if (retStr.length() == 0 ) {
    			this.statusCode = HttpURLConnection.HTTP_OK;
    			this.statusMsg  = "Server response zero byte.";
    			this.lastErrorMsg = "Request Succeeded. Not Error but 0 byte responsed.";
 		} 
 		
 		return retStr;
 	
 	} catch (Ncg2Agent.NcgHttpRequestException e) {
 		this.statusCode   = e.getHttpStatusCode();
 		this.statusMsg    = e.getHttpStatusMsg();
 		this.lastErrorMsg = e.getLastErrorMsg();
 		
 		Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + this.statusCode +
		    				"Http Status Msg : "  + this.statusMsg  +
				    		"Last Error Msg : "   + this.lastErrorMsg );
 		
 		return "";
 	}


    }

    @Override
    public byte[] sendRequestResponseBytes(String url, String method) {
        byte[] result;

        try {
            result = callback.sendRequestResponseBytes(url, method);

            // Unlike the string variants, an empty byte result here does not touch the status
            // fields.
            if (result == null)
                result = new byte[0];

        } catch (Ncg2Agent.NcgHttpRequestException e) {
            statusCode = e.getHttpStatusCode();
            statusMsg = e.getHttpStatusMsg();
            lastErrorMsg = e.getLastErrorMsg();

            Log.e("NCG_Agent", "sendRequest() Exception Occured: Http StatusCode : " + statusCode +
                    "Http Status Msg : " + statusMsg +
                    "Last Error Msg : " + lastErrorMsg);

            // A failure also yields an empty array, so callers can separate it from an empty body
            // only through getStatusCode.
            result = new byte[0];
        }

        return result;
    }

}
