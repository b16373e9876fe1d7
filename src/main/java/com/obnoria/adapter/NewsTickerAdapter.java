/*
 * Shows each string of the list in the news_text view of one row, inflating a row only when none
 * is recycled.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnoria.R;

import java.util.ArrayList;

/**
 * One row per news or notification text.
 */
public class NewsTickerAdapter extends ArrayAdapter<String> {
    int layoutResId;

    public NewsTickerAdapter(Context context, int layoutResourceId, ArrayList<String> items) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Recycled rows are rebound in place. No holder is cached, so findViewById runs on every
        // call.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        ((TextView) row.findViewById(R.id.news_text)).setText(getItem(position));
        return row;
    }
}
