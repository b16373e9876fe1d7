/*
 * Binds each DrawerItem to one drawer row. getView inflates the given layout only when no recycled
 * view is passed, then writes the item's title into R.id.title and its icon resource into
 * R.id.icon.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.model.DrawerItem;

import java.util.ArrayList;

/** Rows of the side drawer: icon and title of each DrawerItem. */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    int layoutRes;

    public DrawerAdapter(Context context, int layoutRes, ArrayList<DrawerItem> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so both views are set again on every call. Inflating
        // with attachToRoot false leaves adding the row to the list view.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        DrawerItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIconRes());
        return convertView;
    }
}
