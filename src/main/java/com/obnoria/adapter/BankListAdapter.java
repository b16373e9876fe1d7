/*
 * Renders each bank account as one line of text for a spinner. The closed view and the drop-down
 * use the same row layout and the same text.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.BankAccount;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Bank accounts of the fund-request form: bank name and account no. in R.id.desc, for both the
 * closed spinner and its drop-down.
 */
public class BankListAdapter extends ArrayAdapter<BankAccount> {
    /**
     * The same list handed to the ArrayAdapter superclass; buildView reads it by position.
     */
    ArrayList<BankAccount> items;
    int layoutResId;

    public BankListAdapter(Context context, int layoutResourceId, ArrayList<BankAccount> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    /**
     * Inflates a new row on every call and ignores convertView. An empty account number shows the
     * bank name alone; otherwise bank "A" with account "123" gives "A - 123".
     */
    View buildView(int position, ViewGroup parent) {
        View row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        BankAccount item = items.get(position);
        String text = item.getAccountNo().isEmpty() ? item.getBankName() : item.getBankName() + " - " + item.getAccountNo();
        ((TextView) row.findViewById(R.id.desc)).setText(text);
        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down rows come from the same builder, so they match the closed spinner's text.
        return buildView(position, parent);
    }
}
