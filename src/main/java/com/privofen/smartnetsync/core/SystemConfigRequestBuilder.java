/*
 * Turns a SystemConfigRequest into the JSON text sent to the server, and holds a context only for
 * logging failures.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemConfigRequestBuilder{

	///////////////////////////////////////////////////////////////////////////
	// Public methods.
	
	public SystemConfigRequestBuilder(Context context) {
		this.context = context;
	}
	
	public String buildRequest(SystemConfigTypes.SystemConfigRequest request) throws SyncException {
		HashMap<String, String> params = new HashMap<String, String>();
		// The mode is always the fixed text "system configuration" and only request.input is read,
		// so input abc gives {"mode":"system configuration","input":"abc"} in either key order.
		params.put("mode", "system configuration");
		params.put("input", request.input);

		return toJsonString(params);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Private methods.
	
	private String toJsonString(HashMap<String, String> params) throws SyncException {
		try {
			JSONObject json = new JSONObject(params);
			json.toString(4);
			// The compact form without indentation is the one returned.
			return json.toString();
			
		} catch (JSONException e) {
			// Failures are logged and rethrown as SyncException, which the config clients catch.
			SyncLogger.logException(context, "EXCEPTION", e);	
			throw new SyncException(e);
		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);	
			throw new SyncException(e);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Members.
	
	protected Context context = null;
}
