/*
 * Fills rows of OperatorItem entries with a title and an icon, reusing recycled rows through a
 * RowHolder. Icons load with Picasso from the item's drawable resource. An item without a positive
 * imageId gets an empty icon instead.
 */
package com.obnoria.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoria.R;
import com.obnoria.model.OperatorItem;
import com.squareup.picasso.Picasso;

public class MenuAdapter extends ArrayAdapter<OperatorItem> {
    OperatorItem[] items = null;
    int layoutResId;

    Context context;

    public MenuAdapter(Context context, int layoutResourceId, OperatorItem[] items) {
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
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new RowHolder();
            holder.icon = (ImageView) row.findViewById(R.id.imgIcon);
            holder.title = (TextView) row.findViewById(R.id.txtTitle);
            row.setTag(holder);
        } else {
            holder = (RowHolder) row.getTag();
        }

        OperatorItem spinnerItem = items[position];

        holder.title.setText(spinnerItem.name);
        // Only a positive resource id is loaded. Picasso shows imagenotavailable while the image
        // loads and again if the load fails.
        if (spinnerItem.imageId > 0)
            Picasso.with(context).load(spinnerItem.imageId).fit().placeholder(R.drawable.imagenotavailable).error(R.drawable.imagenotavailable).into(holder.icon);
        else {
            // Cancelling first stops a load still pending from the item this recycled row showed
            // before; that load could otherwise fill the icon after it has been cleared.
            Picasso.with(context).cancelRequest(holder.icon);
            holder.icon.setImageDrawable(null);
        }

        return row;
    }

    static class RowHolder {
        ImageView icon;
        TextView title;
    }
}
