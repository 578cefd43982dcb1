/*
 * Supplies a FavoriteListAdapter, built from the context, the layout id and a list that has to
 * hold ContentItem records, through the shared AdapterFactory signature.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class FavoriteAdapterFactory extends AdapterFactory {

    @Override
    public ItemListAdapter createAdapter(Context context, Fragment f, int layoutId, ArrayList<? extends BaseRecord> list) {
        // 수강 중 컨텐츠
        return new FavoriteListAdapter(context, layoutId, list);
    }
}
