/*
 * Builds a SectionedAdapter with the context and layout id; its sections are added afterwards
 * through addSection, not taken from items.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class SectionedAdapterFactory extends AdapterFactory {

	@Override
	public ItemListAdapter createAdapter(Context context, Fragment fragment, int layoutId,
			ArrayList<? extends BaseRecord> items) {
		return new SectionedAdapter(context, layoutId, items);
	}

}
