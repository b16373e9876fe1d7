/*
 * Shows a fixed list of member types in a dialog and, when one is tapped, passes the choice back
 * to the Enquiry screen through its static fields, then closes. onCreateView inflates the layout
 * and finds the list, and onActivityCreated then fills it and registers this fragment as the click
 * listener, so the list view exists before the adapter is set.
 */
package com.obnoria;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MemberTypeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
    ListView memberTypeList;

    String[] masterTypes = {"Master Distributor", "Super Distributor", "Distributor", "Retailer", "End User"};
    String[] subMemberTypes = {"Super Distributor","Distributor", "Retailer", "End User"};
    String[] distributorTypes = {"Distributor", "Retailer"};

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only subMemberTypes is displayed, and onItemClick indexes that same array, so each list
        // position matches an array index.
        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, subMemberTypes);
        memberTypeList.setAdapter(adapter);

       memberTypeList.setOnItemClickListener(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.customdialoglayout, null, false);
        memberTypeList = (ListView) v.findViewById(R.id.dialoglist);
        getDialog().setTitle("Memebr Type");
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The code stays "1" when a label matches no case. Tapping position 2, "Retailer", gives
        // "3".
        String memType = "1";
        switch (subMemberTypes[position]) {
            case "Super Distributor":
                memType = "1";
                break;

            case "Distributor":
                memType = "2";
                break;

            case "Retailer":
                memType = "3";
                break;
            case "End User":
                memType = "4";
                break;
        }
        // The numeric code and the visible label are both written into Enquiry, so its
        // memberTypeText view must already exist.
        Enquiry.memberType = memType;
        Enquiry.memberTypeText.setText(subMemberTypes[position]);
        getDialog().dismiss();
    }
}
