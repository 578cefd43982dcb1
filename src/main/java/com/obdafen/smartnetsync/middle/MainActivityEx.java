/*
 * Main tabbed screen: it builds the tab fragments, decides from the incoming scheme data whether
 * device registration is needed, and hands download info to a PlayerTask that opens
 * PlayerActivityEx. onCreate first fills shared URLs and styling fields, then calls initMainScreen
 * with the four scheme strings, creates the updater, adds four tabs, selects the web view tab and
 * restarts sync. checkUserIdAndRegister runs resolveUserIdStatus on syncManager and calls
 * registerDevice only when the status is USERID_NOSKIP; USERID_ERROR stops with false and
 * USERID_SKIP returns true without registering. Each create*Fragment method reads four string
 * resources and passes them as two key/value pairs to a newInstance factory.
 */
package com.obdafen.smartnetsync.middle;

import android.os.Bundle;
import android.widget.Toast;

import com.privofen.smartnetsync.core.DefaultEnterpriseUpdater;
import com.privofen.smartnetsync.core.DownloadMetadata;
import com.privofen.smartnetsync.core.SchemeMetadata;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.ui.BaseFragment;
import com.privofen.smartnetsync.ui.MainActivityBase;
import com.privofen.smartnetsync.ui.MainTabActivity;

/**
 * 프로젝트의 메인 액티비티입니다.
 * 하단탭과 각 탭의 Fragment를 구성하고, 사용자 ID 검사 및 기기 등록을 수행합니다.
 */
public class MainActivityEx extends MainTabActivity {
    /**
     * Class.toString() puts "class " in front of the name, so log sources read like "class
     * com.obdafen.smartnetsync.middle.MainActivityEx:resultCheckUserId".
     */
    private final String logTag = MainActivityEx.class.toString();

    /**
     * 메인 탭에서 최초 화면으로 표시할 Fragment를 생성합니다.
     */
    @Override
    protected BaseFragment createDefaultFragment() {
        // In newInstance, arg0 and arg2 become bundle keys and arg1 and arg3 their values, so the
        // fragment tag is stored under key_tag_fragment and its title under key_name_fragment;
        // every create* method below follows the same pattern.
        String arg0 = getString(R.string.key_tag_fragment);
        String arg1 = getString(R.string.tag_webview_fragment);
        String arg2 = getString(R.string.key_name_fragment);
        String arg3 = getString(R.string.title_webview_fragment_tag);
        return WebViewFragment.newInstance(arg0, arg1, arg2, arg3);
    }

