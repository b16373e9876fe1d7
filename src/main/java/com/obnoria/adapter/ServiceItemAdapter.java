package com.obnoria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.model.ServiceItem2;
import com.obnoria.R;

import java.util.ArrayList;

/**
 * Adapter to show service.
 */
@SuppressWarnings("rawtypes")
public class ServiceItemAdapter extends ArrayAdapter {
    /**
     * The Activity.
     */
    private Activity activity;
    /**
     * The Items.
     */
    ArrayList<ServiceItem2> items;
    /**
     * The Layout res id.
     */
    int layoutResId;

    /**
     * Instantiates a new service item adapter.
     *
     * @param context            the context
     * @param textViewResourceId the text view resource id
     * @param objects            the objects
     */
    public ServiceItemAdapter(Activity context, int textViewResourceId,
                              ArrayList<ServiceItem2> objects) {
        super(context, textViewResourceId, objects);

        activity = context;
        items = objects;
        layoutResId = textViewResourceId;
    }

    /**
     * Build ui.
     *
     * @param position    the position
     * @param convertView the convert view
     * @param parent      the parent
     * @return the view
     */
    public View buildView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates and looks up the label only when there is no view to reuse. The holder is kept
        // as the view's tag, so a recycled view must come from this adapter's layout, or the cast
        // or the label lookup fails.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // position must lie within items, the same list that was handed to the superclass.
        ServiceItem2 item = items.get(position);
        holder.label.setText(item.getServiceName());

        return convertView;
    }

    /**
     * Gets the item at.
     *
     * @param position the position
     * @return the item at
     */
    public ServiceItem2 getItemAt(int position) {
        return items.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = buildView(position, convertView, parent);
        return view;
    }

    /**
     * Returns the ServiceItem2 itself, so callers of getItem can cast the result to ServiceItem2.
     */
    @Override
    public Object getItem(int position) {
        return getItemAt(position);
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
