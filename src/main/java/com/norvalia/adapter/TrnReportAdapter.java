/*
 * Fills one row per RechargeRecord from a recycled or newly inflated layout, copying seven record
 * fields into seven views. It also attaches a click listener that opens a ComplaintDialog for that
 * record's title and code. The stored Context is needed both to build the dialog and, cast to
 * Activity, to reach its fragment manager.
 */
package com.norvalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvalia.ComplaintDialog;
import com.norvalia.R;
import com.norvalia.data.RechargeRecord;

import java.util.ArrayList;

/**
 * Rows of the last recharges (GetLastRecharge): operator icon, transaction no., date, customer
 * no., amount, status and operator reference. Tapping a row opens the complaint dialog for it.
 */
public class TrnReportAdapter extends ArrayAdapter<RechargeRecord> {

    /**
     * Must be an Activity, because the row click casts it to get the fragment manager; any other
     * Context fails there with ClassCastException.
     */
    Context context;
    int layoutRes;

    public TrnReportAdapter(Context context, int layoutRes, ArrayList<RechargeRecord> items) {
        super(context, layoutRes, items);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        final RechargeRecord item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.trn_icon)).setImageResource(item.getImageResId());
        ((TextView) convertView.findViewById(R.id.trn_no)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.trn_date)).setText(item.getSubtitle());
        ((TextView) convertView.findViewById(R.id.trn_mobile)).setText(item.getCode());
        ((TextView) convertView.findViewById(R.id.trn_amount)).setText(item.getValue());
        ((TextView) convertView.findViewById(R.id.trn_status)).setText(item.getType());
        ((TextView) convertView.findViewById(R.id.trn_oprid)).setText(item.getLabel());
        // Each bind sets a new listener in place of the old one, so a recycled row opens the
        // dialog for its current record, captured as the final item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ComplaintDialog(context, item.getTitle(), item.getCode())
                        .show(((Activity) context).getFragmentManager(), "complaint");
            }
        });
        return convertView;
    }
}
