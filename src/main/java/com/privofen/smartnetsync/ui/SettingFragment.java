/*
 * Builds the settings screen as five sections of FunctionInfo rows and acts on taps on those rows.
 * refreshList asks buildSectionItems for each section in a fixed order. onItemClicked and
 * onItemLongClicked dispatch on each row's uiTag, most often by filling the shared selectionItems
 * list and showing a ChoiceDialogFragment under one common tag. The picker's answer comes back
 * through onDialogResult as a dialog id, an index and a label. The matching handler checks that
 * the label still sits at that index in selectionItems, updates the settings row, the enterprise
 * records, AppSettings or the server, then clears selectionItems. The static releaseDevice
 * unregisters a device on the server and removes that enterprise's local categories, contents,
 * files and licenses; most other members read contentDb, which onActivityCreated opens.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.privofen.ncg2.Ncg2Agent;
import com.privofen.ncg2.Ncg2Exception;
import com.privofen.ncg2.Ncg2SdkFactory;
import com.privofen.smartnetsync.core.AppSettings;
import com.privofen.smartnetsync.core.ServerMessages;
import com.privofen.smartnetsync.core.CertificateManagerClient;
import com.privofen.smartnetsync.core.CrashReporter;
import com.privofen.smartnetsync.core.SchemeMetadata;
import com.privofen.smartnetsync.core.ServerRequestManager;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.core.SystemConfigTypes;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.FunctionInfo;
import com.privofen.smartnetsync.database.FunctionInfo.FunctionType;
import com.privofen.smartnetsync.database.StoragePath;
import com.privofen.smartnetsync.ui.activity.LogActivity;
import com.privofen.smartnetsync.ui.activity.MetaActivity;
import com.privofen.smartnetsync.ui.dialog.ChoiceDialogFragment;
import com.privofen.smartnetsync.ui.dialog.MessageDialog;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements ChoiceDialogFragment.OnDialogEventListener so the pickers shown from the child
 * fragment manager can hand their result back to onDialogResult; the integer dialog id passed to
 * ChoiceDialogFragment.newInstance picks the branch taken there.
 */
public class SettingFragment extends BaseFragment implements ChoiceDialogFragment.OnDialogEventListener {
    /**
     * Class.toString adds a "class " prefix, so the tag reads "class
     * com.privofen.smartnetsync.ui.SettingFragment".
     */
    private static final String TAG = SettingFragment.class.toString();

    /**
     * Created in onActivityCreated only when the layout holds the mysettinglistarea container;
     * refreshList pushes every section into it, so it must exist before the list is rebuilt.
     */
    protected ContentListView2 sectionAdapter = null;
    /**
     * Labels of the picker currently on screen. Every show*Dialog method replaces it, and each
     * result handler reads the entry at the returned index and compares it with the returned label
     * before acting. Replacing or clearing it between showing a picker and handling its result
     * turns the result into an index mismatch or an out-of-range read.
     */
    protected ArrayList<String> selectionItems = null;
    /**
     * Body text of the PC download dialog. buyerCertificate fills it with a success, failure or
     * server message, and wrapperPcDownload copies defaultMessage into it when the buyer id or key
     * is blank.
     */
    protected String dialogMessage = "";
    protected String defaultMessage = "";
    /**
     * String-array resource that supplies the storage picker labels. It is 0 until onCreate sets
     * it to content_path_type1, and showStorageDialog passes it straight to getStringArray.
     */
    protected int contentPathTypeRes = 0;
    /**
     * appName, appCompany and appCompanyUrl are returned unchanged by their getters and shown in
     * the basic information section. No code in this file assigns them after initialization, so
     * those rows show empty text unless something else sets them.
     */
    protected String appName = "";
    protected String appCompany = "";
    protected String appCompanyUrl = "";
    /**
     * Despite its name, this is the value getAppContact returns for the contact row; the storage
     * label shown in the contents section comes from getContentPath instead.
     */
    protected String contentPath = "";

    /**
     * Set to 1 in onActivityCreated when any enterprise has logType 1, which adds the log confirm
     * row (tag 12). Nothing here sets it back to 0, so the row stays for the life of the fragment
     * once it appears.
     */
    protected int logConfirmFlag = 0;
    /**
     * Each show flag gates one row in buildSectionItems; a false flag drops the row. With these
     * defaults the refund, PC download and contact rows are hidden and the rest appear.
     */
    protected boolean showDeviceRelease = true;
    protected boolean showNetworkThreeG = true;
    protected boolean showNativePlayer = true;
    protected boolean showRefund = false;
    protected boolean showSwxplay = true;
    protected boolean showContentPathItem = true;
    protected boolean showTotalSpace = true;
    protected boolean showAvailableSpace = true;
    protected boolean showPcDownload = false;
    protected boolean showContact = false;

    // tap counters for the hidden admin and debug menus
    private int releaseTapCount = 0;
    /**
     * Counts long presses on the app name row. showAdminAuthDialog opens only when the count
     * equals exactly 3, and the counter is never reset, so the meta menu prompt appears on the
     * third long press and not again for this fragment instance.
     */
    private int metaMenuTapCount = 0;
    /**
     * Shared by short taps and long presses on the version row. A long press that brings it to
     * exactly 3 opens the log admin prompt, and a short tap that brings it to exactly 5 opens
     * showCrashReportDialog. For example, three long presses then two taps reach 5 and open the
     * crash report picker.
     */
    private int logMenuTapCount = 0;
    /**
     * Short taps on the company row; the fifth tap calls sendCrashReport once, and later taps pass
     * 5 without firing again.
     */
    private int eventTapCount = 0;

    /**
     * refreshList walks these types in declaration order, which sets the order of the sections on
     * screen.
     */
    public enum SectionType {
        SECTION_TYPE_RELEASE_DEVICE,
        SECTION_TYPE_NETWORKANDPLAYER,
        SECTION_TYPE_CONTENTS,
        SECTION_TYPE_BASIC_INFOMATION,
        SECTION_TYPE_BASIC_FUNCTION
    }

    /**
     * Tells showAdminAuthDialog what to open once the password check succeeds: MetaActivity for
     * META, the unfiltered enterprise picker for LOG.
     */
    private enum AdminMenuType {
        ADMIN_MENU_TYPE_META, ADMIN_MENU_TYPE_LOG
    }

