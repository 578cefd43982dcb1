package com.privofen.smartnetsync.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2HttpException;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.ncg2.Ncg2ServerResponseErrorException;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentInfo;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.StoragePath;
import com.privofen.smartnetsync.ui.dialog.ListDialogFragment;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * ncg2 content downloader.
 *
 */
public class ContentDownloadTask extends AsyncTask<Void, RecordSnapshot, Void> {
	// log tag for logcat.
	private static final String logTag = ContentDownloadTask.class.toString();

	// Host activity
	protected ActionBarActivity activity = null;
	// Host activity handler
	protected Handler handler = null;

	// ncg2 agent.
	protected Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();
	// ncg2 content database.
	protected ContentDatabase database = null;
	// ncg2 content metadata (json)
	protected DownloadMetadata content = null;
	// ncg2 content cancelled.
	protected boolean cancelled = false;	
	// wifi activation required.
	protected WifiManager.WifiLock wifiLock = null;
	// wake lock activation required.
	protected PowerManager.WakeLock wakeLock = null;
	// ncg2 content downloader error message.
	protected String errorMessage = "";
	
	/**
	 * The cancel button only sets the flag. This class reads it only in releaseLocks, after the
	 * task has ended.
	 */
	protected ListDialogFragment.DialogCallback listener = new ListDialogFragment.DialogCallback() {
		// Called when the confirm button is clicked.
		@Override
		public void onConfirm() {
		}

		// Called when the cancel button is clicked.
		@Override
		public void onCancel() {
			cancelled = true;
		}
	};
	
	///////////////////////////////////////////////////////
	// Constructors.
	
	/**
	 * @param activity
	 *            host activity
	 * @param handler
	 *            host activity handler
	 */
	public ContentDownloadTask(ActionBarActivity activity, Handler handler){
		this.activity = activity;
		this.handler = handler;
	}
	
	/**
	 * ContentDownloadTask protected methods
	 */

	/** 남은 저장 공간을 설정에 지정된 타입의 메모리를 이용해 체크 **/
	protected long getContentAvailableSpace(){
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":getContentAvailableSpace", "");

		// Stays -1 if the setting cannot be read or the storage type is outside 0 to 2. Type 2 (SD
		// card) always reports 0 bytes.
		long availableSpace = -1;
		// 설정에서 저장 타입을 가져옴. (0: internal, 1: external, 2: SD card)
		try {
			StoragePath config = database.getSetting();
			
			if(config.getStorageType() == 0)
				availableSpace = FileUtils.getInternalMemorySize(activity, FileUtils.MemoryType.MEMORYTYPE_AVAILABLE);
			else if(config.getStorageType()  == 1)
				availableSpace = FileUtils.getExternalMemorySize(activity, FileUtils.MemoryType.MEMORYTYPE_AVAILABLE);
			else if(config.getStorageType()  == 2)
				availableSpace = 0;
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}

