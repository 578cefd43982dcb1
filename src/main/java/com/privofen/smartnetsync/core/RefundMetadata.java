/*
 * Parses a refund scheme JSON object into a package name, refund type, refund info and a list of
 * categories. The refund_url value is not kept here; it is handed to the SessionInfo singleton
 * during construction, so building one replaces the session's refund URL. Categories come from
 * each object in a refund_category array, or from the top-level object when that array is missing.
 */
package com.privofen.smartnetsync.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privofen.smartnetsync.util.FileUtils;

public class RefundMetadata extends SchemeMetadata {
	
	public class RefundCategory {
		private String categoryName;
		private String categoryPerson;

		public String getCategoryName() {
			return categoryName;
		}
	}

	private String packageName = "";
	/**
	 * Defaults to "0" when empty and, unlike play_type, is not checked as an integer.
	 */
	private String refundType = "";
	private String refundInfo = "";
	private String serviceManager = "";
 	private ArrayList<RefundCategory> categories = new ArrayList<RefundCategory>();

	public RefundMetadata(JSONObject json, MetaType metaType) throws SchemeException{
		try {
			this.metaType = metaType;
			
			userId = getJsonString (json, "user_id");
 			if ( userId.isEmpty() == false) {
 			}
	
			serviceManager = getJsonString (json, "service_manager");
			String refundUrl = getJsonString (json, "refund_url");
			// Set before the remaining keys are parsed, so the session keeps this URL even if a
			// later step fails.
			SessionInfo.getInstance().setRefundUrl(refundUrl);
		
			packageName = getJsonString (json, "package_name");
			packageName = FileUtils.decodeText(packageName);
	
			refundType = getJsonString (json, "refund_type");
 			if ( refundType.isEmpty()) {
 				refundType = "0";
 			}

			refundInfo = getJsonString (json, "refund_info");
 
			JSONArray categoryJson = getJsonArray(json, "refund_category"); 
			if ( categoryJson != null) {
				for (int i = 0; i < categoryJson.length(); i++) {
					// A non-object element throws ClassCastException, which is reported through
					// the generic catch below.
					RefundCategory item = parseCategory((JSONObject) categoryJson.get(i));
 					categories.add(item);
				}				
			} else {
				RefundCategory item = parseCategory(json);
				categories.add(item);
			}	 
			
		} catch (JSONException e) {
			throw new SchemeException("Invalid Json Parameter. please check Json key & value\n" + e.getMessage());
		} catch (Exception e) {
			throw new SchemeException("Fail to parse Refund Json data\n" + e.getMessage());
		}
	}
	
	private RefundCategory parseCategory(JSONObject json) {
		RefundCategory category = new RefundCategory();
		
		// Uses the same key fallbacks as DownloadMetadata, and decodes after the fallback so that
		// either key's value is decoded.
		category.categoryName = getJsonString (json, "category_name");
 		if ( category.categoryName.isEmpty()) {
 			category.categoryName = getJsonString (json, "cate_name_2");
 		}
 		category.categoryName = FileUtils.decodeText(category.categoryName);

 		category.categoryPerson = getJsonString (json, "category_person");
 		if ( category.categoryPerson.isEmpty()) {
 			category.categoryPerson = getJsonString (json, "cate_name_1");
 		}
 		category.categoryPerson = FileUtils.decodeText(category.categoryPerson);

 		return category;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getRefundType() {
		return refundType;
	}

	public String getRefundInfo() {
		return refundInfo;
	}
	
	public ArrayList<RefundCategory> getCategories() {
		return categories;
	}
}
