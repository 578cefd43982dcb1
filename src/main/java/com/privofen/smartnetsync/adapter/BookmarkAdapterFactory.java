/*
 * Creates a BookmarkAdapter for the given records, using fragmentId as the row layout id; the
 * fragment argument is not used.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

/**
 * 
 *         <pre>
 * Bookmark Adapter Factory
 * 북마크 아답터 팩토리 생성
 * </pre>
 *
 */
public class BookmarkAdapterFactory extends AdapterFactory {
    @Override
    public ItemListAdapter createAdapter(Context context, Fragment fragment, int fragmentId, ArrayList<? extends BaseRecord> records) {
        return new BookmarkAdapter(context, fragmentId, records);
    }
}
