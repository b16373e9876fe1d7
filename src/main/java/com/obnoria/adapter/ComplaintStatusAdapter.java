/*
 * Fills one complaint row per StatusItem and reuses a recycled row when the list offers one.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.data.StatusItem;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Complaint rows of GetComplaintStatus. CompanyStatusLoader stores COMPLAINTID as item name,
 * COMPLAINTDATE as amount, COMPLAINTTYPE as date, DESCRIPTION as status and STATUS as description.
 */
public class ComplaintStatusAdapter extends ArrayAdapter<StatusItem> {
    int layoutResId;

    public ComplaintStatusAdapter(Context context, int layoutResourceId, ArrayList<StatusItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every text view is rewritten below, so a recycled row keeps no value from its earlier
        // item.
        View row = convertView;
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        // The getters follow the loader's storage order, not their names. The item amount goes to
        // the date view, the item date to the type view, the status to the description view and
        // the description to the status view. The reply is shown as stored.
        StatusItem item = getItem(position);
        ((TextView) row.findViewById(R.id.cs_id)).setText(item.getItemName());
        ((TextView) row.findViewById(R.id.cs_date)).setText(item.getItemAmount());
        ((TextView) row.findViewById(R.id.cs_type)).setText(item.getItemDate());
        ((TextView) row.findViewById(R.id.cs_desc)).setText(item.getItemStatus());
        ((TextView) row.findViewById(R.id.cs_status)).setText(item.getItemDescription());
        ((TextView) row.findViewById(R.id.cs_reply)).setText(item.getItemReply());
        return row;
    }
}
