/*
 * Binds a two-level list in which each group row shows a CategoryItem stored under the key "prov"
 * in groupData, and each child row shows a ContentItem stored under "city" in childData, labelled
 * from the "extra" key of childExtras. Counts and lookups read straight from these nested lists, a
 * null list counts as empty, and ids are plain positions. Each child row has a bookmark toggle
 * that writes the favorite flag through SettingsHelper. It also has an edit area that editMode
 * shows or hides.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.CategoryItem;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.List;
import java.util.Map;

/**
 * Package-private; code outside the package obtains it through ContentExpandableAdapterFactory.
 */
class ContentExpandableAdapter extends GroupedListAdapter {

    public ContentExpandableAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom,
                                    int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
                                    String[] childFrom, int[] childTo, List<? extends Map<String, ?>> groupExtraData, List<? extends List<? extends Map<String, ?>>> childExtraData) {
        super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo, groupExtraData, childExtraData);
    }

    /**
     * Replaces only the two lists and does not call notifyDataSetChanged, so the caller must
     * trigger the redraw afterwards.
     */
    @Override
    public void setData(List<? extends Map<String, ?>> groupData, List<? extends List<? extends Map<String, ?>>> childData) {
        this.groupData = groupData;
        this.childData = childData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole child map, not the ContentItem inside it; a null childData gives null,
        // but an out-of-range position still throws from List.get.
        return (childData == null) ? null : childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and hasStableIds returns false, so an id only identifies a row until
        // the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // Both lookups run outside the try, so a bad group or child index throws to the caller
        // instead of being logged.
        final ContentItem item = (ContentItem)childData.get(groupPosition).get(childPosition).get("city");
        final String title = (String)childExtras.get(groupPosition).get(childPosition).get("extra");
        try {
            if(convertView == null) {
                // A recycled row keeps its old widgets, so every field below is set again on each
                // bind or it would show the previous child's values.
                convertView = inflater.inflate(childLayoutId, parent, false);
            }

            TextView txtContentName = (TextView)convertView.findViewById(R.id.content_name);
            if(txtContentName != null) {
                txtContentName.setText(item.contentName);
            }

            TextView txtContentLicense = (TextView)convertView.findViewById(R.id.license_info);
            if(txtContentLicense != null) {
                txtContentLicense.setText("~ " + title);
            }

            ProgressBar lmsProgress = (ProgressBar) convertView.findViewById(R.id.lms_progess);
            if(lmsProgress != null) {
                // lmsPercent is a string; a non-numeric value makes parseInt throw, which the
                // catch below logs, leaving the percent text, bookmark and edit area of this row
                // unset.
                lmsProgress.setProgress(Integer.parseInt(item.lmsPercent));
            }

            TextView txtLmsPercent = (TextView)convertView.findViewById(R.id.lms_percent);
            if(txtLmsPercent != null) {
                txtLmsPercent.setText(item.lmsPercent + "%");
            }

            final ToggleButton bookmarkButton = (ToggleButton)convertView.findViewById(R.id.is_favorite);
            if(bookmarkButton != null) {
                bookmarkButton.setTag(childPosition);
                // Not focusable, so the button does not take focus from the row and the row can
                // still be clicked.
                bookmarkButton.setFocusable(false);
                // Any nonzero isFavoriteContent counts as a favorite.
                if(item.isFavoriteContent == 0) {
                    bookmarkButton.setChecked(false);
                } else {
                    bookmarkButton.setChecked(true);
                }
            }

            // Use setOnClickListener for our bookmark button.
            bookmarkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ToggleButton flips its state before calling the listener, so isChecked is
                    // already the new state stored for the item captured at the last bind.
                    SettingsHelper pref = new SettingsHelper(context);
                    if(pref != null) {
                        pref.setFavorite(item, bookmarkButton.isChecked());
                    }
                }
            });

            LinearLayout editAreaLayout = (LinearLayout)convertView.findViewById(R.id.edit_area);
            if(editAreaLayout != null) {
                // editMode 0 hides and 1 shows the edit area; any other value leaves whatever
                // visibility the recycled view already had.
                switch(editMode) {
                    case 0:
                        editAreaLayout.setVisibility(View.GONE);
                        break;

                    case 1:
                        editAreaLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        } catch (Exception err) {
            // Any failure while filling the row is only logged, and the view is still returned,
            // possibly half-filled.
            SyncLogger.logException(context, "EXCEPTION", err);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null childData counts as no children; otherwise groupPosition must be a valid index into
        // childData.
        return (childData == null) ? 0 : childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (groupData == null) ? null : groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Null groupData gives zero groups, keeping the list empty until setData supplies data.
        return (groupData == null) ? 0 : groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // This lookup is outside any try, so a missing "prov" entry or a null item throws here.
        final CategoryItem item = (CategoryItem)groupData.get(groupPosition).get("prov");
        if(convertView == null) {
            convertView = inflater.inflate(groupLayoutId, parent, false);
            // The background colour is applied only when a row is inflated; recycled rows already
            // carry it.
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_listview_group));
        }

        ImageView imgImage = (ImageView)convertView.findViewById(R.id.category_image);
        if(imgImage != null) {
            String itemImgPath = item.categoryImage;
            // When no bitmap loads, the image view is cleared so a recycled view does not keep the
            // previous group's image.
            Bitmap bmpImage = FileUtils.loadBitmap(context, itemImgPath);
            if(bmpImage != null) {
                // FIT_XY stretches the bitmap to the view bounds without keeping its aspect ratio.
                imgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                imgImage.setImageBitmap(bmpImage);
            } else {
                imgImage.setImageDrawable(null);
            }
        }

        TextView txtPerson = (TextView)convertView.findViewById(R.id.category_person);
        if(txtPerson != null) {
            txtPerson.setText(item.categoryPerson);
        }

        TextView txtAssort = (TextView)convertView.findViewById(R.id.category_name);
        if(txtAssort != null) {
            txtAssort.setText(item.categoryName);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // false tells the list that ids from getGroupId and getChildId may point to different rows
        // after a change.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Only delegates to the parent, so behaviour is the same as not overriding.
        super.notifyDataSetChanged();
    }
}
