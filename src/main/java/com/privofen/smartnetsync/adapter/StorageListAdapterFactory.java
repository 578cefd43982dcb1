/*
 * Builds a StorageListAdapter and, unlike the other factories shown, passes the fragment on to it
 * together with the context, layout id and items.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class StorageListAdapterFactory extends AdapterFactory {
	@Override
	public ItemListAdapter createAdapter(Context context, Fragment fragment, int layoutId,
			ArrayList<? extends BaseRecord> items) {
		return new StorageListAdapter(context, fragment, layoutId, items);
	}
}
