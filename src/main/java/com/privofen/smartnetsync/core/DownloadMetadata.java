/*
 * Turns a scheme JSON object into a download or PD record. The constructor reads title, category
 * and play settings from top-level keys. It then builds one ContentItem for each element of a
 * contents array, or for a single contents object, or for the top-level object itself. Most fields
 * take the first non-empty value from a primary key and then a fallback key, and integer fields
 * are checked with Integer.valueOf, so a bad value ends parsing with a SchemeException. The create
 * methods then copy the parsed values into database records with id -1, taking the enterprise,
 * title and category ids from the caller.
 */
package com.privofen.smartnetsync.core;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentInfo;
import com.privofen.smartnetsync.util.FileUtils;

public class DownloadMetadata extends SchemeMetadata implements Serializable {

	/**
	 * One content entry holding its file path, subtitle, Q&A link, order and course identifiers
	 * and LMS progress. It is filled only by parseContentItem, and only the name, file and order
	 * id have setters for outside code.
	 */
	public class ContentItem implements Serializable {
		private String contentName; 
		private String contentFile;
		private String subtitleFile;
		private String qnaUrl;
		private String orderId;
		private String goodsCount;
		private String classId;
		private String courseId;
		private String ctsId;

		/**
		 * After parsing this is always an integer string, and it is "0" when both lms_percent and
		 * ppercent are empty.
		 */
		private String lmsPercent;
		private String lmsSections;
		/**
		 * Holds last_play_time with "000" appended, so "12" is stored as "12000"; it is "0" when
		 * the key is empty.
		 */
		private String lastPlayTime;
		private String contentImage;

		public String getContentFile() {
			return contentFile;
		}

		public void setContentFile( String contentFile) {
			this.contentFile = contentFile;
		}
		
		public String getSubtitleFile() {
			return subtitleFile;
		}

		public void setContentName ( String contentName) {
			this.contentName = contentName;
		}

		public String getContentName() {
			return contentName;
		}
		
		public void setOrderId( String orderId) {
			this.orderId = orderId;
		}

		public String getQnaUrl(){
			return qnaUrl;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getGoodsCount() {
			return goodsCount;
		}

		public String getClassId() {
			return classId;
		}

		public String getCourseId() {
			return courseId;
		}

		public String getCtsId() {
			return ctsId;
		}

 		public String getLastPlayTime() {
			return lastPlayTime;
		}

		public String getLmsPercent() {
			return lmsPercent;
		}

		public String getLmsSections() {
			return lmsSections;
		} 
	}
	
	private String enterpriseIconUrl;
 	private String playType;
 	private String logType;
 	private String titleName;
	private String titleDescription;
 	private String serviceManager;
 	private String categoryName;
 	private String categoryPerson;
 	private String categoryImage;
 	private String categoryAssortment;
 	/**
 	 * An empty contents array leaves this list empty; each of the other two parse paths adds
 	 * exactly one item.
 	 */
 	private ArrayList<ContentItem> contents = new ArrayList<ContentItem>();
 	private String serialNumber = "";
 	
