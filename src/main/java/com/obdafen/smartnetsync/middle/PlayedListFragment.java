/*
 * Played-list tab fragment. Its factory stores two key/value string pairs as arguments, and its
 * playContent starts a PlayerTask for the chosen purchase and content ids and returns true.
 */
package com.obdafen.smartnetsync.middle;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * 재생 목록 영역의 화면을 구성하는 Fragment입니다.
 */
public class PlayedListFragment extends com.privofen.smartnetsync.ui.PlayedListFragment {

    public static PlayedListFragment newInstance(String arg0, String arg1, String arg2, String arg3) {
        PlayedListFragment fragment = new PlayedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(arg0, arg1);
        bundle.putString(arg2, arg3);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean playContent(int purchaseId, int contentId) {
        PlayerTask task = new PlayerTask((ActionBarActivity) getActivity(), purchaseId,
                contentId, playbackCallback);
        // playbackCallback is passed where the PlayerTask constructor expects a PlayType.
        task.execute();

        return true;
    }


}
