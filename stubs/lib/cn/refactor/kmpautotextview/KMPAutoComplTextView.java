/*
 * setDatas copies the given list, so later changes to the caller's list leave the suggestions
 * unchanged. The threshold of 1 filters from the first typed character, and a chosen item is
 * passed on as its string to the popup listener.
 */
package cn.refactor.kmpautotextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for KMPAutoComplTextView (cn.refactor:kmpautotextview): an AutoCompleteTextView whose
 * suggestions are the given strings that contain the typed text anywhere (case ignored). Only the
 * members the app calls.
 */
public class KMPAutoComplTextView extends AutoCompleteTextView {

    public interface OnPopupItemClickListener {
        void onPopupItemClick(CharSequence charSequence);
    }

    private OnPopupItemClickListener popupItemClickListener;

    public KMPAutoComplTextView(Context context) {
        this(context, null);
    }

    public KMPAutoComplTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popupItemClickListener != null) {
                    popupItemClickListener.onPopupItemClick((CharSequence) parent.getItemAtPosition(position));
                }
            }
        });
    }

    public void setDatas(final List<String> datas) {
        final ArrayList<String> all = new ArrayList<>(datas);
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()) {
            @Override
            public Filter getFilter() {
                return new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        ArrayList<String> found = new ArrayList<>();
                        String typed = constraint == null ? "" : constraint.toString().toLowerCase();
                        for (String s : all) {
                            if (s.toLowerCase().contains(typed)) {
                                found.add(s);
                            }
                        }
                        FilterResults results = new FilterResults();
                        results.values = found;
                        results.count = found.size();
                        return results;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        clear();
                        addAll((ArrayList<String>) results.values);
                        notifyDataSetChanged();
                    }
                };
            }
        });
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.popupItemClickListener = listener;
    }
}
