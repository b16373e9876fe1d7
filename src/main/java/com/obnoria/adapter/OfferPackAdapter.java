/*
 * Lets a spinner show DthOffer items: the collapsed view and the drop-down rows both come from
 * buildView, which writes the offer's getText into the desc view.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.common.DthOffer;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Shows each DTH offer pack's text in R.id.desc, for both the closed view and the drop-down.
 */
public class OfferPackAdapter extends ArrayAdapter<DthOffer> {
    ArrayList<DthOffer> items;
    int layoutResId;

    public OfferPackAdapter(Context context, int textViewResourceId,
                            ArrayList<DthOffer> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        layoutResId = textViewResourceId;
    }

    /**
     * Each call inflates a new row from layoutResId, whatever convertView holds, then reads the
     * offer straight from items by position.
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResId, parent, false);
        TextView label = (TextView) row.findViewById(R.id.desc);
        label.setText(items.get(position).getText());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }
}
