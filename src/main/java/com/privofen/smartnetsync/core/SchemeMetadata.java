/*
 * Serializable base for parsed scheme data. It holds the user id and a meta type. It keeps the
 * current enterprise code and name in static fields shared across the process. Its JSON helpers
 * for subclasses return an empty string or null instead of throwing.
 */
package com.privofen.smartnetsync.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeMetadata implements java.io.Serializable {

	// 사용자 ID
	protected String userId;
	
	// 메타타입
	protected MetaType metaType;
	public enum MetaType {
		METATYPE_DOWNLOAD, 	
		METATYPE_PD,
		METATYPE_REFUND, 	
		METATYPE_PCDOWNLOAD,
	}
	
	// 앱의 현재 기업 코드
	private static String currentEnterpriseCode;
	/**
	 * Static and shared by the whole process; it is null until setCurrentEnterpriseCode is called.
	 */
	public static String getCurrentEnterpriseCode() {
		return currentEnterpriseCode;
	}
	public static void setCurrentEnterpriseCode(String code) {
		currentEnterpriseCode = code;
	}
	
	// 앱의 현재 기업 이름
	private static String currentEnterpriseName;
	public static String getCurrentEnterpriseName() {
		return currentEnterpriseName;
	}
	public static void setCurrentEnterpriseName(String name) {
		currentEnterpriseName = name;
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	/**
	 * Returns the trimmed value, or "" when the key is missing, holds JSON null, or cannot be
	 * read.
	 */
	protected String getJsonString(JSONObject jsonObject, String key) {
		String resultValue = "";
		try {
			if(jsonObject.isNull(key)) return resultValue;
			String getValue = jsonObject.getString(key);
			
			resultValue = getValue.trim();
		} catch(JSONException ex) {
			
		}
		
		return resultValue;
	}
	
	/**
	 * Reads the value as text and parses it again, so either a nested object or a string holding
	 * JSON works. It gives null for a missing key or text that does not parse.
	 */
	protected JSONObject getJsonObject(JSONObject jsonObject, String key) {
		JSONObject resultValue = null;
		try {			
			if(jsonObject.isNull(key)) return resultValue;
			
			String jsonString = getJsonString(jsonObject, key);
			resultValue = new JSONObject(jsonString);
		} catch(JSONException ex) {
			
		}
		
		return resultValue;
	}
	
	/**
	 * Unlike the other helpers it skips the isNull check. A missing or non-array value gives null
	 * through the caught exception.
	 */
	protected JSONArray getJsonArray(JSONObject jsonObject, String key) {
		JSONArray resultValue = null;
		try {
			resultValue = jsonObject.getJSONArray(key);
		} catch(JSONException ex) {
			
		}
		
		return resultValue;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
