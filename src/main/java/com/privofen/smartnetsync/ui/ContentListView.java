package com.privofen.smartnetsync.ui;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privofen.smartnetsync.adapter.AdapterFactory;
import com.privofen.smartnetsync.adapter.BookmarkAdapterFactory;
import com.privofen.smartnetsync.adapter.DownloadListAdapterFactory;
import com.privofen.smartnetsync.adapter.ItemListAdapter;
import com.privofen.smartnetsync.adapter.ProgressAdapterFactory;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.ui.dialog.ListDialogFragment;

import java.util.ArrayList;

/**
 * Customized ListView implementation
 */
public class ContentListView extends ListView {
	ListDialogFragment itemHandler = null;
	Context context = null;
	int cellType = -1;
	ArrayList<? extends BaseRecord> items = null;
	AdapterFactory adapterFactory = null;
	ItemListAdapter adapter = null;

	/**
	 * Initializes a new instance
	 *
	 * @param context (Context) Context for an object.
	 * @param parent  (ViewGroup)parent view group
	 * @param cellViewType (int)Type of cell view
	 * @param eventHandler (ListDialogFragment)Event handler for listview
	 */
	public ContentListView(Context context, ViewGroup parent, int cellViewType,
			ListDialogFragment eventHandler) {
		super(context);
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.context = context;
		this.itemHandler = eventHandler;
		this.cellType = cellViewType;
		this.setOnItemClickListener(itemClickListener);
		this.setOnItemLongClickListener(itemLongClickListener);

		this.setupAdapter(context, cellViewType);
	}

	/**
	 * Gets id of The object associated with the specified row and position
	 *
	 * @param position (int)
	 * @param mainId   (long)
	 * @return (int) id
	 */
	public int resolveItemId(int position, long mainId) {
		int id = -1;
		switch (this.cellType) {
		case 1:
			ParcelableRecord bookmark = (ParcelableRecord) this.items.get(position);
			id = bookmark.id;
			break;
		}
		return id;
	}

	/**
	 * handle listview event from listview
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view,
				int position, long mainId) {
			int id = ContentListView.this
					.resolveItemId(position, mainId);
			ContentListView.this.itemHandler.onItemClick(view, position,
					mainId, id);
		}
	};

	/**
	 * handle longclick on listview
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> adapter, View view,
				int position, long mainId) {
			int id = ContentListView.this
					.resolveItemId(position, mainId);
			ContentListView.this.itemHandler.onItemLongClick(view, position,
					mainId, id);
			return true;
		}
	};

	/**
	 * Sets up adapter
	 * 
	 * @param context (Context) Context for an object.
	 * @param cellViewType  (int) type of cell view
	 */
	/*
	 * Setup adapter from adapter factory and custom list layout file by
	 * selected menu type
	 */

	public void setupAdapter(Context context, int cellViewType) {
		switch (cellViewType) {

		case 1:
			this.items = new ArrayList<>();
			this.adapterFactory = new BookmarkAdapterFactory();
			this.adapter = adapterFactory.createAdapter(context,
					this.itemHandler,
					R.layout.listcell_mybookmark, this.items);
			break;
		case 2:
			this.items = new ArrayList<>();
			this.adapterFactory = new ProgressAdapterFactory();
			this.adapter = adapterFactory.createAdapter(context,
					this.itemHandler, R.layout.listcell_download,
					this.items);
			break;
		case 3:
			this.items = new ArrayList<>();
			this.adapterFactory = new DownloadListAdapterFactory();
			this.adapter = adapterFactory.createAdapter(context,
					this.itemHandler,
					R.layout.listcell_pc_download, this.items);
			this.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			break;
		}

		this.setAdapter(this.adapter);
		this.refreshAdapter(true);
	}

	/**
	 * Refresh listview by adapter's events
	 * @param isRefresh (boolean) Flag to refresh this listview
	 */
	public void refreshAdapter(boolean isRefresh) {
		if (isRefresh && this.adapter != null) {

			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets list data for adapter
	 * 
	 * @param items (ArrayList)
	 */
	public void setListData(ArrayList<? extends BaseRecord> items) {
		if (items != null) {
			this.items = items;
			this.adapter.replaceItems(items);
			this.refreshAdapter(true);
		}
	}
}
