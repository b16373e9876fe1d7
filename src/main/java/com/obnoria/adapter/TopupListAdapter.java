/*
 * Turns each TopupItem into a four-line row: firm with member code, order amount and date, payment
 * mode with wallet, and topup amount and date. Each line joins two item fields with fixed text,
 * following the field mapping described on the class. Views are cached in a RowHolder tag once per
 * inflated row.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.data.TopupItem;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Topup list rows. TopupList asks TopupListRequest for FIRMNAME, MEMBERCODE, ORDERDATE, ORDERAMT,
 * PAYMENTMODE, TOPUPDATE, TOPUPAMT in its key order, so the item holds them as reference, balance,
 * name, code, amount, status and date; type is the wallet name.
 */
public class TopupListAdapter extends ArrayAdapter<TopupItem> {
    /**
     * Shared with ArrayAdapter, so the positions from getView index it directly.
     */
    ArrayList<TopupItem> items;
    int layoutResId;

    public TopupListAdapter(Context context, int layoutResourceId, ArrayList<TopupItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new RowHolder();
            holder.firm = (TextView) row.findViewById(R.id.tl_firm);
            holder.order = (TextView) row.findViewById(R.id.tl_order);
            holder.mode = (TextView) row.findViewById(R.id.tl_mode);
            holder.topup = (TextView) row.findViewById(R.id.tl_topup);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }
        TopupItem item = items.get(position);
        // Firm name, then member code in brackets: reference "Shop A" with balance "M12" gives
        // "Shop A (M12)".
        holder.firm.setText(item.getReference() + " (" + item.getBalance() + ")");
        // Per the mapping, code carries the order amount and name the order date, so code 500 and
        // name X give "Order: Rs. 500 on X".
        holder.order.setText("Order: Rs. " + item.getCode() + " on " + item.getName());
        holder.mode.setText(item.getAmount() + " / " + item.getType());
        // The topup amount comes from date and the topup date from status, following the key order
        // described on the class.
        holder.topup.setText("Topup: Rs. " + item.getDate() + " on " + item.getStatus());
        return row;
    }

    static class RowHolder {
        TextView firm, order, mode, topup;
    }
}