  	public DownloadMetadata(JSONObject json, MetaType metaType) throws SchemeException{
  		try {
  			
 			// Set before any content is parsed, because parseContentItem reads metaType to decide
 			// whether to apply FileUtils.buildFileUrl.
 			this.metaType = metaType;

 			userId = getJsonString (json, "user_id");
 			
 			if ( userId.isEmpty() == false) {
 			}
 			
 			enterpriseIconUrl = getJsonString (json, "enterprise_icon_url");
 			
 			// An empty play_type falls back to the SessionInfo getPlayType() value. Either source
 			// must parse as an integer, or parsing stops.
 			playType = getJsonString (json, "play_type");
 			if ( playType.isEmpty()) {
	 			playType = SessionInfo.getInstance().getPlayType();
 			}
 			
 			// The parsed value is discarded and the string is kept. Anything outside int range,
 			// such as "3000000000", also fails here.
 			try {
 				Integer.valueOf(playType);
 			} catch (Exception e) {
 				throw new SchemeException("play_type value of the metadata is incorrect. You must call to an correct integer");
 			}

 			// Same rule as play_type, with getLogType() as the fallback.
 			logType = getJsonString (json, "log_type");
 			if ( logType.isEmpty()) {
 				logType = SessionInfo.getInstance().getLogType();
 			}
 			
 			try {
 				Integer.valueOf(logType);
 			} catch (Exception e) {
 				throw new SchemeException("log_type value of the metadata is incorrect. You must call to an correct integer");
 			}
 			
 			// decodeText is applied to display text only: the title, the description, the category
 			// name and person, and content names. It is not applied to URLs or ids.
 			titleName = getJsonString (json, "title_name");
 			titleName = FileUtils.decodeText(titleName);

 			titleDescription = getJsonString (json, "title_description");
 			titleDescription = FileUtils.decodeText(titleDescription);
 			
 			serviceManager = getJsonString (json, "service_manager");
 			
 			// The fallback comes first and decoding after it, so a value from either key is
 			// decoded.
 			categoryName = getJsonString (json, "category_name");
 			if ( categoryName.isEmpty()) {
 				categoryName = getJsonString (json, "cate_name_2");
 			}
 			categoryName = FileUtils.decodeText(categoryName);
 			
 			categoryPerson = getJsonString (json, "category_person");
 			if ( categoryPerson.isEmpty() ) {
 				categoryPerson = getJsonString (json, "cate_name_1");
 			}
 			categoryPerson = FileUtils.decodeText(categoryPerson);
 			
 			// The image stays raw here. FileUtils.getImageFileName is applied only in
 			// createCategoryInfo, so getCategoryImage returns the unresolved value.
 			categoryImage = getJsonString (json, "category_image");
 			if ( categoryImage.isEmpty() ) {
 				categoryImage = getJsonString (json, "cate_icon_2");
 			}
 			 
 			categoryAssortment = getJsonString (json, "category_assortment");
 			
			// Top-level Q&A link, used as the default for any item whose own content_qna is empty.
			String qna = getJsonString ( json, "qna_url");

			// Three payload shapes are accepted in turn: a contents array, a single contents
			// object, or a flat payload where the top-level object itself describes the only item.
			JSONArray contentsJson = getJsonArray(json, "contents"); 
			if ( contentsJson != null) {
				for (int i = 0; i < contentsJson.length(); i++) {
					// An element that is not an object throws ClassCastException, and the generic
					// catch reports it as "Fail to parse".
					ContentItem item = parseContentItem((JSONObject) contentsJson.get(i));
					if ( item.qnaUrl.isEmpty()) {
						item.qnaUrl = qna;
					}
					contents.add(item);
				}				
			} else {
				JSONObject contentJson = getJsonObject(json, "contents");
				if ( contentJson != null) {
					ContentItem item = parseContentItem(contentJson);
					if ( item.qnaUrl.isEmpty()) {
						item.qnaUrl = qna;
					}
					contents.add(item);
				} else {
					// Flat payload case: the content keys, such as content_file and content_name,
					// are read from the same object as the title keys.
					ContentItem item = parseContentItem(json);
					if ( item.qnaUrl.isEmpty()) {
						item.qnaUrl = qna;
					}
					contents.add(item);
				}
			}			
		} catch (SchemeException se) {
			throw se;
		} catch (JSONException e) {
			throw new SchemeException("Invalid Json Parameter. please check Json key & value\n" + e.getMessage());
		} catch (Exception e) {
			throw new SchemeException("Fail to parse Download or PD Json data\n" + e.getMessage());
		}
  	}
 	
