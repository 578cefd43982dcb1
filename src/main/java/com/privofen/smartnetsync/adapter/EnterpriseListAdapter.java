/*
 * Binds a flat list of EnterpriseItem records, one row per enterprise, showing its icon, name and
 * registration state. replaceItems swaps the list by reference, and each getView call reads the
 * record at its position directly from that list. The inherited displayMode decides whether each
 * row's edit area is shown. Any failure while binding is logged instead of thrown.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.EnterpriseItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

// 기업 아이템 파일
class EnterpriseListAdapter extends ItemListAdapter {
    ArrayList<EnterpriseItem> enterprises = null;
 
    public EnterpriseListAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
        super(context, layoutId);
        // The cast is unchecked, so the list has to hold EnterpriseItem objects, and a null list
        // makes getCount throw.
        enterprises = (ArrayList<EnterpriseItem>)items;
    }
    
    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        enterprises = (ArrayList<EnterpriseItem>)items;
    }

    @Override
    public int getCount() {
        return enterprises.size();
    }

    @Override
    public Object getItem(int position) {
        return enterprises.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        try {
            
            if (rowView == null) {
                // Inflates the layout id given to the constructor; attachToRoot is false because
                // the list view adds the row itself.
                rowView = inflater.inflate(layoutId, parent, false);
            }

            // enterprise_image
            ImageView contentView = (ImageView) rowView.findViewById(R.id.enterprise_image);
            if (contentView != null) {
                // The icon path goes to FileUtils.loadBitmap on the calling thread at every bind,
                // so a row reloads its icon each time it is bound.
                String iconUrl = enterprises.get(position).enterpriseIconPath;
                // If the icon fails to load, the image is cleared, so a recycled row does not keep a
                // previous enterprise's icon.
                Bitmap iconBitmap = FileUtils.loadBitmap(context, iconUrl);
                if(iconBitmap != null) {
                    contentView.setImageBitmap(iconBitmap);
                } else {
                    contentView.setImageDrawable(null);
                }
            }
            
            // enterprise_name
            TextView nameView = (TextView) rowView.findViewById(R.id.enterprise_name);
            if (nameView != null) {
                nameView.setText(enterprises.get(position).enterpriseName);
            }
            
            // is_registered
            TextView registeredView = (TextView) rowView.findViewById(R.id.is_registered);
            if (registeredView != null) {
                // 0 and 1 pick the unregistered and registered labels; any other value leaves the
                // text a recycled row already had.
                if(enterprises.get(position).isRegistered == 0)
                    registeredView.setText(R.string.register_device_unregistered);
                else if(enterprises.get(position).isRegistered == 1)
                    registeredView.setText(R.string.register_device_registered);
            }
            
            // edit_area
            LinearLayout button = (LinearLayout) rowView.findViewById(R.id.edit_area);
            if (button != null) {
                // displayMode 0 hides the edit area and 1 shows it; other values leave the current
                // visibility.
                switch (displayMode) {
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
            
        } catch (Exception ex) {
            // The exception is logged and the row is returned as bound so far, or null if
            // inflation failed.
            SyncLogger.logException(context, "EXCEPTION", ex);
        }
        return rowView;
    }
}
