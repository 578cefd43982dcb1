/*
 * Supplies a ProgressListAdapter, built from the context, the layout id and a list that has to
 * hold RecordSnapshot records, through the AdapterFactory createAdapter signature.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class ProgressAdapterFactory extends AdapterFactory {

    @Override
    public ItemListAdapter createAdapter(Context context, Fragment f, int layoutId, ArrayList<? extends BaseRecord> list) {
        // 컨텐츠 다운로드 진행 상태
        return new ProgressListAdapter(context, layoutId, list);
    }
}
