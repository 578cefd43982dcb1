/*
 * An ExpandableListView that adds itself to its parent, builds a grouped adapter for one of three
 * modes at construction, and maps group and child rows to integer keys for the owning fragment.
 * Each group map stores its record under "prov" and each child map under "city", and the same keys
 * are given to the factory to bind text1. setData must run before any click or key lookup, because
 * the adapter starts with null lists and getGroupValue and getChildValue read groupData and
 * childData directly. Child taps toggle the check state and report the child key, while long
 * presses decode the id as a packed position and report the key and the position type.
 */
package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.privofen.smartnetsync.adapter.BookmarkAdapterFactory2;
import com.privofen.smartnetsync.adapter.ContentExpandableAdapterFactory;
import com.privofen.smartnetsync.adapter.GroupedAdapterFactory;
import com.privofen.smartnetsync.adapter.GroupedListAdapter;
import com.privofen.smartnetsync.adapter.RegionExpandableAdapterFactory;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentInfo;
import com.privofen.smartnetsync.database.ContentItem;

import java.util.List;
import java.util.Map;

public class ExpandableContentListView extends ExpandableListView {
	BaseFragment listener = null;
	Context context = null;
	int mode = -1;

	/**
	 * All four lists are null until setData or the extra-data setters run; construction passes
	 * these nulls to the factory.
	 */
	List<? extends Map<String, ?>> groupData = null;
	List<? extends Map<String, ?>> groupExtraData = null;
	List<? extends List<? extends Map<String, ?>>> childData = null;
	List<? extends List<? extends Map<String, ?>>> childExtraData = null;

	public GroupedAdapterFactory adapterFactory = null;
	public GroupedListAdapter listAdapter = null;

	public ExpandableContentListView(Context context, ViewGroup parent,
			int mode, BaseFragment listener) {
		super(context);
		parent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.context = context;
		this.listener = listener;
		this.mode = mode;

		setOnChildClickListener(childClickListener);
		setOnItemClickListener(itemClickListener);
		setOnItemLongClickListener(itemLongClickListener);

		// A null drawable removes the child indicator.
		setChildIndicator(null);

		setupAdapter(context, mode);
	}

	OnGroupExpandListener groupExpandListener = new OnGroupExpandListener() {
		@SuppressLint("NewApi")
		@Override
		public void onGroupExpand(int groupPosition) {
			expandGroup(groupPosition, true);
		}
	};

