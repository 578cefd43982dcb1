/*
 * Factory that builds a FileListAdapter and passes the fragment on so it can act as the click
 * listener for each row's favourite toggle.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class FileListAdapterFactory extends AdapterFactory {

	public ItemListAdapter createAdapter(Context context, Fragment fragment, int resource,
			ArrayList<? extends BaseRecord> items) {
    	
        return new FileListAdapter(context, fragment, resource, items);
    	
    }
	
}
