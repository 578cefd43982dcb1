/*
 * Downloads every content item described by a DownloadMetadata in the background and shows a
 * DownloadDialog that receives progress snapshots. onPreExecute replaces any dialog already shown
 * under the same fragment tag. runInBackground resolves the target path prefix and the internal
 * and external download directories and passes them to enqueueItems. enqueueItems classifies local
 * files, streams the remaining ones over HTTP with range-based resume, then registers and licenses
 * each finished file, reporting outcomes to the handler as numbered messages. Progress snapshots
 * flow through publishProgress to onProgressUpdate and on to the dialog, and releaseLocks
 * dismisses the dialog.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.privofen.smartnetsync.ui.dialog.DownloadDialog;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Arrays;

public class DownloadTask extends ContentDownloadTask {
	
	private final static String logTag = DownloadTask.class.toString();

	/**
	 * Assigned in onPreExecute; releaseLocks checks it for null before dismissing.
	 */
	private DownloadDialog progressDialog = null;
	
	/**
	 * When false, finding a mobile connection mid-transfer ends the whole run through
	 * checkNetwork.
	 */
	private boolean allowCellular = false;

	public DownloadTask(ActionBarActivity p_activity, Handler p_handler, DownloadMetadata p_downloader, boolean p_allowCellular) {
		super(p_activity, p_handler);
		
		// Stored in the inherited content field, which runInBackground and the dialog both read.
		this.content = p_downloader;
		this.allowCellular = p_allowCellular;
	}
	
	/**
	 * Works in two passes. The first pass sorts every item by what already exists locally and sets
	 * status. The second pass downloads only items left at status 0. If the loop ends normally,
	 * one final message follows: what=0 when no item set the local flag status, else what=3 with
	 * the last errMessage.
	 */
	private void enqueueItems(DownloadMetadata content, String internalDir, String externalDir, String pathPrefix, boolean allowCellular) {
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":enqueItem", "");
		
		// Only items whose first-pass checks finished without an exception are added, so an item
		// that threw is neither published nor downloaded.
		ArrayList<RecordSnapshot> newItems = new ArrayList<RecordSnapshot>();		
		
		// 컨텐츠 다운로드 하기전에 이미지 다운로드
		downloadImages(content);
		
		// 컨텐츠 파일 존재 여부 검사
		for (DownloadMetadata.ContentItem item : content.getContents()) {
			RecordSnapshot itemData = new RecordSnapshot(content);
			
			try {
				String originFileName = item.getContentFile();
				
				// One file name is joined to three directories. For example, a directory "/d" and
				// the name "a.mp4" give "/d/a.mp4". The download writes to localFilePath, while
				// the internal and external paths are only probed.
				String contentFileName = FileUtils.getFileName(originFileName);
				String InternalFilePath = "" + internalDir + "/" + contentFileName;
				String ExternalFilePath = "" + externalDir + "/" + contentFileName;
				String localFilePath = "" + pathPrefix + "/" + contentFileName;
				
				itemData.source = item;
				itemData.title = originFileName;
				itemData.path = localFilePath;
				// elapsed stays 0 unless a local file is found; it later becomes the start of the
				// Range header and decides whether the output file is appended to.
				itemData.elapsed = 0;
				
				File internalFile = new File(InternalFilePath);
				File externalFile = new File(ExternalFilePath);
				
				Log.i("PALLYCON_DOWNLOAD_TAG", "SETTING:enqueItem" + "\n" +
						" - InternalFilePath : " + InternalFilePath + "\n" +
						" - ExternalFilePath : " + ExternalFilePath + "\n" +
						" - localFilePath : " + localFilePath + "\n" +
						" - contentFileName : " + contentFileName);
				
				// Both database outcomes set status 0 with total 0, so a file missing from both
				// locations is always fetched from byte 0.
				if(!internalFile.exists() && !externalFile.exists()){
					// 파일이 없을 때
					itemData.elapsed = 0;		
					
					if(!isContentExistFromDB(item.getContentName())){
						itemData.total = 0;
						itemData.status = 0;
					}else{
						itemData.total = 0;
						itemData.status = 0;
					}							
					
				} else {	
					// The internal file is checked first, so when both copies exist the internal
					// one's length is used.
					if(internalFile.exists()){
						// 내부 SD 파일이 존재할 때
						itemData.elapsed = (int)internalFile.length();
						
						if(!isContentExistFromDB(item.getContentName())){
							// When the target path is this same file and no record exists, status
							// 0 with elapsed set to the file length makes the second pass resume
							// it.
							if (itemData.path.equals(InternalFilePath)) {	//	다시 받는 경로가 내부 SD 카드 경로일 때
								itemData.total = 0;
								itemData.status = 0;
							} else {
								itemData.total = 0;
								// A file at the other card location that has no DB record gets
								// status 3 or 4. The second pass then only reports what=7 for
								// it.
								itemData.status = 3;
							}
						}else{		
							// A file with a DB record counts as finished: total equals elapsed,
							// and status 2 makes the second pass skip it.
							itemData.total = itemData.elapsed;
							itemData.status = 2;
						}
						
					}else if (externalFile.exists()){
						// 외부 SD 파일이 존재할 때
						itemData.elapsed = (int)externalFile.length();
						
						if(!isContentExistFromDB(item.getContentName())){
							if (itemData.path.equals(ExternalFilePath)) {	//	다시 받는 경로가 외부 SD 카드 경로일 때
								itemData.total = 0;
								itemData.status = 0;
							} else {
								itemData.total = 0;
								itemData.status = 4;
							}
						}else{		
							itemData.total = itemData.elapsed;
							itemData.status = 2;
						}
					}	
				} 
				
				// Each item is published as soon as it is classified, so the dialog lists it
				// before any transfer begins.
				newItems.add(itemData);
				publishProgress(new RecordSnapshot[]{itemData});
			} catch (Exception ex) {
				SyncLogger.logException(activity, "EXCEPTION", ex);
			}
		}
		
		// status here marks an error to report at the end rather than success; errMessage keeps
		// only the most recent reason.
		boolean status = false;
		String errMessage = "";
		
		for (RecordSnapshot item : newItems) {
			// Logged for every item, including those about to be skipped.
			SyncLogger.saveEncryptedLog(activity, SchemeMetadata.getCurrentEnterpriseCode(), "SETTING", logTag + ":enqueItem(real file download) ", "contentName:" + item.source.getContentName() + "\n");
			
			// 자막 파일
			String subtitleFile = item.source.getSubtitleFile();
			// The subtitle is saved before the status checks, so skipped items get it too.
			FileUtils.saveSubtitle(activity, subtitleFile, FileUtils.getPathWithoutExtension(item.path) + ".smi");
			
			
			// status 2 sends what=6, and 3 or 4 send what=7 with a message. None of them opens
			// a connection.
			if(item.status == 2){
				Message msg = new Message();
				msg.what = 6;
				handler.sendMessage(msg);
				continue;
			}else if(item.status == 3){
				Message msg = new Message();
				msg.what = 7;
				msg.obj = activity.getString(R.string.download_already_internalsd);
				handler.sendMessage(msg);
				continue;
			}else if(item.status == 4){
				Message msg = new Message();
				msg.what = 7;
				msg.obj = activity.getString(R.string.download_already_externalsd);
				handler.sendMessage(msg);
				continue;
			}
			
			try {
				// The URL is built from the original content file name, not from the local path.
				String file = FileUtils.buildFileUrl(item.title);
				URL url = new URL(file);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				// With elapsed 2048 the header is "bytes=2048-"; with 0 it asks for the whole
				// file.
				conn.setRequestProperty("Range", "bytes=" + item.elapsed  + "-");//실패시 다음부터 이어받기
				conn.connect();
				
				// getContentLength returns -1 when the length is unknown; any value of 0 or below
				// is treated as nothing left to fetch, so the item is finished with total equal to
				// elapsed.
				int responseLength = conn.getContentLength();
				if (responseLength <= 0) {
					item.total = item.elapsed;
					if (processDownloadComplete(item))
						item.status = 2;
					else
						item.status = 1;
					
					publishProgress(new RecordSnapshot[]{item});
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					continue;
				}
				
				// total is the full file size, for example 3000 remaining plus 2048 already on
				// disk gives 5048.
				item.total = responseLength + item.elapsed;
				
				long availableSpace = getContentAvailableSpace();
				// Too little space stops every remaining item; break leads to the final what=3
				// message carrying this reason.
				if (availableSpace < item.total) {		//	저장 공간 부족 처리
					status = true;
					errMessage = activity.getString(R.string.download_fail_no_storage_space);
					break;
				}
			
				conn.setReadTimeout(3000);
				conn.setConnectTimeout(3000);
				
				int serverResponseCode = conn.getResponseCode();
				// Only 200 and 206 responses are streamed to disk.
				if(serverResponseCode == HttpURLConnection.HTTP_OK || serverResponseCode == HttpURLConnection.HTTP_PARTIAL) {
					
					
					File temp = new File(item.path);
					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// A nonzero elapsed opens the file in append mode so the resumed bytes follow
					// the existing ones; 0 truncates it.
					FileOutputStream fos = new FileOutputStream(temp, item.elapsed != 0);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					
					// Reads in chunks of 102400 bytes.
					byte data[] = new byte[1024 * 100];
					int count;
					int rate = 0;
					int oldrate = 0;
					
					while ((count = bis.read(data)) != -1 && !cancelled) {
						bos.write(data, 0, count);
						
						item.elapsed += count;
						// The percentage is whole-number, for example 2560 of 5120 bytes gives 50.
						rate = (int)(((double)item.elapsed / item.total) * 100);
						
						// The network is rechecked only when the percentage changes. On failure
						// checkNetwork has already sent what=3, and returning here skips the final
						// message.
						if (oldrate != rate && !checkNetwork(activity, allowCellular)) {
							return;
						}
						
						// At most one progress snapshot goes out per percentage step, about 100
						// per file.
						if (oldrate != rate) {
							publishProgress(new RecordSnapshot[]{item});
							oldrate = rate;				
						}
					}
					
					// Cancellation sends what=2 and ends the run without the final message. The
					// partial file stays at item.path, and a later run that finds it there without
					// a record resumes from its length.
					if (cancelled) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = activity.getString(R.string.download_cancel);
						handler.sendMessage(msg);
						
						if (19 > Build.VERSION.SDK_INT) {
							bos.flush();
							bos.close();
							fos.close();
							is.close();
							bis.close();
							conn.disconnect();
						}
						return;
					}
					
					bos.flush();
					bos.close();
					fos.close();
					is.close();
					bis.close();
					conn.disconnect();
				} else if (serverResponseCode == 404) {	
					status = true;
					errMessage = activity.getString(R.string.download_fail_invalid_file_url);
					continue;
				} else if (serverResponseCode == 401) {
					status = true;
					errMessage = activity.getString(R.string.download_fail_unauthorized_file_url);
					continue;
				} else if (serverResponseCode == -1){	// 서버의 응답이 없음
					status = true;
					errMessage = activity.getString(R.string.download_fail_no_reason);
					continue;
				} else {
					// Any other code, such as 416 when the range starts at the end of the file,
					// treats what is on disk as complete.
					item.total = item.elapsed;
					if (processDownloadComplete(item))
						item.status = 2;
					else
						item.status = 1;
					
					publishProgress(new RecordSnapshot[]{item});
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					
					continue;
				}
				
				// After a full transfer the item is registered and licensed. Success sets
				// status 2, failure sets 1; either way the item is published and what=1 is
				// sent.
				if (processDownloadComplete(item))
					item.status = 2;
				else
					item.status = 1;
				
				publishProgress(new RecordSnapshot[]{item});
				
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				
			} catch (MalformedURLException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = ex.getMessage();
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (BindException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (ConnectException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			}  catch (HttpRetryException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			}  catch (NoRouteToHostException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (PortUnreachableException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (ProtocolException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (SocketException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (SocketTimeoutException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (UnknownHostException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (UnknownServiceException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.exception_network_default_reason);
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (IOException ex) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = ex.getMessage();
				handler.sendMessage(msg);
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			} catch (Exception ex) {
				SyncLogger.logException(activity, "EXCEPTION", ex);
				return;
			}
		}
		
		// Reached only when the loop ends or breaks, never after an early return.
		if (!status) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = errMessage;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Returns true on Wi-Fi, and on mobile only when cellular is allowed. Any other network type,
	 * including none, sends what=3 with a reason and returns false.
	 */
	private boolean checkNetwork(Context context, boolean cellular) {
		int networkType = FileUtils.getNetworkType(context);
		if (networkType == ConnectivityManager.TYPE_WIFI) {
			// Not handled
		} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
			if (!cellular) {
				Message msg = new Message();
				msg.what = 3;
				msg.obj = activity.getString(R.string.download_no_wifi_connection);
				handler.sendMessage(msg);
				return false;
			}
		} else {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = activity.getString(R.string.download_no_connection);
			handler.sendMessage(msg);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Order matters: the database record is inserted before licensing. Failing either step sends
	 * what=5 or what=4 and returns false. A failed license-info step or completion step is only
	 * logged, and the method still returns true.
	 */
	private boolean processDownloadComplete(RecordSnapshot item) {
		boolean ret = false;
		SyncLogger.logEvent(activity, "APPROACH", logTag + ":processDownloadComplete", "");
		
		if (!insertContentRecordToDatabase(item)) {
			Message msg = new Message();
			msg.what = 5;
			msg.obj = item.source.getContentName();
			handler.sendMessage(msg);
			return ret;
		}
		
		if (!processNcgLicense(item)) {
			Message msg = new Message();
			msg.what = 4;
			// errorMessage is the inherited field, presumably filled in by the license step just
			// run.
			msg.obj = item.source.getContentName() + "\n" + errorMessage;
			handler.sendMessage(msg);
			return ret;
		} else {
			if (!processNcgLicenseInfo(item))
				SyncLogger.logEvent(activity, "RESULT", logTag + ":processDownloadComplete", activity.getString(R.string.license_invalid_license_info));
			
			if (completeDownload(item))
				SyncLogger.logEvent(activity, "RESULT", logTag + ":processDownloadComplete", activity.getString(R.string.business_logic_download_complete_success));
			else
				SyncLogger.logEvent(activity, "RESULT", logTag + ":processDownloadComplete", activity.getString(R.string.business_logic_download_complete_fail));
			
			return true;
		}
	}
	
	@Override
	protected Void runInBackground(Void... params) {
		try {
			// The prefix comes from the current enterprise name and becomes the directory every
			// download is written to.
			String pathPrefix = queryInfo(SchemeMetadata.getCurrentEnterpriseName());
			
			String internalDir = getInternalDownloadDir();
			String externalDir = getExternalDownloadDir();
			
			enqueueItems(content, internalDir, externalDir, pathPrefix, allowCellular);
		} catch (SyncException ex) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = ex.getMessage();
			handler.sendMessage(msg);
			SyncLogger.logException(activity, "EXCEPTION", ex);
		} catch (Exception ex) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = ex.getMessage();
			handler.sendMessage(msg);
			SyncLogger.logException(activity, "EXCEPTION", ex);
		}
		
		return null;
	}

	@Override
	protected void releaseLocks(Void result) {
		super.releaseLocks(result);
		
		// dismissAllowingStateLoss avoids the exception that dismiss throws once the activity's
		// state has been saved.
		if (null != progressDialog)
			progressDialog.dismissAllowingStateLoss();
	}
	
	protected void updateProgress(RecordSnapshot... items) {
		// The snapshots are copied into a list because the dialog takes a list.
		ArrayList<RecordSnapshot> temp = new ArrayList<RecordSnapshot>(Arrays.asList(items));
		
		progressDialog.updateItem(temp);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		try {
			FragmentManager manager = activity.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			
			// Removing an earlier dialog with this tag in the same transaction keeps a single
			// dialog on screen.
			Fragment downloadDiloag = manager.findFragmentByTag("fragment_tag_default_downloaddialog");
			if (downloadDiloag != null) {
				transaction.remove(downloadDiloag);
			}
			
			progressDialog = DownloadDialog.newInstance(0);
			progressDialog.setDownloader(content);
			progressDialog.setListener(listener);
			// Not cancelable, so the back key cannot dismiss the dialog while a download runs.
			progressDialog.setCancelable(false);
			progressDialog.show(transaction, "fragment_tag_default_downloaddialog");
		} catch (Exception ex) {
			SyncLogger.logException(activity, "EXCEPTION", ex);
		}
	}
	
	@Override
	protected void onProgressUpdate(RecordSnapshot... values) {
		updateProgress(values);
	}
}
