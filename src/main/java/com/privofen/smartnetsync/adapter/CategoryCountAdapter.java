/*
 * Binds category records to list rows showing an image, the number of contents in that category, a
 * shortened category name, and an edit area toggled by display mode. The constructor opens
 * ContentDatabase once, and every getView call queries it for the row's count. A category name is
 * cut to the text between "< " and " >" when both markers appear in order. The category list is
 * held by reference and changes only through replaceItems.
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

import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentDatabase;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

/**
 * 
 *         <pre>
 * CategoryItem Count Adapter
 * 카테고리 컬렉션을 동적으로 표시하는 카테고리 아답터 생성
 * </pre>
 *
 */
class CategoryCountAdapter extends ItemListAdapter {
    ArrayList<CategoryItem> categories = null;
    /**
     * Opened in the constructor and shared by all rows. It stays null if opening fails.
     */
    protected ContentDatabase database = null;
    
    public CategoryCountAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> categories) {
        super(context, layoutId);
        this.categories = (ArrayList<CategoryItem>) categories;
        try {
            // If this throws, database remains null. Each later count lookup then throws inside
            // getView's catch, leaving that row's name and edit area unset.
            this.database = new ContentDatabase(this.context, "SmartNetsyncDB");
        } catch (SyncException e) {
            SyncLogger.logException(this.context, "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(this.context, "EXCEPTION", e);
        }
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        // Does not redraw. Counts are queried again only when the rows are next bound.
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
                convertView = inflater.inflate(this.layoutId, parent, false);
            }

            // 카테고리 이미지
            ImageView categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
            // A missing image file gives a null bitmap and the bundled placeholder; a failed load
            // does not skip the row.
            if (categoryImage != null) {
                String imagePath = this.categories.get(position).categoryImage;
                Bitmap image = FileUtils.loadBitmap(this.context, imagePath);
                if (image != null) {
                    categoryImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    categoryImage.setImageBitmap(image);
                } else {
                    Bitmap noImage = ((BitmapDrawable) (this.context.getResources().getDrawable(R.drawable.img_noimage))).getBitmap();
                    categoryImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    categoryImage.setImageBitmap(noImage);
                }
            }
            
            //콘텐츠 개수
            TextView contentCount = (TextView) convertView.findViewById(R.id.content_count);
            if (contentCount != null) {
                // The count is queried on every bind, so it reflects the database at draw time.
                // For example, 3 contents appear as "3" followed by the lecture suffix "강의".
                contentCount.setText(this.database.countContentsByCategory(this.categories.get(position).categoryId) + "강의");
            }

            // LMS명
            TextView lmsName = (TextView) convertView.findViewById(R.id.category_name);
            if (lmsName != null) {
                // A null name makes indexOf throw, and the catch below then leaves the edit area
                // unset.
                String tmpCategoryName = this.categories.get(position).categoryName;
                // Shows the text between "< " and " >". For example, "Math < Algebra > 1" gives
                // "Algebra", with +2 skipping the two-character opening marker. If a marker is
                // missing, the whole name is shown.
                int markerStart = tmpCategoryName.indexOf("< ");
                int markerEnd = tmpCategoryName.indexOf(" >");
                if (markerStart >= 0 && markerEnd >= markerStart + 2) {
                    lmsName.setText(tmpCategoryName.substring((markerStart + 2), markerEnd));
                } else {
                    lmsName.setText(tmpCategoryName);
                }
            }

            //편집 버튼
            LinearLayout editArea = (LinearLayout) convertView.findViewById(R.id.edit_area);
            if (editArea != null) {
                // Only 0 and 1 change visibility; other modes keep the recycled view's state.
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
            // The row is returned even if filling stopped partway.
            SyncLogger.logException(this.context, "EXCEPTION", e);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Row ids come from getItemId, which returns the position.
        return true;
    }
}
