/*
 * Supplies a ContentAdapter, built from the context, layout id and record list, through the shared
 * AdapterFactory createAdapter signature.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class CompanyAdapterFactory extends AdapterFactory {

    @Override
    public ItemListAdapter createAdapter(Context context, Fragment f, int layoutId, ArrayList<? extends BaseRecord> list) {
        return new ContentAdapter(context, layoutId, list);
    }
}
