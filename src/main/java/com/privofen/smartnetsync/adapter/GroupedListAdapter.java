/*
 * Base class for expandable list adapters. It holds group rows, child rows and per-group and
 * per-child extra maps as public lists, which subclasses read when they build views. The
 * constructor stores the layout ids and lists and gets a LayoutInflater from the context, so the
 * context can't be null. The setters replace lists by reference without notifying the list view,
 * and subclasses decide what editMode means.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

import java.util.List;
import java.util.Map;

public abstract class GroupedListAdapter extends BaseExpandableListAdapter {
    
    private final String tag = GroupedListAdapter.class.toString();
    
    protected Context context = null;
    
    protected LayoutInflater inflater = null;
    
    protected int groupLayoutId = -1;
    
    protected int childLayoutId = -1;
    
    /**
     * Starts at -1, which matches neither of the mode values the bookmark subclass handles, until
     * setEditMode is called.
     */
    protected int editMode = -1;
    
    public List<? extends Map<String, ?>> groupData = null;
    
    public List<? extends Map<String, ?>> groupExtras = null;
 
    public List<? extends List<? extends Map<String, ?>>> childData = null;
    
    public List<? extends List<? extends Map<String, ?>>> childExtras = null;
 
    public GroupedListAdapter(Context context, 
            List<? extends Map<String, ?>> groupData, 
            int groupLayoutId, 
            String[] groupFrom, 
            int[] groupTo, 
            List<? extends List<? extends Map<String, ?>>> childData, 
            int childLayoutId, 
            String[] childFrom, 
            int[] childTo, 
            List<? extends Map<String, ?>> groupExtras, 
            List<? extends List<? extends Map<String, ?>>> childExtras ) {
        
        this.context = context;
        this.groupLayoutId = groupLayoutId;
        this.childLayoutId = childLayoutId;
        // Fetched once here; subclasses use it to inflate their group and child rows.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groupData = groupData;
        this.childData = childData;
        this.groupExtras = groupExtras;
        this.childExtras = childExtras;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    public void setGroupExtras(List<? extends Map<String, ?>> groupExtras) {
        this.groupExtras = groupExtras;
    }

    public abstract void setData(List<? extends Map<String, ?>> groupData, List<? extends List<? extends Map<String, ?>>> childData);

    public void setChildExtras(List<? extends List<? extends Map<String, ?>>> childExtras) {
        this.childExtras = childExtras;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child click listeners receive taps.
        return true;
    }
 
}
