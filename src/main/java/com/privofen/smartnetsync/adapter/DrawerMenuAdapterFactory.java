/*
 * Supplies a DrawerMenuAdapter, built from the context, the layout id and a list that has to hold
 * DrawerItem records, through the AdapterFactory createAdapter signature.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

// 좌측서랍메뉴
public class DrawerMenuAdapterFactory extends AdapterFactory {

    @Override
    public ItemListAdapter createAdapter(Context context, Fragment f, int layoutId, ArrayList<? extends BaseRecord> list) {
        return new DrawerMenuAdapter(context, layoutId, list);
    }
}
