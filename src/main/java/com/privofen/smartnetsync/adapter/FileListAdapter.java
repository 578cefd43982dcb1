/*
 * Binds FileItem records into list rows that show path, detail, a type icon and a favourite
 * toggle. FileListAdapterFactory builds it with the fragment that handles toggle clicks.
 * replaceItems swaps the backing list, and getView fills a reused or inflated row for each
 * position. Each toggle carries its FileItem as a tag, so the fragment's click handler can tell
 * which record was toggled.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.FileItem;

import java.util.ArrayList;

class FileListAdapter extends ItemListAdapter {

    ArrayList<FileItem> fileItems = null;
    Fragment fragment = null;

    public FileListAdapter(Context context, Fragment fragment, int resource,
    		ArrayList<? extends BaseRecord> items) {
    	super(context, resource);
        this.fileItems = (ArrayList<FileItem>) items;
        this.fragment = fragment;
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
    	// Swaps only the reference; the list redraws after notifyDataSetChanged is called.
    	this.fileItems = (ArrayList<FileItem>) items;
    }
    
    @Override
    public int getCount() {
        return fileItems.size();
    }

    public Object getItem(int position) {
        return fileItems.get(position).toString();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        FileItem item = null;
        View v = convertView;
        
        try {
	        // This read is inside the try, so an out-of-range position is logged and the unchanged
	        // convertView is returned.
	        item = fileItems.get(position);
	
	        if (v == null) {
	            v = inflater.inflate(layoutId, parent, false);
	        }
	
	        // name
	        TextView textView;
	        textView = (TextView) v.findViewById(R.id.tv_fileitem_name);
	        if (textView != null) {
	    		textView.setText(item.path);
	        }
	
	        textView = (TextView) v.findViewById(R.id.tv_fileitem_data);
	        if (textView != null) {
	    		textView.setText(item.detail);
	        }
	
	        // date
	        textView = (TextView) v.findViewById(R.id.tv_fileitem_date);
	
	        ImageView imageView = (ImageView) v.findViewById(R.id.iv_fileitem_image);
	        if (imageView != null) {
        		imageView.setScaleType(ScaleType.FIT_XY);
        		// Files whose name contains neither "mp4" nor "mp3", and items of any other type,
        		// show no icon.
        		imageView.setImageDrawable(null);
        		if (item.type == FileItem.ItemType.ITEMTYPE_DIRECTORY) {
        			imageView.setImageResource(R.drawable.img_directory);
        		}
        		else if (item.type == FileItem.ItemType.ITEMTYPE_FILE) {
	        		// These are substring tests anywhere in the name, with mp4 checked first, so a
	        		// name like clip.mp4.mp3 gets img_file.
	        		if (item.name.contains("mp4")) {
	        			imageView.setImageResource(R.drawable.img_file);
	        		}
	        		else if (item.name.contains("mp3")) {
	        			imageView.setImageResource(R.drawable.img_mp3);
	        		}
        		}
	        }
	        
			ToggleButton favoriteButton = (ToggleButton) v.findViewById(R.id.is_favorite);
			if (favoriteButton != null) {
				// Directories hide the toggle, and INVISIBLE keeps its layout space; items of
				// neither type keep whatever visibility a recycled view already had.
				if (item.type == FileItem.ItemType.ITEMTYPE_DIRECTORY) {
					favoriteButton.setVisibility(View.INVISIBLE);
				}
				else if (item.type == FileItem.ItemType.ITEMTYPE_FILE) {
					favoriteButton.setVisibility(View.VISIBLE);
				}
				favoriteButton.setTag(item);
				// A focusable child in a list row takes focus from the row and stops row item
				// clicks, so the toggle is made non-focusable.
				favoriteButton.setFocusable(false);
				
				// The checked state comes from favorite: 0 means unchecked, any other value means
				// checked.
				if (item.favorite == 0) {
					favoriteButton.setChecked(false);
				}
				else {
					favoriteButton.setChecked(true);
				}
				// The fragment must implement View.OnClickListener; otherwise this cast throws and
				// the exception is logged.
				favoriteButton.setOnClickListener((View.OnClickListener)fragment);
			}
		}
		catch(Exception e) {
			// Any binding failure is logged and the partly filled row is returned.
			SyncLogger.logException(context, "EXCEPTION", e);
		}
        
        return v;
    }
}
