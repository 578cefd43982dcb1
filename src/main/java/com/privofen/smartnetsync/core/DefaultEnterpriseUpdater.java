/*
 * Writes enterprise records to the local content database. certificateEnterprise inserts or
 * refreshes the record for the session's enterprise code, filling in the session's name and
 * default key material, then makes that record current in SchemeMetadata. updateEnterprise looks
 * up the record for the current code and copies play type, log type, service manager and icon path
 * into it from downloaded metadata, then saves the icon image. It relies on the current code
 * having been set already, for example by certificateEnterprise. Both methods log exceptions
 * instead of throwing them and return true only when they reach the end of their work.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.widget.Toast;

import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

public class DefaultEnterpriseUpdater implements EnterpriseUpdater {
	
	/**
	 * Class.toString yields "class " followed by the qualified name, and that string prefixes
	 * every logged method name.
	 */
	private final String logTag = DefaultEnterpriseUpdater.class.toString();
	
	private Context context = null;

	public DefaultEnterpriseUpdater(Context context) {
		this.context = context;
	}
	
	@Override
	public boolean updateEnterprise(SchemeMetadata schemeInfo) {
		boolean status = false;
		SyncLogger.logEvent(context, "APPROACH", logTag + ":updateEnterprise", "");
		
		// A null argument skips all database work and returns false.
		if (schemeInfo != null) {
			// This cast sits outside the try, so a SchemeMetadata that is not a DownloadMetadata
			// throws ClassCastException to the caller instead of returning false.
			DownloadMetadata contentInfo = (DownloadMetadata)schemeInfo;
			
			try {
				ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
				
				EnterpriseItem item = db.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
				// No row for the current code shows a short toast and logs the failure; status
				// stays false.
				if (null == item) {
					Toast.makeText(context, context.getString(R.string.database_error_get_enterprise_database_fail), Toast.LENGTH_SHORT).show();
					SyncLogger.logEvent(context, "RESULT", logTag + ":updateEnterprise", context.getString(R.string.database_error_get_enterprise_database_fail));
				} else {
					item.playType = contentInfo.getPlayType();
					item.logType = contentInfo.getLogType();
					
					item.serviceManager = contentInfo.getServiceManager();
					// The stored icon path is a file name derived from the icon URL and is saved
					// before the image itself is fetched.
					item.enterpriseIconPath = FileUtils.getImageFileName(contentInfo.getEnterpriseIconUrl());
					
					db.updateEnterprise(item);
	
					db.updateEnterprise(item);
					
					// Re-reads the row so that the image path and the values logged below come
					// from what the database now holds.
					item = db.getEnterpriseById(item.enterpriseId);
					
					// An image that fails to save is only logged; the update still counts as
					// successful.
					try {
						boolean imageResult = FileUtils.saveImage(context, contentInfo.getEnterpriseIconUrl(), item.enterpriseIconPath);
						if (!imageResult)
							SyncLogger.logEvent(context, "RESULT", logTag + ":updateEnterprise", context.getString(R.string.log_result_save_enterprise_image));
					} catch (Exception ex) {
						SyncLogger.logException(context, "EXCEPTION", ex);
					}
					
					SyncLogger.saveEncryptedLog(context, SchemeMetadata.getCurrentEnterpriseCode(), "SETTING", logTag + ":updateEnterprise ",
							  "playType:" + item.playType
							  + "\n" + "logType:" + item.logType
							  + "\n" + "serviceManager:" + item.serviceManager
							  + "\n" + "enterpriseIconPath:" + item.enterpriseIconPath
							  + "\n"
							  + "\n");
					
					// Reached only after the row has been written, so a thrown exception anywhere
					// above leaves false.
					status = true;
				}
			} catch (Exception ex) {
				SyncLogger.logException(context, "EXCEPTION", ex);
			}
		}
		
		return status;
	}
	
	@Override
	public boolean certificateEnterprise(String token) {
		boolean status = false;
		SyncLogger.logEvent(context, "APPROACH", logTag + ":certificateEnterprise", "");
		
		try {
			ContentDatabase db = new ContentDatabase(context, "SmartNetsyncDB");
			// The lookup key comes from SessionInfo, not from the token argument.
			EnterpriseItem item = db.getEnterpriseByCode(SessionInfo.getInstance().getEnterpriseCode());
			
			// With no row for this code, a new one is built from session values and inserted. The
			// long id returned by the insert is narrowed to int for the read-back.
			if (null == item) {
				EnterpriseItem newEnterprise = new EnterpriseItem();
				newEnterprise.enterpriseCode = SessionInfo.getInstance().getEnterpriseCode();
				newEnterprise.enterpriseName = SessionInfo.getInstance().getEnterpriseName();
				newEnterprise.aes256Key = SessionInfo.getInstance().getDefaultAesKey();
				newEnterprise.aes256Iv = SessionInfo.getInstance().getDefaultAesIv();
				
				long id = db.insertEnterprise(newEnterprise);
				
				item = db.getEnterpriseById((int)id);
			} else {
				// An existing row is overwritten with the same session values, so both branches
				// end with identical field contents.
				item.enterpriseCode = SessionInfo.getInstance().getEnterpriseCode();
				item.enterpriseName = SessionInfo.getInstance().getEnterpriseName();
				item.aes256Key = SessionInfo.getInstance().getDefaultAesKey();
				item.aes256Iv = SessionInfo.getInstance().getDefaultAesIv();
				
				db.updateEnterprise(item);
				
				item = db.getEnterpriseById(item.enterpriseId);
			}
			
			// The re-read row sets the current code and name that updateEnterprise and other
			// callers rely on. If the read-back gave null, the dereference here throws and the
			// generic catch returns false.
			SchemeMetadata.setCurrentEnterpriseCode(item.enterpriseCode);
			SchemeMetadata.setCurrentEnterpriseName(item.enterpriseName);
			
			SyncLogger.saveEncryptedLog(context, item.enterpriseCode, "SETTING", logTag + ":certificateEnterprise ",
					  "enterpriseCode:" + item.enterpriseCode
					  + "\n" + "enterpriseName:" + item.enterpriseName
					  + "\n"
					  + "\n");
			
			status = true;
		} catch (SyncException ex) {
			SyncLogger.logException(context, "EXCEPTION", ex);
		} catch (Exception ex) {
			SyncLogger.logException(context, "EXCEPTION", ex);
		}
		
		return status;
	}
}