    /**
     * Runs the unregister request synchronously on the calling thread and cleans up local data
     * only after the server reports success. It returns true only when the server succeeded and
     * every local step finished without throwing. An exception thrown after the server call, for
     * example during a database delete, is logged and gives false even though the server has
     * already released the device. Toasts are shown on the server success and server failure paths
     * but not on the exception paths.
     */
    public static boolean releaseDevice(Context context, final EnterpriseItem enterpriseInfo) {
        boolean result = false;
        try {
            // Static, so it cannot use the fragment's contentDb and opens its own ContentDatabase
            // on the same database name.
            ContentDatabase localContentDatabase = new ContentDatabase(context, "SmartNetsyncDB");

            // The request manager is keyed with this enterprise's AES-256 key, IV and enterprise
            // code, so each enterprise's requests are built with its own values.
            ServerRequestManager srManager = new ServerRequestManager(context, enterpriseInfo.aes256Key, enterpriseInfo.aes256Iv, enterpriseInfo.enterpriseCode);
            ServerMessages.UnregisterDeviceRequest uRequest = new ServerMessages.UnregisterDeviceRequest();
            ServerMessages.UnregisterDeviceResponse uResult = new ServerMessages.UnregisterDeviceResponse();

            uRequest.userId = enterpriseInfo.userId;
            uRequest.siteId = enterpriseInfo.enterpriseCode;
            uRequest.deviceId = FileUtils.getDeviceId(context);
            uResult = srManager.sendUnregisterDeviceRequest(uRequest);
            if (uResult.success) {
                // The enterprise is marked unregistered and saved before cleanup. The row is
                // deleted further down anyway, so this saved state only remains when a later step
                // throws before deleteEnterprise.
                enterpriseInfo.isRegistered = 0;

                // Categories are read before anything is deleted, because the loop below needs
                // their ids to reach the contents.
                ArrayList<CategoryItem> categories = localContentDatabase.getCategoriesByEnterprise(enterpriseInfo.enterpriseId);

                // One agent instance serves every content item in the loop below.
                final Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();

                localContentDatabase.updateEnterprise(enterpriseInfo);

                // all delete categories and contents for category id

                for (CategoryItem categoryItem : categories) {
                    // all delete contents for categoryItem.categoryId

                    ArrayList<ContentItem> contentItems = localContentDatabase.getContentsByCategory(categoryItem.categoryId);

                    // For each content item the license is removed first, then the files when
                    // strict mode is off. The content rows of the category are deleted only after
                    // all its items are processed.
                    for (ContentItem contentItem : contentItems) {
                        // delete file and license of the content

                        if (FileUtils.isNcgFile(contentItem.contentFilePath) == true
                                && ncgAgent.isNcgContent(contentItem.contentFilePath)) {
                            // A failure to remove one license is logged and the loop goes on, so
                            // the file is still deleted and later items are still processed.
                            try {
                                ncgAgent.removeLicenseByPath(contentItem.contentFilePath);
                            } catch (Ncg2Exception Ncg2Exception) {
                                SyncLogger.logException(context, "EXCEPTION", Ncg2Exception);
                            }
                        }

                        // In strict mode the media file and its .smi companion stay on disk; only
                        // the license and the database rows are removed.
                        if (!AppSettings.getInstance().isStrictMode()) {
                            if (FileUtils.deleteFile(contentItem.contentFilePath)) {
                                SyncLogger.logEvent(context, "RESULT", TAG + ":releaseDevice", context.getString(R.string.log_result_success_to_delete_file, contentItem.contentFilePath));
                            } else {
                                SyncLogger.logEvent(context, "RESULT", TAG + ":releaseDevice", context.getString(R.string.log_result_fail_to_delete_file, contentItem.contentFilePath));
                            }
                            // Deletes the file with the same path minus its extension plus ".smi";
                            // its result is not checked or logged, so a missing file here does not
                            // count as a failure.
                            final String smiFilePath = FileUtils.getPathWithoutExtension(contentItem.contentFilePath) + ".smi";
                            FileUtils.deleteFile(smiFilePath);
                        }
                    }

                    // Rows are deleted child before parent: contents per category here, then all
                    // categories of the enterprise, then the enterprise row.
                    localContentDatabase.deleteContentsByCategory(categoryItem.categoryId);
                }

                localContentDatabase.deleteCategoriesByEnterprise(enterpriseInfo.enterpriseId);

                localContentDatabase.deleteEnterprise(enterpriseInfo.enterpriseId);

                // An empty server message gives the generic success text in the toast; otherwise
                // the server's own message is shown. The log always starts with the generic
                // success text and appends the server message, after a newline when it is
                // non-empty.
                if (uResult.message.equals("")) {
                    Toast.makeText(context, context.getString(R.string.business_logic_release_device_success), Toast.LENGTH_LONG).show();
                    SyncLogger.logEvent(context, "RESULT", TAG + ":releaseDevice", context.getString(R.string.business_logic_release_device_success) + uResult.message);
                } else {
                    Toast.makeText(context, uResult.message, Toast.LENGTH_LONG).show();
                    SyncLogger.logEvent(context, "RESULT", TAG + ":releaseDevice", context.getString(R.string.business_logic_release_device_success) + "\n" + uResult.message);
                }

                result = true;
            } else {
                // The failure is described in a new Exception carrying the user id, site code,
                // server message, device id and model. It is handed to CrashReporter and never
                // thrown.
                Exception e = new Exception(String.format("MainActivity.releaseDevice() : class name : %s \n" +
                                "userID : %s \n" +
                                "siteID : %s \n" +
                                "message : %s \n" +
                                "deviceID : %s \n" +
                                "deviceModel : %s ",
                        context.getClass().toString(),
                        enterpriseInfo.userId,
                        enterpriseInfo.enterpriseCode,
                        uResult.message,
                        FileUtils.getDeviceId(context),
                        FileUtils.getDeviceModel()));
                CrashReporter.getInstance().logException(e);

                // Same message choice as on success, but with the failure text: empty server
                // message gives the generic failure toast, otherwise the server message is shown.
                if (uResult.message.equals("")) {
                    Toast.makeText(context, context.getString(R.string.business_logic_release_device_fail), Toast.LENGTH_LONG).show();
                    SyncLogger.logEvent(context, "RESULT", TAG + ":releaseDevice", context.getString(R.string.business_logic_release_device_fail) + uResult.message);
                } else {
                    Toast.makeText(context, uResult.message, Toast.LENGTH_LONG).show();
                    SyncLogger.logEvent(context, "RESULT", TAG + ":releaseDevice", context.getString(R.string.business_logic_release_device_fail) + "\n" + uResult.message);
                }

                result = false;
            }
        } catch (SyncException e) {
            // Every caught exception type is handled the same way: logged, with false returned and
            // no toast.
            SyncLogger.logException(context, "EXCEPTION", e);
            result = false;
        } catch (UnsupportedEncodingException e) {
            SyncLogger.logException(context, "EXCEPTION", e);
            result = false;
        } catch (Ncg2Exception e) {
            SyncLogger.logException(context, "EXCEPTION", e);
            result = false;
        } catch (Exception e) {
            SyncLogger.logException(context, "EXCEPTION", e);
            result = false;
        }

        return result;
    }

    /**
     * Treats only ConnectivityManager.TYPE_WIFI and TYPE_MOBILE from FileUtils.getNetworkType as
     * online; any other value counts as offline. With isShow true the offline case also shows a
     * toast and writes a log entry. An exception is logged and gives false with no toast.
     */
    public static boolean canReleaseDevice(Context context, boolean isShow) {
        boolean result = false;

        try {
            int networkType = FileUtils.getNetworkType(context);
            if (networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_MOBILE) {
                result = true;
            }
            else if (isShow) {
                Toast.makeText(context, context.getString(R.string.setting_normal_cannot_device_release_on_offline), Toast.LENGTH_LONG).show();
                SyncLogger.logEvent(context, "RESULT", TAG + ":getDeviceReleaseEnabled", context.getString(R.string.setting_normal_cannot_device_release_on_offline));
            }
        } catch (Exception e) {
            SyncLogger.logException(context, "EXCEPTION", e);
        }
        
        return result;
    }
    
    /**
     * True only when release is possible on the current network and at least one enterprise has
     * isRegistered 1. With isShow false it runs silently, as during list building.
     */
    private boolean hasReleasableDevice(boolean isShow) {
        // Called silently from buildSectionItems on every rebuild and with isShow true from
        // onItemClicked before the release picker is shown.
        boolean result = false;

        // canReleaseDevice shows its own offline toast when isShow is true; the database is not
        // read at all while offline.
        if (canReleaseDevice(getActivity(), isShow)) {
            try {
                ArrayList<EnterpriseItem> enterpriseList = contentDb.getAllEnterprises();

                // Counts every registered enterprise instead of stopping at the first one; only
                // whether the count is zero changes the result.
                int registeredDeviceCount = 0;
                for (int i = 0; i < enterpriseList.size(); i++) {
                    if (enterpriseList.get(i).isRegistered == 1) {
                        registeredDeviceCount++;
                    }
                }

                // With no registered enterprise and isShow true, only a log entry is written here;
                // no toast appears, and onItemClicked then skips the picker.
                if (registeredDeviceCount == 0) {
                    if (isShow) {
                        SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":getDeviceReleaseEnabled", getString(R.string.setting_normal_no_registered_device));
                    }
                    result = false;
                } else {
                    result = true;
                }
            } catch (SyncException e) {
                SyncLogger.logException(getActivity(), "EXCEPTION", e);
            } catch (Exception e) {
                SyncLogger.logException(getActivity(), "EXCEPTION", e);
            }
        }

