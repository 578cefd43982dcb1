/*
 * Binds content records to list rows showing the content name, a validity date taken from the base
 * class's items list, a progress bar and percentage label from the record's LMS percent, and a
 * favorite toggle. The two lists must line up by position: contents comes from the constructor or
 * replaceItems, and items from setItems. Tapping the favorite toggle writes its new state through
 * SettingsHelper immediately.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.ContentItem;

import java.util.ArrayList;

/**
 * 
 *         <pre>
 * Content Item Adapter
 * 콘텐츠목록을 동적으로 표시하는 Content Adapter 생성
 * </pre>
 *
 */
class ContentAdapter extends ItemListAdapter {
    /**
     * Held by reference and cast unchecked, so it must hold ContentItem records at the same
     * positions as the items list.
     */
    ArrayList<ContentItem> contents = null;

    public ContentAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> contents) {
        super(context, layoutId);
        this.contents = (ArrayList<ContentItem>) contents;
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        this.contents = (ArrayList<ContentItem>) items;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Object getItem(int position) {
        return contents.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the favorite listener captures this row's record, not a later one bound into
        // the same recycled view.
        final ContentItem content = this.contents.get(position);
        // Read before the try, so setItems must have supplied an entry for this position. A
        // missing list or a short list throws to the caller instead of being logged.
        String validDate = String.valueOf(this.items.get(position));

        try {
            if (convertView == null) {
                convertView = inflater.inflate(this.layoutId, parent, false);
            }

            // 콘텐츠명
            TextView contentName = (TextView) convertView.findViewById(R.id.content_name);
            if (contentName != null) {
                contentName.setText(this.contents.get(position).contentName);
            }

            // 라이선스 정보
            TextView licenseInfo = (TextView) convertView.findViewById(R.id.license_info);
            if (licenseInfo != null) {
                licenseInfo.setText("~ " + validDate);
            }

            // LMS 진행률 프로그레스바
            ProgressBar lms_progess = (ProgressBar) convertView.findViewById(R.id.lms_progess);
            if (lms_progess != null) {
                // The same lmsPercent value drives the bar here and the label below; for 40, the
                // bar is set to 40 and the label reads "40%".
                lms_progess.setProgress(Integer.valueOf(contents.get(position).lmsPercent));
            }

            // LMS 진행률
            TextView lms_percent = (TextView) convertView.findViewById(R.id.lms_percent);
            if (lms_percent != null) {
                lms_percent.setText(this.contents.get(position).lmsPercent + "%");
            }

            // 즐겨찾기 버튼
            final ToggleButton favoriteButton = (ToggleButton) convertView.findViewById(R.id.is_favorite);
            if (favoriteButton != null) {
                favoriteButton.setTag(position);
                // A focusable child in a list row keeps the row from receiving item clicks, so the
                // button gives up focus.
                favoriteButton.setFocusable(false);
                // A stored 0 means not a favorite; any other value checks the button.
                if (this.contents.get(position).isFavoriteContent == 0)
                    favoriteButton.setChecked(false);
                else
                    favoriteButton.setChecked(true);
                favoriteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        SettingsHelper bookmarkHelper = new SettingsHelper(context);
                        if (bookmarkHelper != null) {
                            // A ToggleButton flips its state before the click listener runs, so
                            // isChecked here is the new state being saved.
                            bookmarkHelper.setFavorite(content, favoriteButton.isChecked());
                        }
                    }
                });
            }

            LinearLayout editArea = (LinearLayout) convertView.findViewById(R.id.edit_area);
            if (editArea != null) {
                // Only 0 and 1 set visibility; other modes keep whatever the recycled view had.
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
            // Failures after the lookups at the top are logged, and the partly bound view is
            // returned.
            SyncLogger.logException(context, "EXCEPTION", e);
        }

        return convertView;
    }
}
