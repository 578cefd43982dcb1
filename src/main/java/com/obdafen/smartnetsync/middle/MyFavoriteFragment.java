package com.obdafen.smartnetsync.middle;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.privofen.smartnetsync.ui.FavoritesFragment;

/**
 * 즐겨찾기 영역의 화면을 구성하는 Fragment입니다.
 * 기본 동작에서 별도로 변경하는 내용은 콘텐츠 선택시 플레이를 수행하는 부분이 전부입니다.
 */
public class MyFavoriteFragment extends FavoritesFragment {

    public static MyFavoriteFragment newInstance(String arg0, String arg1, String arg2, String arg3) {
        MyFavoriteFragment fragment = new MyFavoriteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(arg0, arg1);
        bundle.putString(arg2, arg3);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 나의 즐겨찾기 영역에서 콘텐츠가 선택됐을 때 호출됩니다.
     */
    @Override
    protected boolean playContent(int purchaseId, int contentId) {
        PlayerTask task = new PlayerTask((ActionBarActivity) getActivity(), purchaseId,
                contentId, playbackCallback);
        task.execute();

        return true;
    }
}