 	/**
 	 * Builds one item, taking the first non-empty value among each field's keys. It throws
 	 * SchemeException when lms_percent or last_play_time is not an integer.
 	 */
 	private ContentItem parseContentItem (JSONObject json) throws SchemeException {
 		ContentItem item = new ContentItem();
		
		// Keys are tried in the order content_file, content, cont_url. For PD metadata the chosen
		// path is then passed through FileUtils.buildFileUrl.
		item.contentFile = getJsonString (json, "content_file");
 		if ( item.contentFile.isEmpty()) {
 			item.contentFile = getJsonString (json, "content");
 		}
 		if ( item.contentFile.isEmpty()) {
 			item.contentFile = getJsonString (json, "cont_url");
 		}
 		
 		// Subtitle has no fallback key and can stay empty.
 		item.subtitleFile = getJsonString (json, "subtitle_file");
 		
 		// for pd
 		if ( metaType == MetaType.METATYPE_PD )
 			item.contentFile = FileUtils.buildFileUrl(item.contentFile);
 		
 		// May be empty here; the constructor then replaces it with the top-level qna_url.
 		item.qnaUrl = getJsonString (json ,"content_qna");
 		
 		item.contentName = getJsonString (json, "content_name");
 		
 		if ( item.contentName.isEmpty()) {
 			item.contentName = getJsonString (json, "name");
 		}
 		if ( item.contentName.isEmpty()) {
 			item.contentName = getJsonString (json, "cont_name");
 		}
 	
 		item.contentName = FileUtils.decodeText(item.contentName);

		// Keys are tried in the order lms_percent, ppercent, then the literal "0", so a missing
		// value still passes the check below.
		item.lmsPercent = getJsonString (json,"lms_percent");
		if ( item.lmsPercent.isEmpty()) {
 			item.lmsPercent = getJsonString (json, "ppercent");
 			if ( item.lmsPercent.isEmpty()) {
 				item.lmsPercent = "0";
 			}
		}

		try {
 			Integer.valueOf(item.lmsPercent);
 		} catch (Exception e) {
 			throw new SchemeException("lms_Percent value of the metadata is incorrect. You must call to an integer");
 		}

		// Not validated, and it may remain empty.
		item.lmsSections = getJsonString (json, "lms_sections");
 		if ( item.lmsSections.isEmpty()) {
 			item.lmsSections = getJsonString (json, "psections");
 		}

		item.lastPlayTime = getJsonString (json,"last_play_time");
		if ( item.lastPlayTime.isEmpty()) {
			item.lastPlayTime = "0";
		} else {
			item.lastPlayTime += "000";
		}
			
		// The check runs after the suffix is added, so the raw value must be at most 2147483:
		// "2147484" becomes "2147484000", which exceeds 2147483647 and is rejected.
		try {
 			Integer.valueOf(item.lastPlayTime);
 		} catch (Exception e) {
 			throw new SchemeException("last_play_time value of the metadata is incorrect. You must call to an integer");
 		}

		// The order, goods, class, course and cts fields each try an info_* key first and then a
		// named key: info_orderID then bgoods_id, info_one then bgoods_cnt, and so on through
		// info_four then cts_id.
		item.orderId = getJsonString ( json, "info_orderID");
 		if ( item.orderId.isEmpty()) {
 			item.orderId = getJsonString ( json, "bgoods_id");
 		}
 		
 		item.goodsCount = getJsonString ( json, "info_one");
 		if ( item.goodsCount.isEmpty()) {
 			item.goodsCount = getJsonString ( json, "bgoods_cnt");
 		}
 		
 		item.classId = getJsonString ( json, "info_two");
 		if ( item.classId.isEmpty()) {
 			item.classId = getJsonString ( json, "class_id");
 		}
 			
 		item.courseId = getJsonString ( json, "info_three");
 		if ( item.courseId.isEmpty()) {
 			item.courseId = getJsonString ( json, "course_id");
 		}
 			
		item.ctsId = getJsonString ( json, "info_four");
		if ( item.ctsId.isEmpty()) {
			item.ctsId = getJsonString ( json, "cts_id");
		}
 
 		// Kept raw here; it is resolved with getImageFileName only in createContentInfo.
 		item.contentImage = getJsonString ( json, "content_image");

 		return item;
 	}
 	
