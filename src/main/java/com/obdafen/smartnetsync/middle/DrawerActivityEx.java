/*
 * Hosts the drawer screens. onCreate stores the theme colour and the two SessionInfo URLs before
 * the superclass setup, then shows factory screen 8 on a fresh start. A drawer tap maps a tab tag
 * to a fragment, clears the whole back stack and replaces the content area. A detail request from
 * a list replaces it with a back-stack entry, so Back returns to the list. Every screen change
 * goes through showScreen, which tags each transaction with the fragment's own tag argument.
 */
package com.obdafen.smartnetsync.middle;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.privofen.ncg2.Ncg2FatalException;
import com.privofen.smartnetsync.core.NcgSdkInitializer;
import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.BaseFragment;
import com.privofen.smartnetsync.ui.DrawerActivity;
import com.privofen.smartnetsync.ui.NavigationDrawerFragment;

/**
 * 드로어 화면의 액티비티입니다.
 * 드로어 항목마다 BaseActivity.createFragment 등이 앱의 Fragment 팩토리로 만드는 화면을 표시합니다. 홈은 SD 카드 탐색기, 내 폴더는 업체 목록입니다.
 */
public class DrawerActivityEx extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the superclass
        // sets up the screen.
        themeColorRes = R.color.color_actionbar_main_bg;
        // 관리자 확인(설정)과 개인정보 취급방침 URL 설정
        SessionInfo.getInstance().setAcquisitionUrl(getString(R.string.acquisition_url));
        SessionInfo.getInstance().setPrivacyPolicyUrl(getString(R.string.privacy_policy_url));
        super.onCreate(savedInstanceState);
        drawerFragment.showHomeSection = true;
        // On recreation the fragment manager restores the last shown fragment by itself, so the
        // first screen is added only on a fresh start; adding it again would replace the restored
        // screen.
        if (savedInstanceState == null) {
            showScreen(createFragment(8), false);
        }
    }

    @Override
    public void onMenuItemSelected(NavigationDrawerFragment.DrawerItem item) {
        // A tag that matches none of the branches leaves this null, and the tap then changes
        // nothing.
        BaseFragment fragment = null;
        if (item.tabTag.equals("TAB_WEBVIEW")) {
            fragment = createFragment(8);
        } else if (item.tabTag.equals("TAB_MYFOLDER")) {
            fragment = createFragment(1);
        } else if (item.tabTag.equals("TAB_PLAYEDLIST")) {
            fragment = createPlayedListFragment();
        } else if (item.tabTag.equals("TAB_FAVORITE")) {
            fragment = createFragment(6);
        } else if (item.tabTag.equals("TAB_SETTING")) {
            fragment = createSettingFragment();
        }
        if (fragment != null) {
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
            // entry, so detail screens pushed by onPlayRequested are dropped and Back from the new
            // section does not return to them.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            showScreen(fragment, false);
        }
    }

    // 앱의 Fragment 팩토리로 화면을 만든다.
    @Override
    protected BaseFragment createMyCategoryFragment() {
        // The first pair is the key and value that showScreen reads back as the transaction tag;
        // the second pair is the name key and this screen's title. The factory methods below
        // follow the same pattern with their own strings.
        return MyCategoryFragment.newInstance(getString(R.string.key_tag_fragment), getString(R.string.tag_mycategory_fragment),
                getString(R.string.key_name_fragment), getString(R.string.title_mycategory_fragment_tag));
    }

    @Override
    protected BaseFragment createMyContentFragment() {
        return MyContentFragment.newInstance(getString(R.string.key_tag_fragment), getString(R.string.tag_mycontent_fragment),
                getString(R.string.key_name_fragment), getString(R.string.title_mycontent_fragment_tag));
    }

    @Override
    protected BaseFragment createMyBookmarkFragment() {
        return MyBookmarkFragment.newInstance(getString(R.string.key_tag_fragment), getString(R.string.tag_mybookmark_fragment),
                getString(R.string.key_name_fragment), getString(R.string.title_mybookmark_fragment_tag));
    }

    @Override
    protected BaseFragment createMyFavoriteFragment() {
        return MyFavoriteFragment.newInstance(getString(R.string.key_tag_fragment), getString(R.string.tag_myfavorite_fragment),
                getString(R.string.key_name_fragment), getString(R.string.title_myfavorite_fragment_tag));
    }

    @Override
    protected BaseFragment createPlayedListFragment() {
        return PlayedListFragment.newInstance(getString(R.string.key_tag_fragment), getString(R.string.tag_playedlist_fragment),
                getString(R.string.key_name_fragment), getString(R.string.title_playedlist_fragment_tag));
    }

    @Override
    protected BaseFragment createSettingFragment() {
        return SettingFragment.newInstance(getString(R.string.key_tag_fragment), getString(R.string.tag_setting_fragment),
                getString(R.string.key_name_fragment), getString(R.string.title_setting_fragment_tag));
    }

    private void showScreen(BaseFragment fragment, boolean addToBackStack) {
        // Requires a fragment built with arguments, since getArguments() returning null would
        // throw here. A missing tag argument gives a null tag, which replace accepts.
        String tag = fragment.getArguments().getString(getString(R.string.key_tag_fragment));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment currently sits in the content area before adding the
        // new one.
        transaction.replace(R.id.fl_fragment_area, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commitAllowingStateLoss does not throw when called after the activity state is saved,
        // but such a transaction can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    // 목록에서 상세 화면(4 카테고리, 5 콘텐츠, 6 즐겨찾기, 7 북마크)을 요청하면 뒤로가기로 돌아올 수 있게 표시한다.
    @Override
    public void onPlayRequested(int type, int id) {
        // The type comes from the list that asked for the detail screen, and the id is handed to
        // the new fragment before it is attached and shown.
        BaseFragment fragment = createFragment(type);
        fragment.onSelectionChanged(id);
        showScreen(fragment, true);
    }

    @Override
    public void onDirectoryChanged() {
        try {
            // Re-initialises the NCG SDK after the directory changes; a fatal error from it closes
            // the activity.
            NcgSdkInitializer.initNcgSdk(this);
        } catch (Ncg2FatalException e) {
            finish();
        }
    }

    @Override
    public void onPcDownloadRequested(EnterpriseItem enterpriseItem, String logicUniqueIdx, String taskUniqueIdx) {
        startPcDownload(enterpriseItem, logicUniqueIdx, taskUniqueIdx);
    }

    /**
     * These listener callbacks, the web view events among them, do nothing in this activity.
     */
    @Override public void onListReset() {}
    @Override public void onPlayerReady() {}
    @Override public void onDownloadStarted() {}
    @Override public void onDownloadFinished() {}
    @Override public void onDataLoaded() {}
    @Override public void onRefreshRequested() {}
    @Override public void onItemRemoved(int contentId) {}
    @Override public void onLoadingStarted() {}
    @Override public void onLoadingFinished(int result) {}
    @Override public void onDownloadRequested() {}
    @Override public void onPlayRequested() {}
    @Override public void onLoginRequested() {}
    @Override public void onLogoutRequested() {}
    @Override public void onCloseRequested() {}
}
