/*
 * Binds a flat list of ContentItem records. Each contentName such as "3. Intro" is split into a
 * number and a title, and the row also shows the item's image, progress and favorite state. The
 * favorite toggle writes each change through SettingsHelper as soon as it is clicked, and the
 * inherited displayMode shows or hides the edit area. replaceItems swaps the contents list by
 * reference. Errors during binding are logged, and the partly bound row is returned.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.ContentItem;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

class FavoriteListAdapter extends ItemListAdapter {
    ArrayList<ContentItem> contents = null;
 
    public FavoriteListAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
        super(context, layoutId);
        // The cast is unchecked, so the list has to hold ContentItem objects.
        contents = (ArrayList<ContentItem>)items;
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        contents = (ArrayList<ContentItem>)items;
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
        View rowView = convertView;
        // This read happens outside the try block, so a position past the end of the list throws
        // to the caller instead of being logged.
        final ContentItem item = contents.get(position);
        String name = String.valueOf(items.get(position));

        try {
            if (rowView == null) {
                rowView = inflater.inflate(layoutId, parent, false);
            }

            // content_name
            TextView titleView = (TextView) rowView.findViewById(R.id.content_name);
            if (titleView != null) {
                String label = item.contentName;
                // Only a dot after the first character splits the name. The title skips the dot
                // and the character after it, so "3. Intro" shows "Intro". With no such dot, the
                // title view keeps its previous text.
                if(label.indexOf(".") > 0)
                    titleView.setText(label.substring(label.indexOf(".") + 2));
            }
            
            // content_number
            TextView numberView = (TextView) rowView.findViewById(R.id.content_number);
            if (numberView != null) {
                String label = item.contentName;
                // Takes the text before the dot and appends the 강 suffix, so "3. Intro" shows
                // "3강". With no dot, indexOf returns -1 and substring throws; the catch logs it,
                // and the image, progress and favorite views keep their previous state.
                numberView.setText(label.substring(0, label.indexOf(".")) + "강");
            }
            
            // content_image
            ImageView contentView = (ImageView) rowView.findViewById(R.id.content_image);
            if (contentView != null) {
                String imageUrl = contents.get(position).contentImage;
                // A new bitmap is loaded on every bind. A null result falls back to the
                // img_noimage drawable, so a recycled row does not keep another item's image.
                Bitmap contentBitmap = FileUtils.loadBitmap(context, imageUrl);
                if(contentBitmap != null) {
                    contentView.setScaleType(ImageView.ScaleType.FIT_XY);
                    contentView.setImageBitmap(contentBitmap);
                } else {
                    Drawable noImage = context.getResources().getDrawable(R.drawable.img_noimage);
                    // The cast requires img_noimage to resolve to a BitmapDrawable; any other
                    // drawable type would throw here.
                    Bitmap noImageBitmap = ((BitmapDrawable)noImage).getBitmap();
                    contentView.setScaleType(ImageView.ScaleType.FIT_XY);
                    contentView.setImageBitmap(noImageBitmap);
                }
            }
            
            // lms_progress
            ProgressBar progressView = (ProgressBar) rowView.findViewById(R.id.lms_progess);
            if (progressView != null) {
                // lmsPercent is stored as a string and has to parse as an integer, for example
                // "40"; otherwise the exception skips the percent, favorite and edit-area updates.
                int value = Integer.valueOf(item.lmsPercent);
                progressView.setProgress(value);
            }
            
            // lms_percent
            TextView percentView = (TextView) rowView.findViewById(R.id.lms_percent);
            if (percentView != null) {
                percentView.setText(item.lmsPercent + "%");
            }
            
            // is_favorite
            final ToggleButton favoriteView = (ToggleButton) rowView.findViewById(R.id.is_favorite);
            if (favoriteView != null) {
                favoriteView.setTag(position);
                // Not focusable, so the toggle does not take focus from the row and row clicks
                // keep working.
                favoriteView.setFocusable(false);
                if(item.isFavoriteContent == 0)
                    favoriteView.setChecked(false);
                else
                    favoriteView.setChecked(true);
                // A new listener is set on each bind, so a recycled toggle acts on the item now
                // shown. The button has already toggled when onClick runs, so isChecked is the new
                // state passed to setFavorite.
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
            
            // edit_area
            LinearLayout button = (LinearLayout) rowView.findViewById(R.id.edit_area);
            if (button != null) {
                // displayMode 0 hides the edit area and 1 shows it; other values leave it as the
                // layout or the recycled row had it.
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
            SyncLogger.logException(context, "EXCEPTION", ex);
        }
        return rowView;
    }
}
