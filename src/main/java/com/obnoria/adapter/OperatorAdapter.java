/*
 * Supplies spinner rows for OperatorItem entries. Position 0 acts as a prompt: its label comes
 * from the lbl_operator string and its icon is hidden. getCustomView builds both the closed
 * spinner view and each dropdown row, and it inflates a new row on every call instead of reusing
 * convertView.
 */
package com.obnoria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoria.R;
import com.obnoria.model.OperatorItem;
import com.squareup.picasso.Picasso;

public class OperatorAdapter extends ArrayAdapter<OperatorItem> {
    OperatorItem[] items = null;
    int layoutResId;

    private Activity activity;

    public OperatorAdapter(Activity activity, int layoutResourceId, OperatorItem[] items) {
        super(activity, layoutResourceId, items);
        this.activity = activity;
        this.items = items;
        this.layoutResId = layoutResourceId;
    }

    public View getCustomView(final int position, final View convertView, final ViewGroup parent) {
        View row;

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflating anew means an icon hidden for the prompt row never carries over into an
        // operator row, so no visibility reset is needed in the else branch.
        row = inflater.inflate(layoutResId, parent, false);

        // The holder only groups the two views for this call; it is not attached to the row as a
        // tag.
        final RowHolder holder = new RowHolder();
        holder.icon = (ImageView) row.findViewById(R.id.spinnerimageIcon);
        holder.label = (TextView) row.findViewById(R.id.spinnerOperator);

        // items[position] is read for every position, including 0, so the array needs an entry
        // there even though the prompt row does not use it.
        final OperatorItem operator = items[position];

        // The first entry is the "select operator" prompt
        if(position==0) {
            holder.icon.setVisibility(View.GONE);
            holder.label.setText(activity.getResources().getString(R.string.lbl_operator));
        }
        else
        {
            holder.label.setText(operator.name);
            // Picasso loads the operator's drawable id into the icon.
            Picasso.with(activity).load(operator.imageId).into(holder.icon);
        }

        return row;
    }


    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {

        return getCustomView(position, row, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    static class RowHolder {
        ImageView icon;
        TextView label;
    }
}
