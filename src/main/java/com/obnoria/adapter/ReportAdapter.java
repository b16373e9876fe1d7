/*
 * Binds each StatusItem to a row holding an operator icon and six TextViews. Views are inflated
 * and cached in a RowHolder only when no recycled row is offered. The icon is set from a drawable
 * resource id, and each text view is filled with the plain string from one item getter.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvalia.model.StatusItem;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Transaction rows of the transaction report and the transaction-status report: operator icon,
 * transaction no, date, customer mobile, amount, status text and operator reference.
 */
public class ReportAdapter extends ArrayAdapter<StatusItem> {
    /**
     * The same list the superclass holds; getView indexes it by position.
     */
    ArrayList<StatusItem> items;
    int layoutResId;

    public ReportAdapter(Context context, int layoutResourceId, ArrayList<StatusItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        // Lookups for the icon and the six texts run once per new row; recycled rows reuse the
        // tagged holder.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new RowHolder();
            holder.icon = (ImageView) row.findViewById(R.id.trn_icon);
            holder.trnNo = (TextView) row.findViewById(R.id.trn_no);
            holder.date = (TextView) row.findViewById(R.id.trn_date);
            holder.mobile = (TextView) row.findViewById(R.id.trn_mobile);
            holder.amount = (TextView) row.findViewById(R.id.trn_amount);
            holder.status = (TextView) row.findViewById(R.id.trn_status);
            holder.operatorRef = (TextView) row.findViewById(R.id.trn_oprid);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }
        StatusItem item = items.get(position);
        // A resource id of 0 means no icon. The drawable is cleared in that case so a recycled row
        // does not keep the previous item's operator icon.
        if (item.getOperatorImage() != 0) {
            holder.icon.setImageResource(item.getOperatorImage());
        } else {
            holder.icon.setImageDrawable(null);
        }
        // All six texts are reset on each bind, so no text carries over from a recycled row.
        holder.trnNo.setText(item.getTrnId());
        holder.date.setText(item.getTrnReference());
        holder.mobile.setText(item.getTrnAmount());
        holder.amount.setText(item.getTrnCustomer());
        holder.status.setText(item.getTrnAgent());
        holder.operatorRef.setText(item.getTrnBalance());
        return row;
    }

    static class RowHolder {
        ImageView icon;
        TextView trnNo, date, mobile, amount, status, operatorRef;
    }
}
