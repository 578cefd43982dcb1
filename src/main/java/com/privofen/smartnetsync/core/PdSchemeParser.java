/*
 * Parses PD scheme data. decryptSchemeData yields JSON text, which is parsed, written to the
 * enterprise log with SyncLogger.saveEncryptedLog, and turned into DownloadMetadata tagged
 * METATYPE_PD. Decryption or JSON errors and log-formatting errors each become a SchemeException
 * with their own message, while a SchemeException from DownloadMetadata passes through unchanged.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PdSchemeParser extends SchemeParser {
 
	private final String tag = PdSchemeParser.class.toString();
	
	@Override
 	public SchemeMetadata parseMeta(Context context, String schemeData) throws SchemeException {

        JSONObject json;
        
        try {
           
			// Any other failure during decryption is reported with its own message appended.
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
			// METATYPE_PD makes parseContentItem pass each content path through
			// FileUtils.buildFileUrl. As with downloads, the payload is logged before validation.
			return new DownloadMetadata(json, SchemeMetadata.MetaType.METATYPE_PD);
		} catch (SchemeException se) {
			throw se;
		}  catch (JSONException e) {
			throw new SchemeException( "Fail to write enterprise log due to invalid Json format");
		}
	}
}
