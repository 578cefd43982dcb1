/*
 * Binds bookmark records to list rows. Each row shows the bookmark's position as formatted time
 * and its memo, shows or hides an edit area by display mode, and has a delete button. Deleting
 * asks for confirmation, then removes the record through SettingsHelper by id, drops it from the
 * in-memory list and redraws the list. The list is held by reference, so replaceItems only swaps
 * it and the caller must start the redraw.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.ParcelableRecord;
import com.privofen.smartnetsync.util.FileUtils;

import java.util.ArrayList;

/**
 * <pre>
 * Bookmark Adapter
 * 북마크 목록을 동적으로 표시하는 북마크 아답터 생성
 * </pre>
 *
 */
class BookmarkAdapter extends ItemListAdapter {
    /**
     * The rows to show. The constructor and replaceItems store the caller's list itself, so
     * removals in the delete handler change that same list.
     */
    ArrayList<ParcelableRecord> bookmarks = null;

    public BookmarkAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> bookmarks) {
        super(context, layoutId);
        this.bookmarks = (ArrayList<ParcelableRecord>) bookmarks;
    }

    @Override
    public void replaceItems(ArrayList<? extends BaseRecord> items) {
        this.bookmarks = (ArrayList<ParcelableRecord>) items;
    }

    @Override
    public int getCount() {
        return this.bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record's text form, not the record, so code that needs fields must read
        // bookmarks directly.
        return this.bookmarks.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                // Rows are recycled, so every field below is set on each call, not only when the
                // view is first inflated.
                convertView = inflater.inflate(this.layoutId, parent, false);
            }

            // 강의 위치
            TextView locationView = (TextView) convertView.findViewById(R.id.bookmark_location);
            if (locationView != null) {
                // position holds a whole number as text, which is parsed and then passed to
                // formatTime. Non-numeric text throws into the catch below.
                locationView.setText(FileUtils.formatTime(Integer.valueOf(this.bookmarks.get(position).position).intValue()));
            }

            // 설명
            TextView memoView = (TextView) convertView.findViewById(R.id.bookmark_memo);
            if (memoView != null) {
                memoView.setText(this.bookmarks.get(position).memo);
            }

            // 북마크 모드
            LinearLayout editArea = (LinearLayout) convertView.findViewById(R.id.edit_area);
            if (editArea != null) {
                // Only mode 0 hides the edit area and only mode 1 shows it. Any other value,
                // including the base default of -1, leaves the visibility the inflated or recycled
                // view already had.
                switch(this.displayMode) {
                case 0:
                    editArea.setVisibility(View.GONE);
                    break;
                case 1:
                    editArea.setVisibility(View.VISIBLE);
                    break;
                }
            }

            // 삭제 버튼
            Button deleteButton = (Button) convertView.findViewById(R.id.btn_bookmark_item_delete);
            if (deleteButton != null) {
                // The listener is replaced on each bind so that it captures this row's position
                // rather than that of the row the recycled view showed before.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        dialog.setTitle(context.getString(R.string.dialog_title_delete));
                        dialog.setMessage(context.getString(R.string.dialog_message_delete_bookmark));
                        dialog.setPositiveButton(context.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsHelper bookmarkHelper = new SettingsHelper(context);
                                if (bookmarkHelper != null) {
                                    // The id is read before the element is removed, because
                                    // reversing the two would delete the record that slid into
                                    // this position. notifyDataSetChanged then redraws the list
                                    // with one row fewer.
                                    bookmarkHelper.deleteContent(bookmarks.get(position).id);
                                    bookmarks.remove(position);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                        // Cancel has no listener, so it only closes the dialog and nothing is
                        // deleted.
                        dialog.setNegativeButton("취소", null);
                        AlertDialog alertDialog = dialog.create();
                        alertDialog.show();
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding is logged, and the partly filled view is still returned so
            // the list keeps drawing the other rows.
            SyncLogger.logException(context, "EXCEPTION", e);
        }

        return convertView;
    }
}
