/*
 * Builds one tab of the utility services screen as a plain ListView. It keeps the loaded services
 * whose ServiceMode equals the tab index plus one, and opens OSerDynamicDetail with the tapped
 * service's id and name.
 */
package com.norvalia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvalia.model.ServiceItem2;

import java.util.ArrayList;

/**
 * One tab of the utility services screen: the utility services (UBServices 1) whose ServiceMode is
 * the tab's category (tab index + 1); tapping one opens OSerDynamicDetail for it.
 */
public class BillFragments extends Fragment {

    /**
     * The tab index goes into the arguments Bundle, so it is still there when the framework
     * recreates the fragment through its empty constructor.
     */
    public static Fragment create(int tab) {
        BillFragments fragment = new BillFragments();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For example, tab 0 selects services whose ServiceMode is "1", and tab 2 selects those
        // whose ServiceMode is "3".
        String category = String.valueOf(getArguments().getInt("tab") + 1);
        // services and names are filled together, so a list position is also the index of that
        // service in services.
        final ArrayList<ServiceItem2> services = new ArrayList<ServiceItem2>();
        ArrayList<String> names = new ArrayList<String>();
        // The host activity must be a BasePage, or this cast throws ClassCastException.
        for (ServiceItem2 service : ((BasePage) getActivity()).loadUtilityServices(getActivity(), false)) {
            if (category.equals(service.getServiceMode())) {
                services.add(service);
                names.add(service.getServiceName());
            }
        }
        ListView list = new ListView(getActivity());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OSerDynamicDetail.class);
                intent.putExtra("ServiceId", services.get(position).getServiceId());
                intent.putExtra("ServiceName", services.get(position).getServiceName());
                startActivity(intent);
            }
        });
        return list;
    }
}
