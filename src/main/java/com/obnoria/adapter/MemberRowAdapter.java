/*
 * Binds each MemberInfo in the given list to one row of the caller's layout, putting firm, name,
 * code, mobile and balance text into five TextViews. getView inflates a row only when the list
 * offers no recycled view. It keeps the looked-up views in a RowHolder tag, so later rebinds skip
 * findViewById.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.MemberInfo;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Downline member rows: firm, member name, code, mobile and balance.
 */
public class MemberRowAdapter extends ArrayAdapter<MemberInfo> {
    /**
     * The same list handed to the superclass, so the positions getView receives index it directly.
     */
    ArrayList<MemberInfo> items;
    int layoutResId;

    public MemberRowAdapter(Context context, int layoutResourceId, ArrayList<MemberInfo> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder;
        // A null convertView means there is no row to recycle. A recycled row already carries the
        // RowHolder this branch stored as its tag.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
            holder = new RowHolder();
            holder.firm = (TextView) row.findViewById(R.id.member_firm);
            holder.name = (TextView) row.findViewById(R.id.member_name);
            holder.code = (TextView) row.findViewById(R.id.member_code);
            holder.mobile = (TextView) row.findViewById(R.id.member_mobile);
            holder.balance = (TextView) row.findViewById(R.id.member_balance);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }
        // All five texts are reset on every bind, so a recycled row keeps nothing from the member
        // it showed before.
        MemberInfo member = items.get(position);
        holder.firm.setText(member.getFirmName());
        holder.name.setText(member.getMemberName());
        holder.code.setText(member.getMemberCode());
        holder.mobile.setText(member.getMobileNumber());
        holder.balance.setText(member.getBalance());
        return row;
    }

    static class RowHolder {
        TextView firm, name, code, mobile, balance;
    }
}
