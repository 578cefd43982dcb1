/*
 * Merges several child adapters into one list, with a header row before each section. Sections
 * keep insertion order in a LinkedHashMap, and headerAdapter holds the same titles in the same
 * order, so the n-th section's header view is the n-th headerAdapter entry. The lookup methods all
 * walk the sections the same way: they subtract each section's size (its items plus one header)
 * from the position until the position falls inside a section. View type 0 is reserved for
 * headers, and each child's types are shifted past it.
 */
package com.privofen.smartnetsync.adapter;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.privofen.smartnetsync.database.BaseRecord;
import com.privofen.smartnetsync.database.FunctionInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom SectionedList Adapter
 *
 */
public class SectionedAdapter extends ItemListAdapter {

	/**
	 * Maps each section title to its child adapter; the position walk relies on this order
	 * matching headerAdapter's order.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headerAdapter;

	public SectionedAdapter(Context context, int layoutId, ArrayList<? extends BaseRecord> items) {
		super(context, layoutId);
		headerAdapter = new ArrayAdapter<String>(context, R.layout.listcell_setting_header);
	}

	public void removeSection(String section) {
		headerAdapter.remove(section);
		sections.remove(section);
	}

	public void addSection(String section, Adapter adapter) {
		this.headerAdapter.add(section);
		this.sections.put(section, adapter);
	}

	@Override
	public void replaceItems(ArrayList<? extends BaseRecord> item) {
		// The target section is chosen by the first item's label, so the whole list goes to one
		// section, whose adapter must be a SettingListAdapter; a null or empty list changes
		// nothing.
		if (item != null && item.size() != 0) {
			SettingListAdapter adapter = (SettingListAdapter) sections.get(((FunctionInfo) item.get(0)).label);
			if (adapter != null) {
				adapter.setItems((ArrayList<FunctionInfo>) item);
			}
		}
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		int type = getItemViewType(position);

		if (type == 0) { // header
			return false;
		} else {
			return true;
		}
	}

	public int getCount() {
		int total = 0;
		for (Adapter adapter : this.sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// With section A of 2 items and B of 3, position 4 is not inside A's size of 3, so it
			// becomes 1 and lands on B's item 0; position 3 becomes 0, which is B's header.
			if (position == 0) {
				return section;
			} else if (position < size) {
				return adapter.getItem(position - 1);
			} else {
				position -= size;
			}
		}
		// Reached only when the position is past the last section.
		return null;
	}

	public long getItemId(int position) {
		int sec = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				// A header's id is its index in headerAdapter, counted by sec.
				return headerAdapter.getItemId(sec);
			} else if (position < size) {
				return adapter.getItemId(position - 1);
			} else {
				position -= size;
				sec++;
			}
		}
		return -1;
	}

	public int getViewTypeCount() {
		// One type covers every header, and each child adds its own type count.
		int total = 1; // item + header
		for (Adapter adapter : this.sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 1;

		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				return 0;
			} else if (position < size) {
				// If A has 1 type and B has 2, A's rows get type 1 and B's rows get types 2 and 3.
				return offset + adapter.getItemViewType(position - 1); // sum of
																		// inner
			} else {
				position -= size;
				offset += adapter.getViewTypeCount();

			}
		}
		return super.getItemViewType(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sec = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				// sec counts the sections already passed, so it picks the matching title in
				// headerAdapter.
				return headerAdapter.getView(sec, convertView, parent);
			} else if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			} else {
				position -= size;
				sec++;
			}
		}

		return null;
	}
}
