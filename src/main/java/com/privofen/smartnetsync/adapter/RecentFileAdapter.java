package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.ItemHolder;
import com.privofen.smartnetsync.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Recent file list. Each ItemHolder is shown through its getInfo ContentItem.
 */
class RecentFileAdapter extends ItemListAdapter {

	ArrayList<ItemHolder> holders = null;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param layoutId
	 * @param items
	 *            콘텐츠 목록
	 */
	public RecentFileAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
		super(context, layoutId);
		// The cast is unchecked, so every element must be an ItemHolder.
		holders = (ArrayList<ItemHolder>) items;
	}

	@Override
	public void replaceItems(ArrayList<? extends BaseRecord> items) {
		holders = (ArrayList<ItemHolder>) items;
	}

	/* 항목의 수를 넘겨준다. */
	@Override
	public int getCount() {
		return holders.size();
	}

	/* 지정한 위치(position)의 항목(item) 객체를 반환한다. */
	@Override
	public Object getItem(int position) {
		return holders.get(position).toString();
	}

	/* 지정한 위치(position)의 항목 ID를 반환한다. */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This read is outside the try, so errors here reach the caller instead of the log.
		ContentItem item = holders.get(position).getInfo();
		View v = null;
		try {
			v = convertView;
			if (v == null) {
				// 새로운 뷰를 생성한다.
				v = inflater.inflate(layoutId, parent, false);
			}

			// 콘텐츠 명, 날짜, 썸네일 표시
			do {
				TextView name = (TextView) v.findViewById(R.id.tv_fileitem_name);
				if (name != null) {
					name.setText(FileUtils.getFileName(item.contentFilePath));
				}

				// yyyyMMddHHmmss 형식의 문자열을 날짜 형식문자열로 변환
				TextView path = (TextView) v.findViewById(R.id.tv_fileitem_path);
				if (path != null) {
					// item.contentDownloadDate must be 14 digits ordered from year down to seconds, read in the
					// default time zone. A ParseException is caught below and leaves the recycled
					// view's old text.
					SimpleDateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date = parser.parse(item.playDate);
					// The output follows the device locale.
					String displayDate = date.toLocaleString();
					path.setText(displayDate);
				}

				ImageView i = (ImageView) v.findViewById(R.id.iv_fileitem_image);
				if (i != null) {
					i.setScaleType(ImageView.ScaleType.FIT_XY);
					// A substring match with "mp4" tested first. Other names show no icon.
					if (item.contentFilePath.contains("mp4")) {
						i.setImageResource(R.drawable.img_file);
					} else if (item.contentFilePath.contains("mp3")) {
						i.setImageResource(R.drawable.img_mp3);
					} else {
						i.setImageDrawable(null);
					}
				}
			} while (false);

		} catch (Exception e) {
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return v;
	}

}
