/*
 * Content tab fragment that sets button styling and the activity class before base creation, and
 * plays a selected item by starting a PlayerTask with the purchase id, the content id and the
 * inherited playbackCallback.
 */
package com.obdafen.smartnetsync.middle;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * 콘텐츠 영역의 화면을 구성하는 Fragment입니다.
 * 버튼 디자인을 설정하고, 콘텐츠가 선택되면 플레이를 수행합니다.
 */
public class MyContentFragment extends com.privofen.smartnetsync.ui.MyContentFragment {
    private final String logTag = MyContentFragment.class.toString();

    public static MyContentFragment newInstance(String arg0, String arg1, String arg2, String arg3) {
        MyContentFragment fragment = new MyContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(arg0, arg1);
        bundle.putString(arg2, arg3);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 나의 콘텐츠 영역에서 콘텐츠가 선택됐을 때 호출됩니다.
     */
    @Override
    protected boolean playContent(int purchaseId, int contentId) {
        PlayerTask task = new PlayerTask((ActionBarActivity) getActivity(), purchaseId,
                contentId, playbackCallback);
        task.execute();
        // The method returns true in every case once execute() returns, whatever the task does
        // afterwards.
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All five fields are assigned before super.onCreate, so they are in place when it runs.
        activityClass = PlayerTask.class;
        bookmarkBackground = R.drawable.btn_main_selector;
        favoriteBackground = R.drawable.btn_main_selector;
        bookmarkTextColor = R.drawable.text_main_button_selector;
        favoriteTextColor = R.drawable.text_main_button_selector;

        super.onCreate(savedInstanceState);
    }
}
