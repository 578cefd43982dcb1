/*
 * Category tab fragment that scopes its listing to the first enterprise stored in the local
 * content database, and sets parentId before the base class finishes activity setup.
 */
package com.obdafen.smartnetsync.middle;

import android.os.Bundle;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.ui.CategoryFragment;

import java.util.ArrayList;

/**
 * 카테고리 영역의 화면을 구성하는 Fragment입니다.
 * 등록된 첫 번째 Enterprise의 ID를 부모 아이디로 사용합니다.
 */
public class MyCategoryFragment extends CategoryFragment {
    private final String logTag = MyCategoryFragment.class.toString();

    public static MyCategoryFragment newInstance(String arg0, String arg1, String arg2, String arg3) {
        MyCategoryFragment fragment = new MyCategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString(arg0, arg1);
        bundle.putString(arg2, arg3);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 부모 아이디 구하기: 등록된 첫 번째 Enterprise의 ID
        try {
            // A new ContentDatabase handle on "SmartNetsyncDB" is opened on each call; if the list
            // is null or empty, or reading it throws, parentId keeps whatever value it already
            // had.
            ArrayList<EnterpriseItem> enterpriseList = new ContentDatabase(getActivity(), "SmartNetsyncDB").getAllEnterprises();
            if(enterpriseList != null && enterpriseList.size() != 0){
                parentId = enterpriseList.get(0).enterpriseId;
            }
        } catch(Exception e){
            SyncLogger.logException(getActivity(),"EXCEPTION",e);
        }
        // super runs after the assignment, so parentId is already set when the base method
        // executes.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 버튼 배경 및 텍스트 색상 설정
        favoriteIconRes = R.drawable.btn_main_selector;
        // favoriteTextColorRes takes a drawable selector resource, and both fields are set before
        // super.onCreate.
        favoriteTextColorRes = R.drawable.text_main_button_selector;

        super.onCreate(savedInstanceState);
    }

}
