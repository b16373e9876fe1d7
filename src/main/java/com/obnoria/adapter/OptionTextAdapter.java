/*
 * Lists OptionItem entries by name, one TextView with id desc per row, and uses the same row for
 * the closed spinner and its drop-down. buildView inflates a new row from the constructor's layout
 * on each call and leaves convertView unused.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.OptionItem;
import com.obnoria.R;

import java.util.ArrayList;

public class OptionTextAdapter extends ArrayAdapter<OptionItem> {
    private Context context;
    ArrayList<OptionItem> items;
    int layoutResId;

    /**
     * Instantiates a new adapter.
     *
     * @param context            the context
     * @param textViewResourceId the text view resource id
     * @param objects            the objects
     */
    public OptionTextAdapter(Context context, int textViewResourceId,
                             ArrayList<OptionItem> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        layoutResId = textViewResourceId;
    }

    public View buildView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot false the row gets layout params from the parent without being added
        // to it, so the adapter view can attach it itself.
        View row = inflater.inflate(layoutResId, parent, false);
        // The holder lives only for this call and is never stored on the row, so each rebuild
        // looks up the label again.
        ViewHolder holder = new ViewHolder();
        holder.label = (TextView) row.findViewById(R.id.desc);
        OptionItem item = items.get(position);

        // A null name leaves the TextView empty, since setText treats null text as empty.
        holder.label.setText(item.getName());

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

    /**
     * The type View holder.
     */
    static class ViewHolder {
        /**
         * The Label.
         */
        TextView label;

    }
}
