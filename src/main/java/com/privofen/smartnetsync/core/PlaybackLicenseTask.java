/*
 * Checks a content file's DRM license in the background and acquires one if needed, then starts
 * the player activity or shows an error dialog. One of two constructors fills the shared fields.
 * The first loads content, bookmark and user from the local database. The second takes them from
 * download scheme metadata for progressive (PD) play. doInBackground runs checkLicense and
 * onPostExecute runs finishPlayback; between them they pass state only through the fields.
 * errorMessage is the switch: any step may write it, and the player is launched only while it is
 * still empty.
 */
package com.privofen.smartnetsync.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Agent.LicenseValidation;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2HttpException;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.ncg2.Ncg2ServerResponseErrorException;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.database.StoragePath;
import com.privofen.smartnetsync.ui.activity.PlayerActivity;
import com.privofen.smartnetsync.ui.activity.PlayerActivity.PlayType;
import com.privofen.smartnetsync.ui.activity.PlayerActivity.PlayerType;
import com.privofen.smartnetsync.ui.activity.PlayerActivity.SwxPlayMode;
import com.privofen.smartnetsync.util.FileUtils;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The Boolean result is passed on to finishPlayback, but whether playback starts is decided there
 * by errorMessage alone, not by this value.
 */
public class PlaybackLicenseTask extends AsyncTask<Void, String, Boolean> {

	private final static String LOG_TAG = PlaybackLicenseTask.class.toString();	
    protected PlayerType playerType;										// PlayerType

	protected ActionBarActivity activity = null;
	protected Ncg2Agent agent = null;
	/**
	 * Empty means no failure so far. Later steps can overwrite an earlier message, so the dialog
	 * shows the last failure written.
	 */
	protected String errorMessage = "";
	protected String userId = "";
	protected String integrationUserId = "";
    protected String filePath = "";                                        // 컨텐츠 파일 경로
    /**
     * Kept as text and parsed with Long.valueOf when the intent is built, so it must hold a
     * decimal number; every constructor shown sets "0".
     */
    protected String fileSize = "0";                                    // 컨텐츠 파일 크기
	protected String orderId = "";
	protected ContentItem content = null;
	protected ParcelableRecord bookmark = null;
    protected DownloadMetadata schemeMetaData = null;
    protected boolean isAllowCellularNetwork = false;                    // 모바일 컨텐츠 플레이 허용 여부
    protected PlayerType defaultPlayerType = PlayerType.PLAYERTYPE_VISUALONPLAYER;
    protected SwxPlayMode swXPlay = SwxPlayMode.SWXPLAY_NO_ALLOW;    // swXPlay Mode
    protected PlayType playType;                                    // 재생모드
    /**
     * No constructor here assigns it; whatever class it holds when finishPlayback runs is the one
     * the intent targets.
     */
    protected Class<?> targetActivity = null;

	/**
	 * Leaves activity and agent null, so both must be set before execute, because onPreExecute
	 * already calls activity.getString.
	 */
	public PlaybackLicenseTask() {
        
    }

