/*
 * Feeds a grid of cells, each a label with an image resource, from two parallel arrays: index i of
 * labels goes with index i of images. Views are looked up afresh on every getView call because no
 * holder is stored on the row.
 */
package com.obnoria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnoria.R;

public class MoneyTransferAdapter extends BaseAdapter {
    private Context context;
    private final String[] labels;
    private final int[] images;

    public MoneyTransferAdapter(Context context, String[] labels, int[] images) {
        this.context = context;
        this.images = images;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // The count comes from labels alone, so images needs at least as many entries or getView
        // throws ArrayIndexOutOfBoundsException.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed as objects, and every ID is 0; callers work by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * These two fields are overwritten on every getView call and hold only the views of the cell
     * bound last.
     */
    TextView textView;
    ImageView imageView;

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            View gridView = new View(context);
            gridView = inflater.inflate(R.layout.mt_gridview_row, null);

            convertView = gridView;
        }
        // The lookups run for fresh and recycled cells alike, since nothing is cached on the view.
        textView = (TextView) convertView.findViewById(R.id.gridview_text);
        imageView = (ImageView) convertView.findViewById(R.id.gridview_image);

        textView.setText(labels[i]);
        imageView.setImageResource(images[i]);

        return convertView;
    }

}
