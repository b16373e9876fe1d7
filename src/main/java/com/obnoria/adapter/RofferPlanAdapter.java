/*
 * Fills one row per ROfferPlan with its amount, prefixed "Rs ", and its description, reusing a
 * recycled row when the list gives one.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.ROfferPlan;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * R-offer plan rows: the plan amount and its description.
 */
public class RofferPlanAdapter extends ArrayAdapter<ROfferPlan> {
    /**
     * The list given to the superclass, read by position in getView.
     */
    ArrayList<ROfferPlan> items;
    int layoutResId;

    public RofferPlanAdapter(Context context, int textViewResourceId,
                             ArrayList<ROfferPlan> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        layoutResId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Only a missing convertView causes inflation. The two findViewById lookups run on every
        // bind, since no holder is cached.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutResId, parent, false);
        }
        // An amount of 199 shows as "Rs 199".
        ROfferPlan item = items.get(position);
        ((TextView) row.findViewById(R.id.plan_amount)).setText("Rs " + item.getAmount());
        ((TextView) row.findViewById(R.id.plan_desc)).setText(item.getDescription());
        return row;
    }
}
