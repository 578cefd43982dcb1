package com.obdafen.smartnetsync.middle;

import android.os.Bundle;

import com.privofen.smartnetsync.ui.MainScreenFragment;

/**
 * 일반 웹뷰 형태의 하단탭을 구성하는 Fragment입니다.
 */
public class WebViewFragment extends MainScreenFragment {
    private final String logTag = WebViewFragment.class.toString();

    public static WebViewFragment newInstance(String arg0, String arg1, String arg2, String arg3) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(arg0, arg1);
        bundle.putString(arg2, arg3);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Fragment가 생성될 때 호출됩니다. 새로고침 버튼의 배경을 설정하고 스킴 정보로 초기화를 수행합니다.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 새로고침 버튼 배경 및 텍스트 색상 설정
        reloadBackgroundRes = R.drawable.btn_webview_refresh_selector;
        reloadTextColorRes = R.drawable.text_webview_refresh_button_selector;
        super.initialize(savedInstanceState, getString(R.string.schemedownload), getString(R.string.schemedownloads), getString(R.string.schemeplay), getString(R.string.schemerefund));
    }

}
