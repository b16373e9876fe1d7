/*
 * Shows each VoucherItem as six labelled lines: voucher number, firm with member code, date,
 * reference number, amount and remarks. Each text comes from the item getter that holds that key
 * under the mapping on the class. View lookups happen once per inflated row through a cached
 * RowHolder.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.data.VoucherItem;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Voucher report rows. VoucherReportsInput asks VoucherRequest for the keys VOUCHERNO, MEMBERCODE,
 * FIRMNAME, VOUCHERDATE, REFNO, AMOUNT, REMARKS in its key order, so the item holds them as
 * transactionId, operatorName, amount, date, rrn, status and reference.
 */
public class VoucherReportAdapter extends ArrayAdapter<VoucherItem> {
    /**
     * The list also given to the superclass; getView reads it by position.
     */
    ArrayList<VoucherItem> items;
    int layoutResId;

    public VoucherReportAdapter(Context context, int layoutResourceId, ArrayList<VoucherItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        // A new row gets its six views looked up and tagged; a recycled row supplies them from its
        // tag.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new RowHolder();
            holder.voucherNo = (TextView) row.findViewById(R.id.voucher_no);
            holder.firm = (TextView) row.findViewById(R.id.voucher_firm);
            holder.date = (TextView) row.findViewById(R.id.voucher_date);
            holder.refNo = (TextView) row.findViewById(R.id.voucher_refno);
            holder.amount = (TextView) row.findViewById(R.id.voucher_amnt);
            holder.remarks = (TextView) row.findViewById(R.id.voucher_rmrk);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }
        VoucherItem item = items.get(position);
        holder.voucherNo.setText("Voucher No: " + item.getTransactionId());
        // FIRMNAME sits in amount and MEMBERCODE in operatorName, so amount "Shop A" and
        // operatorName "M12" give "Shop A (M12)".
        holder.firm.setText(item.getAmount() + " (" + item.getOperatorName() + ")");
        holder.date.setText("Date: " + item.getDate());
        holder.refNo.setText("Ref No: " + item.getRrn());
        // The amount text is read from status, which holds the AMOUNT key.
        holder.amount.setText("Amount: " + item.getStatus());
        holder.remarks.setText("Remarks: " + item.getReference());
        return row;
    }

    static class RowHolder {
        TextView voucherNo, firm, date, refNo, amount, remarks;
    }
}
