/*
 * Declares the factory contract for expandable list adapters: a subclass builds a
 * GroupedListAdapter from the group and child data, their layouts and from/to mappings, and the
 * group and child extras.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class GroupedAdapterFactory {
    
    public abstract GroupedListAdapter createAdapter(Context context, List<? extends Map<String, ?>> groupData, 
            int groupLayout, 
            String[] groupFrom, 
            int[] groupTo, 
            List<? extends List<? extends Map<String, ?>>> childData, 
            int childLayout, 
            String[] childFrom, 
            int[] childTo, 
            List<? extends Map<String, ?>> groupExtra, 
            List<? extends List<? extends Map<String, ?>>> childExtra );
    
}
