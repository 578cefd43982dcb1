/*
 * Factory that builds a DownloadListAdapter; the fragment argument is accepted to match
 * AdapterFactory but is not passed to the adapter.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class DownloadListAdapterFactory extends AdapterFactory {

	public ItemListAdapter createAdapter(Context context, Fragment fragment, int resource,
			ArrayList<? extends BaseRecord> items) {
    	
        return new DownloadListAdapter(context, resource, items);
    	
    }
	
}
