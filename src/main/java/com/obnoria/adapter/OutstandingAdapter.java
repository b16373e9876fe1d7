/*
 * Renders each OutstandingItem as a row of seven TextViews. The firm and code views show the
 * member's name and code bare. Refill, received, debit, balance and outstanding each get a label
 * prefix, so an item with refill 500 shows "Refill: 500". A RowHolder cached in the row's tag
 * keeps the view lookups to one set per inflated row.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.data.OutstandingItem;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Member outstanding rows: firm, member code, refill, received, debit, balance and outstanding amount.
 */
public class OutstandingAdapter extends ArrayAdapter<OutstandingItem> {
    /**
     * Shared with the ArrayAdapter superclass, so getView's position indexes the same items that
     * getCount reports.
     */
    ArrayList<OutstandingItem> items;
    int layoutResId;

    public OutstandingAdapter(Context context, int layoutResourceId, ArrayList<OutstandingItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        // Without a recycled row, the row is inflated and its seven views looked up once;
        // otherwise the holder stored here earlier is reused.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new RowHolder();
            holder.firm = (TextView) row.findViewById(R.id.os_firm);
            holder.code = (TextView) row.findViewById(R.id.os_code);
            holder.refill = (TextView) row.findViewById(R.id.os_refill);
            holder.received = (TextView) row.findViewById(R.id.os_received);
            holder.debit = (TextView) row.findViewById(R.id.os_debit);
            holder.balance = (TextView) row.findViewById(R.id.os_balance);
            holder.outstanding = (TextView) row.findViewById(R.id.os_outstanding);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }
        OutstandingItem item = items.get(position);
        // The firm view takes the item's member name.
        holder.firm.setText(item.getMemberName());
        holder.code.setText(item.getMemberCode());
        // String concatenation means a null value would show as "Refill: null" rather than
        // failing.
        holder.refill.setText("Refill: " + item.getRefill());
        holder.received.setText("Received: " + item.getReceived());
        holder.debit.setText("Debit: " + item.getDebit());
        holder.balance.setText("Balance: " + item.getBalance());
        holder.outstanding.setText("Outstanding: " + item.getOutstanding());
        return row;
    }

    static class RowHolder {
        TextView firm, code, refill, received, debit, balance, outstanding;
    }
}
