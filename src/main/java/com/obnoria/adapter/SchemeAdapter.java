package com.obnoria.adapter;

import android.widget.TextView;

/**
 * Holds the row view holder that OptionAdapter fills: one label per row.
 */
public class SchemeAdapter {

    static class ViewHolder {
        TextView label;
    }
}
