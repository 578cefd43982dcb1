/*
 * WebViewClient base that adds helpers for reading Android intent: URIs, returning either the full
 * data URI or only its scheme, and shared URL fields for subclasses. Both helpers return an empty
 * string for the literal text "null", for an empty string, for an intent without data, and for a
 * parse failure, which is logged. A null argument passes the first test, throws on equals, and so
 * also gives an empty string.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebViewClient;

/**
 * Web client for handling intent URL schemes.
 * 
 */
public class IntentUrlWebClient extends WebViewClient {
	//////////////////////////////////////////////////
	// Protected methods.

	/** 입력된 URL 주소에 대한 Intent 파싱 */
	protected String parseIntentUrl(String scheme){
		String url = "";

		try{
			if( "null".equals(scheme) ){
				url = "";
			}else if( scheme.equals("") ){
				url = "";
			}else{
				Intent intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);
				if( intent.getData() == null )
					url = "";
				else
					url = intent.getData().toString();
			}
		}catch(Exception e){
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return url;
	}
		
	/** 입력된 URL 주소에 대한 Intent 스키마 파싱 */
	protected String parseIntentScheme(String scheme){
		String url = "";
		
		try{
			if( "null".equals(scheme) ){
				url = "";
			}else if( scheme.equals("") ){
				url = "";
			}else{
				// This is the same parse as in parseIntentUrl, but only the data's scheme is kept,
				// giving "http" for the example there.
				Intent intent = Intent.parseUri(scheme, Intent.URI_INTENT_SCHEME);
				if( intent.getData() == null )
					url = "";
				else
					url = intent.getData().getScheme();
			}
		}catch(Exception e){
			SyncLogger.logException(context, "EXCEPTION", e);
		}
		
		return url;
	}
	
	//////////////////////////////////////////////////
	// IntentUrlWebClient members.

	protected Context context = null;
	
	protected String baseUrl = "";
	protected String appUrl = "";
	protected String redirectUrl = "";
	protected String currentUrl = "";

}
