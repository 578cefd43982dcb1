/*
 * Imports the files found in a device directory into the app's content store and shows per-file
 * progress in a dialog. onPreExecute lists the directory that queryInfo returns for "DOCUMENT" and
 * opens the progress dialog. runInBackground then sends each supported file to the server through
 * checkFileCertificate; on acceptance, enqueueItems moves the file into place and registers it
 * through processDownloadComplete. Success and failure counts reach the dialog through
 * progressHandler, while per-file rows travel through publishProgress to updateProgress.
 * releaseLocks finally enables the dialog's OK button, or swaps the dialog for an alert when no
 * row was ever published.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.dialog.ProgressDialog;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class PcDownloadTask extends ContentDownloadTask {
    /**
     * Prefix for the tag of every log event from this task, followed by a colon and a method
     * label.
     */
    private final String logTag = PcDownloadTask.class.toString();
    /**
     * Key passed to queryInfo in onPreExecute to find the directory whose files are imported.
     */
    private final String contentType = "DOCUMENT";
    /**
     * Created only in onPreExecute when the directory has files; stays null when it is empty or
     * listing throws, which releaseLocks checks before touching it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Supplies the AES key, IV and enterprise code for every certificate request made by
     * checkFileCertificate.
     */
    private EnterpriseItem downloadRequest = null;
    private String accountId = "";
    private String serviceKey = "";
    public String documentDir = "";
    /**
     * Filled by onPreExecute and read by runInBackground, so listing must finish before background
     * work starts; a new task starts with an empty list.
     */
    public ArrayList<File> files = new ArrayList<File>();

    /**
     * Only stores the request item and identity used by each certificate call; no file or network
     * work happens here.
     */
    public PcDownloadTask(ActionBarActivity activity, Handler handler, EnterpriseItem applyServiceItem, String accountId, String serviceKey) {
        super(activity, handler);
        this.downloadRequest = applyServiceItem;
        this.accountId = accountId;
        this.serviceKey = serviceKey;
    }


    @Override
    protected Void runInBackground(Void... params){
        Message message;
        int index = 0;
        try {
            // Each file is handled on its own: unsupported types are skipped with no counter
            // change, and an exception for one file is caught inside the loop so the rest still
            // run.
            for(index=0; index < files.size(); index++){
                if(!FileUtils.isSupportedFile(files.get(index).getAbsolutePath())) continue;
                ContentEntry entryItem = new ContentEntry();
                try {
                    // Only NCG content has a header, so contentId and licenseUrl stay unset for plain
                    // files.
                    if(ncgAgent.isNcgContent(files.get(index).getAbsolutePath())){
                        // Only NCG files get a content ID and license URL from their header; other
                        // files keep ContentEntry's defaults for both.
                        Ncg2Agent.HeaderInformation headerInfo = ncgAgent.getHeaderInfo(files.get(index).getAbsolutePath());
                        entryItem.contentId = headerInfo.contentID;
                        entryItem.licenseUrl = headerInfo.acquisitionURL;
                    }
                    entryItem.fileName = files.get(index).getName();
                    entryItem.filePath = files.get(index).getAbsolutePath();
                    // True means the server accepted the file and enqueueItems ran; later failures
                    // inside enqueueItems show only as row states, not in these counters, where 1
                    // counts a failure and 0 a success.
                    boolean result = checkFileCertificate(activity, downloadRequest, accountId, entryItem);
                    if(!result)
                    	progressHandler.sendEmptyMessage(1);
                    else
                    	progressHandler.sendEmptyMessage(0);
                } catch(Exception e){
                    // A file that throws here, such as while reading its header, changes neither
                    // counter and gets no row.
                    SyncLogger.logException(activity, "EXCEPTION", e);
                }
            }
        } catch(Exception e){
            // Reports to the caller's handler with what 0 and the exception text in obj.
            message = new Message();
            message.what = 0;
            message.obj = e.getMessage();
            handler.sendMessage(message);
            SyncLogger.logException(activity, "EXCEPTION", e);
        }
        return null;
    }

    @Override
    protected void releaseLocks(Void result) {
        // Runs after the background loop; with no dialog, because onPreExecute found no files or
        // failed, nothing more is shown.
        if(progressDialog != null) {
            progressDialog.enableOkButton();
            // Zero rows means no file reached enqueueItems or reportError, for example when all
            // were unsupported, so the dialog is replaced by the no-file alert.
            if(progressDialog.getItemCount() == 0) {
                progressDialog.dismissAllowingStateLoss();
                showAlert(activity.getString(R.string.pc_download_no_file));
            }
        }
    }

    protected void updateProgress(RecordSnapshot... values) {
        // Copies the varargs into a list for the dialog's updateItem; every call in this class
        // publishes a single row.
        ArrayList<RecordSnapshot> value_list = new ArrayList<RecordSnapshot>(Arrays.asList(values));
        progressDialog.updateItem(value_list);
    }


    private boolean checkFileCertificate(Context context, EnterpriseItem request, String accountId, ContentEntry entryItem){
        SyncLogger.logEvent(context, "APPROACH", logTag + ":fileCertificate", "");
        boolean result = false;
        try{
            // locDwnloadDir is the target folder for the current enterprise; the internal and
            // external directories are searched for copies already present.
            String locDwnloadDir = queryInfo(SchemeMetadata.getCurrentEnterpriseName());
            String internalDownloadDir = getInternalDownloadDir();
            String externalDownloadDir = getExternalDownloadDir();
            SyncLogger.saveEncryptedLog(activity, SchemeMetadata.getCurrentEnterpriseCode(), "SETTING", logTag + ":doInBackground ",
                    "internalDownloadDir:" + internalDownloadDir +"\texternalDownloadDir:"+ externalDownloadDir +"\tlocDwnloadDir:"+locDwnloadDir +"\n");

            // Built with the AES key, IV and enterprise code carried by the request item.
            ServerRequestManager reqMgr = new ServerRequestManager(context, request.aes256Key, request.aes256Iv, request.enterpriseCode);
            ServerMessages.FileCertificateRequest fileCertificateIn = new ServerMessages.FileCertificateRequest();
            ServerMessages.FileCertificateResponse fileCertificateOut = new ServerMessages.FileCertificateResponse();
            fileCertificateIn.userId = accountId;
            fileCertificateIn.siteId = request.enterpriseCode;
            fileCertificateIn.deviceId = FileUtils.getDeviceId(context);
            fileCertificateIn.fileName = entryItem.fileName;
            // For files without an NCG header these two fields carry ContentEntry's defaults.
            fileCertificateIn.cid = entryItem.contentId;
            fileCertificateIn.licenseUrl = entryItem.licenseUrl;
            fileCertificateOut = reqMgr.sendFileCertificateRequest(fileCertificateIn);
            if(fileCertificateOut.success) {
                if (fileCertificateOut.message.equals("")) {
                    String message = context.getString(R.string.business_logic_file_certificate_success);
                    SyncLogger.logEvent(context, "RESULT", logTag + ":fileCertificate", context.getString(R.string.business_logic_file_certificate_success) + "\n" + fileCertificateOut.message);
                } else {
                    String message = fileCertificateOut.message;
                    SyncLogger.logEvent(context, "RESULT", logTag + ":fileCertificate", context.getString(R.string.business_logic_file_certificate_success) + "\n" + fileCertificateOut.message);
                }
                // Binds the returned metadata to this account and points its first content entry
                // at the local file, which enqueueItems reads as the source path; empty contents
                // throw and fall to the generic catch, returning false.
                fileCertificateOut.downloadMetadata.setUserId(accountId);
                fileCertificateOut.downloadMetadata.getContents().get(0).setContentFile(entryItem.filePath);
                // Kept in the inherited content field, and the same object is handed to
                // enqueueItems.
                this.content = fileCertificateOut.downloadMetadata;
                enqueueItems(this.content, internalDownloadDir, externalDownloadDir, locDwnloadDir);
                result = true; /// handler : success
            } else {
                // An empty server message falls back to the generic failure string; either text
                // becomes this file's error row through reportError.
                String errorMsg = "";
                if (fileCertificateOut.message.equals("")) {
                    errorMsg = activity.getString(R.string.business_logic_file_certificate_fail);
                    SyncLogger.logEvent(context, "RESULT", logTag + ":fileCertificate", context.getString(R.string.business_logic_file_certificate_fail) + "\n" + fileCertificateOut.message);

                } else {
                    errorMsg = fileCertificateOut.message;
                    SyncLogger.logEvent(context, "RESULT", logTag + ":fileCertificate", context.getString(R.string.business_logic_file_certificate_fail) + "\n" + fileCertificateOut.message);
                }
                reportError(entryItem, errorMsg);
                result = false; /// handler : fail
            }
        } catch (SyncException e) {
            // Exceptions are only logged and return false; unlike a server refusal, they publish
            // no row for the file.
            SyncLogger.logException(context, "EXCEPTION", e);
            result = false; /// handler : fail
        } catch (UnsupportedEncodingException e) {
            SyncLogger.logException(context, "EXCEPTION", e);
            result = false; /// handler : fail
        } catch (Exception e){
            SyncLogger.logException(context, "EXCEPTION", e);
            result = false; /// handler : fail
        }
        return result;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the task; the dialog counters change on that thread, not on the background one.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage( Message message){
            switch(message.what){
                // what 0 counts a success and 1 a failure; any other value is ignored.
                case 0 : progressDialog.incrementSuccess(); break;
                case 1 : progressDialog.incrementFailure(); break;
            }
        }
    };

    private void reportError(ContentEntry entryItem, String errorMsg) {
        // The row has no content metadata because the certificate step produced none; it is named
        // by the file name and marked status 1.
        ConfigEntry item = new ConfigEntry(null);
        item.title =entryItem.fileName;
        item.elapsed = 0L;
        item.text = errorMsg;
        item.status = 1;
        publishProgress(new RecordSnapshot[]{item});
    }

    /**
     * Runs on the background thread in two passes: the first builds and publishes one row per
     * content entry, and the second moves each source file to its target and registers it.
     */
    protected void enqueueItems(DownloadMetadata content, String internalDownloadDir, String externalDownloadDir, String locDwnloadDir) {
        SyncLogger.logEvent(activity, "APPROACH", logTag + ":enqueItem", "");

        // Row states set here and in processDownloadComplete: 0 not yet complete, 1 exception, 2
        // complete, 3 move failed, 4 license failed, 5 database insert failed, 6 not enough
        // storage.
        ArrayList<ConfigEntry> downloadList = new ArrayList<ConfigEntry>();
        boolean findError = false;

        String errorMsg = "";
        String url = "";
        String localPath = "";
        long downloadedBytes = 0;

        // Pass 1 builds one row per content entry. item.title is the local source path and
        // item.path is the target under locDwnloadDir. item.elapsed is the size of a copy already
        // present in the internal or external directory, with the internal one checked first.
        downloadImages(content);

        for (DownloadMetadata.ContentItem contentItem : content.getContents()) {
            ConfigEntry item = new ConfigEntry(content);
            try {
                url = contentItem.getContentFile();
                String contentName = FileUtils.getFileName(url);
                String internalDownloadFile = internalDownloadDir + "/" + contentName;
                String externalDownloadFile = externalDownloadDir + "/" + contentName;

                item.source = contentItem;
                item.title = url;
                item.path = locDwnloadDir + "/" + contentName;
                item.elapsed = 0;

                File internalDownloadedFile = new File(internalDownloadFile);
                File externalDownloadedFile = new File(externalDownloadFile);

                boolean bInternalFileExist = internalDownloadedFile.exists();
                boolean bExternalFileExist = externalDownloadedFile.exists();

                // Example: an internal copy of 2048 bytes and an external one of 4096 bytes give
                // elapsed 2048, since the internal copy is checked first.
                if( bInternalFileExist || bExternalFileExist) { // file exist
                    if( bInternalFileExist ) {
                        item.elapsed = (int) internalDownloadedFile.length();
                    } else if( bExternalFileExist ) {
                        item.elapsed = (int) externalDownloadedFile.length();
                    }

                    // A row starts as complete (status 2, total equal to elapsed) only when a copy
                    // exists and the database already knows the content name; otherwise it is
                    // status 0 with total 0.
                    if( !isContentExistFromDB( contentItem.getContentName() ) ) { // db not found
                        item.total = 0;
                        item.status = 0;
                    } else { // db found
                        item.total = item.elapsed;
                        item.status = 2;
                        item.text = activity.getString(R.string.pc_download_complete);
                    }
                } else { // file not found
                    // With no existing copy the row is status 0 with total 0 whatever the database
                    // holds.
                    item.elapsed = 0 ;
                    if( !isContentExistFromDB( contentItem.getContentName() ) ) { // db not found
                        item.total = 0;
                        item.status = 0;
                    } else { // db found
                        item.total = 0;
                        item.status = 0;
                    }
                }

                SyncLogger.saveEncryptedLog(activity, SchemeMetadata.getCurrentEnterpriseCode(), "SETTING", logTag + ":enqueItem(make file downlaod list) ", "contentItemData:" + item.source + "\turl:" + url + "\tlocalPath:" + item.path + "\tdownloadedBytes:" + item.elapsed + "\n");
                downloadList.add(item);
                publishProgress(new RecordSnapshot[]{item});
            } catch (Exception e) {
                // An entry that throws is never added to downloadList, so the second pass does not
                // move it; its row is republished as status 1 with the exception text.
                errorMsg = e.getMessage();
                SyncLogger.logException(activity, "EXCEPTION", e);
                findError = true;
            }

            if (findError) {
                findError = false;
                item.status = 1;
                item.text = errorMsg;
                publishProgress(new RecordSnapshot[]{item});
            }
        }

        // The second pass visits every row from the first, including rows already marked complete.
        for( ConfigEntry item : downloadList) {
            try {
                downloadedBytes = 0;
                localPath = item.title;
                File downloadedFile = new File(localPath);

                // File.length gives 0 for a missing file, so a source that is gone or empty takes
                // the first branch: nothing is moved, total becomes any existing copy's size and
                // the row is only registered.
                downloadedBytes = (int) downloadedFile.length();

                if (downloadedBytes <= 0) {
                    // Parameter Setting
                    item.total = item.elapsed;

                    // Download Complete
                    if (processDownloadComplete(item)) {
                        item.status = 2;
                        item.text = activity.getString(R.string.pc_download_complete);
                    }
                    publishProgress(new RecordSnapshot[]{item});
                } else {
                    // Example: an existing copy of 1000 bytes and a 4000-byte source give total
                    // 5000; with only 4500 bytes free the row gets status 6 and break leaves all
                    // later rows unprocessed.
                    item.total = item.elapsed + downloadedBytes;

                    // checking storage
                    long availableSpace = getContentAvailableSpace();
                    // storage space is not enough
                    if (availableSpace < item.total) {
                        item.status = 6;
                        item.text = activity.getString(R.string.download_fail_no_storage_space);
                        publishProgress(new RecordSnapshot[]{item});
                        break;
                    }

                    String localFile = item.path;
                    // Moves the source to item.path; on failure the row gets status 3 and the loop
                    // continues with the next row without registering this one.
                    boolean copyResult = FileUtils.moveFile(localPath, localFile);
                    if (!copyResult) {
                        item.status = 3;
                        item.text = activity.getString(R.string.pc_download_fail_move_file);
                        publishProgress(new RecordSnapshot[]{item});
                        continue;
                    }
                    // Download Complete
                    if (processDownloadComplete(item)) {
                        item.status = 2;
                        item.text = activity.getString(R.string.pc_download_complete);
                    }
                    publishProgress(new RecordSnapshot[]{item});
                }
            } catch (Exception e) {
                // Any exception marks only this row status 1 with its message, and the loop goes
                // on.
                errorMsg = e.getMessage();
                SyncLogger.logException(activity, "EXCEPTION", e);
                findError = true;
            }

            if (findError) {
                findError = false;
                item.status = 1;
                item.text = errorMsg;
                publishProgress(new RecordSnapshot[]{item});
            }
        }
    }

    /**
     * Order: database insert, then license, then license info, then completion. It returns true
     * once the license step succeeds. Failures in license info or in completeDownload are only
     * logged. On false, item.status is already 5 (database) or 4 (license) with a matching
     * message.
     */
    protected boolean processDownloadComplete(ConfigEntry item) {
        SyncLogger.logEvent(activity, "APPROACH", logTag + ":processDownloadComplete", "");

		/* Insert Database*/
        if (!insertContentRecordToDatabase(item)) {
            item.status = 5;
            item.text = activity.getString(R.string.download_db_insert_fail);
        } else {

		/* Update License */
            if (!processNcgLicense(item)) {
                item.status = 4;
                item.text = activity.getString(R.string.download_license_fail);
            } else {
                /* Update LicenseInfo */
                if (!processNcgLicenseInfo(item)) {
                    SyncLogger.logEvent(activity, "RESULT", logTag + ":processDownloadComplete", activity.getString(R.string.license_invalid_license_info));
                }

                /* Download Complete */
                if (completeDownload(item)) {
                    SyncLogger.logEvent(activity, "RESULT", logTag + ":processDownloadComplete", activity.getString(R.string.business_logic_download_complete_success));
                } else {
                    SyncLogger.logEvent(activity, "RESULT", logTag + ":processDownloadComplete", activity.getString(R.string.business_logic_download_complete_fail));
                }
                return true;
            }
        }
        return false;
    }

    protected void showAlert(String message) {
        // The dialog ignores back presses and outside touches, so only the OK button, which just
        // dismisses it, closes it; it is called from onPreExecute and releaseLocks.
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle( activity.getString( R.string.dialog_title_pc_download ) );
        ab.setMessage( message );
        ab.setPositiveButton(activity.getString( R.string.dialog_button_ok ), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = ab.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            // queryInfo and listFilesIn can throw, handled by the catches below.
            documentDir = queryInfo(contentType);

            files = FileUtils.listFilesIn(documentDir);
            // An empty directory shows the no-file alert and cancels the task, leaving
            // progressDialog null.
            if(files.size() == 0) {
                showAlert(activity.getString(R.string.pc_download_no_file));
                cancel(true);
            } else {
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Any dialog still attached under the same tag is removed in the same transaction
                // that shows the new one, so only one progress dialog is present.
                Fragment prev = fm.findFragmentByTag("fragment_tag_pc_downloaddialog");
                if (prev != null) {
                    ft.remove(prev);
                }

                progressDialog = ProgressDialog.newInstance(0);
                progressDialog.setListener(listener);
                // Not cancelable, so the user closes it through the OK button that releaseLocks
                // enables.
                progressDialog.setCancelable(false);
                progressDialog.show(ft, "fragment_tag_pc_downloaddialog");
            }
        } catch (SyncException sce) {
            // Failure here only shows a toast and is logged; the task is not cancelled, files
            // keeps its prior value, which is empty for a new task, and progressDialog stays null.
            Toast.makeText(activity, sce.getMessage(), Toast.LENGTH_LONG).show();
            SyncLogger.logException(activity, "EXCEPTION", sce);
        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
            SyncLogger.logException(activity, "EXCEPTION", e);
        }
    }

    @Override
    protected void onProgressUpdate(RecordSnapshot... values) {
        // Rows published during background work reach the progress dialog through here.
        updateProgress(values);
    }

}
