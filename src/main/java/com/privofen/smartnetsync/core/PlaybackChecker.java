/*
 * Decides whether a stored content item may be played and returns a numeric verdict.
 * checkValidityAndPlay resolves content, category and enterprise from one shared database and
 * requires the file to exist. It then lets the enterprise play type and the current network decide
 * whether checkValidity must ask the server. checkValidity sends a validity request built with the
 * enterprise's AES key, IV and code and maps the server's answer to a return code, showing a toast
 * for each refusal. Errors from lookups, parsing or the request are rethrown to the caller.
 */
package com.privofen.smartnetsync.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

/**
 * Checks whether a content item may be played: its file must exist, the play type of its
 * enterprise must allow the current network state and the server must confirm its validity.
 */
public class PlaybackChecker {
    private static final String TAG = PlaybackChecker.class.toString();

    private Context context = null;
    private ContentDatabase database = null;
    /**
     * Kept so the IllegalStateException thrown by later checks can carry the underlying failure as
     * its cause.
     */
    private Exception databaseOpenError = null;

    /**
     * Construction never throws: a failure to open the database is logged and kept, and later
     * lookups report it as the cause.
     */
    public PlaybackChecker(Context context) {
        try {
            this.context = context;
            this.database = new ContentDatabase(this.context, "SmartNetsyncDB");
        } catch (SyncException e) {
            databaseOpenError = e;
            SyncLogger.logException(context, "EXCEPTION", e);
        } catch (Exception e) {
            databaseOpenError = e;
            SyncLogger.logException(context, "EXCEPTION", e);
        }
    }

    /**
     * Passes -1 as playCount; the result is whatever code checkValidityAndPlay returns.
     */
    public int checkAndPlay(int contentId) throws Exception {
        SyncLogger.logEvent(this.context, "APPROACH", TAG + ":checkValidityAndplay", "");
        return checkValidityAndPlay(contentId, -1);
    }

    /**
     * Returns -1 for a missing file, an unknown play type, or type 1 without a Wi-Fi or mobile
     * connection. Returns 0 for type 2 and for type 0 on any other network. Otherwise the result
     * is the code from checkValidity.
     */
    public int checkValidityAndPlay(int contentId, int playCount) throws Exception {
        SyncLogger.logEvent(this.context, "APPROACH", TAG + ":checkValidityAndPlay", "");
        int returnCode = -1;
        try {
            if (database == null) {
                throw new IllegalStateException("Content database could not be opened", databaseOpenError);
            }
            // The records are resolved as a chain: contentData.categoryId selects the category,
            // then categoryData.enterpriseId selects the enterprise.
            ContentItem contentData = database.getContentById(contentId);
            CategoryItem categoryData = database.getCategoryById(contentData.categoryId);
            EnterpriseItem enterpriseData = database.getEnterpriseById(categoryData.enterpriseId);

            // Check file exists.
            if (FileUtils.fileExists(contentData.contentFilePath) == false) {
                Toast.makeText(this.context, context.getString(R.string.fragment_narmal_file_not_exist), Toast.LENGTH_SHORT).show();
                SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidityAndPlay", context.getString(R.string.fragment_narmal_file_not_exist));
                return returnCode;
            }

            // enterpriseData.playType holds the play type as text; a non-numeric value throws
            // NumberFormatException out of this method.
            int contentType = Integer.parseInt(enterpriseData.playType);

            // Check if the content is allowed on current network.
            int networkType = FileUtils.getNetworkType(context);

            // Set to 0 before the switch, so a branch that assigns no code (type 0 off Wi-Fi and
            // mobile, type 2) returns 0. Example: playType "0" with neither Wi-Fi nor mobile skips
            // checkValidity and returns 0, while playType "1" in the same state shows the offline
            // toast and returns -1.
            returnCode = 0;
            switch (contentType) {
                case 0:
                    // Any other value from getNetworkType leaves returnCode at 0 and skips the
                    // server check.
                    if (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_MOBILE) {
                        returnCode = checkValidity(contentId, playCount);
                    }
                    break;
                case 1:
                    if (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_MOBILE) {
                        returnCode = checkValidity(contentId, playCount);
                    } else {
                        Toast.makeText(this.context, context.getString(R.string.function_check_validity_restrict_play_offline), Toast.LENGTH_SHORT).show();
                        SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidityAndPlay", context.getString(R.string.function_check_validity_restrict_play_offline));
                        returnCode = -1;
                    }
                    break;
                case 2:
                    // Accepted without a validity check.
                    break;
                // Example: playType "3" lands here, shows the incorrect-type toast and returns -1.
                default:
                    Toast.makeText(this.context, context.getString(R.string.function_check_validity_incorrect_playtype), Toast.LENGTH_SHORT).show();
                    SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidityAndPlay", context.getString(R.string.function_check_validity_incorrect_playtype));
                    returnCode = -1;
                    break;
            }
        } catch (Exception e) {
            // Rethrown as is, so callers see the NumberFormatException from the play type and the
            // IllegalStateException above unchanged.
            throw e;
        }
        return returnCode;
    }

