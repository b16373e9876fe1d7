/*
 * Shows the operators of one recharge type as a grid, choosing the type from the "TAG" intent
 * extra. onCreate hides the slider, recycler and bottom bar of the shared homepage layout, maps
 * the tag to a service id, a short tag and a mode, and passes them to loadServiceList; the
 * returned list, without its first entry, feeds OperatorGridAdapter2. Storage permissions are
 * requested up front, and back returns to HomePage.
 */
package com.obnoria;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norvalia.AppGlobals;
import com.norvalia.model.ServiceItem2;
import com.obnoria.adapter.OperatorGridAdapter2;

import ir.apend.slider.ui.Slider;

import java.util.ArrayList;

public class OperatorGrid extends BaseActivity {
    private String serviceId = "", tag = "";
    private Slider bannerSlider;
    int serviceMode;
    private OperatorGridAdapter2 gridAdapter;
    private ArrayList<ServiceItem2> operators;
    private GridView operatorGrid;
    private LinearLayout bottomBar;
    private RecyclerView recycler;

    //This code is used to handle the Artificial back button
    @Override
    public void onBackPressed() {
        // As on the other screens, an open drawer is closed first; otherwise back goes to
        // HomePage.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            Intent i = new Intent(this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The homepage layout is reused, so its home-only views are hidden below to leave just the
        // operator grid.
        setContentView(R.layout.homepage);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        //noinspection deprecation
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +
                getResources().getString(R.string.opr_list) + "</font>"));

        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Both storage permissions are requested together when either is missing; the grid is
        // built without waiting for the answer.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }


        operatorGrid = (GridView) findViewById(R.id.oprgridView1);

        bottomBar = (LinearLayout) findViewById(R.id.bottom_control_bar);

        bannerSlider = (Slider) findViewById(R.id.banner_slider1);
        recycler = (RecyclerView) findViewById(R.id.gridView1);
        recycler.setVisibility(View.GONE);
        bannerSlider.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);


        String type = getIntent().getStringExtra("TAG");

        // Matching ignores case. Prepaid, postpaid and the fallback each load one service id in
        // mode 1; any tag other than the first three lands in the DTH branch with tag "d".
        if (type.equalsIgnoreCase("prepaid")) {
            serviceId = getResources().getString(R.string.prepaidserviceid);
            tag = "pr";
            serviceMode = 1;
        } else if (type.equalsIgnoreCase("postpaid")) {
            serviceId = getResources().getString(R.string.postpaidserviceid);
            tag = "po";
            serviceMode =1;
        } else if (type.equalsIgnoreCase(getResources().getString(R.string.lbl_express))) {

            // Express is the only mode-2 case, limited to the types ExpressRecharge recharges
            // (mobile and DTH), as its operator list is.
            serviceMode =2;
            tag = "ex";
            // Express is the only mode-2 case and joins the prepaid and DTH ids with a comma, so a
            // single call loads both services.
            serviceId = getResources().getString(R.string.prepaidserviceid) + "," + getResources().getString(R.string.dthserviceid);
        } else {
            serviceId = getResources().getString(R.string.dthserviceid);
            tag = "d";
            serviceMode =1;
        }
        //operator grid


        operators = new ArrayList<>();
        // The empty list created above is replaced by this result. Index 0 is removed so the grid
        // starts at the second loaded entry, which requires the result to hold at least one entry.
        operators = loadServiceList(this, serviceId, tag, "OperatorGrid", serviceMode, false);
        operators.remove(0);


        gridAdapter = new OperatorGridAdapter2(this,
                R.layout.gridview_row, operators, tag);


        gridAdapter.notifyDataSetChanged();
        operatorGrid.setAdapter(gridAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (AppGlobals.rechargeLevel >= AppGlobals.requiredLevel) {
            // Users at or above requiredLevel get menu_rt; others get menu_signout.
            getMenuInflater().inflate(R.menu.menu_rt, menu);

        } else {

            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Ids other than the two listed fall through, and true is still returned.
        switch (id){
            case R.id.action_recharge_status:
                loadLastRecharge(OperatorGrid.this);
                break;
            case R.id.action_signout:
                signOut(OperatorGrid.this);
                break;
        }

        return true;
    }

}