        return result;
    }

    /**
     * Stores the two key/value pairs in the fragment arguments. If key1 equals key2, the Bundle
     * keeps only value2.
     */
    public static SettingFragment newInstance(String key1, String value1, String key2, String value2) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putString(key1, value1);
        args.putString(key2, value2);
        fragment.setArguments(args);
        return fragment;
    }

    private String getAppName() {
        return appName;
    }

    /**
     * Reads versionName of this package from PackageManager; if the lookup throws, the row shows
     * "N/A".
     */
    private String getAppVersion() {
        String version = "N/A";

        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }

        return version;
    }

    private String getAppCompany() {
        return appCompany;
    }

    private String getAppCompanyUrl() {
        return appCompanyUrl;
    }

    /**
     * Returns the contentPath field, not a storage label; see getContentPath for the storage text
     * shown in the contents section.
     */
    private String getAppContact() {
        return contentPath;
    }

    /**
     * Reached only from showAdminAuthDialog after checkSystemConfiguration succeeds. A failure to
     * start the activity is logged and nothing is shown.
     */
    private void openMetaActivity() {
        try {
            Intent intent = new Intent(getActivity(), MetaActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Returns the rows of one section, or null when its flags leave it empty; refreshList depends
     * on null to show a header-only section. The second FunctionInfo argument is the number
     * onItemClicked and onItemLongClicked switch on: 0 release, 3 swXPlay, 4 storage, 7 to 9 app
     * info, 11 refund, 12 log, 13 PC download, 14 privacy. Value strings are read from the
     * settings row and the device each time a row is built.
     */
    protected ArrayList<FunctionInfo> buildSectionItems(SectionType sectionType) {
        ArrayList<FunctionInfo> sectionFuncs = new ArrayList<FunctionInfo>();

        if (sectionType == SectionType.SECTION_TYPE_RELEASE_DEVICE) {
            // menu 1 : device release
            if (showDeviceRelease) {
                // The seventh argument comes from hasReleasableDevice(false), so each rebuild
                // checks the network and the enterprise table without toasts. Every other row
                // passes true there.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_device_release),
                        0,
                        FunctionType.TYPE_SIMPLE_FNC,
                        getActivity().getString(R.string.device_release),
                        "",
                        getActivity().getString(R.string.setting_description_device_release),
                        hasReleasableDevice(false),
                        true));
            }
        } else if (sectionType == SectionType.SECTION_TYPE_NETWORKANDPLAYER) {
            // menu 2 : network and player
            // sub menu 1 : Enable 3G/LTE
            if (showNetworkThreeG) {
                // Tags 1 and 2 are switch rows; onItemClicked has no branch for them, so taps on
                // these rows do nothing in this class.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_networkandplayer),
                        1,
                        FunctionType.TYPE_SWITCH_FNC,
                        getActivity().getString(R.string.network_3g_lte_allow),
                        "",
                        getActivity().getString(R.string.setting_description_network_3g_lte),
                        true,
                        false));
            }

            // sub menu 2 : enable native player
            if (showNativePlayer) {
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_networkandplayer),
                        2,
                        FunctionType.TYPE_SWITCH_FNC,
                        getActivity().getString(R.string.native_player_allow),
                        "",
                        getActivity().getString(R.string.setting_description_native_player),
                        true,
                        false));
            }

        } else if (sectionType == SectionType.SECTION_TYPE_CONTENTS) {
            // menu 3 : content
            // sub menu 1 : use swxplay
            if (showSwxplay) {
                // The value text comes from getSwxplayStatus, which reads the settings row and
                // shows a toast if the row is missing.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_contents),
                        3,
                        FunctionType.TYPE_SIMPLE_FNC,
                        getActivity().getString(R.string.swxplay),
                        getSwxplayStatus(),
                        getActivity().getString(R.string.setting_description_swxplay),
                        true,
                        true));
            }

            // sub menu 2 : content store type
            if (showContentPathItem) {
                // The value text is the storage label from getContentPath. A tap on tag 4 opens
                // showStorageDialog, whose result goes to setContentPath.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_contents),
                        4,
                        FunctionType.TYPE_SIMPLE_FNC,
                        getActivity().getString(R.string.content_path),
                        getContentPath(),
                        "",
                        true,
                        true));
            }

            // sub menu 3 : content total space amount
            if (showTotalSpace) {
                // Tags 5 and 6 show formatted sizes for the current storage type; with storage
                // type 2 both rows show the formatted size of 0 bytes.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_contents),
                        5,
                        FunctionType.TYPE_SIMPLE_INFO,
                        getActivity().getString(R.string.content_total_space),
                        getContentTotalSpace(),
                        "",
                        true,
                        false));
            }

            // sub menu 4 : content available space amount
            if (showAvailableSpace) {
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_contents),
                        6,
                        FunctionType.TYPE_SIMPLE_INFO,
                        getActivity().getString(R.string.content_available_space),
                        getContentAvailableSpace(),
                        "",
                        true,
                        false));
            }

        } else if (sectionType == SectionType.SECTION_TYPE_BASIC_INFOMATION) {
            // menu 4 : basic infomation
            // sub menu 1 : App Name
            sectionFuncs.add(new FunctionInfo(
                    getActivity().getString(R.string.setting_section_basic_information),
                    7,
                    FunctionType.TYPE_SIMPLE_INFO,
                    getActivity().getString(R.string.basic_info_app_name),
                    getAppName(),
                    "",
                    true,
                    false));

            // sub menu 2 : App Version
            sectionFuncs.add(new FunctionInfo(
                    getActivity().getString(R.string.setting_section_basic_information),
                    8,
                    FunctionType.TYPE_SIMPLE_INFO,
                    getActivity().getString(R.string.basic_info_app_version),
                    getAppVersion(),
                    "",
                    true,
                    false));

            // sub menu 3 : App Company & Link
            sectionFuncs.add(new FunctionInfo(
                    getActivity().getString(R.string.setting_section_basic_information),
                    9,
                    FunctionType.TYPE_SIMPLE_INFO,
                    getActivity().getString(R.string.basic_info_app_company),
                    getAppCompany(),
                    getAppCompanyUrl(),
                    true,
                    false));

            // sub menu 4 : App contact
            if (showContact) {
                // The contact row shows getAppContact, that is the contentPath field, and appears
                // only when showContact is true; the three rows above it are added
                // unconditionally.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_basic_information),
                        10,
                        FunctionType.TYPE_SIMPLE_INFO,
                        getActivity().getString(R.string.basic_info_contact),
                        getAppContact(),
                        "",
                        true,
                        false));
            }

        } else if (sectionType == SectionType.SECTION_TYPE_BASIC_FUNCTION) {
            // menu 5 : basic function
            // sub menu 1 : Download PC Software
            if (showPcDownload) {
                // Rows are appended in the order 13, 12, 11, 14, so the screen shows PC download,
                // log confirm, refund, then privacy. The order is set by these statements and does
                // not follow the tag numbers.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_basic_function),
                        13,
                        FunctionType.TYPE_SIMPLE_INFO,
                        getActivity().getString(R.string.basic_fnc_pc_download),
                        "",
                        "",
                        true,
                        true));
            }

            // sub menu 2 : Log confirm
            if (logConfirmFlag == 1) {
                // Depends on logConfirmFlag, which only onActivityCreated sets, so this row cannot
                // appear during the first rebuild that happens before the flag is computed.
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_basic_function),
                        12,
                        FunctionType.TYPE_SIMPLE_INFO,
                        getActivity().getString(R.string.basic_fnc_log_confirm),
                        "",
                        "",
                        true,
                        true));
            }

            // sub menu 3 : Refund
            if (showRefund) {
                sectionFuncs.add(new FunctionInfo(
                        getActivity().getString(R.string.setting_section_basic_function),
                        11,
                        FunctionType.TYPE_SIMPLE_INFO,
                        getActivity().getString(R.string.basic_fnc_refund),
                        "",
                        "",
                        true,
                        true));
            }

            // sub menu 4 : privacy policy
            sectionFuncs.add(new FunctionInfo(
                    getActivity().getString(R.string.setting_section_basic_function),
                    14,
                    FunctionType.TYPE_SIMPLE_INFO,
                    getActivity().getString(R.string.basic_fnc_privacy),
                    "",
                    "",
                    true,
                    true));
        }

        // An empty list becomes null. The basic information and basic function sections always add
        // at least one row, so only the first three section types can return null.
        if (sectionFuncs.size() == 0) {
            return null;
        } else {
            return sectionFuncs;
        }
    }

    /**
     * Walks the stored storage type down a fallback chain. Type 0 without internal SD is saved as
     * 1 and re-checked; type 1 without external SD is saved as 2 and re-checked; type 2 shows the
     * no-SD toast. For example, starting at 0 with neither card available it saves 1, recurses,
     * saves 2, recurses and shows the toast. Recursion ends because the type only grows and type 2
     * does not recurse. Values outside 0 to 2 do nothing.
     */
    public void checkContentPath() {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":checkContentPath", "");

        StoragePath settingInfo = contentDb.getSetting();
        if (settingInfo == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkContentPath", getString(R.string.database_error_get_setting_database_fail));
        } else {
            try {
                if (settingInfo.getStorageType() == 0) {
                    if (FileUtils.isInternalSdAvailable(getActivity()) == false) {
                        SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkContentPath",
                                getString(R.string.setting_result_cannot_use_internal_sdcard));

                        // The changed row is saved before recursing because the recursive call
                        // reads the setting back from contentDb rather than using this object.
                        settingInfo.setStorageType(1);
                        contentDb.insertSetting(settingInfo);

                        checkContentPath();
                    }
                } else if (settingInfo.getStorageType() == 1) {
                    if (FileUtils.isExternalSdAvailable(getActivity()) == false) {
                        SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkContentPath",
                                getString(R.string.setting_result_cannot_use_external_sdcard));

                        settingInfo.setStorageType(2);
                        contentDb.insertSetting(settingInfo);

                        checkContentPath();
                    }
                } else if (settingInfo.getStorageType() == 2) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.setting_result_cannot_no_sdcard), Toast.LENGTH_LONG).show();
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkContentPath", getString(R.string.setting_result_cannot_no_sdcard));
                }
            } catch (SyncException e) {
                SyncLogger.logException(getActivity(), "EXCEPTION", e);
            } catch (Exception e) {
                SyncLogger.logException(getActivity(), "EXCEPTION", e);
            }
        }
    }

    /**
     * Selection changes inside the picker are ignored; only the confirmed result in onDialogResult
     * has an effect.
     */
    @Override
    public void onSelectionChanged(int index) {
    }

    /**
     * Dispatches on the dialog id chosen when the picker was shown: 0 release, 1 swXPlay, 2
     * storage, 4 log viewer, 5 and 6 a notice only, 7 secure channel from showCrashReportDialog.
     * Other ids, including 3, fall to default. In every case the list is rebuilt afterwards, so
     * changed settings show at once.
     */
    @Override
    public void onDialogResult(int selectedId, int index, String selectValue) {
        switch (selectedId) {
            case 0: {
                releaseDeviceWrapper(index, selectValue);
                break;
            }

            case 1: {
                boolean result = setSwxplayPermission(index, selectValue);

                if (result) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.setting_result_swxplay_success), Toast.LENGTH_SHORT).show();
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":onDialogPositiveClick", getString(R.string.setting_result_swxplay_success));
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.setting_result_swxplay_fail), Toast.LENGTH_SHORT).show();
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":onDialogPositiveClick", getString(R.string.setting_result_swxplay_fail));
                }

                break;
            }

            case 2: {
                boolean result = setContentPath(index, selectValue);

                if (result) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.setting_result_content_path_success), Toast.LENGTH_SHORT).show();
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":onDialogPositiveClick", getString(R.string.setting_result_content_path_success));
                } else {
                    // No toast here: setContentPath already shows a toast or dialog on its
                    // mismatch, missing-row and unavailable-card paths.
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":onDialogPositiveClick", getString(R.string.setting_result_content_path_fail));
                }
                break;
            }

            case 4: {
                openLogActivity(index, selectValue);
                break;
            }

            // Id 5 comes from the refund picker and id 6 from the PC download picker. Through this
            // overload both only show the ready-for-service notice; the buyer-aware overload below
            // handles id 6 with credentials.
            case 5:
            case 6: {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_ready_for_service), Toast.LENGTH_SHORT).show();
                break;
            }

            case 7: {
                applyNcgOption(index, selectValue);
                break;
            }

            default: {
                break;
            }
        }

        // Runs after every branch, including default, so the release row's state and the storage
        // values are recomputed after each picker result.
        refreshList();
    }

    /**
     * Overload that also carries the buyer id and key. It handles only id 6 and, unlike the
     * three-argument version, does not rebuild the list afterwards.
     */
    public void onDialogResult(int selectedId, int index, String selectValue, String buyerId, String buyerKey) {
        switch (selectedId) {
            case 6: {
                wrapperPcDownload(index, selectValue, buyerId, buyerKey);
                break;
            }

            default: {
                break;
            }
        }
    }


    /**
     * Certifies the buyer for the selected enterprise and shows the result;
     * on success, confirming the dialog starts the PC download.
     */
    public void wrapperPcDownload(int index, String enterpiseCode, final String buyerId, final String buyerKey) {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":WrapperPcDownload", "");

        boolean calledFromPurchase = false;
        try {
            // The enterprise is found by name because the picker labels are enterprise names; this
            // lookup happens before the index check below.
            final EnterpriseItem enterpriseInfo = contentDb.getEnterpriseByName(enterpiseCode);

            // The selection is read and the list is cleared at once, so the shared list is empty
            // whichever way this method ends; the finally block clears it again. An index past the
            // end throws, is logged, and no dialog appears.
            final String selectedItem = selectionItems.get(index);
            selectionItems.clear();

            if (!selectedItem.equals(enterpiseCode)) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_cannot_match_index), Toast.LENGTH_LONG).show();
                SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":wrapperPcDownload", getString(R.string.setting_normal_cannot_match_index));
                return;
            }

            // With a blank id or key no server call is made and the dialog shows defaultMessage;
            // calledFromPurchase stays false, so OK does nothing.
            if (buyerId.equals("") || buyerKey.equals("")) {
                dialogMessage = defaultMessage;
                SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":wrapperPcDownload", getString(R.string.pc_download_no_id_or_key));
            } else {
                // buyerCertificate also writes dialogMessage, which is why the dialog body is read
                // only after this call.
                boolean result = buyerCertificate(getActivity(), enterpriseInfo, buyerId, buyerKey);

                if (result == false) {
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":wrapperPcDownload", getString(R.string.business_logic_buyer_certificate_fail));
                } else {
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":wrapperPcDownload", getString(R.string.business_logic_buyer_certificate_success));
                    calledFromPurchase = true;
                }
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(getActivity().getString(R.string.dialog_title_pc_download));
            alert.setMessage(dialogMessage);

            // Copies the outcome into a final local so the anonymous click listener can capture
            // it.
            final boolean isSuccess = calledFromPurchase;
            alert.setPositiveButton(getActivity().getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (isSuccess) {
                        // Only a successful certificate passes the enterprise and credentials on
                        // to contentCallback; on failure OK just closes the dialog.
                        contentCallback.onPcDownloadRequested(enterpriseInfo, buyerId, buyerKey);
                    }
                }
            });

            final AlertDialog alertDialog = alert.create();
            // Back and outside touches cannot close the dialog, so the only way out is the OK
            // button.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } finally {
            selectionItems.clear();
        }
    }

    /**
     * 등록된 사이트 장치 해지를 위해 업체선택 팝업창을 출력한다.
     */
    public void showReleaseDeviceDialog(FragmentTransaction ft) {
        // Lists only enterprises with isRegistered 1. Dialog id 0 routes the choice to
        // releaseDeviceWrapper.
        try {
            // A SyncException from the enterprise read is logged and no picker or toast appears.
            ArrayList<EnterpriseItem> enterpriseList = contentDb.getAllEnterprises();

            // The old list is emptied before the field gets a new list; this resets any earlier
            // picker's labels to empty.
            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < enterpriseList.size(); i++) {
                if (enterpriseList.get(i).isRegistered == 1) {
                    selectionItems.add(enterpriseList.get(i).enterpriseName);
                }
            }

            if (selectionItems.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_registered_device), Toast.LENGTH_SHORT).show();
            } else {
                // Passes -1 in the slot where the storage and swXPlay pickers pass the index to
                // preselect.
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(-1, 0, selectionItems);

                // Showing the dialog with this transaction also runs the removal of any earlier
                // picker that onItemClicked queued on it.
                dialogFragment.show(ft, "fragment_tag_customdialog");
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Each click opens a new child transaction and queues removal of any picker still registered
     * under the shared tag, then dispatches on uiTag. The transaction is committed only when a
     * branch shows a dialog with it through DialogFragment.show; branches that show nothing leave
     * it uncommitted, so the queued removal does not run.
     */
    @Override
    public void onItemClicked(View view, int position, long id, int uiTag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_tag_customdialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        if (uiTag == 0) {
            // hasReleasableDevice(true) shows the offline toast itself, so the picker opens only
            // when online and at least one enterprise is registered.
            if (hasReleasableDevice(true)) {
                showReleaseDeviceDialog(fragmentTransaction);
            }
        } else if (uiTag == 3) {
            showSwxplayDialog(fragmentTransaction);
        } else if (uiTag == 4) {
            showStorageDialog(fragmentTransaction);
        } else if (uiTag == 7) {
            // Short taps on the app name row only increase releaseTapCount; the long-press counter
            // for the same row is metaMenuTapCount.
            releaseTapCount++;
            if (releaseTapCount == 5) {
            }
        } else if (uiTag == 8) {
            // Shares logMenuTapCount with the long-press path in onItemLongClicked, so long
            // presses count toward this fifth-tap trigger too.
            logMenuTapCount++;
            if (logMenuTapCount == 5) {
                showCrashReportDialog(fragmentTransaction);
            }
        } else if (uiTag == 9) {
            // The fifth tap on the company row sends the crash report; later taps pass 5 and no
            // longer fire.
            eventTapCount++;
            if (eventTapCount == 5) {
                sendCrashReport(fragmentTransaction);
            }
        } else if (uiTag == 11) {
            showRefundDialog(fragmentTransaction);
        } else if (uiTag == 12) {
            showLogEnterpriseDialog(fragmentTransaction);
        } else if (uiTag == 13) {
            // checkContentPathAvailable refuses only storage type 2 and shows its own toast, so
            // the PC download picker is skipped when no storage is usable.
            boolean result = checkContentPathAvailable();

            if (result) {
                showPcDownloadDialog(fragmentTransaction);
            }
        } else if (uiTag == 14) {
            // The privacy row opens whatever SessionInfo.getPrivacyPolicyUrl() returns, parsed as a
            // URI, in an ACTION_VIEW activity.
            String link = SessionInfo.getInstance().getPrivacyPolicyUrl();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    /**
     * The transaction passed in comes from onItemLongClicked and stays uncommitted until
     * showLoggedEnterpriseDialog shows a picker with it. The password check runs inside the OK
     * listener, so the server request in checkSystemConfiguration runs on the thread that handles
     * the click.
     */
    public void showAdminAuthDialog(final AdminMenuType menuType, final FragmentTransaction ft) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_setting_admin_authentication, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("system configuration");
        // The inflated view is added with 40 pixels of top spacing and no spacing on the other
        // sides.
        alert.setView(view, 0, 40, 0, 0);

        alert.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                EditText input = (EditText) view.findViewById(R.id.edit_admin_pw);
                // Input is trimmed and lowercased before the check; for example " AbC " is sent as
                // "abc".
                String adminPw = input.getText().toString().trim().toLowerCase();

                // A failed check does nothing visible here; checkSystemConfiguration only writes a
                // log entry.
                boolean result = checkSystemConfiguration(adminPw);

                if (result) {
                    if (menuType == AdminMenuType.ADMIN_MENU_TYPE_META) {
                        openMetaActivity();
                    } else if (menuType == AdminMenuType.ADMIN_MENU_TYPE_LOG) {
                        showLoggedEnterpriseDialog(ft);
                    }
                }
            }
        });
        // Cancel has no listener and only closes the dialog.
        alert.setNegativeButton("cancel", null);
        alert.create().show();
    }

    /**
     * Logged under an SD-card mounted name. The thread sleeps two seconds before the storage
     * fallback runs and the list is rebuilt. If the sleep is interrupted, both steps are skipped
     * and only the exception is logged.
     */
    @Override
    public void onTitleChanged(String newTitle) {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":onSDcardMountedEvent", "");

        try {
            Thread.sleep(2 * 1000);

            checkContentPath();
            refreshList();
        } catch (InterruptedException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * The index from the dialog must point at the same label; otherwise nothing is saved.
     * swXPlay 0 means disallowed and 1 allowed. Any other label leaves swXPlay as stored but
     * still saves the setting and returns true. selectionItems is cleared in every case.
     */
    public boolean setSwxplayPermission(int index, String enterpiceCode) {
        boolean result;

        try {
            // An index past the end throws, is caught below and gives false; the finally block
            // still clears the list.
            String selectedItem = selectionItems.get(index);

            if (!selectedItem.equals(enterpiceCode)) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_cannot_match_index), Toast.LENGTH_LONG).show();
                selectionItems.clear();

                result = false;
            } else {
                StoragePath settingInfo = contentDb.getSetting();

                if (settingInfo == null) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":setContentPath", getString(R.string.database_error_get_setting_database_fail));

                    result = false;
                } else {
                    // Labels are compared with the swxplay_disallow and swxplay_allow strings, so
                    // the picker array must contain those exact strings for a choice to change the
                    // stored value.
                    if (selectedItem.equals(getString(R.string.swxplay_disallow))) {
                        settingInfo.setSwXPlay(0);
                    } else if (selectedItem.equals(getString(R.string.swxplay_allow))) {
                        settingInfo.setSwXPlay(1);
                    }

                    // The row is saved even when the label matched neither string, so that case
                    // still returns true with swXPlay unchanged.
                    contentDb.insertSetting(settingInfo);

                    result = true;
                }
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
            result = false;
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
            result = false;
        } finally {
            selectionItems.clear();
        }

        return result;
    }

    /**
     * Run Buyer Certificate request. It's synchronous.
     */
    public boolean buyerCertificate(Context context, EnterpriseItem enterpriseInfo, String buyerId, String buyerKey) {
        boolean result = false;

        SyncLogger.logEvent(context, "APPROACH", TAG + ":buyerCertificate", "");
        try {
            // Opens its own ContentDatabase from the given context instead of using contentDb.
            ContentDatabase localContentDatabase = new ContentDatabase(context, "SmartNetsyncDB");
            ServerRequestManager srManager = new ServerRequestManager(context, enterpriseInfo.aes256Key, enterpriseInfo.aes256Iv, enterpriseInfo.enterpriseCode);
            ServerMessages.BuyerCertificateParams bcParams = new ServerMessages.BuyerCertificateParams();
            ServerMessages.BuyerCertificateResult bcResult = new ServerMessages.BuyerCertificateResult();

            bcParams.userId = buyerId;
            bcParams.password = buyerKey;
            bcParams.siteId = enterpriseInfo.enterpriseCode;
            bcParams.deviceId = FileUtils.getDeviceId(context);
            bcParams.deviceModel = FileUtils.getDeviceModel();
            // The app version is read here; a NameNotFoundException is caught below and ends in
            // the network default message.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            bcParams.appVersion = pInfo.versionName;

            // The first request sends the id from FileUtils.getDeviceId. Three outcomes follow:
            // success, a messageTwo of NOT_SUPPORT_DEVICE_MODEL that triggers one retry, or
            // failure.
            bcResult = srManager.sendBuyerCertificateRequest(bcParams);

            // On success the enterprise is marked registered (isRegistered 1) with the current
            // date from FileUtils.createDateFormat. The stored row is then read back to set the
            // current enterprise code and name of SchemeMetadata.
            if (bcResult.success == true) {
                SimpleDateFormat df = FileUtils.createDateFormat();
                enterpriseInfo.userId = bcResult.userId;
                enterpriseInfo.isRegistered = 1;
                enterpriseInfo.registerDate = df.format(new Date());
                enterpriseInfo.playType = bcResult.playType;
                enterpriseInfo.serviceManager = bcResult.serviceManager;
                enterpriseInfo.logType = bcResult.logType;
                localContentDatabase.updateEnterprise(enterpriseInfo);

                final EnterpriseItem enterpriseInfoTemp = localContentDatabase.getEnterpriseById(enterpriseInfo.enterpriseId);
                SchemeMetadata.setCurrentEnterpriseCode(enterpriseInfoTemp.enterpriseCode);
                SchemeMetadata.setCurrentEnterpriseName(enterpriseInfoTemp.enterpriseName);

                // An empty server message gives the generic success text as dialogMessage;
                // otherwise the server's text is shown. The log entry carries only the generic
                // success text in both cases.
                if (bcResult.message.equals("")) {
                    dialogMessage = context.getString(R.string.business_logic_buyer_certificate_success);
                    SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_success));
                } else {
                    dialogMessage = bcResult.message;
                    SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_success));
                }

                result = true;

            } else if (bcResult.messageTwo.equals("NOT_SUPPORT_DEVICE_MODEL")) {
                // The retry changes only the device id, taking FileUtils.getAlternateDeviceId; all
                // other parameters are sent again unchanged. Only one retry is made.
                bcParams.deviceId = FileUtils.getAlternateDeviceId(context);
                bcResult = srManager.sendBuyerCertificateRequest(bcParams);

                if (bcResult.success == true) {
                    // On retry success contentCallback.onDirectoryChanged runs before the
                    // enterprise is saved. This branch saves the same fields as the first success
                    // branch but does not read the row back or set SchemeMetadata.
                    contentCallback.onDirectoryChanged();

                    SimpleDateFormat df = FileUtils.createDateFormat();
                    enterpriseInfo.userId = bcResult.userId;
                    enterpriseInfo.isRegistered = 1;
                    enterpriseInfo.registerDate = df.format(new Date());
                    enterpriseInfo.playType = bcResult.playType;
                    enterpriseInfo.serviceManager = bcResult.serviceManager;
                    enterpriseInfo.logType = bcResult.logType;
                    localContentDatabase.updateEnterprise(enterpriseInfo);

                    if (bcResult.message.equals("")) {
                        dialogMessage = context.getString(R.string.business_logic_buyer_certificate_success);
                        SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_success));
                    } else {
                        dialogMessage = bcResult.message;
                        SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_success));
                    }

                    result = true;

                } else {
                    // Failure after the retry: dialogMessage takes the server message, or the
                    // generic failure text when it is empty, and false is returned.
                    if (bcResult.message.equals("")) {
                        dialogMessage = context.getString(R.string.business_logic_buyer_certificate_fail);
                        SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_fail) + "\n" + bcResult.message);
                    } else {
                        dialogMessage = bcResult.message;
                        SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_fail) + "\n" + bcResult.message);
                    }

                    result = false;
                }

            } else {
                // Any other failure from the first request takes the same message choice as the
                // retry failure above.
                if (bcResult.message.equals("")) {
                    dialogMessage = getString(R.string.business_logic_buyer_certificate_fail);
                    SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_fail) + "\n" + bcResult.message);
                } else {
                    dialogMessage = bcResult.message;
                    SyncLogger.logEvent(context, "RESULT", TAG + ":buyerCertificate", context.getString(R.string.business_logic_buyer_certificate_fail) + "\n" + bcResult.message);
                }

                result = false;
            }

        } catch (SyncException e) {
            // Every caught exception type sets the same network default reason as dialogMessage
            // and returns false, so the PC download dialog shows that text.
            SyncLogger.logException(context, "EXCEPTION", e);

            dialogMessage = getString(R.string.exception_network_default_reason);

            result = false;
        } catch (UnsupportedEncodingException e) {
            SyncLogger.logException(context, "EXCEPTION", e);

            dialogMessage = getString(R.string.exception_network_default_reason);

            result = false;
        } catch (PackageManager.NameNotFoundException e) {
            SyncLogger.logException(context, "EXCEPTION", e);

            dialogMessage = getString(R.string.exception_network_default_reason);

            result = false;
        } catch (Exception e) {
            SyncLogger.logException(context, "EXCEPTION", e);

            dialogMessage = getString(R.string.exception_network_default_reason);

            result = false;
        }

        return result;
    }

    /**
     * PC 다운로드를 위해 등록된 업체목록을 출력한다.
     */
    public void showPcDownloadDialog(FragmentTransaction ft) {
        // Fills selectionItems with enterprises whose logType parses to 1, the same filter the log
        // picker uses; dialog id 6 sends the choice to the buyer-aware onDialogResult.
        try {
            ArrayList<EnterpriseItem> enterpriseList = contentDb.getAllEnterprises();

            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < enterpriseList.size(); i++) {
                // Integer.valueOf throws NumberFormatException on non-numeric or null text; that
                // is caught below, so one such enterprise stops the picker from appearing, with
                // only a log entry.
                if (Integer.valueOf(enterpriseList.get(i).logType) == 1) {
                    selectionItems.add(enterpriseList.get(i).enterpriseName);
                }
            }

            if (selectionItems.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_pc_download_enterprise), Toast.LENGTH_SHORT).show();
            } else {
                // No preselection (-1), matching the other enterprise pickers.
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(-1, 6, selectionItems);

                dialogFragment.show(ft, "fragment_tag_customdialog");
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Handles long presses the same way onItemClicked handles taps, with a new child transaction
     * and queued removal of an old picker. The third long press on tag 7 or tag 8 asks for the
     * admin password. The transaction is handed on uncommitted.
     */
    @Override
    public void onItemLongClicked(View view, int position, long id, int uiTag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_tag_customdialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }

        if (uiTag == 7) {
            //For Meta data Edit
            metaMenuTapCount++;
            // Exact equality means the prompt opens only on the third long press; the counter
            // keeps rising afterwards and never reaches 3 again.
            if (metaMenuTapCount == 3) {
                showAdminAuthDialog(AdminMenuType.ADMIN_MENU_TYPE_META, fragmentTransaction);
            }
        } else if (uiTag == 8) {
            //For LOG Menu
            logMenuTapCount++;
            // logMenuTapCount is also raised by short taps on this row, so earlier taps move this
            // threshold closer or past it.
            if (logMenuTapCount == 3) {
                showAdminAuthDialog(AdminMenuType.ADMIN_MENU_TYPE_LOG, fragmentTransaction);
            }
        }
    }

    /**
     * Only storage type 2 is refused. Types 0 and 1, and any unknown value, return true; a missing
     * settings row returns false with a toast.
     */
    public boolean checkContentPathAvailable() {
        boolean result;

        StoragePath settingInfo = contentDb.getSetting();

        if (settingInfo == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkContentPath", getString(R.string.database_error_get_setting_database_fail));

            result = false;
        } else {
            if (settingInfo.getStorageType() == 2) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_result_cannot_no_sdcard), Toast.LENGTH_LONG).show();
                SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkContentPath", getString(R.string.setting_result_cannot_no_sdcard));

                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    public boolean setContentPath(int index, String storageType) {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":setContentPath", "");

        boolean result;

        try {
            // The label at the returned index must equal the label the dialog sent, otherwise
            // nothing is saved. An out-of-range index throws and returns false.
            String selectedItem = selectionItems.get(index);

            if (!selectedItem.equals(storageType)) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_cannot_match_index), Toast.LENGTH_LONG).show();
                selectionItems.clear();

                result = false;
            } else {
                StoragePath settingInfo = contentDb.getSetting();

                if (settingInfo == null) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
                    SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":setContentPath", getString(R.string.database_error_get_setting_database_fail));

                    result = false;
                } else {
                    // An unavailable internal card shows a toast and returns early; the finally
                    // block still clears selectionItems on this early return.
                    if (selectedItem.equals(getString(R.string.storage_internal_SD))) {
                        if (FileUtils.isInternalSdAvailable(getActivity()) == false) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.setting_result_cannot_use_internal_sdcard), Toast.LENGTH_LONG).show();
                            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":setContentPath", getString(R.string.setting_result_cannot_use_internal_sdcard));

                            result = false;

                            return result;
                        } else {
                            settingInfo.setStorageType(0);
                        }
                    } else if (selectedItem.equals(getString(R.string.storage_external_SD))) {
                        // An unavailable external card shows a MessageDialog asking the user to
                        // remove and reinsert the card, instead of a toast.
                        if (FileUtils.isExternalSdAvailable(getActivity()) == false) {
                            MessageDialog dialog = new MessageDialog(getActivity(), getString(R.string.dialog_title_external_sd_recognition), getString(R.string.dialog_message_retry_insert_after_removing_sdcard));
                            dialog.show();

                            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":setContentPath", getString(R.string.dialog_message_retry_insert_after_removing_sdcard));

                            result = false;

                            return result;
                        } else {
                            settingInfo.setStorageType(1);
                        }
                    }

                    // Reached for a label matching neither storage string, for example a no-SD
                    // label in the array; the row is saved unchanged and true is returned.
                    contentDb.insertSetting(settingInfo);

                    result = true;
                }
            }

        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);

            result = false;
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);

            result = false;
        } finally {
            // Runs on every path, early returns included, so selectionItems is always empty after
            // a storage choice.
            selectionItems.clear();
        }

        return result;
    }

    /**
     * Sends the entered text to the server and returns true only for a non-null response whose
     * success is true. The client is built from SessionInfo's acquisition URL, which is held in a
     * local named sessionId. The request runs synchronously on the calling thread.
     */
    public boolean checkSystemConfiguration(String inputString) {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":checkSystemConfigurationResult", "");

        boolean result;

        final String sessionId = SessionInfo.getInstance().getAcquisitionUrl();
        CertificateManagerClient certificateManagerClient = new CertificateManagerClient(getActivity(), sessionId);

        SystemConfigTypes.SystemConfigRequest srmRequest = new SystemConfigTypes.SystemConfigRequest();
        SystemConfigTypes.SystemConfigResponse srmResponse = new SystemConfigTypes.SystemConfigResponse();
        srmRequest.input = inputString;

        // Only SyncException is caught. In that case srmResponse keeps the freshly constructed
        // object, so the result depends on that object's own success value.
        try {
            srmResponse = certificateManagerClient.sendSystemConfigurationRequest(srmRequest);
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }

        if (srmResponse != null && srmResponse.success) {
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkSystemConfigurationResult", "success to system configuration");
            result = true;
        } else {
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":checkSystemConfigurationResult", "fail to SystemConfiguration");
            result = false;
        }

        return result;
    }

    /**
     * Maps swXPlay to its label: 0 disallow, 1 allow. Any other value, or a missing setting row,
     * gives the "no" label.
     */
    public String getSwxplayStatus() {
        // Calls from buildSectionItems happen on every rebuild, so a missing settings row shows
        // this toast each time the list is refreshed.
        String result = "";

        StoragePath settingInfo = contentDb.getSetting();
        if (settingInfo == null) {
            // getContentPath, getContentTotalSpace and getContentAvailableSpace toast on the same
            // missing row, so one rebuild can show several identical database-error toasts.
            Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":getDecoderType", getString(R.string.database_error_get_setting_database_fail));

            result = getString(R.string.swxplay_no);
        } else {
            if (settingInfo.getSwXPlay() == 0) {
                result = getString(R.string.swxplay_disallow);
            } else if (settingInfo.getSwXPlay() == 1) {
                result = getString(R.string.swxplay_allow);
            } else {
                result = getString(R.string.swxplay_no);
            }
        }

        return result;
    }

    public void applyNcgOption(int index, String encType) {
        try {
            // The label at the index must match the label returned; otherwise a toast appears and
            // nothing changes. The finally block still clears the list.
            String selectedItem = selectionItems.get(index);

            if (!selectedItem.equals(encType)) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_cannot_match_index), Toast.LENGTH_LONG).show();
                selectionItems.clear();

                return;
            }

            // Index 0 turns the secure channel on and index 1 turns it off. Any other index leaves
            // the setting unchanged but still releases the agent and notifies contentCallback
            // below.
            if (index == 0) {
                AppSettings.getInstance().setSecureChannel(true);
            } else if (index == 1) {
                AppSettings.getInstance().setSecureChannel(false);
            }

            // The agent is released after the setting changes, and
            // contentCallback.onDirectoryChanged runs next. The whole step runs on every matched
            // choice, even when the selected value equals the current one.
            Ncg2Agent ncg = Ncg2SdkFactory.getNcgAgentInstance();
            ncg.release();

            contentCallback.onDirectoryChanged();
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } finally {
            selectionItems.clear();
        }
    }

    public void showStorageDialog(FragmentTransaction ft) {
        try {
            // Labels come from contentPathTypeRes, so onCreate must run first to set it; with 0
            // the lookup throws and only a log entry results.
            String[] storageStrings = getResources().getStringArray(contentPathTypeRes);

            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < storageStrings.length; i++) {
                selectionItems.add(storageStrings[i]);
            }

            StoragePath settingInfo = contentDb.getSetting();
            if (settingInfo != null) {
                int storageType = settingInfo.getStorageType();
                String selectDecT = "";

                // The stored type is mapped to its label and preselected by label position. For
                // example, type 1 with the array [internal, external] finds the external label at
                // index 1. When the label is not in the array, the type number itself is passed as
                // the index.
                if (storageType == 0) {
                    selectDecT = getString(R.string.storage_internal_SD);
                } else if (storageType == 1) {
                    selectDecT = getString(R.string.storage_external_SD);
                } else if (storageType == 2) {
                    selectDecT = getString(R.string.storage_no_SD);
                }

                int selectIndex = storageType;
                for (int i = 0; i < selectionItems.size(); i++) {
                    if (selectionItems.get(i).equals(selectDecT)) {
                        selectIndex = i;
                        break;
                    }
                }

                // Dialog id 2 routes the confirmed choice to setContentPath, followed by a list
                // rebuild.
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(selectIndex, 2, selectionItems);

                dialogFragment.show(ft, "fragment_tag_customdialog");
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Rebuilds the whole list; nothing happens unless the fragment is visible.
     */
    @Override
    public void onDataRefreshed() {
        refreshList();
    }

    /**
     * The index is not used; the enterprise is found by its name. LogActivity gets the enterprise
     * code, not the name, under the "enterpriseCode" extra.
     */
    public void openLogActivity(int index, String enterpriseCode) {
        try {
            EnterpriseItem eInfo = contentDb.getEnterpriseByName(enterpriseCode);

            Intent intent = new Intent(getActivity(), LogActivity.class);
            intent.putExtra("enterpriseCode", eInfo.enterpriseCode);

            startActivity(intent);
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Options come from the crash_report array. The preselection reflects AppSettings'
     * secure-channel flag (0 when on, 1 when off), and dialog id 7 sends the choice to
     * applyNcgOption, so picking index 0 or 1 turns the secure channel on or off.
     */
    public void showCrashReportDialog(FragmentTransaction ft) {
        try {
            String[] options = getResources().getStringArray(R.array.crash_report);

            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < options.length; i++) {
                selectionItems.add(options[i]);
            }

            // The settings row is only checked for presence; if it is missing, a toast appears and
            // no picker is shown, though none of its values are used.
            StoragePath spInfo = contentDb.getSetting();
            if (spInfo == null) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            } else {
                int selectIndex = 0;
                if (AppSettings.getInstance().isSecureChannel() == true || AppSettings.getInstance().isSecureChannel() == true) {
                    selectIndex = 0;
                } else {
                    selectIndex = 1;
                }

                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(selectIndex, 7, selectionItems);

                dialogFragment.show(ft, "fragment_tag_customdialog");
            }
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Same steps as onTitleChanged but logged under an SD-card ejected name: a two-second sleep,
     * the storage fallback, then a list rebuild, with both skipped if the sleep is interrupted.
     */
    @Override
    public void onDataCleared() {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":onSDcardEjectedEvent", "");

        try {
            Thread.sleep(2 * 1000);

            checkContentPath();
            refreshList();
        } catch (InterruptedException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /*
     * release the selected device and remove all licenses
     */
    public void releaseDeviceWrapper(int index, final String enterpiseCode) {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":WrapperReleaseDevice", "");

        try {
            // The enterprise is looked up by name before the index check, as in wrapperPcDownload.
            final EnterpriseItem enterpriseInfo = contentDb.getEnterpriseByName(enterpiseCode);

            // The list is cleared right after the selected label is read, so it is already empty
            // before the release starts.
            final String selectedItem = selectionItems.get(index);
            selectionItems.clear();

            if (!selectedItem.equals(enterpiseCode)) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_cannot_match_index), Toast.LENGTH_LONG).show();
                SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":WrapperReleaseDevice", getString(R.string.setting_normal_cannot_match_index));
                return;
            }

            // releaseDevice shows its own toasts and logs, and it runs on this thread, including
            // its server request.
            final boolean isResult = releaseDevice(getActivity(), enterpriseInfo);
            if (isResult) {
                // Only after a successful release does removeAllLicenses run, on top of the
                // per-file license removal already done inside releaseDevice. Its exceptions are
                // caught and logged below.
                removeAllLicenses();
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } finally {
            selectionItems.clear();
        }
    }

    /**
     * The transaction is not used. When the secure channel is on, a newly built Exception is
     * passed to CrashReporter and a reported toast appears; otherwise only a crash-report-off
     * toast appears.
     */
    public void sendCrashReport(FragmentTransaction ft) {
        try {
            if (AppSettings.getInstance().isSecureChannel() == true) {
                Exception e = new Exception(String.format("sendCrashReport : logcat information has reported to server"));
                CrashReporter.getInstance().logException(e);

                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_logcat_info_reported), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_crash_report_off), Toast.LENGTH_LONG).show();
            }


        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);

            // An exception during reporting is both logged and passed to CrashReporter.
            CrashReporter.getInstance().logException(e);
        }
    }

    @Override
    public void refreshList() {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":updateListData", "");

        // Nothing is rebuilt while the fragment is not visible, so calls made before that point
        // leave the adapter untouched.
        if (isVisible()) {
            // Each section goes to the adapter in SectionType order. A non-null row list goes
            // through setListData; a null one gets only its section title through addSection. The
            // last two sections always have rows, so addSection is reached only for the first
            // three.
            ArrayList<FunctionInfo> list = buildSectionItems(SectionType.SECTION_TYPE_RELEASE_DEVICE);
            if (list != null) {
                sectionAdapter.setListData(list);
            } else {
                sectionAdapter.addSection(getActivity().getString(R.string.setting_section_device_release));
            }

            list = buildSectionItems(SectionType.SECTION_TYPE_NETWORKANDPLAYER);
            if (list != null) {
                sectionAdapter.setListData(list);
            } else {
                sectionAdapter.addSection(getActivity().getString(R.string.setting_section_networkandplayer));
            }

            list = buildSectionItems(SectionType.SECTION_TYPE_CONTENTS);
            if (list != null) {
                sectionAdapter.setListData(list);
            } else {
                sectionAdapter.addSection(getActivity().getString(R.string.setting_section_contents));
            }

            list = buildSectionItems(SectionType.SECTION_TYPE_BASIC_INFOMATION);
            if (list != null) {
                sectionAdapter.setListData(list);
            } else {
                sectionAdapter.addSection(getActivity().getString(R.string.setting_section_basic_information));
            }

            list = buildSectionItems(SectionType.SECTION_TYPE_BASIC_FUNCTION);
            if (list != null) {
                sectionAdapter.setListData(list);
            } else {
                sectionAdapter.addSection(getActivity().getString(R.string.setting_section_basic_function));
            }
        }
    }

    /**
     * Preselects by label as in showStorageDialog. If the label is not in swxplay_allow_type1,
     * swXPlay itself is used as the index. Dialog id 1 sends the choice to setSwxplayPermission.
     */
    public void showSwxplayDialog(FragmentTransaction ft) {
        // swxplay_allow_type1 supplies the labels. The stored value 2 maps to the swxplay_no label
        // here, while getSwxplayStatus shows that label for any value other than 0 and 1.
        try {
            String[] swxplayAllowT = getResources().getStringArray(R.array.swxplay_allow_type1);

            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < swxplayAllowT.length; i++) {
                selectionItems.add(swxplayAllowT[i]);
            }

            StoragePath settingInfo = contentDb.getSetting();
            if (settingInfo != null) {
                int swXPlay = settingInfo.getSwXPlay();
                String selectDecT = "";
                if (swXPlay == 0) {
                    selectDecT = getString(R.string.swxplay_disallow);
                } else if (swXPlay == 1) {
                    selectDecT = getString(R.string.swxplay_allow);
                } else if (swXPlay == 2) {
                    selectDecT = getString(R.string.swxplay_no);
                }

                // Starts from the stored value and is replaced by the label position when found.
                // For example, a stored 0 whose label sits at position 1 preselects 1, while a
                // stored value with no matching label is passed through unchanged.
                int selectIndex = swXPlay;
                for (int i = 0; i < selectionItems.size(); i++) {
                    if (selectionItems.get(i).equals(selectDecT)) {
                        selectIndex = i;
                        break;
                    }
                }

                // Dialog id 1 routes the choice to setSwxplayPermission, and its outcome is shown
                // in a toast.
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(selectIndex, 1, selectionItems);
                dialogFragment.show(ft, "fragment_tag_customdialog");
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Lists only enterprises whose logType parses to 1. Dialog id 4 opens LogActivity for
     * the chosen one.
     */
    public void showLogEnterpriseDialog(FragmentTransaction ft) {
        try {
            ArrayList<EnterpriseItem> enterpriseList = contentDb.getAllEnterprises();

            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < enterpriseList.size(); i++) {
                // A logType that does not parse as an integer throws; the catch below logs it, and
                // the picker does not open at all.
                if (Integer.valueOf(enterpriseList.get(i).logType) == 1) {
                    selectionItems.add(enterpriseList.get(i).enterpriseName);
                }
            }

            if (selectionItems.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_loged_enterprise), Toast.LENGTH_SHORT).show();
            } else {
                // Dialog id 4 sends the chosen name to openLogActivity.
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(-1, 4, selectionItems);

                dialogFragment.show(ft, "fragment_tag_customdialog");
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Reached only after admin authentication. It lists every enterprise without the logType
     * filter of showLogEnterpriseDialog but uses the same dialog id 4, so any enterprise's log can
     * be opened from here.
     */
    public void showLoggedEnterpriseDialog(FragmentTransaction ft) {
        try {
            ArrayList<EnterpriseItem> enterpriseList = contentDb.getAllEnterprises();

            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < enterpriseList.size(); i++) {
                selectionItems.add(enterpriseList.get(i).enterpriseName);
            }

            if (selectionItems.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_loged_enterprise), Toast.LENGTH_SHORT).show();
            } else {
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(-1, 4, selectionItems);

                dialogFragment.show(ft, "fragment_tag_customdialog");
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Maps storage type 0, 1 or 2 to its label. A missing row gives the no-SD label, an unknown
     * type gives an empty string, and an exception gives "N/A".
     */
    public String getContentPath() {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":getContentPath", "");

        String result = "";

        StoragePath settingInfo = contentDb.getSetting();
        if (settingInfo == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":getContentPath", getString(R.string.database_error_get_setting_database_fail));

            result = getString(R.string.storage_no_SD);
        } else {
            try {
                if (settingInfo.getStorageType() == 0) {
                    result = getString(R.string.storage_internal_SD);
                } else if (settingInfo.getStorageType() == 1) {
                    result = getString(R.string.storage_external_SD);
                } else if (settingInfo.getStorageType() == 2) {
                    result = getString(R.string.storage_no_SD);
                }
            } catch (Exception e) {
                SyncLogger.logException(getActivity(), "EXCEPTION", e);
                result = "N/A";
            }
        }

        return result;
    }

    /**
     * Lists every enterprise with no filter. Dialog id 5 leads only to the ready-for-service
     * notice in onDialogResult.
     */
    public void showRefundDialog(FragmentTransaction ft) {
        try {
            ArrayList<EnterpriseItem> enterpriseList = contentDb.getAllEnterprises();

            if (selectionItems != null)
                selectionItems.clear();
            selectionItems = new ArrayList<String>();

            for (int i = 0; i < enterpriseList.size(); i++) {
                selectionItems.add(enterpriseList.get(i).enterpriseName);
            }

            if (selectionItems.size() == 0) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.setting_normal_no_refund_enterprise), Toast.LENGTH_SHORT).show();
            } else {
                ChoiceDialogFragment dialogFragment = ChoiceDialogFragment.newInstance(-1, 5, selectionItems);

                dialogFragment.show(ft, "fragment_tag_customdialog");
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }
    }

    /**
     * Returns the formatted total size of the storage the current type points at. A missing row
     * gives an empty string, while an unknown type or an exception leaves the initial "0".
     */
    public String getContentTotalSpace() {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":getContentTotalSpace", "");

        String result = "0";

        StoragePath settingInfo = contentDb.getSetting();
        if (settingInfo == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":getContentTotalSpace", getString(R.string.database_error_get_setting_database_fail));

            result = "";
        } else {
            try {
                if (settingInfo.getStorageType() == 0) {
                    result = FileUtils.formatSize(FileUtils.getInternalMemorySize(getActivity(), FileUtils.MemoryType.MEMORYTYPE_TOTAL));
                } else if (settingInfo.getStorageType() == 1) {
                    result = FileUtils.formatSize(FileUtils.getExternalMemorySize(getActivity(), FileUtils.MemoryType.MEMORYTYPE_TOTAL));
                } else if (settingInfo.getStorageType() == 2) {
                    // Type 2 shows the formatted size of 0 bytes, not the raw "0".
                    result = FileUtils.formatSize(0L);
                }
            } catch (Exception e) {
                SyncLogger.logException(getActivity(), "EXCEPTION", e);
            }
        }

        return result;
    }

    /**
     * Same structure as getContentTotalSpace but asks for available rather than total memory:
     * empty string on a missing row, "0" on an unknown type or exception.
     */
    public String getContentAvailableSpace() {
        SyncLogger.logEvent(getActivity(), "APPROACH", TAG + ":getContentAvailableSpace", "");

        String result = "0";

        StoragePath settingInfo = contentDb.getSetting();
        if (settingInfo == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_setting_database_fail), Toast.LENGTH_SHORT).show();
            SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":getContentAvailableSpace", getString(R.string.database_error_get_setting_database_fail));

            result = "";
        } else {
            try {
                if (settingInfo.getStorageType() == 0) {
                    result = FileUtils.formatSize(FileUtils.getInternalMemorySize(getActivity(), FileUtils.MemoryType.MEMORYTYPE_AVAILABLE));
                } else if (settingInfo.getStorageType() == 1) {
                    result = FileUtils.formatSize(FileUtils.getExternalMemorySize(getActivity(), FileUtils.MemoryType.MEMORYTYPE_AVAILABLE));
                } else if (settingInfo.getStorageType() == 2) {
                    result = FileUtils.formatSize(0L);
                }
            } catch (Exception e) {
                SyncLogger.logException(getActivity(), "EXCEPTION", e);
            }
        }

        return result;
    }

    /**
     * Exceptions are not caught here; they propagate to the caller, which for releaseDeviceWrapper
     * means they are logged by its catch.
     */
    protected void removeAllLicenses() {
        Ncg2Agent ncgAgent = Ncg2SdkFactory.getNcgAgentInstance();
        ncgAgent.removeLicenseAllCID();
    }

    /**
     * Order matters: the adapter is created first, then the database is opened and a default
     * settings row is ensured, then logConfirmFlag is computed, then the storage fallback runs
     * before the list is built, so the first rebuild shows corrected storage values.
     * super.onActivityCreated runs last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If the container id is absent, sectionAdapter stays null.
        contentContainer = (ViewGroup) getView().findViewById(R.id.mysettinglistarea);
        if (contentContainer != null) {
            sectionAdapter = new ContentListView2(getActivity(), contentContainer, 5, this, true);
        }

        try {
            contentDb = new ContentDatabase(getActivity(), "SmartNetsyncDB");
            if (contentDb == null) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.database_error_get_database_fail), Toast.LENGTH_SHORT).show();
                SyncLogger.logEvent(getActivity(), "RESULT", TAG + ":onActivityCreated", getString(R.string.database_error_get_database_fail));
            }

            // A default StoragePath is inserted when none exists, so the getSetting calls in the
            // rest of the class find a row.
            if (contentDb.getSetting() == null) {
                StoragePath settingInfo = new StoragePath();
                contentDb.insertSetting(settingInfo);
            }

            // A SyncException or parse failure while reading enterprises is logged;
            // checkContentPath and refreshList below still run.
            ArrayList<EnterpriseItem> enterpriseList = contentDb.getAllEnterprises();
            // Any enterprise with logType 1 turns on the log confirm row. A non-numeric
            // status throws and skips the rest of this block, but checkContentPath and refreshList
            // still run.
            for (EnterpriseItem enterpriseInfo : enterpriseList) {
                if (Integer.valueOf(enterpriseInfo.logType) == 1) {
                    logConfirmFlag = 1;
                    break;
                }
            }
        } catch (SyncException e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(getActivity(), "EXCEPTION", e);
        }

        // checkContentPath and refreshList are outside the try, so they run even when the database
        // block above threw.
        checkContentPath();

        refreshList();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before showStorageDialog runs, because that method loads its labels from
        // this resource id.
        contentPathTypeRes = R.array.content_path_type1;

        // Opts into the options menu so that onCreateOptionsMenu and onPrepareOptionsMenu are
        // called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        FragmentActivity parentActivity = getActivity();
        // The menu is inflated and the action bar set up only when the parent is not a
        // DrawerActivity or its drawer is closed; with the drawer open this fragment adds nothing.
        if (!(parentActivity instanceof DrawerActivity) || !((DrawerActivity) parentActivity).isDrawerOpen()) {
            inflater.inflate(R.menu.menu_mainscreen_sd, menu);
            setupActionBar();
        }
    }

    /**
     * The inflated layout must contain mysettinglistarea, which onActivityCreated looks up to
     * build the section list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_setting_fragment, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        FragmentActivity parentActivity = getActivity();
        // Under the same drawer condition as onCreateOptionsMenu, all seven actions from
        // menu_mainscreen_sd are hidden, so this screen shows none of them.
        if (!(parentActivity instanceof DrawerActivity) || !((DrawerActivity) parentActivity).isDrawerOpen()) {
            MenuItem menuItem;
            menuItem = menu.findItem(R.id.action_search);
            menuItem.setVisible(false);
            menuItem = menu.findItem(R.id.action_refresh);
            menuItem.setVisible(false);
            menuItem = menu.findItem(R.id.action_home);
            menuItem.setVisible(false);
            menuItem = menu.findItem(R.id.action_overflow);
            menuItem.setVisible(false);
            menuItem = menu.findItem(R.id.action_edit);
            menuItem.setVisible(false);
            menuItem = menu.findItem(R.id.action_sort);
            menuItem.setVisible(false);
            menuItem = menu.findItem(R.id.action_view);
            menuItem.setVisible(false);
        }
    }
}
