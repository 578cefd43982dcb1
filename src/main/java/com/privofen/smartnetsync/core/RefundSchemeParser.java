/*
 * Parses refund scheme data. Decrypted JSON text is parsed, logged with
 * SyncLogger.saveEncryptedLog, and handed to RefundMetadata with METATYPE_REFUND.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundSchemeParser extends SchemeParser {
	
	private final String tag = RefundSchemeParser.class.toString();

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
			SyncLogger.saveEncryptedLog(context, SchemeMetadata.getCurrentEnterpriseCode(), "RESULT", this.tag + ":createSchemeDataFromBrowser ", json.toString(4));
		} catch (JSONException e) {
			throw new SchemeException( "Fail to write enterprise log due to invalid Json format");
		}

        // Built outside the try, so a SchemeException from RefundMetadata propagates directly and
        // only the logging step's JSONException is rewrapped.
        return new RefundMetadata(json, SchemeMetadata.MetaType.METATYPE_REFUND);
	}
}
