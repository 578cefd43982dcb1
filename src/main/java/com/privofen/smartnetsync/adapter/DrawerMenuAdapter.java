/*
 * Binds the navigation drawer list from DrawerItem records: type 0 rows are section headers and
 * type 1 rows are menu entries with a title and an icon. getItemViewType and getViewTypeCount let
 * the list recycle the two layouts separately, and getItemId numbers only the menu entries by
 * subtracting the headers. Titles take the session's drawer font when one is set, and colors come
 * from resource ids stored on each item.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privofen.smartnetsync.core.SessionInfo;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.ui.NavigationDrawerFragment.DrawerItem;

import java.util.ArrayList;

// 좌측메뉴 서랍
class DrawerMenuAdapter extends ItemListAdapter {
    ArrayList<DrawerItem> drawerItems = null;
 
    public DrawerMenuAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
        super(context, layoutId);
        // The cast is unchecked, so the list has to hold DrawerItem objects; a record of another
        // type fails only later, when getView or getItemId reads it.
        drawerItems = (ArrayList<DrawerItem>)items;
    }
    
    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        // Swaps the list by reference; the caller still has to notify the list view of the change.
        drawerItems = (ArrayList<DrawerItem>)items;
    }
    
    @Override
    public int getCount() {
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerItems.get(position).toString();
    }

    // 헤더 항목을 제외한 메뉴 순번
    @Override
    public long getItemId(int position) {
        // Counts the headers from 0 through position and subtracts that count. With types
        // [0,1,1,0,1], position 4 sees two headers and gets id 2, position 2 gets id 1, the header
        // at position 3 also gets id 1, and the first header gets -1.
        int headerCount = 0;
        for(int i=0;i<=position;i++) {
            if(drawerItems.get(i).type == 0) {
                headerCount += 1;
            }
        }
        return position-headerCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type, so it has to be 0 or 1 to stay below
        // getViewTypeCount.
        return drawerItems.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final DrawerItem item = drawerItems.get(position);
        int type = getItemViewType(position);

        try {
            if (rowView == null) {
                // Only types 0 and 1 inflate a layout. For any other type with no recycled row,
                // rowView stays null and null is returned.
                if (type == 0) {
                    rowView = inflater.inflate(R.layout.listcell_drawermenu_header, parent, false);
                } else if (type == 1) {
                    rowView = inflater.inflate(R.layout.listcell_drawermenu_item, parent, false);
                }
            }
            
            if (type == 0) {
                TextView headerView = (TextView) rowView.findViewById(R.id.tv_drawermenu_header);
                if (headerView != null) {
                    headerView.setText(item.title);
                    headerView.setFocusable(true);
                    headerView.setClickable(false);
                }
            } else if (type == 1) {
                // 메뉴명
                TextView titleView = (TextView) rowView.findViewById(R.id.tv_drawermenu_title);
                if (titleView != null) {
                    String sessionFont = SessionInfo.getInstance().getDrawerFontAsset();
                    // An empty font name keeps the layout's typeface; otherwise the typeface is
                    // loaded from assets again on each bind.
                    if(!sessionFont.equals("")) {
                        Typeface t = Typeface.createFromAsset(context.getAssets(), sessionFont);
                        titleView.setTypeface(t);
                    }
                    titleView.setText(item.title);
                    // The first bind of a view stores its original text colors in the tag, so
                    // later binds can restore them after an extraFlag color was applied to a
                    // recycled row.
                    if (titleView.getTag() == null) {
                        titleView.setTag(titleView.getTextColors());
                    }
                    // extraFlag and menuType hold color resource ids. At 0 or below the title returns
                    // to its layout color, while no background color is set.
                    if(item.extraFlag > 0) {
                        titleView.setTextColor(context.getResources().getColor(item.extraFlag));
                    } else {
                        titleView.setTextColor((ColorStateList) titleView.getTag());
                    }
                }

                // 메뉴아이콘
                ImageView iconView = (ImageView) rowView.findViewById(R.id.iv_drawermenu_icon);
                if (iconView != null) {
                    // FIT_XY stretches the icon to the view bounds without keeping its aspect
                    // ratio.
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                    iconView.setImageResource(item.iconRes);
                }
            }
            if(item.menuType > 0) {
                rowView.setBackgroundColor(context.getResources().getColor(item.menuType));
            }
            
        } catch (Exception ex) {
            // Failures are logged, and the row is returned as far as it was bound.
            SyncLogger.logException(context, "EXCEPTION", ex);
        }
        return rowView;
    }
}
