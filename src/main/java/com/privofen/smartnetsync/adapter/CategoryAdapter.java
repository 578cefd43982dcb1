/*
 * Binds category records to list rows showing an image, the category person and the category name,
 * with an edit area shown or hidden by display mode. The image is loaded from the record's path.
 * When loading yields null, a bundled no-image drawable is shown instead. Like the other list
 * adapters, it keeps the caller's list by reference and takes row ids from positions.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

/**
 * 
 *         <pre>
 * CategoryItem Item Adapter
 * 카테고리목록을 동적으로 표시하는 카테고리 아답터 생성
 * </pre>
 *
 */
class CategoryAdapter extends ItemListAdapter {
    /**
     * Held by reference. The constructor and replaceItems cast it unchecked, so the list must
     * really contain CategoryItem records.
     */
    ArrayList<CategoryItem> categories = null;

    public CategoryAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> categories) {
        super(context, layoutId);
        this.categories = (ArrayList<CategoryItem>) categories;
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        // Only swaps the list; the caller must call notifyDataSetChanged before the rows redraw.
        this.categories = (ArrayList<CategoryItem>) items;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categories.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // Recycled views skip inflation, so each field below is overwritten on every bind.
                convertView = inflater.inflate(this.layoutId, parent, false);
            }

            // 카테고리 이미지
            ImageView categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
            if (categoryImage != null) {
                String imagePath = this.categories.get(position).categoryImage;
                // A null bitmap selects the placeholder branch. Both branches use FIT_XY, so a
                // real image and the placeholder fill the view the same way.
                Bitmap image = FileUtils.loadBitmap(this.context, imagePath);
                if (image != null) {
                    categoryImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    categoryImage.setImageBitmap(image);
                } else {
                    // The drawable is cast to BitmapDrawable, so the placeholder resource must be
                    // a bitmap image; otherwise the cast throws into the catch below.
                    Bitmap noImage = ((BitmapDrawable) (this.context.getResources().getDrawable(R.drawable.img_noimage))).getBitmap();
                    categoryImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    categoryImage.setImageBitmap(noImage);
                }
            }

            // 지도교수
            TextView professor = (TextView) convertView.findViewById(R.id.category_person);
            if (professor != null) {
                professor.setText(this.categories.get(position).categoryPerson);
            }

            // LMS명
            TextView lmsName = (TextView) convertView.findViewById(R.id.category_name);
            if (lmsName != null) {
                lmsName.setText(this.categories.get(position).categoryName);
            }

            LinearLayout editArea = (LinearLayout) convertView.findViewById(R.id.edit_area);
            if (editArea != null) {
                // Modes other than 0 and 1 leave the edit area as it was, which on a recycled row
                // is the previous row's state.
                switch(this.displayMode) {
                case 0:
                    editArea.setVisibility(View.GONE);
                    break;
                case 1:
                    editArea.setVisibility(View.VISIBLE);
                    break;
                }
            }
        } catch (Exception e) {
            // The failure is logged and the view is returned as far as it was filled.
            SyncLogger.logException(context, "EXCEPTION", e);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Row ids come from getItemId, which returns the position.
        return true;
    }
}
