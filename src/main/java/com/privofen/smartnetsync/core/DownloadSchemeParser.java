/*
 * Parses download scheme data. decryptSchemeData yields JSON text, which is parsed, written to the
 * enterprise log through SyncLogger.saveEncryptedLog, and turned into DownloadMetadata tagged
 * METATYPE_DOWNLOAD. Decryption and JSON failures, and log-formatting failures, each become a
 * SchemeException with their own message.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSchemeParser extends SchemeParser{
 
	private final String tag = DownloadSchemeParser.class.toString();
	
	@Override
	public SchemeMetadata parseMeta(Context context, String schemeData) throws SchemeException {

        JSONObject json;
        
        try {
           
			String jsonData = decryptSchemeData(context, schemeData);
			json = new JSONObject(jsonData);
			
		} catch (SchemeException se) {
			throw se;
		} catch (JSONException je) {
			throw new SchemeException( "Invalid Json format or schemedata please check Json String or schemedata String");
		} catch (Exception e) {
			throw new SchemeException( "Fail to extract Json Data\n \n" + e.getMessage());
		}

        try {
        	// json.toString(4) pretty-prints the payload and is the only source of the
        	// JSONException caught below, because DownloadMetadata wraps its own.
        	SyncLogger.saveEncryptedLog(context, SchemeMetadata.getCurrentEnterpriseCode(), "RESULT", this.tag + ":createSchemeDataFromBrowser ", json.toString(4));
        	return new DownloadMetadata(json, SchemeMetadata.MetaType.METATYPE_DOWNLOAD);
		} catch (SchemeException se) {
			throw se;
		} catch (JSONException e) {
			throw new SchemeException( "Fail to write enterprise log due to invalid Json format");
		}
	}
}
