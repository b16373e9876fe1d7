/*
 * Backs an autocomplete field with BankDetail rows. The adapter shows shownBanks, which starts as
 * the full list. Each filter pass scans allBanks for names containing the typed text, ignoring
 * case, and publishes a new list. getCount and getItem are overridden so the widget sees the
 * filtered list, and convertResultToString puts the picked bank's name into the field.
 */
package com.prinefen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.norvalia.data.BankDetail;
import com.prinefen.R;

import java.util.ArrayList;

/**
 * Drop-down of the bank field on the add-recipient screen: banks whose name contains the typed
 * text; a picked bank fills the field with its name.
 */
public class BankListAdapter extends ArrayAdapter<BankDetail> {

    private int resource;
    private ArrayList<BankDetail> allBanks;
    /**
     * Starts as the same list as allBanks. Only publishResults changes it afterwards, and it
     * replaces the list rather than editing it.
     */
    private ArrayList<BankDetail> shownBanks;

    public BankListAdapter(Context context, int resource, ArrayList<BankDetail> banks) {
        super(context, resource, banks);
        this.resource = resource;
        this.allBanks = banks;
        this.shownBanks = banks;
    }

    @Override
    public int getCount() {
        // Counts the filtered list, not the superclass's full list.
        return shownBanks.size();
    }

    @Override
    public BankDetail getItem(int position) {
        return shownBanks.get(position);
    }

    public BankDetail getBank(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.desc)).setText(getItem(position).getBankName());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                // Runs off the UI thread; it only reads allBanks and fills a new list. A null or
                // empty query matches every bank, and "nat" matches both "National Bank" and
                // "International Bank".
                ArrayList<BankDetail> matches = new ArrayList<>();
                String text = typed == null ? "" : typed.toString().toLowerCase();
                for (BankDetail bank : allBanks) {
                    if (bank.getBankName().toLowerCase().contains(text)) {
                        matches.add(bank);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence typed, FilterResults results) {
                // Runs on the UI thread; swapping the list and then notifying redraws the
                // drop-down with the matches.
                shownBanks = (ArrayList<BankDetail>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object bank) {
                return ((BankDetail) bank).getBankName();
            }
        };
    }
}