	/**
	 * Loads content and bookmark by id. In strict mode the user id is the content's serial and the
	 * order id is a fixed value. Otherwise the user id comes from the content's enterprise and the
	 * order id from the content itself. A failure is logged and copied into errorMessage, and
	 * fields not yet reached keep their defaults.
	 */
	public PlaybackLicenseTask(ActionBarActivity activity, int contentId, int bookmarkId, PlayType playType) {
		this.activity = activity;              
		this.agent = Ncg2SdkFactory.getNcgAgentInstance();
		if(AppSettings.getInstance().isStrictMode())
		{
			try {
				ContentDatabase dao = new ContentDatabase(activity, "SmartNetsyncDB");
				ContentItem content = dao.getContentById(contentId);
				ParcelableRecord bookmark = dao.getBookmarkById(bookmarkId);
			
				this.userId = content.serial;
				this.filePath = content.contentFilePath;					
                this.orderId = "SDCardOrderINKA";
	            this.fileSize = "0";
				this.content = content;
	
				// A bookmark id of -1 means play without a bookmark, so any record the lookup
				// returned for it is dropped.
				if( bookmarkId == -1 )
					this.bookmark = null;
				else
					this.bookmark = bookmark;
	
				this.playType = playType;
			} catch(SyncException ex) {
				SyncLogger.logException(this.activity, "EXCEPTION", ex);
	            this.errorMessage = ex.getMessage();
			} catch(Exception ex) {
				SyncLogger.logException(this.activity, "EXCEPTION", ex);
				this.errorMessage = ex.getMessage();
			}
		}
		else
		{

			try {
				ContentDatabase dao = new ContentDatabase(activity, "SmartNetsyncDB");
				ContentItem content = dao.getContentById(contentId);
				// Two hops: the content's category gives the enterprise id, and that id gives the
				// enterprise record with the user id and enterprise code.
				EnterpriseItem enterprise = dao.getEnterpriseById(dao.getCategoryById(content.categoryId).enterpriseId);
				ParcelableRecord bookmark = dao.getBookmarkById(bookmarkId);
			
				this.userId = enterprise.userId;
				// Example: code "P" and user "100" give "P100". This id is used only when the
				// license type is Integration.
				this.integrationUserId = enterprise.enterpriseCode + enterprise.userId;
				this.filePath = content.contentFilePath;					
                this.orderId = content.orderId;
	            this.fileSize = "0";
				this.content = content;
	
				
				if( bookmarkId == -1 )
					this.bookmark = null;
				else
					this.bookmark = bookmark;
	
				
				this.playType = playType;
			} catch(SyncException ex) {
				SyncLogger.logException(this.activity, "EXCEPTION", ex);
	            this.errorMessage = ex.getMessage();
			} catch(Exception ex) {
				SyncLogger.logException(this.activity, "EXCEPTION", ex);
				this.errorMessage = ex.getMessage();
			}
		}		
	}

	/**
	 * Builds a progressive-play task from scheme metadata; content and bookmark stay null. The
	 * integration id uses the process-wide current enterprise code. Failures here are only logged,
	 * so errorMessage stays empty.
	 */
	public PlaybackLicenseTask(ActionBarActivity activity, DownloadMetadata schemeMetaData, boolean isAllowCellularNetwork) {
		this.activity = activity;                                
		this.agent = Ncg2SdkFactory.getNcgAgentInstance();   
        
        try {
            this.schemeMetaData = schemeMetaData;
            
        	this.userId = schemeMetaData.getUserId();
        	this.integrationUserId = SchemeMetadata.getCurrentEnterpriseCode() + schemeMetaData.getUserId();

            // Only the first content entry is used. An empty list makes get(0) throw, and the
            // catch then leaves filePath, orderId and playType unset.
            this.filePath = ((DownloadMetadata.ContentItem)this.schemeMetaData.getContents().get(0)).getContentFile();				// 영상 컨텐츠 파일 경로
            this.orderId = ((DownloadMetadata.ContentItem)this.schemeMetaData.getContents().get(0)).getOrderId();
            this.fileSize = "0";

            this.isAllowCellularNetwork = isAllowCellularNetwork;

            this.playType = PlayType.PLAYTYPE_PD;
            	
        } catch(Exception ex) {
        	SyncLogger.logException(this.activity, "EXCEPTION", ex);
		}
	}
	
