package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privofen.smartnetsync.core.AppSettings;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.ItemHolder;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

/**
 * 카테고리 리스트 어댑터 클래스.
 * 
 */
class CategoryListAdapter extends ItemListAdapter {

	ArrayList<ItemHolder> holders = null;

	/**
	 * 생성자
	 * 
	 * @param context
	 * @param layoutId
	 * @param items
	 *            컨텐츠목록
	 */
	public CategoryListAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
		super(context, layoutId);
		// The list is kept by reference with an unchecked cast, so every element must be an
		// ItemHolder. A wrong type only shows up as an exception inside getView, which logs it.
		holders = (ArrayList<ItemHolder>) items;
	}

	@Override
	public void replaceItems(ArrayList<? extends BaseRecord> items) {
		// Only the reference is swapped. No change notification is sent from here.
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
		// Returns the record's string form, not the record itself.
		return holders.get(position).toString();
	}

	/* 지정한 위치(position)의 항목 ID를 반환한다. */
	@Override
	public long getItemId(int position) {
		// The ID is the row position, so IDs are not stable across replaceItems.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		try {
			v = convertView;
		
			if (v == null) {
				// 새로운 뷰를 생성한다.
				v = inflater.inflate(layoutId, parent, false);
			}

			/*
			 * 지정한 위치(position)에 있는 데이터를 리스트 아이템 뷰에 적용
			 */
			do {
				// 콘텐츠 썸네일 표시
				ImageView i = (ImageView)v.findViewById(R.id.category_image);
				if (i != null)
				{
					String str = holders.get(position).getFolder().categoryImage;
					
					// The thumbnail is loaded from the folder's categoryImage on every bind. When it
					// yields null, the image view is cleared.
					Bitmap bm = FileUtils.loadBitmap(context, str);
					if (bm != null) {
						i.setScaleType(ImageView.ScaleType.FIT_XY);
						i.setImageBitmap(bm);
					} else {
						i.setImageDrawable(null);
					}
				}
				
				// 콘텐츠 명 표시
				TextView name = (TextView) v.findViewById(R.id.content_name);
				if (name != null) {
					name.setText(holders.get(position).getInfo().contentName);
				}
				// 콘텐츠의 카테고리 이름 표시
				TextView category = (TextView) v.findViewById(R.id.category_name);
				if (category != null) {
					category.setText(holders.get(position).getFolder().categoryName);
				}
				
				/** 콘텐츠의 기업 이름 표시 : Common, Integration 외에는 등록자 이름 표시 **/
				if (AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Common
						|| AppSettings.getInstance().getLicenseType() == AppSettings.LicenseType.Integration) {
					TextView owner = (TextView) v.findViewById(R.id.enterprise_name);
					if (owner != null) {
						owner.setText(holders.get(position).getItem().enterpriseName);
					}
				} else {
					// 콘텐츠 등록자 표시
					TextView owner = (TextView) v.findViewById(R.id.category_person);
					if (owner != null) {
						String str = holders.get(position).getFolder().categoryPerson;
						owner.setText(str);
					}
				}
				
			} while (false);

		} catch (Exception e) {
			// Any failure while binding is logged, and the partly bound view is still returned.
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return v;
	}
}
