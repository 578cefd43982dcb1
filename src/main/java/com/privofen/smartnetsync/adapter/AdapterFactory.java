/*
 * Abstract factory that builds an ItemListAdapter from a context, fragment, row layout and record
 * list; each subclass picks the concrete adapter.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public abstract class AdapterFactory {

    public abstract ItemListAdapter createAdapter(Context context, Fragment fragment, int resource,
    		ArrayList<? extends BaseRecord> items);
}
