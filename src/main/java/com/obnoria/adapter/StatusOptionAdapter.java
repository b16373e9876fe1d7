/*
 * Backs a list or drop-down of status strings that can be narrowed by typed text. items holds what
 * is currently shown, and originalItems holds an unchanged copy of the starting list. The filter
 * builds new lists from originalItems on a background thread, and publishResults swaps them into
 * items, which getCount and getItem then read.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Locale;

public class StatusOptionAdapter extends ArrayAdapter implements Filterable {

	private ArrayList<String> items;
	private ArrayList<String> originalItems;
	private StatusFilter filter;

	public StatusOptionAdapter(Context context, int resource,
			int fontResourceId, ArrayList<String> descObj) {
		super(context, resource, fontResourceId, descObj);
		items = descObj;
		// The copy keeps every starting entry available to later filters even after items has been
		// replaced by a shorter filtered list.
		originalItems = new ArrayList<>(descObj);
	}

	public String getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Filter getFilter() {
		// Created on first use and reused, so every call returns the same filter instance.
		if (filter == null) {
			filter = new StatusFilter();
		}

		return filter;
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	private class StatusFilter extends Filter {
		private final Object lock = new Object();
		
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			if (originalItems == null) {
				synchronized (lock) {
					originalItems = new ArrayList<String>(items);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (lock) {
					ArrayList<String> list = new ArrayList<String>(originalItems);
					results.values = list;
					results.count = list.size();
				}
			} else {
				// Matching ignores case under the default locale and keeps any entry that contains
				// the text anywhere; for example, "pen" keeps both "Pending" and "Suspended".
				String prefixString = prefix.toString().toLowerCase(Locale.getDefault());
				ArrayList<String> values = originalItems;
				int count = values.size();
				
				ArrayList<String> newValues = new ArrayList<String>(count);
				
				for (int i = 0; i < count; i++) {
					String value = values.get(i);
					String valueText = value.toLowerCase(Locale.getDefault());
					
					if (valueText.contains(prefixString)) {
						newValues.add(value);
					}
				}
				
				results.values = newValues;
				results.count = newValues.size();
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			
			items = results.values != null ? (ArrayList<String>) results.values : new ArrayList<String>();
			// With no matches, items becomes an empty list and observers are told the data is
			// invalid rather than merely changed.
			if (results.count > 0) {

				notifyDataSetChanged();

			} else {

				notifyDataSetInvalidated();

			}
		}	
	}
}
