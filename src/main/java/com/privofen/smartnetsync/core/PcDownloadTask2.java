/*
 * Registers one local file, picked by the caller, as content in the local database and licenses
 * it, reporting the outcome through the handler. onPreExecute shows progress and cancels when the
 * file is missing; runInBackground fills DownloadMetadata from the emptyMetaData.txt asset
 * template, points its first item at the file and passes it to enqueueItems. Each item then goes
 * through processDownloadItem, which writes enterprise-scoped title, category and content rows as
 * needed before the license steps. The handler gets what 0 when all items succeed and what 3
 * otherwise; releaseLocks dismisses the progress dialog.
 */
package com.privofen.smartnetsync.core;

import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentInfo;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class PcDownloadTask2 extends ContentDownloadTask{
	private final static String TAG = PcDownloadTask2.class.toString();
	private String 	serialNumber 	= "";
	private String 	password 		= "";
	/**
	 * Its absolute path becomes the first item's content file, its name the content name, and its
	 * parent path the source of the category name.
	 */
	private File 	targetFile		= null;


	public PcDownloadTask2(ActionBarActivity Activity, Handler Handler, File TargetFile, String SerialNumber, String Password) {
		super(Activity, Handler);
		serialNumber 	= SerialNumber;
		password 		= Password;
		targetFile		= TargetFile;
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		ProgressManager.getInstance().showProgress(activity, activity.getString(R.string.class_normal_please_wait));
		try {
			// An exception from this check is shown and logged, but the task is not cancelled.
			if(!FileUtils.fileExists(targetFile.getAbsolutePath())) {
				Toast.makeText(activity, activity.getString(R.string.fragment_narmal_file_not_exist), Toast.LENGTH_SHORT).show();
				SyncLogger.logEvent(activity, "RESULT", TAG + ":onPreExecute", activity.getString(R.string.fragment_narmal_file_not_exist));
				this.cancel(true);
			}
		}  catch(Exception e) {
			Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
	}

	@Override
	protected Void runInBackground(Void... params) {		
		try {
			/////////////////////////////////////////////////////// 더미데이터 생성/////////////////////////////////////////////////
			//우선 emptyMetaData.txt로 부터 템플릿을 얻는다.
			final String fileContents = FileUtils.readAssetText(activity, "emptyMetaData.txt");
		 	// If the template does not parse, control goes to the catch below and the handler
		 	// receives what 3.
		 	final JSONObject obj 		  = new JSONObject(fileContents);
			content  	= new DownloadMetadata(obj, SchemeMetadata.MetaType.METATYPE_PCDOWNLOAD);
			content.setSerialNumber(serialNumber);
			// The category name is whatever FileUtils.readFileText returns for the target file's
			// parent path.
			final String CategoryName 	  = FileUtils.readFileText(targetFile.getParent());
			content.setCategoryName(CategoryName);
		
			ArrayList<DownloadMetadata.ContentItem> items = content.getContents();
	
			// Only the first template item is filled in; an empty item list makes get(0) throw,
			// which the catch reports as what 3.
			items.get(0).setContentFile(targetFile.getAbsolutePath());
			items.get(0).setContentName(targetFile.getName());
			items.get(0).setOrderId("SDCardOrderINKA");
			
			enqueueItems(content);
		} catch(Exception e) {
			Message message = new Message();
			message.what = 3;
			message.obj = e.getMessage();
			handler.sendMessage(message);
			SyncLogger.logException(activity, "EXCEPTION", e);
		} 
		return null;
	}

	@Override
	protected void releaseLocks(Void result) {
		ProgressManager.getInstance().dismissProgress(activity);
		super.releaseLocks(result);
	}
	
	/**
	 * Ends with one handler message: what 3 on the first exception, otherwise what 0 or 3
	 * depending on pending. An empty item list yields what 0.
	 */
	private void enqueueItems(DownloadMetadata _content) {
		SyncLogger.logEvent(activity, "APPROACH", TAG + ":enqueItem", "");
				
		boolean pending = false;
		for (DownloadMetadata.ContentItem contentItemData : _content.getContents()) {
			ConfigEntry record = new ConfigEntry(_content);
			try {
				String sourceFilePath =contentItemData.getContentFile();
				record.source 		= contentItemData;
				// Title and path both equal the source path, so the file is registered where it
				// lies; elapsed starts at 0.
				record.title 	= sourceFilePath;
				String localFilePath = sourceFilePath;
				record.path = localFilePath;
				record.elapsed 	    = 0;
							
				SyncLogger.saveEncryptedLog(activity, SchemeMetadata.getCurrentEnterpriseCode(), "SETTING", TAG + ":enqueItem(make file downlaod list) ", 
						"contentItemData:" + record.source 
						+ "\tsourceFilePath:" + record.title
						+ "\tlocalFilePath:" + record.path 
						+ "\tdownloadedBytes:" + record.elapsed +"\n");
				
				// Status 2 marks a processed item and 1 a pending one; a single pending item turns
				// the final message into a failure.
				if (processDownloadItem(record)) {
					record.status = 2;
				} else {
					
					record.status = 1;
					
					pending = true;
				}	
			} catch(Exception e) {
				Message message = new Message();
				message.what = 3;
				message.obj = e.getMessage();
				handler.sendMessage(message);
				SyncLogger.logException(activity, "EXCEPTION", e);
				// The first exception ends the loop, skipping later items and the final message
				// below.
				return;
			}
		}

		// Report success only when every item was processed
		if (pending == false) {
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = 3;
			message.obj = "";
			handler.sendMessage(message);
		}
	}

	/**
	 * Runs database insert, then license, then license info. A failed insert sets status 5 and a
	 * failed license status 4, each with a text message, and returns false; a failed license info
	 * step is only logged and still returns true.
	 */
	protected boolean processDownloadItem(ConfigEntry snapshot) {
		SyncLogger.logEvent(activity, "APPROACH", TAG + ":processDownloadComplete", "");
		
		boolean result = false;							
		// open license

		if (!insertContentRecordToDatabase(snapshot)) {
			snapshot.status = 5;
			snapshot.text = activity.getString(R.string.download_db_insert_fail);
		} else if (!processNcgLicense(snapshot)) {
			snapshot.status = 4;
			snapshot.text = activity.getString(R.string.download_license_fail);
		} else {
			if (!processNcgLicenseInfo(snapshot)) {
				SyncLogger.logEvent(activity, "RESULT", TAG + ":processDownloadComplete", activity.getString(R.string.license_invalid_license_info));
			}
			
			result = true;
		}		
		
		return result;
	}
	
	/**
	 * Finds or creates title, category and content rows in turn under the current enterprise,
	 * re-reading each new title or category by the id its insert returned so the next level can
	 * use that id. Returns false only when no enterprise matches the current code or an exception
	 * is thrown, both of which are only logged.
	 */
	@Override
	protected boolean insertContentRecordToDatabase(RecordSnapshot record) {	
		SyncLogger.logEvent(activity, "APPROACH", TAG + ":insertContentRecordToDatabase", "");
		
		boolean result = false;
		try {
			ContentDatabase db = new ContentDatabase(activity, "SmartNetsyncDB");
			
			DownloadMetadata metadata = record.parent;
			EnterpriseItem e = db.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
			Log.i("SETTING", "enterprise code : "  +SchemeMetadata.getCurrentEnterpriseCode());
			if(e == null) {
				SyncLogger.logEvent(activity, "RESULT", TAG + ":insertContentRecordToDatabase", activity.getString(R.string.database_error_get_enterprise_database_fail));
			} else {
				ContentInfo t = db.getTitleByName(e.enterpriseId, metadata.getTitleName ());
				Log.i("SETTING", "enterprise id : " + e.enterpriseId + "\ntitle Name : " + metadata.getTitleName ());
				
				if(t == null) {
					SyncLogger.logEvent(activity, "RESULT", TAG + ":inserTitleRecordToDatabase", activity.getString(R.string.database_error_get_category_database_fail));
					
					// The long row id from insertTitle is cast to int for the lookup; the category
					// insert below does the same.
					t = db.getTitleById((int)db.insertTitle(metadata.createTitleInfo(e.enterpriseId)));
				}
				
				CategoryItem c = db.getCategoryByName(e.enterpriseId, metadata.getCategoryName());
				Log.i("SETTING", "enterprise id : " + e.enterpriseId + "\nCategory Name : " + metadata.getCategoryName());
				
				if(c == null) {
					SyncLogger.logEvent(activity, "RESULT", TAG + ":insertContentRecordToDatabase", activity.getString(R.string.database_error_get_category_database_fail));
					
					c = db.getCategoryById((int)db.insertCategory(metadata.createCategoryInfo(e.enterpriseId, t.titleId)));
				}
				
				ContentItem item = db.getContentByName(c.categoryId, record.source.getContentName());
				Log.i("SETTING", "category id : " + c.categoryId + "\nContent Name : " + record.source.getContentName());
				
				// An existing content row is reused as is. contentRowId is set only for a new row,
				// and true is returned either way.
				if(item == null) {
					SyncLogger.logEvent(activity, "RESULT", TAG + ":insertContentRecordToDatabase", activity.getString(R.string.database_error_get_content_database_fail));
					
					// A new content row gets the record's path and this task's serial number.
					item = metadata.createContentInfo(c.categoryId, record.source, record.path);
					item.serial = serialNumber;
					record.contentRowId = db.insertContent(item);
				}
				result = true;
			}
		} catch(SchemeException se) {
			SyncLogger.logException(activity, "EXCEPTION", se);
		} catch(Exception ex) {
			SyncLogger.logException(activity, "EXCEPTION", ex);
		}
		
		return result;
	}
}