    /**
     * 사용자 ID를 검사하여 기기 등록을 건너뛸지 결정합니다.
     * userId에 "||PassDeviceRegister||" 문자열이 들어 있으면 기기 등록을 건너뜁니다.
     */
    @Override
    protected MainActivityBase.UserIdStatus resolveUserIdStatus(SchemeMetadata data) {
        SyncLogger.logEvent(this, "APPROACH", logTag + ":resultCheckUserId", "");
        if(data == null){
            return MainActivityBase.UserIdStatus.USERID_ERROR;
        }else {
            try {
                // Only the download scheme can skip registration: an empty userId or one
                // containing the pass marker returns USERID_SKIP, and anything else returns
                // USERID_NOSKIP. For example, "abc||PassDeviceRegister||" skips here but yields
                // USERID_NOSKIP under the play scheme, where the marker is not checked.
                if (uriScheme.equals(schemeDownload)) {
                    if (data.getUserId().equals("")) {
                        SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_skip_device_register));
                        return MainActivityBase.UserIdStatus.USERID_SKIP;
                    } else if (data.getUserId().contains("||PassDeviceRegister||")) {
                        SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_skip_device_register));
                        return MainActivityBase.UserIdStatus.USERID_SKIP;
                    } else {
                        SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_no_skip_device_register));
                        return MainActivityBase.UserIdStatus.USERID_NOSKIP;
                    }
                } else {
                    // Outside the download scheme an empty userId is an error and a relogin toast
                    // is shown, so checkUserIdAndRegister returns false without registering.
                    if (data.getUserId().equals("")) {
                        Toast.makeText(this, getString(R.string.business_logic_webpage_expired_relogin), Toast.LENGTH_SHORT).show();
                        SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_no_user_id));
                        return MainActivityBase.UserIdStatus.USERID_ERROR;
                    } else {
                        SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_no_skip_device_register));
                        return MainActivityBase.UserIdStatus.USERID_NOSKIP;
                    }
                }
            } catch (Exception e) {
                // Any exception while checking, such as a null uriScheme or a null userId reaching
                // equals or contains, becomes USERID_ERROR with the same relogin toast.
                Toast.makeText(this, getString(R.string.business_logic_webpage_expired_relogin), Toast.LENGTH_SHORT).show();
                SyncLogger.logException(this, "EXCEPTION", e);
                return MainActivityBase.UserIdStatus.USERID_ERROR;
            }
        }
    }


    /**
     * Both download paths end in PlayerTask, whose constructor points playback at PlayerActivityEx
     * with the player type fixed there.
     */
    @Override
    public void onDownloadInfo(DownloadMetadata info, boolean isPackage) {
        // 다운로드/플레이를 백그라운드에서 처리.
        new PlayerTask(this, info, isPackage).execute();

    }

    /**
     * 기기 등록 전 사용자 ID를 검사하고, 필요하면 기기를 등록합니다.
     */
    @Override
    protected boolean checkUserIdAndRegister(boolean autoPlay) {
        // syncManager is passed as the SchemeMetadata to inspect and again to registerDevice, so
        // both steps work on the same data.
        MainActivityBase.UserIdStatus resultCheckUserId = resolveUserIdStatus(syncManager);
        boolean resultRegisterDevice = true; //사용자 동일성 체크 결과 이상 없음.
        if(resultCheckUserId == MainActivityBase.UserIdStatus.USERID_ERROR){
            SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_fail_to_check_user_id));
            resultRegisterDevice = false; //사용자 동일성 체크 결과 오류가 있으므로 기기 등록부분들 종료!
        }
        else if(resultCheckUserId == MainActivityBase.UserIdStatus.USERID_SKIP){
            SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_success_to_check_user_id));
        }
        else {
            SyncLogger.logEvent(this, "RESULT", logTag + ":resultCheckUserId", getString(R.string.business_logic_success_to_check_user_id));
            // Registration is attempted only for USERID_NOSKIP, and its boolean result becomes
            // this method's return value.
            resultRegisterDevice = registerDevice(syncManager, true);
        }

        return resultRegisterDevice;
    }

    /**
     * 카테고리 영역에서 사용할 Fragment를 생성합니다.
     */
    @Override
    protected BaseFragment createSecondaryFragment() {
        String arg0 = getString(R.string.key_tag_fragment);
        String arg1 = getString(R.string.tag_mycategory_fragment);
        String arg2 = getString(R.string.key_name_fragment);
        String arg3 = getString(R.string.title_mycategory_fragment_tag);
        return MyCategoryFragment.newInstance(arg0, arg1, arg2, arg3);
    }

    /**
     * 나의 콘텐츠 영역에서 사용할 Fragment를 생성합니다.
     */
    @Override
    protected BaseFragment createMyContentFragment() {
        String arg0 = getString(R.string.key_tag_fragment);
        String arg1 = getString(R.string.tag_mycontent_fragment);
        String arg2 = getString(R.string.key_name_fragment);
        String arg3 = getString(R.string.title_mycontent_fragment_tag);
        return MyContentFragment.newInstance(arg0, arg1, arg2, arg3);
    }

    /**
     * 나의 북마크 영역에서 사용할 Fragment를 생성합니다.
     */
    @Override
    protected BaseFragment createMyBookmarkFragment() {
        String arg0 = getString(R.string.key_tag_fragment);
        String arg1 = getString(R.string.tag_mybookmark_fragment);
        String arg2 = getString(R.string.key_name_fragment);
        String arg3 = getString(R.string.title_mybookmark_fragment_tag);
        return MyBookmarkFragment.newInstance(arg0, arg1, arg2, arg3);
    }

    @Override
    protected BaseFragment createMyFavoriteFragment() {
        String arg0 = getString(R.string.key_tag_fragment);
        String arg1 = getString(R.string.tag_myfavorite_fragment);
        String arg2 = getString(R.string.key_name_fragment);
        String arg3 = getString(R.string.title_myfavorite_fragment_tag);
        return MyFavoriteFragment.newInstance(arg0, arg1, arg2, arg3);
    }

    @Override
    protected BaseFragment createPlayedListFragment() {
        String arg0 = getString(R.string.key_tag_fragment);
        String arg1 = getString(R.string.tag_playedlist_fragment);
        String arg2 = getString(R.string.key_name_fragment);
        String arg3 = getString(R.string.title_playedlist_fragment_tag);
        return PlayedListFragment.newInstance(arg0, arg1, arg2, arg3);
    }

    @Override
    protected BaseFragment createSettingFragment() {
        String arg0 = getString(R.string.key_tag_fragment);
        String arg1 = getString(R.string.tag_setting_fragment);
        String arg2 = getString(R.string.key_name_fragment);
        String arg3 = getString(R.string.title_setting_fragment_tag);
        return SettingFragment.newInstance(arg0, arg1, arg2, arg3);
    }

    /**
     * 액티비티가 생성될 때 호출됩니다. 하단탭과 각 탭을 초기화합니다.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 하단탭 배경 및 액션바 색상 설정
        tabBackgroundRes = R.drawable.tab_bar_bg;
        // The styling fields are set before initMainScreen, so any base setup that reads them
        // during initialization already has these values.
        titleBarColorRes = R.color.color_actionbar_main_bg;

        // 개인정보 수집, 홈, 푸시알림, 개인정보 취급방침 URL 설정
        SessionInfo.getInstance().setAcquisitionUrl(getString(R.string.acquisition_url));
        // The URLs go into the shared SessionInfo singleton, so other screens that read
        // SessionInfo see them once this onCreate has run.
        SessionInfo.getInstance().setHomeUrl(getString(R.string.home_url));
        SessionInfo.getInstance().setPushUrl(getString(R.string.push_url));
        SessionInfo.getInstance().setPrivacyPolicyUrl(getString(R.string.privacy_policy_url));

        // 스킴 정보를 전달하여 메인 화면 초기화
        super.initMainScreen(savedInstanceState, getString(R.string.schemedownload), getString(R.string.schemedownloads), getString(R.string.schemeplay), getString(R.string.schemerefund));

        // The updater is created after initMainScreen and stored in the inherited session field.
        session = new DefaultEnterpriseUpdater(this);

        // 탭 추가
        addTab("TAB_WEBVIEW", R.drawable.tab_webview_selector);
        // Tab ids are plain strings, and the id passed to selectTab below must exactly match one
        // added here.
        addTab("TAB_MYFOLDER", R.drawable.tab_myfolder_selector);
        addTab("TAB_PLAYEDLIST", R.drawable.tab_playedlist_selector);
        addTab("TAB_SETTING", R.drawable.tab_setting_selector);
        // 탭에 리스너를 설정
        setupTabListener();
        // 기본 일반 WebView 탭이 선택된 상태로 표시
        selectTab("TAB_WEBVIEW");
        // Sync restarts last, once the tabs, the listener and the initial selection are in place.
        restartSync();
    }
}