    /**
     * URL http 접속 유효성 여부를 구한다.
     * PD의 경우에만 체크를 수행함.
     * @param url - 접속 URL 
     */
    private void checkUrlConnection(String url)
    {
    	SyncLogger.logEvent(this.activity, "APPROACH", LOG_TAG + ":checkUrlConnection", "");
    	
        if( playType == PlayerActivity.PlayType.PLAYTYPE_PD )
        {
            try
            {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                urlConnection.setReadTimeout(3000);
                urlConnection.setConnectTimeout(3000);

                // 200 and 206 (partial content) both count as reachable. 404 and 401 get their own
                // messages. Every other code, including -1 for a reply that is not valid HTTP,
                // gets the generic download-failure message.
                int nResponseCode = urlConnection.getResponseCode();
                // 파일다운로드 오류
                if( nResponseCode != 200 && nResponseCode != 206 )
                {
                    if( nResponseCode == 404 )
                    {
                        this.errorMessage = this.activity.getString(R.string.download_fail_invalid_file_url);
                    }
                    else if( nResponseCode == 401 )
                    {
                        this.errorMessage = this.activity.getString(R.string.download_fail_unauthorized_file_url);
                    }
                    else if( nResponseCode == -1 )
                    {
                        this.errorMessage = this.activity.getString(R.string.download_fail_no_reason);
                    }
                    else
                    {
                        this.errorMessage = this.activity.getString(R.string.download_fail_no_reason);
                    }
                }

                if( android.os.Build.VERSION_CODES.KITKAT > Build.VERSION.SDK_INT )
                    urlConnection.disconnect();
            }
            catch(MalformedURLException ex) {
            	// Any failure to open the URL or read the response also blocks playback, because
            	// it writes errorMessage.
            	SyncLogger.logException(this.activity, "EXCEPTION", ex);
                this.errorMessage = ex.getMessage();
            }
            catch(IOException ex) {
            	SyncLogger.logException(this.activity, "EXCEPTION", ex);
                this.errorMessage = ex.getMessage();
            }
            catch(Exception ex) {
            	SyncLogger.logException(this.activity, "EXCEPTION", ex);
				this.errorMessage = ex.getMessage();
			}
        }
    }
    
	/**
	 * Runs on the worker thread. Non-NCG files pass straight through. Otherwise the license is
	 * checked, refreshed or acquired as the first result requires, then checked a second time, and
	 * only a valid second result gives true. Every false return writes errorMessage first.
	 */
	protected Boolean checkLicense(Void... arg0) {
		SyncLogger.logEvent(this.activity, "APPROACH", LOG_TAG + ":doInBackground", "");   
		
		try {
			// Attaches the user id to crash reports before any license call is made.
			Mint.leaveBreadcrumb("UserID : "+ this.userId);
			if (this.agent.isNcgContent(this.filePath)) {
				LicenseValidation result = this.agent.checkLicenseValid(this.filePath);
				if ((result ==LicenseValidation.ValidLicense)) {
					SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":doInBackground", this.activity.getString(R.string.license_valid_license));
				} else if ((result == LicenseValidation.DeviceTimeModified)
						|| (result == LicenseValidation.OfflineStatusTooLong)) {
					// 네트워크가 설정되어 있지 않거나 연결되어 있지 않은 경우 설정이 필요함을 알림
					if (!FileUtils.isNetworkAvailable(this.activity)) {
						// Without a network neither state can be repaired, so the task stops with
						// a message for the cause. With a network, updateSecureTime runs and the
						// second check below judges the outcome.
						if (result ==LicenseValidation.DeviceTimeModified) {
							this.errorMessage = this.activity.getString(R.string.license_device_time_modified);
						} else if (result ==LicenseValidation.OfflineStatusTooLong) {
							this.errorMessage = this.activity.getString(R.string.license_offline_status_too_long);
						}

						return false;
					}

					// 라이선스 상태 업데이트 요청
					this.agent.updateSecureTime();
				}else if(result ==LicenseValidation.ScreenRecorderDetected){
					// The package name of the detected recorder is read from the result's extra
					// data under AppPackageName and inserted into the message.
					String pkgName = (String) result.getExtraData().get("AppPackageName");
					this.errorMessage = this.activity.getString(R.string.license_screen_recorder_detected, pkgName);
					
					return false;
				}else {
					
					// Every other first result, such as no license or an expired one, leads to
					// acquiring a license from the server, which needs a network.
					SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":doInBackground", "LicenseValidation : " + result);
					// 라인션스 요청
					// 네트워크가 설정되어 있지 않거나 연결되어 있지 않은 경우 설정이 필요함을 알림
					if (!FileUtils.isNetworkAvailable(this.activity)) {
						// Offline with an expired or used-up license is reported as missing
						// authority; every other offline case is reported as a network error.
						if(result ==LicenseValidation.ExpiredLicense || result ==LicenseValidation.ExceededPlayCount)
						{
							this.errorMessage = this.activity.getString(R.string.license_exception_no_authority);
						}else
						{							
							this.errorMessage = this.activity.getString(R.string.license_exception_network_error);
						}
						
						return false;
					}

					// prepareDrm is true only for progressive play and is passed as the last
					// argument of acquireLicenseByPath.
					boolean prepareDrm = false;
					if (this.playType == PlayerActivity.PlayType.PLAYTYPE_PD) {
						prepareDrm = true;
					}

					// Integration licensing sends integrationUserId, and every other license type
					// sends userId; both pass the same orderId.
					if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
						this.agent.acquireLicenseByPath(this.filePath, this.integrationUserId, this.orderId, prepareDrm);
						Log.i("PALLYCON_PREPARELICENSE_TAG","SETTING:processNcgLicense - UserID : " + this.integrationUserId +  "\n - orderID : " +this.orderId);
					}else {
						this.agent.acquireLicenseByPath(this.filePath, this.userId, this.orderId, prepareDrm);
						Log.i("PALLYCON_PREPARELICENSE_TAG","SETTING:processNcgLicense - UserID : " + this.userId +  "\n - orderID : " +this.orderId);
					}
				}
				
