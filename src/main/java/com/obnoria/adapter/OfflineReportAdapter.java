/*
 * Fills one row per ReportItem with seven fields: transaction id, date, service, customer number,
 * amount, status and remarks, each set exactly as the item returns it. Views are looked up once
 * per inflated row and kept in a RowHolder tag, so rebinding a recycled row only resets its texts.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.ReportItem;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Offline (utility) service report rows.
 */
public class OfflineReportAdapter extends ArrayAdapter<ReportItem> {
    /**
     * The same list handed to ArrayAdapter, so the positions passed to getView index it directly.
     */
    ArrayList<ReportItem> items;
    int layoutResId;

    public OfflineReportAdapter(Context context, int layoutResourceId, ArrayList<ReportItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        // Only a fresh inflation runs the seven findViewById calls; the holder is then stored as
        // the row's tag for reuse.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new RowHolder();
            holder.trnNo = (TextView) row.findViewById(R.id.off_trnno);
            holder.date = (TextView) row.findViewById(R.id.off_date);
            holder.service = (TextView) row.findViewById(R.id.off_service);
            holder.customer = (TextView) row.findViewById(R.id.off_customer);
            holder.amount = (TextView) row.findViewById(R.id.off_amount);
            holder.status = (TextView) row.findViewById(R.id.off_status);
            holder.remarks = (TextView) row.findViewById(R.id.off_remarks);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }
        // All seven views are reset on every bind, so a recycled row keeps no text from the item
        // it showed before.
        ReportItem item = items.get(position);
        holder.trnNo.setText(item.getTransactionId());
        holder.date.setText(item.getDate());
        holder.service.setText(item.getServiceName());
        holder.customer.setText(item.getCustomerNumber());
        holder.amount.setText(item.getAmount());
        holder.status.setText(item.getStatus());
        holder.remarks.setText(item.getRemarks());
        return row;
    }

    static class RowHolder {
        TextView trnNo, date, service, customer, amount, status, remarks;
    }
}