	OnChildClickListener childClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Check state is indexed by flat list position, so the group and child pair is
			// converted first. For example, if group 0 is expanded with 3 children, group 1 sits
			// at flat position 4 and its child 0 at flat position 5.
			int position = parent
					.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
							groupPosition, childPosition));
			boolean checked = parent.isItemChecked(position);
			parent.setItemChecked(position, !checked);

			int itemKey = getChildItemKey(groupPosition, childPosition);
			listener.onItemClicked(v, position, id, itemKey);

			// Returning false leaves the click unconsumed, so the list's own child-click handling
			// still runs.
			return false;
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
		}
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			int itemKey = resolveItemKey(id);
			// The type is one of PACKED_POSITION_TYPE_GROUP, CHILD or NULL, and it is forwarded so
			// the listener can tell which kind of row was pressed.
			int type = ExpandableListView.getPackedPositionType(id);
			listener.onItemDetailClicked(view, position, id, itemKey, type);

			return true;
		}
	};

	public int getGroupItemKey(int groupPosition) {
		// Unknown modes return -1. Mode 3 keys groups by titleId.
		int itemKey = -1;
		switch (mode) {
		case 1:
			// The cast must match the class stored under "prov" for this mode, otherwise a
			// ClassCastException is thrown.
			CategoryItem item1 = (CategoryItem) getGroupValue(groupPosition);
			itemKey = item1.categoryId;
			break;

		case 2:
			ContentItem item2 = (ContentItem) getGroupValue(groupPosition);
			itemKey = item2.contentId;
			break;

		case 3:
			ContentInfo item3 = (ContentInfo) getGroupValue(groupPosition);
			itemKey = item3.titleId;
			break;
		}

		return itemKey;
	}

	public int getChildItemKey(int groupPosition, int childPosition) {
		int itemKey = -1;
		// Mode 1 keys children by ContentItem.contentId, mode 2 by ParcelableRecord.id and mode 3
		// by CategoryItem.categoryId; any other mode returns -1.
		switch (mode) {
		case 1:
			ContentItem item1 = (ContentItem) getChildValue(groupPosition,
					childPosition);
			itemKey = item1.contentId;
			break;

		case 2:
			ParcelableRecord item2 = (ParcelableRecord) getChildValue(groupPosition,
					childPosition);
			itemKey = item2.id;
			break;

		case 3:
			CategoryItem item3 = (CategoryItem) getChildValue(groupPosition,
					childPosition);
			itemKey = item3.categoryId;
			break;
		}

		return itemKey;
	}

	public int resolveItemKey(long packedPosition) {
		int itemKey = -1;

		int type = ExpandableListView.getPackedPositionType(packedPosition);
		// Group and child indices are unpacked from the packed value; a NULL type matches neither
		// branch and leaves -1.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			int childPosition = ExpandableListView
					.getPackedPositionChild(packedPosition);
			int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPosition);
			itemKey = getChildItemKey(groupPosition, childPosition);
		} else {
			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				int groupPosition = ExpandableListView
						.getPackedPositionGroup(packedPosition);
				itemKey = getGroupItemKey(groupPosition);
			} // if
		} // if-else

		return itemKey;
	}

	public void initDefaultAdapter() {
		adapterFactory = new ContentExpandableAdapterFactory();
	}

	public void setupAdapter(Context context, int mode) {
		switch (mode) {
		case 1:
			initDefaultAdapter();
			// In mode 1, category rows form the groups and content rows the children.
			listAdapter = adapterFactory.createAdapter(context, groupData, 
					R.layout.listcell_mycategory,
					new String[] { "prov" }, new int[] { android.R.id.text1 },
					childData,
					R.layout.listcell_mycontent,
					new String[] { "city" }, new int[] { android.R.id.text1 },
					groupExtraData, childExtraData);
			break;

		case 2:
			// Mode 2 takes its factory from initSecondaryAdapter and uses content rows for groups
			// and bookmark rows for children.
			initSecondaryAdapter();
			listAdapter = adapterFactory.createAdapter(context, groupData, 
					R.layout.listcell_mycontent,
					new String[] { "prov" }, new int[] { android.R.id.text1 },
					childData,
					R.layout.listcell_mybookmark,
					new String[] { "city" }, new int[] { android.R.id.text1 },
					groupExtraData, childExtraData);
			break;

		case 3:
			adapterFactory = new RegionExpandableAdapterFactory();
			listAdapter = adapterFactory.createAdapter(context, groupData, 
					R.layout.listcell_mytitle, new String[] { "prov" },
					new int[] { android.R.id.text1 },
					childData,
					R.layout.listcell_mycategory,
					new String[] { "city" }, new int[] { android.R.id.text1 },
					groupExtraData, childExtraData);
			break;
		}

		// For an unlisted mode no adapter is built, so a null adapter is set and refresh skips it.
		setAdapter(listAdapter);
		refresh(true);
	}

	public void setData(List<? extends Map<String, ?>> groupData,
			List<? extends List<? extends Map<String, ?>>> childData) {
		this.groupData = groupData;
		this.childData = childData;
		// listAdapter is null for unlisted modes, so this call throws in that case.
		listAdapter.setData(groupData, childData);
		refresh(true);
	}

	public void refresh(boolean force) {
		if (force && listAdapter != null)
			listAdapter.notifyDataSetChanged();
	}

	public Object getGroupValue(int groupPosition) {
		// groupPosition must be within groupData; the returned value is whatever the group map
		// holds under "prov".
		return groupData.get(groupPosition).get("prov");
	}

	public Object getChildValue(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition).get("city");
	}

	public void initSecondaryAdapter() {
		adapterFactory = new BookmarkAdapterFactory2();
	}

	public void expandAllGroups() {
		// The group count is re-read on every pass, and each group is expanded without animation.
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			this.expandGroup(i);
		}
	}

	public int getAdapterMode() {
		return listAdapter.getEditMode();
	}

	public void setAdapterMode(int mode) {
		listAdapter.setEditMode(mode);
	}

	public void setGroupExtraListData(List<? extends Map<String, ?>> extraData) {
		groupExtraData = extraData;
		// The extras are kept in this field and also passed to the adapter, which renders them.
		listAdapter.setGroupExtras(groupExtraData);
		refresh(true);
	}

	public void setChildExtraListData(
			List<? extends List<? extends Map<String, ?>>> extraData) {
		childExtraData = extraData;
		listAdapter.setChildExtras(childExtraData);
		refresh(true);
	}
	
	@Override
	public void setGroupIndicator(Drawable groupIndicator) {
		// Only delegates to the base implementation.
		super.setGroupIndicator(groupIndicator);
	}
}
