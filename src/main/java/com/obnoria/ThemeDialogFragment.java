/*
 * Lets the user pick one of four named themes from a dialog list, stores the choice in AppGlobals
 * and saves it in the theme table. The layout is bound in onCreateView, the adapter and listener
 * are attached in onActivityCreated, and onItemClick does the saving before closing the dialog.
 */
package com.obnoria;

import android.app.DialogFragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.norvalia.AppGlobals;
import com.norvalia.HelperLib.DatabaseHelper;

public class ThemeDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener{
    ListView themeList;

    String[] themes = {"Default Theme", "Theme Red", "Theme Blue", "Theme Yellow"};
    DatabaseHelper dbHelper;
    Cursor cursor;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, themes);
        themeList.setAdapter(adapter);
       themeList.setOnItemClickListener(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.customdialoglayout, null, false);
        themeList = (ListView) v.findViewById(R.id.dialoglist);
        getDialog().setTitle("Theme");
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The global is updated before the database write, so it holds the new name even if saving
        // fails.
        AppGlobals.selectedTheme = themes[position];

        dbHelper = new DatabaseHelper(getActivity());
        cursor = dbHelper.getAllRows(DatabaseHelper.themeTable);

        // The table is treated as a single-row setting. Exactly one row means an update, while
        // zero rows, or more than one, lead to an insert.
        if(cursor.getCount() == 1) { //update
            if (cursor.moveToFirst()) {
                dbHelper.updateTheme(themes[position]);
            }
        }else{ //insert
            dbHelper.insertTheme(themes[position]);
        }

        cursor.close();
        dbHelper.close();
        // themeColor is cleared along with the new selectedTheme, so this global no longer holds
        // the previous theme's colour.
        AppGlobals.themeColor = null;
        dismiss();
        Toast.makeText(getActivity(), themes[position], Toast.LENGTH_SHORT).show();
    }
}
