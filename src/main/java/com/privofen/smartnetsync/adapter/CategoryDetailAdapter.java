/*
 * Binds category records to list rows showing an image, the number of contents in the category, a
 * shortened category name, the description of the category's title, and an edit area toggled by
 * display mode. One ContentDatabase opened in the constructor answers both the count and the title
 * lookup for every row. Names are cut to the text between "< " and " >" when both markers appear
 * in order. Records are held by reference and swapped only through replaceItems.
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
 * CategoryItem Detail Adapter
 * 카테고리에 대한 상세 정보(제목 컬렉션 개수, 제목)를 동적으로 표시하는 카테고리 아답터 생성
 * </pre>
 *
 */
class CategoryDetailAdapter extends ItemListAdapter {
    ArrayList<CategoryItem> categories = null;
    /**
     * Shared by all rows for the count and title lookups. It stays null if the constructor cannot
     * open it.
     */
    protected ContentDatabase database = null;

    public CategoryDetailAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> categories) {
        super(context, layoutId);
        this.categories = (ArrayList<CategoryItem>) categories;
        try {
            // If opening fails, database stays null. Each row's count lookup then throws into
            // getView's catch, so the name, description and edit area are not set.
            this.database = new ContentDatabase(this.context, "SmartNetsyncDB");
        } catch (SyncException e) {
            SyncLogger.logException(this.context, "EXCEPTION", e);
        } catch (Exception e) {
            SyncLogger.logException(this.context, "EXCEPTION", e);
        }
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        // The caller must call notifyDataSetChanged afterwards, since this only replaces the
        // reference.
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
            if (categoryImage != null) {
                String imagePath = this.categories.get(position).categoryImage;
                // A null result selects the bundled no-image drawable in the else branch.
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

            // 콘텐츠 개수
            TextView contentCount = (TextView) convertView.findViewById(R.id.content_count);
            if (contentCount != null) {
                // Queried on every bind. For example, 5 contents in the category show as "5강의".
                contentCount.setText(this.database.countContentsByCategory(this.categories.get(position).categoryId) + "강의");
            }

            // 카테고리 이름
            TextView lmsName = (TextView) convertView.findViewById(R.id.category_name);
            if (lmsName != null) {
                // If either marker is missing, the whole name is shown.
                String tmpCategoryName = this.categories.get(position).categoryName;
                // "< " 와 " >" 사이의 이름 추출
                int markerStart = tmpCategoryName.indexOf("< ");
                int markerEnd = tmpCategoryName.indexOf(" >");
                // The second test requires " >" to start at least two characters after "< ". For
                // "< >", the first marker is at 0 and the second at 1, so the whole name is shown
                // rather than a substring with a negative length. For "A < B > C" the result is
                // "B".
                if (markerStart >= 0 && markerEnd >= markerStart + 2) {
                    lmsName.setText(tmpCategoryName.substring((markerStart + 2), markerEnd));
                } else {
                    lmsName.setText(tmpCategoryName);
                }
            }

            // 타이틀 설명
            TextView titleDescription = (TextView) convertView.findViewById(R.id.title_description);
            if (titleDescription != null) {
                // The title record is used directly. If the lookup returns null, the exception is
                // caught below and the edit area is left unset.
                titleDescription.setText(this.database.getTitleById(this.categories.get(position).titleId).description);
            }

            // 편집 버튼
            LinearLayout editArea = (LinearLayout) convertView.findViewById(R.id.edit_area);
            if (editArea != null) {
                // Only 0 hides and only 1 shows; other values leave the recycled view's
                // visibility.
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
            // Logs the failure and still returns the partly bound view.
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
