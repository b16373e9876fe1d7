/*
 * Shows ledger entries in a list. Each row's five text views are cached in a RowHolder kept as the
 * row's tag, so a recycled row is filled without searching its views again.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.LedgerEntry;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Ledger rows: date, particulars, credit, debit and running balance.
 */
public class LedgerAdapter extends ArrayAdapter<LedgerEntry> {
    /**
     * The same list the superclass holds; rows are read from it by position.
     */
    ArrayList<LedgerEntry> items;
    int layoutResId;

    public LedgerAdapter(Context context, int layoutResourceId, ArrayList<LedgerEntry> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        // A new row is inflated and its views are looked up once. A recycled row brings its holder
        // back through getTag.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new RowHolder();
            holder.date = (TextView) row.findViewById(R.id.ledger_date);
            holder.particulars = (TextView) row.findViewById(R.id.ledger_particulars);
            holder.credit = (TextView) row.findViewById(R.id.ledger_cr);
            holder.debit = (TextView) row.findViewById(R.id.ledger_dr);
            holder.balance = (TextView) row.findViewById(R.id.ledger_balance);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }
        LedgerEntry entry = items.get(position);
        holder.date.setText(entry.getTrnDate());
        holder.particulars.setText(entry.getParticulars());
        // Each amount is shown after its label, e.g. a credit of 50 as "Cr: 50"; the values are
        // printed exactly as the entry returns them.
        holder.credit.setText("Cr: " + entry.getCrAmount());
        holder.debit.setText("Dr: " + entry.getDrAmount());
        holder.balance.setText("Balance: " + entry.getBalance());
        return row;
    }

    /**
     * Cache of one row's views, filled in getView and stored as that row's tag.
     */
    static class RowHolder {
        TextView date, particulars, credit, debit, balance;
    }
}
