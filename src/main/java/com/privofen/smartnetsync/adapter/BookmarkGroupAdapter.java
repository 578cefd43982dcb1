/*
 * Binds an expandable list. Each group row shows the ContentItem stored under the group map's
 * "prov" key, with its progress, a favorite toggle and a count string from the matching
 * groupExtras map under "extra". Each child row shows the ParcelableRecord stored under the child
 * map's "city" key. The lists are the public fields inherited from GroupedListAdapter and can be
 * swapped with setData, and the counts treat a null list as empty. The inherited editMode controls
 * the child edit area, and favorite clicks are written through SettingsHelper.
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
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.List;
import java.util.Map;

// 북마크 그룹 어댑터
class BookmarkGroupAdapter extends GroupedListAdapter {
    
    public BookmarkGroupAdapter(Context context, 
            List<? extends Map<String, ?>> groupData, 
            int groupLayout, 
            String[] groupFrom, 
            int[] groupTo, 
            List<? extends List<? extends Map<String, ?>>> childData, 
            int childLayout, 
            String[] childFrom, 
            int[] childTo, 
            List<? extends Map<String, ?>> groupExtra, 
            List<? extends List<? extends Map<String, ?>>> childExtra ) {
        
        super(context, 
                groupData, 
                groupLayout, 
                groupFrom, 
                groupTo, 
                childData, 
                childLayout, 
                childFrom, 
                childTo, 
                groupExtra, 
                childExtra);
    }
    
    @Override
    public void setData(List<? extends Map<String, ?>> groupData, List<? extends List<? extends Map<String, ?>>> childData) {
        // Replaces both lists by reference without notifying observers, so the caller has to call
        // notifyDataSetChanged before the list redraws.
        this.groupData = groupData;
        this.childData = childData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A null childData yields null; otherwise both positions have to be in range.
        return (childData == null) ? null : childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within the group, so for example the first child of every group
        // has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            if (rowView == null) {
                // attachToRoot is false because the list view adds the row itself.
                rowView = inflater.inflate(childLayoutId, parent, false);
            }

            // bookmark
            TextView bookmarkView = (TextView) rowView.findViewById(R.id.bookmark_location);
            if (bookmarkView != null) {
                // The record's position must be a number string, used as the index for
                // FileUtils.formatTime. A non-numeric position throws and is logged.
                int locationIndex = Integer.valueOf(((ParcelableRecord)childData.get(groupPosition).get(childPosition).get("city")).position);
                String locationName = FileUtils.formatTime(locationIndex);
                bookmarkView.setText(locationName);
            }
            
            // bookmark_memo
            TextView memoView = (TextView) rowView.findViewById(R.id.bookmark_memo);
            if (memoView != null) {
                memoView.setText(((ParcelableRecord)childData.get(groupPosition).get(childPosition).get("city")).memo);
            }
            
            LinearLayout button = (LinearLayout) rowView.findViewById(R.id.edit_area);
            if (button != null) {
                // editMode starts at -1 in GroupedListAdapter; until setEditMode sets 0 or 1, the
                // edit area keeps the visibility the layout or the recycled row already had.
                switch (editMode) {
                    // DISPLAY_MODE_NORMAL
                    case 0:
                        button.setVisibility(View.GONE); break;
                    // DISPLAY_MODE_EDIT
                    case 1:
                        button.setVisibility(View.VISIBLE); break;
                    default:
                        break;
                }
            }
            return rowView;
        } catch(Exception ex) {
            // Any failure, such as a missing "city" record, is logged and the row is returned as
            // far as it was filled, or null if inflation itself failed.
            SyncLogger.logException(context, "EXCEPTION", ex);
            return rowView;
        }
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        // Null childData means no children; otherwise groupPosition has to index an existing child
        // list.
        return (childData == null) ? 0 : childData.get(groupPosition).size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return (groupData == null) ? null : groupData.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        // Null groupData reports zero groups, so the list shows nothing instead of failing.
        return (groupData == null) ? 0 : groupData.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Nothing in this method catches exceptions: groupExtras needs an entry at every group
        // position, and a null "prov" item throws at its first field read below.
        final ContentItem item = (ContentItem) groupData.get(groupPosition).get("prov");
        String bookmarkCount = (String) groupExtras.get(groupPosition).get("extra");
        
        View rowView = convertView;
        if(rowView == null) {
            // The background color is applied only when a row is first inflated; recycled group
            // rows already carry it.
            rowView = inflater.inflate(groupLayoutId, parent, false);
            // 리스트 그룹 백그라운드색상 색상
            rowView.setBackgroundColor(context.getResources().getColor(R.color.color_listview_group));
        }

        // content_name
        TextView titleView = (TextView) rowView.findViewById( R.id.content_name );
        if (titleView != null) {
            titleView.setText(item.contentName);
        }
        
        // license_info
        TextView licenseView = (TextView) rowView.findViewById(R.id.license_info);
        if (licenseView != null) {
            // An extra of "5" is shown as "~ 5".
            licenseView.setText("~ " + bookmarkCount);
        }

        // lms_percent
        TextView percentView = (TextView) rowView.findViewById(R.id.lms_percent);
        if (percentView != null) {
            percentView.setText(item.lmsPercent + "%");
        }
        
        // lms_progess
        ProgressBar progessView = (ProgressBar) rowView.findViewById(R.id.lms_progess);
        if (progessView != null) {
            // lmsPercent is a string, and Integer.parseInt needs a whole number such as "40";
            // anything else throws NumberFormatException out of getGroupView.
            progessView.setProgress(Integer.parseInt(item.lmsPercent));
        }
            
        // is_favorite
        final ToggleButton favoriteView = (ToggleButton) rowView.findViewById(R.id.is_favorite);
        if (favoriteView != null) {
            favoriteView.setTag(groupPosition);
            // Not focusable, so the toggle does not take focus from the group row and the row
            // itself stays clickable for expanding and collapsing.
            favoriteView.setFocusable(false);
            // Any nonzero isFavoriteContent counts as a favorite.
            if(item.isFavoriteContent == 0)
                favoriteView.setChecked(false);
            else
                favoriteView.setChecked(true);
            // A new listener is set on every bind, so a recycled button always refers to the item
            // now shown. The toggle has already flipped when onClick runs, so isChecked gives the
            // new state.
            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsHelper settings = new SettingsHelper(context);
                    if(settings != null) {
                        settings.setFavorite(item, favoriteView.isChecked());
                    }
                }
            });
        }
        
        return rowView;
    }
 
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
