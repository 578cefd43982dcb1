/*
 * Builds the grouped bookmark adapter: createAdapter passes every argument unchanged, in the same
 * order, to a new BookmarkGroupAdapter, which then binds the group and child rows.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class BookmarkAdapterFactory2 extends GroupedAdapterFactory {

    @Override
    public GroupedListAdapter createAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo, List<? extends Map<String, ?>> groupExtra, List<? extends List<? extends Map<String, ?>>> childExtra ) {
        return new BookmarkGroupAdapter(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo, groupExtra, childExtra);
    }
}
