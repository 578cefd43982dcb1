/*
 * ListView for the navigation drawer menu. It adds itself to a parent, builds its adapter from
 * DrawerMenuAdapterFactory with the drawer fragment passed as the listener, and swaps in new menu
 * records through setListData.
 */
package com.privofen.smartnetsync.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.privofen.smartnetsync.adapter.AdapterFactory;
import com.privofen.smartnetsync.adapter.DrawerMenuAdapterFactory;
import com.privofen.smartnetsync.adapter.ItemListAdapter;
import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public class NavigationListView extends ListView {
	Context context = null;
	ArrayList<? extends BaseRecord> listData = null;

	ItemListAdapter adapter = null;
	AdapterFactory adapterFactory = null;

	NavigationDrawerFragment drawer = null;
	
	public NavigationListView(Context context, ViewGroup parent, NavigationDrawerFragment drawer, boolean canMultiSelect) {
		super(context);
		parent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.context = context;
		this.drawer = drawer;
		// The canMultiSelect flag is passed to setEnabled, so passing false disables the view.
		setEnabled(canMultiSelect);

		setupAdapter(context);
	}

	public void setupAdapter(Context context) {
		listData = new ArrayList<BaseRecord>();
		adapterFactory = new DrawerMenuAdapterFactory();
		// Passes -1 where the other lists pass a row layout id.
		adapter = adapterFactory.createAdapter(context, drawer, -1, listData);
		setAdapter(adapter);
		refresh(true);
	}

	public void refresh(boolean force) {
		if (force && adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void setListData(ArrayList<? extends BaseRecord> data) {
		// A null argument is ignored; otherwise listData and the adapter both take the caller's
		// list.
		if (data != null) {
			listData = data;
			adapter.replaceItems(listData);
			refresh(true);
		}
	}
}
