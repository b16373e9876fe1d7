/*
 * Binds each IdTypeItem's name into the desc view of the given layout, for both the spinner's
 * closed view and its drop-down list.
 */
package com.prinefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.data.IdTypeItem;
import com.prinefen.R;

import java.util.ArrayList;

/**
 * Spinner rows of the KYC identity-proof types, showing each type's name.
 */
public class ProofTypeAdapter extends ArrayAdapter<IdTypeItem> {

    private int resource;

    public ProofTypeAdapter(Context context, int resource, ArrayList<IdTypeItem> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place; otherwise one row is inflated from the layout id
        // passed in.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.desc)).setText(getItem(position).getName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Sharing getView makes the open list rows match the selected view.
        return getView(position, convertView, parent);
    }
}