    /**
     * Resolves the same content, category and enterprise chain again, so it can be called on its
     * own without checkValidityAndPlay. The initial 1 is never returned, since every switch branch
     * assigns a code.
     */
    public int checkValidity(int contentId, int playCount) throws Exception {
        int returnCode = 1;
        try {
            if (database == null) {
                throw new IllegalStateException("Content database could not be opened", databaseOpenError);
            }
            ContentItem contentData = database.getContentById(contentId);
            CategoryItem categoryData = database.getCategoryById(contentData.categoryId);
            EnterpriseItem enterpriseData = database.getEnterpriseById(categoryData.enterpriseId);

            // A request manager is built on each call from the enterprise's AES key, IV and code,
            // so content under different enterprises uses that enterprise's values.
            ServerRequestManager manager = new ServerRequestManager(this.context, enterpriseData.aes256Key, enterpriseData.aes256Iv, enterpriseData.enterpriseCode);
            ServerMessages.ValidityCheckRequest checkValidity = new ServerMessages.ValidityCheckRequest();
            ServerMessages.ValidityCheckResponse checkValidityResp = new ServerMessages.ValidityCheckResponse();

            // The user and site identify the enterprise account and deviceId identifies this
            // device. The remaining fields describe the item: its order id, goods count, class,
            // course and cts ids, plus the category and content names.
            checkValidity.userId = enterpriseData.userId;
            checkValidity.siteId = enterpriseData.enterpriseCode;
            checkValidity.deviceId = FileUtils.getDeviceId(this.context);
            checkValidity.bgoodsId = contentData.orderId;
            checkValidity.bgoodsCnt = contentData.goodsCount;
            checkValidity.classId = contentData.classId;
            checkValidity.courseId = contentData.courseId;
            checkValidity.ctsId = contentData.ctsId;
            checkValidity.categoryName = categoryData.categoryName;
            checkValidity.contentName = contentData.contentName;

            // Any exception this call throws reaches the catch blocks below, which toast its
            // message and rethrow it.
            checkValidityResp = manager.sendCheckValidityRequest(checkValidity);

            // checkValidityResp.code must be a numeric string and checkValidityResp.message must be
            // non-null. A non-empty b replaces the built-in message on screen, but the log always
            // records the built-in text.
            switch (Integer.parseInt(checkValidityResp.code)) {
                // Codes 0 to 5 are returned unchanged; code 0 shows nothing, while codes 1 to 5
                // each show a toast and log a result.
                case 0:
                    returnCode = 0;
                    break;
                case 1:
                    returnCode = 1;
                    if (checkValidityResp.message.equals("")) {
                        // Every built-in message except the one for code 5 is prefixed with
                        // contentData.contentName.
                        Toast.makeText(context, contentData.contentName + context.getString(R.string.function_check_validity_info_no_class), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, checkValidityResp.message, Toast.LENGTH_LONG).show();
                    }
                    SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidity", context.getString(R.string.function_check_validity_info_no_class));
                    break;
                case 2:
                    returnCode = 2;
                    if (checkValidityResp.message.equals("")) {
                        Toast.makeText(context, contentData.contentName + context.getString(R.string.function_check_validity_info_refund_category), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, checkValidityResp.message, Toast.LENGTH_LONG).show();
                    }
                    SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidity", context.getString(R.string.function_check_validity_info_refund_category));
                    break;
                case 3:
                    returnCode = 3;
                    if (checkValidityResp.message.equals("")) {
                        Toast.makeText(context, contentData.contentName + context.getString(R.string.function_check_validity_info_limited_play), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, checkValidityResp.message, Toast.LENGTH_LONG).show();
                    }
                    SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidity", context.getString(R.string.function_check_validity_info_limited_play));
                    break;
                case 4:
                    returnCode = 4;
                    if (checkValidityResp.message.equals("")) {
                        Toast.makeText(context, contentData.contentName + context.getString(R.string.function_check_validity_info_refund_content), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, checkValidityResp.message, Toast.LENGTH_LONG).show();
                    }
                    SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidity", context.getString(R.string.function_check_validity_info_refund_content));
                    break;
                case 5:
                    returnCode = 5;
                    if (checkValidityResp.message.equals("")) {
                        Toast.makeText(context, context.getString(R.string.function_check_validity_info_no_network), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, checkValidityResp.message, Toast.LENGTH_LONG).show();
                    }
                    SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidity", context.getString(R.string.function_check_validity_info_no_network));
                    break;
                // Any code outside 0 to 5 is reported as 3, the same value as the limited-play
                // case but with the no-reason message. Example: code "9" returns 3 and, when
                // message is empty, shows contentName followed by the no-reason text.
                default:
                    returnCode = 3;
                    if (checkValidityResp.message.equals("")) {
                        Toast.makeText(context, contentData.contentName + context.getString(R.string.function_check_validity_info_no_reason), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, checkValidityResp.message, Toast.LENGTH_LONG).show();
                    }
                    SyncLogger.logEvent(this.context, "RESULT", TAG + ":checkValidity", context.getString(R.string.function_check_validity_info_no_reason));
                    break;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
            throw e;
        } catch (Exception e) {
            Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_LONG).show();
            throw e;
        }
        return returnCode;
    }
}
