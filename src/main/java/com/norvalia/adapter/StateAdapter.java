/*
 * Shows each StateItem's name in the R.id.desc text view of the given layout, both in the closed
 * spinner and in its drop-down list.
 */
package com.norvalia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.R;
import com.norvalia.model.StateItem;

import java.util.ArrayList;

/** State names for a spinner (closed view and drop-down). */
public class StateAdapter extends ArrayAdapter<StateItem> {

    int layoutRes;

    public StateAdapter(Context context, int layoutRes, ArrayList<StateItem> states) {
        super(context, layoutRes, states);
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed. The name is then set on every call, so a
        // reused row never keeps another state's text.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        ((TextView) convertView.findViewById(R.id.desc)).setText(getItem(position).getStateName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down uses the same layout and binding as the closed view.
        return getView(position, convertView, parent);
    }
}
