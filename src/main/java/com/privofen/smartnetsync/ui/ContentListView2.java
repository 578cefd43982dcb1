/*
 * A ListView that adds itself to a parent container, builds one adapter through a factory chosen
 * by an integer mode fixed at construction, and turns row clicks into integer keys for the owning
 * fragment. The constructor runs setupAdapter, which fills listData, adapterFactory and
 * listAdapter. Later calls such as setListData, refresh and the display-mode accessors all go
 * through that adapter, and resolveItemKey reads rows from listData using the same mode. Mode 5
 * works differently: it builds a sectioned settings list with five empty sections, keeps its rows
 * inside the SectionedAdapter, and takes keys from the row id instead of listData.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privofen.smartnetsync.adapter.AdapterFactory;
import com.privofen.smartnetsync.adapter.CategoryAdapterFactory;
import com.privofen.smartnetsync.adapter.CategoryCountAdapterFactory;
import com.privofen.smartnetsync.adapter.CategoryDetailAdapterFactory;
import com.privofen.smartnetsync.adapter.CompanyAdapterFactory;
import com.privofen.smartnetsync.adapter.EnterpriseAdapterFactory;
import com.privofen.smartnetsync.adapter.FavoriteAdapterFactory;
import com.privofen.smartnetsync.adapter.FileListAdapterFactory;
import com.privofen.smartnetsync.adapter.CategoryListAdapterFactory;
import com.privofen.smartnetsync.adapter.FileListAdapterFactory2;
import com.privofen.smartnetsync.adapter.ItemListAdapter;
import com.privofen.smartnetsync.adapter.RecentFileAdapterFactory;
import com.privofen.smartnetsync.adapter.SectionedAdapter;
import com.privofen.smartnetsync.adapter.SectionedAdapterFactory;
import com.privofen.smartnetsync.adapter.SettingListAdapter;
import com.privofen.smartnetsync.adapter.StorageListAdapterFactory;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.database.FunctionInfo;
import com.privofen.smartnetsync.database.ItemHolder;

import java.util.ArrayList;

public class ContentListView2 extends ListView {

	/**
	 * Receives the click callbacks and is handed to every adapter factory, so it must be non-null
	 * before the first click arrives.
	 */
	BaseFragment listener = null;
	Context context = null;
	/**
	 * Selects both the factory in setupAdapter and the record class that resolveItemKey casts to,
	 * so the two switches must stay in step.
	 */
	int mode = -1;
	/**
	 * Holds the same list instance the adapter was created with until setListData replaces it; in
	 * mode 5 setupAdapter never assigns it.
	 */
	ArrayList<? extends BaseRecord> listData = null;

	public ItemListAdapter listAdapter = null;
	public AdapterFactory adapterFactory = null;

	public ContentListView2(Context context, ViewGroup parent, int mode,
			BaseFragment listener, boolean canMultiSelect) {
		super(context);
		// The view attaches itself to parent with MATCH_PARENT in both directions, so callers must
		// not add it again.
		parent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.context = context;
		this.listener = listener;
		this.mode = mode;
		// The canMultiSelect flag is passed to setEnabled, so passing false disables the view.
		setEnabled(canMultiSelect);

		setOnItemClickListener(itemClickListener);
		setOnItemLongClickListener(itemLongClickListener);

		// The listener and mode are assigned before this call because the factories receive the
		// listener and the switch reads the mode.
		setupAdapter(context, mode);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Writes back the check state the list already holds for this row before reporting the
			// click.
			boolean checked = isItemChecked(position);
			setItemChecked(position, checked);

			int itemKey = resolveItemKey(position, id);
			listener.onItemClicked(view, position, id, itemKey);
		}
	};
	
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			int itemKey = resolveItemKey(position, id);
			listener.onItemLongClicked(view, position, id, itemKey);

			// Returning true consumes the long press, so the ordinary item click does not also
			// fire for it.
			return true;
		}
	};
	
	/**
	 * Passes -1 as the id, so in mode 5, which keys by id, this returns -1; every other mode
	 * ignores the id.
	 */
	public int getItemKey(int position) {
		return resolveItemKey(position, -1);
	}

	// the list type decides which record class backs each row
	public int resolveItemKey(int position, long id) {
		int key = -1;
		// Modes 6, 7 and any unlisted mode fall through and return -1. The cast must match the
		// class the mode's adapter holds, otherwise a ClassCastException is thrown, and a position
		// outside listData throws IndexOutOfBoundsException. For example, in mode 2 a CategoryItem
		// at position 0 with categoryId 7 yields 7.
		switch (mode) {
		case 1:
			EnterpriseItem item1 = (EnterpriseItem) listData.get(position);
			key = item1.enterpriseId;
			break;

		case 2:
			CategoryItem item2 = (CategoryItem) listData.get(position);
			key = item2.categoryId;
			break;

		case 3:
			ContentItem item3 = (ContentItem) listData.get(position);
			key = item3.contentId;
			break;

		case 4:
			ItemHolder item4 = (ItemHolder) listData.get(position);
			// Modes 4 and 8 wrap their records in ItemHolder and take the key from the contentId
			// of the held info.
			key = item4.getInfo().contentId;
			break;

		case 5:
			// Narrowing to int keeps only the low 32 bits of the row id.
			key = (int) id;
			break;

		case 8:
			ItemHolder item8 = (ItemHolder) listData.get(position);
			key = item8.getInfo().contentId;
			break;

		case 9:
			ContentItem item9 = (ContentItem) listData.get(position);
			key = item9.contentId;
			break;

		case 10:
			CategoryItem item10 = (CategoryItem) listData.get(position);
			key = item10.categoryId;
			break;

		case 11:
			ContentItem item11 = (ContentItem) listData.get(position);
			key = item11.contentId;
			break;

		case 12:
			CategoryItem item12 = (CategoryItem) listData.get(position);
			key = item12.categoryId;
			break;
		}

		return key;
	}

	public void initDefaultAdapter() {
		// Only sets the factory; the caller must still call createAdapter on it.
		adapterFactory = new CategoryListAdapterFactory();
	}

	public void setupAdapter(Context context, int mode) {
		switch (mode) {
		case 1:
			// Each branch except mode 5 creates a fresh empty list and hands that same instance to
			// the adapter, so listData and the adapter start out sharing it.
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new EnterpriseAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_myenterprise, listData);
			break;

		case 2:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new CategoryAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_mycategory, listData);
			break;

		case 3:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new CompanyAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_mycontent, listData);
			break;

		case 4:
			listData = new ArrayList<BaseRecord>();
			// Mode 4 gets its factory through initDefaultAdapter instead of constructing one
			// inline.
			initDefaultAdapter();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_playedlist, listData);
			break;

		case 5:
			// listData is not reset here, so the factory receives whatever listData currently
			// holds, which is null on first construction.
			adapterFactory = new SectionedAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_mycontent, listData);
			// This cast holds only while SectionedAdapterFactory returns a SectionedAdapter.
			SectionedAdapter adapter = (SectionedAdapter) listAdapter;

			// Each of the five sections gets its own empty FunctionInfo list and is added in
			// display order; only the network-and-player section uses the switch row layout.
			ArrayList<FunctionInfo> settingList = new ArrayList<FunctionInfo>();
			SettingListAdapter defaultAdapter = new SettingListAdapter(context,
					R.layout.listcell_setting_simple_item,
					settingList);
			adapter.addSection(context
					.getString(R.string.setting_section_device_release),
					defaultAdapter);

			settingList = new ArrayList<FunctionInfo>();
			defaultAdapter = new SettingListAdapter(context,
					R.layout.listcell_setting_switch_item,
					settingList);
			adapter.addSection(context
					.getString(R.string.setting_section_networkandplayer),
					defaultAdapter);

			settingList = new ArrayList<FunctionInfo>();
			defaultAdapter = new SettingListAdapter(context,
					R.layout.listcell_setting_simple_item,
					settingList);
			adapter.addSection(
					context.getString(R.string.setting_section_contents),
					defaultAdapter);

			settingList = new ArrayList<FunctionInfo>();
			defaultAdapter = new SettingListAdapter(context,
					R.layout.listcell_setting_simple_item,
					settingList);
			adapter.addSection(context
					.getString(R.string.setting_section_basic_information),
					defaultAdapter);

			settingList = new ArrayList<FunctionInfo>();
			defaultAdapter = new SettingListAdapter(context,
					R.layout.listcell_setting_simple_item,
					settingList);
			adapter.addSection(
					context.getString(R.string.setting_section_basic_function),
					defaultAdapter);

			break;

		case 6:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new FileListAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_myexplorer, listData);
			break;

		case 7:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new StorageListAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_mystorage, listData);
			break;

		case 8:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new RecentFileAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_sdplayedlist, listData);
			break;

		case 9:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new FileListAdapterFactory2();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_sdfavorite, listData);
			break;

		case 10:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new CategoryCountAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_mycategory2, listData);
			break;
		case 11:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new FavoriteAdapterFactory();
			listAdapter = adapterFactory.createAdapter(
					context, listener, R.layout.listcell_mycontent2,
					listData);
			break;

		case 12:
			listData = new ArrayList<BaseRecord>();
			adapterFactory = new CategoryDetailAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, listener,
					R.layout.listcell_mycategory3, listData);
			break;
		}

		// For an unlisted mode listAdapter stays null, so the list gets a null adapter; refresh
		// tolerates that.
		setAdapter(listAdapter);
		refresh(true);
	}

	public void addSection(String bookmarkEntityName) {
		// Removes the section with the given name. The cast only succeeds in mode 5; any other
		// mode throws ClassCastException here.
		SectionedAdapter adapter = (SectionedAdapter)listAdapter;
		adapter.removeSection(bookmarkEntityName);
	}	
	
	public void refresh(boolean force) {
		// Does nothing when force is false or when no adapter was built.
		if (force && listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	public int getAdapterMode() {
		return listAdapter.getDisplayMode();
	}

	public void setAdapterMode(int mode) {
		listAdapter.setDisplayMode(mode);
	}

	public void setExtraListData(ArrayList<? extends Object> extraData) {
		// Extra data goes straight to the adapter; listData and key resolution are unaffected.
		listAdapter.setItems(extraData);
		refresh(true);
	}

	public void setListData(ArrayList<? extends BaseRecord> data) {
		// A null argument is ignored and the current rows stay on screen.
		if (data != null) {
			switch (mode) {
			case 5:
				((SectionedAdapter) listAdapter).replaceItems(data);
				break;
			default:
				// listData now refers to the caller's list itself, so resolveItemKey reads the
				// same list that is passed to the adapter.
				listData = data;
				listAdapter.replaceItems(listData);
				break;
			}

			refresh(true);
		}
	}	
}