				// The second check covers ValidLicense, refreshed and newly acquired licenses
				// alike. DeviceTimeModified and OfflineStatusTooLong share the online-update
				// failure message, and any unlisted result falls to the generic invalid-license
				// message.
				LicenseValidation result2 = this.agent.checkLicenseValid(this.filePath);
				if (result2 != LicenseValidation.ValidLicense) {
					if (result2 == LicenseValidation.NotExistLicense) {
						this.errorMessage = this.activity.getString(R.string.license_not_exist_license);
					} else if (result2 == LicenseValidation.ExpiredLicense) {
						this.errorMessage = this.activity.getString(R.string.license_expired_license);
					} else if (result2 == LicenseValidation.BeforeStartDate) {
						this.errorMessage= this.activity.getString(R.string.license_beforestartDate);					
					} else if (result2 == LicenseValidation.ExceededPlayCount) {
						this.errorMessage = this.activity.getString(R.string.license_exceeded_play_count);
					} else if (result2 == LicenseValidation.ExternalDeviceDisallowed) {
						this.errorMessage = this.activity.getString(R.string.license_external_device_disallowed);
					} else if (result2 == LicenseValidation.RootedDeviceDisallowed) {
						this.errorMessage = this.activity.getString(R.string.license_rooted_device_disallowed);
					} else if (result2 == LicenseValidation.DeviceTimeModified) {
						this.errorMessage = this.activity.getString(R.string.license_fail_to_update_online);
					} else if (result2 == LicenseValidation.OfflineNotSupported) {
						this.errorMessage = this.activity.getString(R.string.license_offline_not_supported);
					} else if (result2 == LicenseValidation.OfflineStatusTooLong) {
						this.errorMessage = this.activity.getString(R.string.license_fail_to_update_online);
					} else if (result2 == LicenseValidation.ScreenRecorderDetected) {
						String pkgName = (String) result2.getExtraData().get("AppPackageName");
						this.errorMessage = this.activity.getString(R.string.license_screen_recorder_detected, pkgName);
					} else {
						this.errorMessage = this.activity.getString(R.string.license_invalid_license);
					}

					return false;
				} else {
					SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":doInBackground", this.activity.getString(R.string.license_valid_license));
				}
			} else {
				// A file that is not NCG content needs no license, so the method falls through and
				// returns true.
				SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":doInBackground", this.activity.getString(R.string.log_result_is_not_ncg_file));
			}
		} catch(Ncg2HttpException ex) {
			SyncLogger.logException(this.activity, "EXCEPTION", ex);
			this.errorMessage = this.activity.getString(R.string.license_exception_network_error);
			return false;
		} catch(Ncg2ServerResponseErrorException ex) {
			SyncLogger.logException(this.activity, "EXCEPTION", ex);
			// The message includes the server's error code, converted to text.
			this.errorMessage = this.activity.getString(R.string.license_exception_server_error, String.valueOf(ex.getServerErrorCode()));
			return false;
		} catch(Ncg2Exception ex) {
			SyncLogger.logException(this.activity, "EXCEPTION", ex);
			this.errorMessage = this.activity.getString(R.string.license_exception_ncg_error);
			return false;
		} catch(Exception ex) {
			SyncLogger.logException(this.activity, "EXCEPTION", ex);
			this.errorMessage = this.activity.getString(R.string.license_exception_other_error);
			return false;
		}

		return true;
	}

	// 컨텐츠 보안 적용 된 경우 콘텐츠 플레이어 초기화 및 재생 기능
    // 일반 플레이어 + DRM 플레이어 버전.
    protected void finishPlayback(Boolean result) {
        // Runs on the UI thread in a fixed order. First license info is saved (non-PD) and the URL
        // is probed (PD). Then player settings are read, and errorMessage decides between
        // launching and the error dialog. The progress view is dismissed in both cases.
        SyncLogger.logEvent(this.activity, "APPROACH", LOG_TAG + ":onPostExecute", "");
                
        // NCG 라이선스 처리
       
        if(!processNcgLicenseInfo(this.filePath, this.content))
		{
			// A failed save is only logged and does not touch errorMessage, so playback can still
			// start.
			SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":onPostExecute", 
								this.activity.getString(R.string.license_invalid_license_info));	
		}     

        // URL http 접속 유효성 여부를 구한다. PD의 경우에만 체크를 수행함.
        checkUrlConnection(this.filePath);
        
        try {
	        // DB에서 설정값 구하기
	        ContentDatabase dao = new ContentDatabase(this.activity, "SmartNetsyncDB");
	        // A settings failure is only logged. playerType then stays null and swXPlay stays
	        // SWXPLAY_NO_ALLOW, and playback is not blocked.
	        StoragePath storagePathInfo = dao.getSetting();

	        // A stored playerType of 0 selects defaultPlayerType. Every other value selects the native
	        // player.
	        if( storagePathInfo.getPlayerType() == 0)
	        {
	            this.playerType = defaultPlayerType;
	        }
	        else if( storagePathInfo.getPlayerType() == 1)
	        {
	            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	            {
	            	this.playerType = PlayerType.PLAYERTYPE_NATIVE;
	            } 
	            else
	            	this.playerType = PlayerType.PLAYERTYPE_NATIVE;
	     
	        }
	        else
	        {
	        	this.playerType = PlayerType.PLAYERTYPE_NATIVE;
	        }        

	        // Only a stored 1 allows swXPlay; 0 and any other value map to no-allow.
	        if( storagePathInfo.getSwXPlay() == 0)
	        {
	        	 this.swXPlay = SwxPlayMode.SWXPLAY_NO_ALLOW;
	        }
	        else if( storagePathInfo.getSwXPlay() == 1)
	        {
	        	 this.swXPlay = SwxPlayMode.SWXPLAY_ALLOW;
	        }
	        else
	        {
	        	this.swXPlay = SwxPlayMode.SWXPLAY_NO_ALLOW;
	        }
        } catch(SyncException ex) {
			SyncLogger.logException(this.activity, "EXCEPTION", ex);
        } catch(Exception ex) {
        	SyncLogger.logException(this.activity, "EXCEPTION", ex);
		}
        
        // 콘텐츠 재생
        if( "".equals(errorMessage) )
        {
          
            // Which extras are null depends on the constructor used. Database playback leaves
            // schemeMetaData null. Scheme playback leaves content and bookmark null.
            Intent intent = new Intent(this.activity, targetActivity);
            // scheme 파일 데이터 설정
            intent.putExtra("path", this.filePath);                                    	// 컨텐츠 파일 경로
            intent.putExtra("userID", this.userId);                                    	// NCG UserID
            intent.putExtra("fileSize", Long.valueOf(this.fileSize));                        // 컨텐츠 파일 크기
            intent.putExtra("isAllowCellularNetwork", this.isAllowCellularNetwork);    	// 모바일 컨텐츠 플레이 허용 여부
            intent.putExtra("schemeMetaData", this.schemeMetaData);                    		// 스키마 메타 데이터
            intent.putExtra("content", this.content);
            intent.putExtra("bookmark", this.bookmark);

            intent.putExtra("playerType", this.playerType);
            intent.putExtra("swXPlay", this.swXPlay);                                // swXPlay Mode

            intent.putExtra("playType", playType);                                    // 재생모드

            // Writes the launch settings to the encrypted log under the current enterprise code.
            SyncLogger.saveEncryptedLog(this.activity, SchemeMetadata.getCurrentEnterpriseCode(), "SETTING", LOG_TAG + ":onPostExecute ",
            		"mFilePath:" + this.filePath + "\n" +
            		"mUserID:" + this.userId + "\n" +
            		"mFileSize:" + this.fileSize + "\n" +
            		"mIsAllowCellularNetwork:" + this.isAllowCellularNetwork + "\n" +   
            		"mPlayerType:" + this.playerType + "\n" +  
            		"mSwXPlay:" + this.swXPlay + "\n" + 
                    "mPlayType:" + this.playType + "\n\n"); 
            
            Toast.makeText(this.activity, this.activity.getString(R.string.player_function_start_play), Toast.LENGTH_SHORT).show();
            SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":onPostExecute", this.activity.getString(R.string.player_function_start_play));

	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        // The player's result comes back to this activity with request code 1000.
	        this.activity.startActivityForResult(intent, 1000);
        }
        else
        {
            // When the activity is finishing, no dialog is shown, so the error is seen only in the
            // logs.
            if( this.activity.isFinishing() == false )
            {
	            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
	            alertDialog.setTitle(this.activity.getString(R.string.dialog_title_error));
                alertDialog.setMessage(this.errorMessage);
	            alertDialog.setPositiveButton(this.activity.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss(); // 팝업창 닫
	                }
	            });

	            AlertDialog dialog = alertDialog.create();
	            // Only the OK button closes the dialog; back presses and touches outside it are
	            // ignored.
	            dialog.setCancelable(false);
	            dialog.setCanceledOnTouchOutside(false);
	            dialog.show();
            }
        }
        
        // 프로그레스에 대한 처리
        ProgressManager.getInstance().dismissProgress(this.activity);
        super.onPostExecute(result);
    }
		
	 /**
     * NCG 라이선스 정보를 갱신한다.
     * PD 재생의 경우에는 처리하지 않는다.
     */
    protected boolean processNcgLicenseInfo(String mediaPath, ContentItem content) {
    	
    	SyncLogger.logEvent(this.activity, "APPROACH", LOG_TAG + ":processNcgLicenseInfo", "");
    	boolean isSuccess = true;
        if (this.playType != PlayerActivity.PlayType.PLAYTYPE_PD) {
            try {
                if (content == null) {
                	 SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":processNcgLicenseInfo" , this.activity.getString(R.string.database_error_get_content_database_fail));                	
                }

                // A null content is logged but still passed to LicenseChecker. Any exception is
                // caught and reported as false.
                LicenseChecker checker = new LicenseChecker(this.activity, content);
                if( checker.saveLicense(mediaPath) == false)
                {
                	SyncLogger.logEvent(this.activity, "RESULT", LOG_TAG + ":processNcgLicenseInfo" , this.activity.getString(R.string.license_fail_to_update_license_info));                	
                	isSuccess =false;
                }

            } catch(Exception ex) {
            	SyncLogger.logException(this.activity, "EXCEPTION", ex);
				isSuccess =false;
			}
        }
        
        return isSuccess;
    }
    
    /**
     * The AsyncTask callbacks only delegate, so overriding checkLicense or finishPlayback changes
     * a phase without touching the callbacks.
     */
    @Override
	protected Boolean doInBackground(Void... arg0) {
		return checkLicense(arg0);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		finishPlayback(result);
	}

	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the worker starts; finishPlayback dismisses it at the end.
		ProgressManager.getInstance().showProgress(this.activity, this.activity.getString(R.string.class_normal_initializing_player));
		super.onPreExecute();
	}
}
