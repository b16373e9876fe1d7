/*
 * Shows GroupItem entries in a spinner or list, one text line per row, with the same row built for
 * the closed view and the drop-down. The constructor flag decides, for every row, whether the line
 * shows the item's name or its description. Each call inflates a new row and does not reuse
 * convertView.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.data.GroupItem;
import com.obnoria.R;

import java.util.ArrayList;

public class OptionAdapter extends ArrayAdapter<GroupItem> {
    private Context context;
    ArrayList<GroupItem> items;
    int layoutResId;
    boolean useFirstText;

    /**
     * Instantiates a new adapter.
     *
     * @param context            the context
     * @param textViewResourceId the text view resource id
     * @param objects            the objects
     */
    public OptionAdapter(Context context, int textViewResourceId,
                         ArrayList<GroupItem> objects, boolean istext) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        layoutResId = textViewResourceId;
        useFirstText = istext;
    }

    public View buildView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResId, parent, false);
        // The holder type comes from SchemeAdapter and only its label field is set, from the view
        // with id desc, which the layout passed to the constructor must contain.
        SchemeAdapter.ViewHolder holder = new SchemeAdapter.ViewHolder();
        holder.label = (TextView) row.findViewById(R.id.desc);
        // items is the same list object handed to super, so changes made to that list outside the
        // adapter show up here as well.
        GroupItem item = items.get(position);
        if (useFirstText) {
            holder.label.setText(item.getName());
        } else {
        holder.label.setText(item.getDescription());
        }
        return row;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = buildView(position, convertView, parent);

        return view;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = buildView(position, convertView, parent);

        return view;
    }


}
