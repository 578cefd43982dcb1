package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.FileItem;

import java.util.ArrayList;

class StorageListAdapter extends ItemListAdapter {

	ArrayList<FileItem> storageItems = null;
	Fragment fragment = null;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param layoutId
	 * @param items
	 *            로컬 폴더 목록
	 */
	public StorageListAdapter(Context context, Fragment fragment, int layoutId, ArrayList<? extends BaseRecord> items) {
		super(context, layoutId);
		// The cast is unchecked, so every element must be a FileItem.
		storageItems = (ArrayList<FileItem>) items;
		this.fragment = fragment;
	}

	@Override
	public void replaceItems(ArrayList<? extends BaseRecord> items) {
		storageItems = (ArrayList<FileItem>) items;
	}

	/* 항목의 수를 넘겨준다. */
	@Override
	public int getCount() {
		return storageItems.size();
	}

	/* 지정한 위치(position)의 항목(item) 객체를 반환한다. */
	@Override
	public Object getItem(int position) {
		return storageItems.get(position).toString();
	}

	/* 지정한 위치(position)의 항목 ID를 반환한다. */
	@Override
	public long getItemId(int position) {
		// The ID is the row position, so it is not stable across replaceItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileItem item = storageItems.get(position);
		View v = null;
		try {
			v = convertView;
			if (v == null) {
				// 새로운 뷰를 생성한다.
				v = inflater.inflate(layoutId, parent, false);
			}

			// 저장소 정보 및 이미지 표시
			do {
				TextView path = (TextView) v.findViewById(R.id.tv_fileitem_name);
				if (path != null) {
					path.setText(item.path);
				}

				TextView data = (TextView) v.findViewById(R.id.tv_fileitem_data);
				if (data != null) {
					data.setText(item.detail);
				}

				TextView size = (TextView) v.findViewById(R.id.tv_fileitem_size);
				if (size != null) {
					size.setText(item.extra);
				}

				ImageView i = (ImageView) v.findViewById(R.id.iv_fileitem_image);
				if (i != null) {
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					// The icon is chosen by matching the path against the localized storage names.
					// Any other path shows no icon.
					if (item.path.equals(context.getString(R.string.storage_internal_memory))) {
						i.setImageResource(R.drawable.img_internal_sd);
					} else if (item.path.equals(context.getString(R.string.storage_external_memory))) {
						i.setImageResource(R.drawable.img_external_sd);
					} else {
						i.setImageDrawable(null);
					}
				}

				ToggleButton favorite = (ToggleButton) v.findViewById(R.id.is_favorite);
				if (favorite != null) {
					// Directories hide the star but keep its space. Types other than directory or
					// file leave visibility unchanged.
					if (item.type == FileItem.ItemType.ITEMTYPE_DIRECTORY) {
						favorite.setVisibility(View.INVISIBLE);
					} else if (item.type == FileItem.ItemType.ITEMTYPE_FILE) {
						favorite.setVisibility(View.VISIBLE);
					}
					// The tag holds the FileItem itself, not the position.
					favorite.setTag(item);
					favorite.setFocusable(false);
					// The checked state comes from item.favorite: zero means unchecked, and
					// anything else means checked.
					if (item.favorite == 0) {
						favorite.setChecked(false);
					} else {
						favorite.setChecked(true);
					}
				}

			} while (false);

		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return v;
	}

}
