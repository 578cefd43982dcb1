package com.privofen.smartnetsync.core;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Form POST of name/value pairs, used by NetSyncClient when the Apache module is selected.
 */
public class ApacheRequestSender {

	/**
	 * Posts the pairs as an UTF-8 form body and returns the reply text, trimmed. Failures leave as
	 * SyncException, as from HttpPostClient.
	 */
	public static String sendRequest(Context context, String url, ArrayList<NameValuePair> params) throws SyncException {
		StringBuilder body = new StringBuilder();
		try {
			for (NameValuePair pair : params) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=");
				if (pair.getValue() != null) {
					body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new SyncException(e);
		}
		return HttpPostClient.getInstance().postRequest(context, url, body.toString()).trim();
	}
}