		return availableSpace;
	}
	
	/**
	 * DownloadTask methods for sub class
	 */
	protected Void runInBackground(Void... params){
		// Does nothing by default. doInBackground delegates here, so subclasses put their
		// background work in an override.
		return null;
	}
	
	// Save enterprise image and category image
	protected void downloadImages(DownloadMetadata content) {
		// A failed save is only logged. An exception while handling the enterprise image also
		// skips the category image.
		try {
			// save enterprise image
			String enterpriseIconName = FileUtils.getImageFileName(content.getEnterpriseIconUrl());
			boolean isSuccess = FileUtils.saveImage(activity, content.getEnterpriseIconUrl(), enterpriseIconName);
			if (!isSuccess)
				SyncLogger.logEvent(activity, "RESULT", logTag + ":downloadImage", activity.getString(R.string.log_result_save_enterprise_image));
			// save category image
			String categoryImageName = FileUtils.getImageFileName(content.getCategoryImage());
			isSuccess = FileUtils.saveImage(activity, content.getCategoryImage(), categoryImageName);
			if (!isSuccess)
				SyncLogger.logEvent(activity, "RESULT", logTag + ":downloadImage", activity.getString(R.string.log_result_save_category_image));
		} catch (Exception e) {
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
	}
	
	/**
	 * Runs on the UI thread from onPostExecute, and result is not used. Clearing the fields means
	 * a second call releases nothing twice.
	 */
	protected void releaseLocks(Void result){
		if(wifiLock != null){
			wifiLock.release();
			wifiLock = null;
		}
		if(wakeLock != null){
			wakeLock.release();
			wakeLock = null;
		}
		
		// close the host activity on cancel, except for the hybrid player
		if(cancelled){
			if(AppSettings.getInstance().getPlayerType() != AppSettings.PlayerType.HybridPlayer){			
				activity.finish();
			}
		}
	}

	// Content process ncg2 file license.
	protected boolean processNcgLicense(RecordSnapshot item){
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":processNcgLicense", "");

		String licenseOrderId = "";
		ArrayList<DownloadMetadata.ContentItem> files = item.parent.getContents();
		
		// find the order id of the matching content
		for(int i = 0; i < files.size(); i++){
			DownloadMetadata.ContentItem downloadItem = files.get(i);  		
			licenseOrderId = (downloadItem.getContentFile().equals(item.title))? downloadItem.getOrderId() : licenseOrderId; 
		}
				
        try {
        	// A file that is not NCG content, or one whose license is already valid, returns true
        	// without a license request.
        	if (ncgAgent.isNcgContent( item.path )) {
        		Ncg2Agent.LicenseValidation result = ncgAgent.checkLicenseValid(item.path);
        		if (result != Ncg2Agent.LicenseValidation.ValidLicense) {
        			SyncLogger.logEvent(activity, "RESULT", logTag + ":processNcgLicense", "LicenseValidation : " + result);
        			
        			// In Integration mode the license user id is the current enterprise code
        			// followed by the user id. For example, code "AB" and user "u1" give "ABu1".
        			if(AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration){ 
        				//라이센스 통합 형식(사용자 ID + 서버 코드)
        				ncgAgent.acquireLicenseByPath(item.path, SchemeMetadata.getCurrentEnterpriseCode() + item.parent.getUserId(), licenseOrderId);
        				Log.i("PALLYCON_DOWNLOAD_TAG", "SETTING:processNcgLicense - UserID : " + SchemeMetadata.getCurrentEnterpriseCode()+item.parent.getUserId() +"\n - orderID : " + licenseOrderId);
        			}else{	
        				//라이센스 사용자 형식(사용자 ID)
        				ncgAgent.acquireLicenseByPath(item.path, item.parent.getUserId(), licenseOrderId);
        				Log.i("PALLYCON_DOWNLOAD_TAG", "SETTING:processNcgLicense - UserID : " + item.parent.getUserId() + "\n - orderID : " + licenseOrderId);

        			}
        		}
        	} else {
        		SyncLogger.logEvent(activity, "RESULT", logTag + ":processNcgLicense", activity.getString(R.string.log_result_is_not_ncg_file));
        	}
        	return true;
        } catch (Ncg2HttpException e) {
        	SyncLogger.logException(activity, "EXCEPTION", e);
        	errorMessage = activity.getString(R.string.license_exception_network_error);
        } catch (Ncg2ServerResponseErrorException e) {
        	SyncLogger.logException(activity, "EXCEPTION", e);
        	errorMessage = activity.getString(R.string.license_exception_server_error, String.valueOf(e.getServerErrorCode()));
        } catch (Ncg2Exception e) {
        	SyncLogger.logException(activity, "EXCEPTION", e);
        	errorMessage = activity.getString(R.string.license_exception_ncg_error);
        } catch (Exception e) {
        	SyncLogger.logException(activity, "EXCEPTION", e);        	
        	errorMessage = activity.getString(R.string.license_exception_other_error);        	
        }
        
        // Every caught failure leaves a user-facing text in errorMessage, which includes the
        // server code for server errors, and returns false.
        return false;		
	}

	// Check database about content file that is already saved or not
	protected boolean isContentExistFromDB(String ncgFileName){
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":isContentExistFromDB", "");

		try{
			boolean isFileExist = false;
			EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
			if (enterprise != null ) {
				CategoryItem category = database.getCategoryByName(enterprise.enterpriseId, this.content.getCategoryName());
				if(category != null) {
					ContentItem contentDbRecord = database.getContentByName(category.categoryId, ncgFileName);
					if (contentDbRecord != null) {
						isFileExist = true;
					}
				}
			}
			return isFileExist;
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
		
		return false;
	}
	
	// Query by system information
	protected String getInternalDownloadDir()  {

		try {
			// Returns an empty string if the setting or path lookup throws.
			return database.getSetting().internalPath(activity, SchemeMetadata.getCurrentEnterpriseName());
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
		
		return "";
	}	

	// Query by system information
	protected String getExternalDownloadDir() {

		try {
			return database.getSetting().externalPath(activity, SchemeMetadata.getCurrentEnterpriseName());
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
		
		return "";
	}
	
	// Query path by system information
	protected String queryInfo(String text) throws SyncException {		
		// The rethrown SyncException carries only the message, so the original exception's type
		// and stack trace are lost to the caller.
		try {
			StoragePath config = database.getSetting();
			return config.resolvePath(activity, text);			
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
			throw new SyncException(e.getMessage());
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
			throw new SyncException(e.getMessage());
		}
	}
	
	// Update the license information of a downloaded ncg2 file
	protected boolean processNcgLicenseInfo(RecordSnapshot item) {
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":processNcgLicenseInfo", "");

		// The record is looked up by item.contentRowId, which insertContentRecordToDatabase sets to
		// the inserted row id. A missing record is only logged, and null is passed on to
		// LicenseChecker.
		try {
			// create a local database
			ContentDatabase database = new ContentDatabase(activity, "SmartNetsyncDB");
		
			// find a record of a given content identifier
			ContentItem record = database.getContentById((int)item.contentRowId);
			if (record == null)
				SyncLogger.logEvent(activity, "RESULT", logTag + ":processNcgLicenseInfo", activity.getString(R.string.database_error_get_content_database_fail));
	
			// license checker
			LicenseChecker checker = new LicenseChecker(activity, record);
			boolean result = checker.saveLicense(item.path);
			
			if (!result)
				SyncLogger.logEvent(activity, "RESULT", logTag + ":processNcgLicenseInfo", activity.getString(R.string.license_fail_to_update_license_info));
				
			return result;
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
		
		return false;
	}
	
	// Insert the records of downloaded content into the local database
	protected boolean insertContentRecordToDatabase(RecordSnapshot item) {
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":insertContentRecordToDatabase", "");

		// The order matters. Enterprise comes before title, title before category (which needs
		// title.titleId), and category before content (which needs category.id). A missing title or
		// category row is inserted and then read back.
		try {
			// create a local database
			ContentDatabase database = new ContentDatabase(activity, "SmartNetsyncDB");

			// get content information
			DownloadMetadata content = item.parent;
			
			// get current enterprise information
			EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());

			/// if there is no current enterprise in local database... 
			if (enterprise == null) {
				SyncLogger.logEvent(activity, "RESULT", logTag + ":insertContentRecordToDatabase", activity.getString(R.string.database_error_get_enterprise_database_fail));
				return false;
			}			
			
			// Insert title information 
			ContentInfo title = database.getTitleByName(enterprise.enterpriseId, content.getTitleName());
			if (title == null) {
				SyncLogger.logEvent(activity, "RESULT", logTag + ":inserTitleRecordToDatabase", activity.getString(R.string.database_error_get_category_database_fail));
				int titleId = (int)database.insertTitle(content.createTitleInfo(enterprise.enterpriseId));
				title = database.getTitleById(titleId);
			}
			// Insert category information 
			CategoryItem category = database.getCategoryByName(enterprise.enterpriseId, content.getCategoryName());
			if (category == null) {
				SyncLogger.logEvent(activity, "RESULT", logTag + ":insertContentRecordToDatabase", activity.getString(R.string.database_error_get_category_database_fail));
				int categoryId = (int) database.insertCategory(content.createCategoryInfo(enterprise.enterpriseId, title.titleId));
				category = database.getCategoryById(categoryId);
			}

			ContentItem contentItem = database.getContentByName(category.categoryId, item.source.getContentName());
			if (contentItem == null) {
				SyncLogger.logEvent(activity, "RESULT", logTag + ":insertContentRecordToDatabase", activity.getString(R.string.database_error_get_content_database_fail));
				// contentRowId receives the new row id for processNcgLicenseInfo. When the record
				// already exists, contentRowId is left unchanged and the method still returns true.
				item.contentRowId = database.insertContent(content.createContentInfo(category.categoryId, item.source, item.path));
			} 
			
			return true;
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
		
		return false;
	}
	
	// Complete download message to server
	@SuppressLint("SimpleDateFormat")
	protected boolean completeDownload(RecordSnapshot snapshot){
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":completeDownload", "");
		try {	
			// A null snapshot returns false without contacting the server.
			if (snapshot == null)
				return false;

			// If no enterprise is found, the field reads below throw and the method returns false
			// through the generic catch.
			EnterpriseItem enterprise = database.getEnterpriseByCode(SchemeMetadata.getCurrentEnterpriseCode());
			
			ServerRequestManager serverManager = new ServerRequestManager(
					activity,
					enterprise.aes256Key,
					enterprise.aes256Iv,
					enterprise.enterpriseCode);
			// request content downloading complete message to server
			ServerMessages.DownloadDoneRequest downloadingRequest = new ServerMessages.DownloadDoneRequest();
			
			SimpleDateFormat format = FileUtils.createDateFormat();
			
			downloadingRequest.userId = snapshot.parent.getUserId();
			downloadingRequest.siteId = enterprise.enterpriseCode;
			downloadingRequest.deviceId = FileUtils.getDeviceId(activity);
			// The date is the current time in the format from FileUtils.createDateFormat, and
			// completed is always "Y".
			downloadingRequest.date = format.format(new Date());
			downloadingRequest.downloadStatus = "Y";
			downloadingRequest.bgoodsId = snapshot.source.getOrderId();
			downloadingRequest.bgoodsCnt = snapshot.source.getGoodsCount();
			downloadingRequest.classId = snapshot.source.getClassId();
			downloadingRequest.courseId = snapshot.source.getCourseId();
			downloadingRequest.ctsId = snapshot.source.getCtsId();
			
			serverManager.sendDownloadingDoneRequest(downloadingRequest);
			return true;
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(UnsupportedEncodingException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
		
		return false;
	}
	
	///////////////////////////////////////////////////////
	// DownloadTask methods.
	@Override
    protected Void doInBackground(Void... params) {
		return runInBackground(params);
    }

	@Override
	protected void onPostExecute(Void result){
		// AsyncTask does not call onPostExecute for a task cancelled with cancel(). It calls
		// onCancelled instead, and that does not release the locks.
		releaseLocks(result);		
	}


	@Override
	protected void onPreExecute(){
		super.onPreExecute();

		// Runs on the UI thread before runInBackground. If this fails, database stays null for
		// every later use.
		try{
			// create a local database
			database = new ContentDatabase(activity, "SmartNetsyncDB"); 
			
			if(wifiLock == null){
				WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiLock = manager.createWifiLock("wifilock");
				// The lock is reference-counted, so the single acquire here is balanced by the
				// single release in releaseLocks.
				wifiLock.setReferenceCounted(true);
				wifiLock.acquire();
			}
			
			if(wakeLock == null){
				PowerManager manager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
				// Keeps the CPU running and the screen on, dimmed, until releaseLocks runs.
				wakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "wakelock");
				wakeLock.acquire();
			}
		}catch(SyncException e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}catch(Exception e){
			SyncLogger.logException(activity, "EXCEPTION", e);
		}
		
	}	
}
