package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

/**
 * 콘텐츠 목록 어댑터 클래스
 * 
 */
class FileListAdapter2 extends ItemListAdapter {

	ArrayList<ContentItem> contents = null;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param layoutId
	 * @param items
	 *            콘텐츠 목록
	 */
	public FileListAdapter2(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
		super(context, layoutId);
		// The cast is unchecked, so every element must be a ContentItem.
		contents = (ArrayList<ContentItem>) items;
	}

	@Override
	public void replaceItems(ArrayList<? extends BaseRecord> items) {
		contents = (ArrayList<ContentItem>) items;
	}

	/* 항목의 수를 넘겨준다. */
	@Override
	public int getCount() {
		return contents.size();
	}

	/* 지정한 위치(position)의 항목(item) 객체를 반환한다. */
	@Override
	public Object getItem(int position) {
		return contents.get(position).toString();
	}

	/* 지정한 위치(position)의 항목 ID를 반환한다. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This read is outside the try, so an out-of-range position throws to the caller instead
		// of being logged.
		final ContentItem item = contents.get(position);
		View v = null;
		try {
			v = convertView;
			if (v == null) {
				// 새로운 뷰를 생성한다.
				v = inflater.inflate(layoutId, parent, false);
			}

			// mp4, mp3 파일의 썸네일 표시
			do {
				ImageView i = (ImageView) v.findViewById(R.id.iv_fileitem_image);
				if (i != null) {
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					// This is a substring match anywhere in the name, and "mp4" is tested first. A
					// name containing neither clears the recycled view's icon.
					if (item.contentFilePath.contains("mp4")) {
						i.setImageResource(R.drawable.img_file);
					} else if (item.contentFilePath.contains("mp3")) {
						i.setImageResource(R.drawable.img_mp3);
					} else {
						i.setImageDrawable(null);
					}
				}

				// 컨텐츠 명 표시
				TextView name = (TextView) v.findViewById(R.id.tv_fileitem_name);
				if (name != null) {
					name.setText(FileUtils.getFileName(item.contentFilePath));
				}

				TextView path = (TextView) v.findViewById(R.id.tv_fileitem_path);
				if (path != null) {
					path.setText(item.contentFilePath);
				}

				final ToggleButton favorite = (ToggleButton) v.findViewById(R.id.is_favorite);
				if (favorite != null) {
					// The tag holds the row position.
					favorite.setTag(position);
					favorite.setFocusable(false);
					// A favorite value of 0 means unchecked, and any other value means checked.
					if (item.isFavoriteContent == 0) {
						favorite.setChecked(false);
					} else {
						favorite.setChecked(true);
					}
				// Each bind replaces the click listener, so a recycled button always acts on the
				// current item. The click saves the state after the toggle has already flipped.
				favorite.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						SettingsHelper helper = new SettingsHelper(context);
						if (helper != null) {
							helper.setFavorite(item, favorite.isChecked());
						}
					}
				});
				}
			} while (false);

		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return v;
	}
}
