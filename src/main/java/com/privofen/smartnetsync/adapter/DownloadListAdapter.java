/*
 * Binds a list of ConfigEntry download records into list rows that show file name, content name,
 * result message and a coloured status label. DownloadListAdapterFactory builds it. replaceItems
 * swaps the backing list, and getView fills a reused or newly inflated row from the entry at each
 * position. The items passed in must hold ConfigEntry elements: the list is cast unchecked, so a
 * wrong element type fails only when getView reads it.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.smartnetsync.core.ConfigEntry;
import com.privofen.smartnetsync.core.DownloadMetadata;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

class DownloadListAdapter extends ItemListAdapter {

    ArrayList<ConfigEntry> entries = null;

    public DownloadListAdapter(Context context, int resource,
    		ArrayList<? extends BaseRecord> items) {
    	super(context, resource);
        // Keeps the caller's own list, so later changes to it appear once the list view is told to
        // refresh.
        this.entries = (ArrayList<ConfigEntry>) items;
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
    	// Only swaps the reference; the list redraws with the new entries after
    	// notifyDataSetChanged is called.
    	this.entries = (ArrayList<ConfigEntry>) items;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public Object getItem(int position) {
        // Returns the entry's string form, not the ConfigEntry record itself.
        return entries.get(position).toString();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;

    	// These reads sit outside the try, so a bad position or a non-ConfigEntry element throws
    	// to the caller instead of being logged.
    	ConfigEntry entry = entries.get(position);
    	DownloadMetadata.ContentItem contentItem = entry.source;
    	
        try {
        	if (v == null) {
        		v = inflater.inflate(layoutId, parent, false);
        	}

	        LinearLayout linearLayout;
	        // Hidden on every bind, recycled rows included, so no row shows the progress layout.
	        linearLayout = (LinearLayout) v.findViewById(R.id.connection_progress);
	        if (linearLayout != null) {
	        	linearLayout.setVisibility(View.GONE);
	        }
	        
	        TextView textView;
	        textView = (TextView) v.findViewById(R.id.file_name);
	        if (textView != null) {
	    		textView.setText(
	    			context.getString(R.string.pc_download_file_name) + ": " + 
	    				FileUtils.getFileName(entry.path));
	        }
	
	        textView = (TextView) v.findViewById(R.id.content_name);
	        if (textView != null) {
	            if (contentItem != null) {
	            	textView.setText(
	            			context.getString(R.string.pc_download_content_name) + ": " +
	                		contentItem.getContentName());
	            }
	            else {
	        		// With no source the label is still written with an empty value, so a recycled
	        		// row drops the previous row's content name.
	        		textView.setText(context.getString(R.string.pc_download_content_name) + ": ");
	            }
	        }
	
	        textView = (TextView) v.findViewById(R.id.result_message);
	        if (textView != null) {
	    		textView.setText(context.getString(R.string.pc_download_result_message) +
	    			": " + entry.text);
	        }
	
	        textView = (TextView) v.findViewById(R.id.content_result);
	        if (textView != null) {
	        	// Status 0 means ready, 2 means success, and any other value means failure. The
	        	// ready branch restores the text colours the view had when it was inflated.
	        	if (textView.getTag(R.id.content_result) == null) {
	        		textView.setTag(R.id.content_result, textView.getTextColors());
	        	}
	        	if (entry.status == 0) {
	        		textView.setText(context.getString(R.string.pc_download_result_ready));
	        		textView.setTextColor((ColorStateList) textView.getTag(R.id.content_result));
	        	}
	        	else if (entry.status == 2) {
	    			textView.setText(context.getString(R.string.pc_download_result_success));
	    			textView.setTextColor(Color.BLUE);
	        	}
	        	else {
	    			textView.setText(context.getString(R.string.pc_download_result_fail));
	    			textView.setTextColor(Color.RED);
	        	}
	        }
        }
        catch(Exception e) {
			// Binding failures are logged and the row is returned as far as it was filled, or null
			// if inflation failed with no convertView.
			SyncLogger.logException(context, "EXCEPTION", e);
		}
        
        return v;
    }
}