	/**
	 * Copies one parsed item into a new database content record. contentId is -1, playDate is
	 * empty, and the download date is the current time formatted by FileUtils.createDateFormat.
	 * contentFilePath comes from the caller, while contentUrl keeps the parsed item.contentFile.
	 */
	@SuppressLint("SimpleDateFormat")
	public com.privofen.smartnetsync.database.ContentItem createContentInfo(int categoryId, ContentItem item, String filePath) {
		com.privofen.smartnetsync.database.ContentItem contentInfo = new com.privofen.smartnetsync.database.ContentItem();
		
		SimpleDateFormat sd = FileUtils.createDateFormat();
		Date date = new Date();

		contentInfo.contentId = -1;
		contentInfo.categoryId = categoryId;
		contentInfo.playDate = "";
		contentInfo.contentDownloadDate = sd.format(date);
		contentInfo.contentName = item.contentName;
		contentInfo.contentFilePath = filePath;
		contentInfo.contentUrl = item.contentFile;
		contentInfo.contentQna = item.qnaUrl;
		contentInfo.contentLastPlayTime = item.lastPlayTime;
		contentInfo.lmsPercent = item.lmsPercent;
		contentInfo.lmsSection = item.lmsSections;
		contentInfo.orderId = item.orderId;
		contentInfo.goodsCount = item.goodsCount;
		contentInfo.classId = item.classId;
		contentInfo.courseId = item.courseId;
		contentInfo.ctsId = item.ctsId;
		contentInfo.contentImage = FileUtils.getImageFileName(item.contentImage);
		
		return contentInfo;
	}
	
	/**
	 * Builds the title record from the decoded title name and description, with titleId -1 and an
	 * empty iconPath. enterpriseIconUrl is not copied into it.
	 */
	public ContentInfo createTitleInfo(int enterpriseId) {
		ContentInfo titleInfo = new ContentInfo();
		
		titleInfo.titleId = -1;
		titleInfo.enterpriseId = enterpriseId;
		titleInfo.title = titleName;
		titleInfo.iconPath = "";
		titleInfo.description = titleDescription;

		return titleInfo;
	}
 	
	/**
	 * The category image is resolved through FileUtils.getImageFileName only at this point; the
	 * other category fields are copied as parsed.
	 */
	public CategoryItem createCategoryInfo(int enterpriseId, int titleId) {
		CategoryItem categoryInfo = new CategoryItem();
		categoryInfo.categoryId = -1;
		categoryInfo.enterpriseId = enterpriseId;
		categoryInfo.titleId = titleId;
		categoryInfo.categoryName = categoryName;
		categoryInfo.categoryPerson = categoryPerson;
		categoryInfo.categoryImage = FileUtils.getImageFileName(categoryImage);
		categoryInfo.categoryAssortment = categoryAssortment;
		categoryInfo.lastPlayDate = "";
		
		return categoryInfo;
	}
	
 	public String getEnterpriseIconUrl() {
		return enterpriseIconUrl;
	}

	/**
	 * The value is stored as given, without decodeText, and createCategoryInfo uses it if it is
	 * called afterwards.
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

 	public String getPlayType() {
		return playType;
	}

 	public String getLogType() {
		return logType;
	}

	public String getTitleName() {
		return titleName;
	}
 	
 	public String getServiceManager() {
		return serviceManager;
	}

 	public String getCategoryName() {
		return categoryName;
	}

 	public String getCategoryImage() {
		return categoryImage;
	}
 	
  	/**
  	 * Returns the field itself, so any change a caller makes to the list changes this object's
  	 * contents.
  	 */
  	public ArrayList<ContentItem> getContents() {
		return contents;
	}


}
