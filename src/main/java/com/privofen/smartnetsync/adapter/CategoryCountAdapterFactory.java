package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

/**
 * 
 *         <pre>
 * Category Count Adapter Factory
 * 카테고리 컬렉션 아답터 팩토리 생성
 * </pre>
 *
 */
public class CategoryCountAdapterFactory extends AdapterFactory {

    /**
     * fragmentId is used as the row layout id, and the fragment argument is not used.
     */
    @Override
    public ItemListAdapter createAdapter(Context context, Fragment fragment, int fragmentId, ArrayList<? extends BaseRecord> categories) {
        return new CategoryCountAdapter(context, fragmentId, categories);
    }
}
