/*
 * Base list adapter for the app's list screens. It holds the context, a layout inflater taken from
 * that context, the row layout id, a display mode and an optional list of extra per-position
 * values. Subclasses keep their own record lists, expose them through getCount, getItem and
 * getView, and swap them in replaceItems. The defaults here describe an empty list.
 */
package com.privofen.smartnetsync.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privofen.smartnetsync.database.BaseRecord;

import java.util.ArrayList;

public abstract class ItemListAdapter extends BaseAdapter {
    private final String tag = ItemListAdapter.class.toString();

    // A context object
    protected Context context = null;

    // A view inflater to inflate a xml
    protected LayoutInflater inflater = null;

    // A layout id to be used for inflating
    protected int layoutId = -1;

    // A display mode (0: normal, 1: edit)
    protected int displayMode = -1;

    // Extra per-position values
    protected ArrayList<Object> items = null;

    /**
     * The context must be non-null. The inflater is fetched from it once and reused for every row.
     */
    public ItemListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getDisplayMode() {
        return displayMode;
    }

    /**
     * Subclasses act only on 0 and 1. The starting value of -1 matches neither, so edit areas keep
     * their layout visibility until a mode is set.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public abstract void replaceItems(ArrayList<? extends BaseRecord> items);

    @SuppressWarnings("unchecked")
    public void setItems(ArrayList<? extends Object> items) {
        // Stores the caller's list itself. ContentAdapter reads it at the same positions as its
        // records.
        this.items = (ArrayList<Object>) items;
    }

    @Override
    public int getCount() {
        // These defaults report no rows, so a subclass that does not override them shows an empty
        // list.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
