/*
 * Supplies an EnterpriseListAdapter, built from the context, the layout id and a list that has to
 * hold EnterpriseItem records, through the shared AdapterFactory signature.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class EnterpriseAdapterFactory extends AdapterFactory {

    @Override
    public ItemListAdapter createAdapter(Context context, Fragment f, int layoutId, ArrayList<? extends BaseRecord> list) {
        // 기업 목록
        return new EnterpriseListAdapter(context, layoutId, list);
    }
}
