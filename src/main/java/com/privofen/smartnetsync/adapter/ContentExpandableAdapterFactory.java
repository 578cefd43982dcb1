/*
 * Factory whose createAdapter passes every argument unchanged to ContentExpandableAdapter and
 * returns it as a GroupedListAdapter. Code holding a GroupedAdapterFactory can therefore get
 * category and content rows without naming the package-private adapter class.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class ContentExpandableAdapterFactory extends GroupedAdapterFactory {
    @Override
    public GroupedListAdapter createAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, String[] groupFrom,
                                            int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
                                            String[] childFrom, int[] childTo, List<? extends Map<String, ?>> groupExtraData, List<? extends List<? extends Map<String, ?>>> childExtraData) {
        return new ContentExpandableAdapter(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo, groupExtraData, childExtraData);
    }
}
