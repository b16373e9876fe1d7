/*
 * Shows a list of DiscountMatrix.DiscountItem rows, each with its service name and its discount
 * followed by the discount type. The discount string is parsed to a number to colour the text:
 * green above zero, red below zero, and the text view's own colours at zero. getView reuses
 * recycled rows through a RowHolder, which also stores the discount view's original colours.
 */
package com.obnoria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnoria.DiscountMatrix;
import com.obnoria.R;

import java.util.ArrayList;

public class DiscountAdapter extends ArrayAdapter<DiscountMatrix.DiscountItem> {
    ArrayList<DiscountMatrix.DiscountItem> items = null;
    int layoutResId;
    double discountValue;

    Context context;

    public DiscountAdapter(Context context, int layoutResourceId, ArrayList<DiscountMatrix.DiscountItem> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowHolder holder = null;

        if (row == null) {
            // The context given to the constructor must be an Activity here; any other Context
            // makes this cast throw ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new RowHolder();
            holder.serviceName = (TextView) row.findViewById(R.id.service_name);
            holder.discount = (TextView) row.findViewById(R.id.discount);
            // These colours are captured once per inflated row, before any colour is set. A
            // recycled row that was painted green or red can then be put back to its original
            // colours when its new item has a zero discount.
            holder.defaultColors = holder.discount.getTextColors();
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }

        DiscountMatrix.DiscountItem obj_ditem = items.get(position);

        holder.serviceName.setText(obj_ditem.getServiceName());

        // A discount string that is not a number makes parseDouble throw NumberFormatException.
        // For example, "-2.5" gives -2.5 and takes the red branch, while "0" or "0.00" takes the
        // default-colour branch. The text shown is always the original string, so "0.00" stays as
        // written.
        discountValue = Double.parseDouble(obj_ditem.getDiscount());
        if (discountValue > 0)
        {
            holder.discount.setTextColor(Color.GREEN);
            holder.discount.setText(obj_ditem.getDiscount() + " " + obj_ditem.getDiscountType());
        }
        else if(discountValue < 0)
        {
            holder.discount.setTextColor(Color.RED);
            holder.discount.setText(obj_ditem.getDiscount() + " " + obj_ditem.getDiscountType());
        }
        else
        {
            holder.discount.setTextColor(holder.defaultColors);
            holder.discount.setText(obj_ditem.getDiscount() + " " + obj_ditem.getDiscountType());
        }
        return row;
    }

    static class RowHolder {
        TextView serviceName;
        TextView discount;
        ColorStateList defaultColors;
    }
}
