/*
 * Feeds a two-level expandable list: group rows come from maps whose "prov" key holds a
 * ContentInfo, and child rows from maps whose "city" key holds a CategoryItem. Group rows also
 * read "category_count" and "content_count" strings from groupExtras at the same index, so
 * groupExtras must line up with groupData. setData replaces both lists, and null lists report zero
 * groups and children. Ids are plain positions.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentInfo;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.List;
import java.util.Map;

class RegionExpandableAdapter extends GroupedListAdapter {

	public RegionExpandableAdapter(
			Context context,
			List<? extends Map<String, ?>> groupData, 
			int groupLayout,
			String[] groupFrom, 
			int[] groupTo, 
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, 
			String[] childFrom, 
			int[] childTo,
			List<? extends Map<String, ?>> groupExtras,
			List<? extends List<? extends Map<String, ?>>> childExtras ) {

		super(context, groupData, groupLayout, groupFrom, groupTo, childData,
				childLayout, childFrom, childTo, groupExtras, childExtras);
	}

	@Override
	public void setData(List<? extends Map<String, ?>> groups, List<? extends List<? extends Map<String, ?>>> children) {
		// Only swaps the references; the list redraws after notifyDataSetChanged is called.
		groupData = groups;
		childData = children;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the child's map, not the CategoryItem inside it.
		return (childData == null) ? null : childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(
			int groupPosition, 
			int childPosition, 
			boolean isLastChild,
			View convertview, 
			ViewGroup parent) {

		// This read is before the try, so a bad position throws to the caller; a missing "city"
		// entry gives null, fails inside the try instead, and is logged.
		CategoryItem categoryItem = (CategoryItem)(childData.get(groupPosition).get(childPosition).get("city"));
		View v = convertview;
		
		try {
			if (convertview == null) {
				v = inflater.inflate(childLayoutId, parent, false);
			}
	
			ImageView imageView;
			imageView = (ImageView) v.findViewById(R.id.category_image);
			if (imageView != null) {
				// The cast needs the image's parent to be a LinearLayout; the margins are in
				// pixels and indent the child image by 60 on the left.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageView.getLayoutParams();
				params.setMargins(60, 5, 5, 5);
				
				String image = categoryItem.categoryImage;
				Bitmap bitmap = FileUtils.loadBitmap(context, image);
				// If the bitmap fails to load, the image is cleared, so a recycled view does not keep
				// the previous row's image.
				if (bitmap != null) {
					imageView.setScaleType(ScaleType.FIT_XY);
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageDrawable(null);
				}
			}
	
			TextView textView;
			textView = (TextView) v.findViewById(R.id.category_person);
			if (textView != null) {
				textView.setText(categoryItem.categoryPerson);
			}
	
			textView = (TextView) v.findViewById(R.id.category_name);
			if (textView != null) {
				textView.setText(categoryItem.categoryName);
			}
		}
		catch(Exception e) {
			// Failures are logged and the row is returned as far as it was filled.
			SyncLogger.logException(context, "EXCEPTION", e);
		}

		return v;
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (childData == null) ? 0 : childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return (groupData == null) ? null : groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (groupData == null) ? 0 : groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(
			int groupPosition, 
			boolean isExpanded, 
			View convertview, 
			ViewGroup parent) {

		ContentInfo contentInfo = (ContentInfo)(groupData.get(groupPosition).get("prov"));
		View v = convertview;
		// Counts must be stored as Strings; a missing value prints as "null" in the label.
		String category_count = (String)	(groupExtras.get(groupPosition).get("category_count"));
		String content_count = (String)		(groupExtras.get(groupPosition).get("content_count"));
		
		if (convertview == null) {
			v = inflater.inflate(groupLayoutId, parent, false);
			// The background is set only on inflation, so a recycled group view keeps the colour
			// it got then.
			v.setBackgroundColor(context.getResources().getColor(R.color.color_listview_group));
		}
		
		ImageView imageView;
		imageView = (ImageView) v.findViewById(R.id.title_image);
		if (imageView != null) {
			imageView.setImageResource(R.drawable.img_directory);
		}

		TextView textView;
		textView = (TextView) v.findViewById(R.id.title_name);
		if (textView != null) {
			textView.setText(contentInfo.title);
		}
		
		textView = (TextView) v.findViewById(R.id.category_count);
		if (textView != null) {
			// The suffix follows the count with no space, and the count string is used as given.
			textView.setText(category_count + "강좌");
		}

		textView = (TextView) v.findViewById(R.id.content_count);
		if (textView != null) {
			textView.setText(content_count + "강의");
		}
		
		// Unlike getChildView there is no try here, so any failure in binding a group throws to
		// the caller.
		return v;
		
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions, which shift when the data changes.
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
