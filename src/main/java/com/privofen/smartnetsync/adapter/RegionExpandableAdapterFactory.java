/*
 * Factory that builds a RegionExpandableAdapter from group and child data, their layouts, the
 * from/to key-to-view mappings and the extras, forwarding every argument unchanged; callers
 * receive it as a GroupedListAdapter.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class RegionExpandableAdapterFactory extends GroupedAdapterFactory {

	public GroupedListAdapter createAdapter(
			Context context,
			List<? extends Map<String, ?>> groupData, 
			int groupLayout,
			String[] groupFrom, 
			int[] groupTo, 
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout,  
			String[] childFrom, 
			int[] childTo,
			List<? extends Map<String, ?>> groupExtras,
			List<? extends List<? extends Map<String, ?>>> childExtras ) {

		return new RegionExpandableAdapter(context, groupData, groupLayout,
				groupFrom, groupTo, childData, childLayout, childFrom, childTo,
				groupExtras, childExtras);
		
	}	
}
