/*
 * Backs an autocomplete field with member suggestions. The constructor keeps its own copy of the
 * full list as the fixed source, while shownItems starts as the caller's list. Each filter pass
 * builds a new match list on the filter's worker thread, and publishResults swaps it into
 * shownItems. getCount, getItem and getView all read shownItems.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norvalia.model.FirmMemberItem;
import com.obnoria.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Suggestions for a firm/member AutoCompleteTextView: members whose firm name, member code or
 * mobile contains the typed text. Picking one puts the firm name into the field.
 */
public class FirmSuggestionAdapter extends ArrayAdapter<FirmMemberItem> implements Filterable {
    /**
     * Copy taken at construction, so later changes to the caller's list do not reach the filter.
     */
    ArrayList<FirmMemberItem> allItems;
    /**
     * publishResults replaces this list rather than editing it, so the list given to the
     * superclass keeps its contents.
     */
    ArrayList<FirmMemberItem> shownItems;
    int layoutResId;

    public FirmSuggestionAdapter(Context context, int layoutResourceId, ArrayList<FirmMemberItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.allItems = new ArrayList<FirmMemberItem>(items);
        this.shownItems = items;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public FirmMemberItem getItem(int position) {
        return shownItems.get(position);
    }

    /**
     * These four accessors all return getItem, the item at that position in the currently filtered
     * list.
     */
    public FirmMemberItem getMember(int position) { return getItem(position); }

    public FirmMemberItem getFirm(int position) { return getItem(position); }

    public FirmMemberItem getFirmAt(int position) { return getItem(position); }

    public FirmMemberItem getFirmItem(int position) { return getItem(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }
        FirmMemberItem item = getItem(position);
        ((TextView) row.findViewById(R.id.txt_firm_name)).setText(item.getFirmName());
        ((TextView) row.findViewById(R.id.txt_firm_detail)).setText(item.getMemberCode() + "  " + item.getMobile());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<FirmMemberItem> matches = new ArrayList<FirmMemberItem>();
                // Lower-cased with the default locale. A null constraint becomes "", which every
                // item contains, so all items are shown.
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                for (FirmMemberItem item : allItems) {
                    // Firm name and member code match without regard to case, the mobile only as
                    // typed. For example, "ab" matches a firm "Abc" or a code "X1AB".
                    if (item.getFirmName().toLowerCase(Locale.getDefault()).contains(typed)
                            || item.getMemberCode().toLowerCase(Locale.getDefault()).contains(typed)
                            || item.getMobile().contains(typed)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of
                // FirmMemberItem in values.
                shownItems = (ArrayList<FirmMemberItem>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // After a pick, only the firm name is placed in the field.
                return ((FirmMemberItem) resultValue).getFirmName();
            }
        };
    }
}
