/*
 * Shows the complaint status results in a list whose adapter is built on
 * CompanyStatusLoader.itemList, the static list as it stands when the screen is created.
 * ComplaintStatus opens this screen only after a load that returned status code "0". Back returns
 * to a new ComplaintStatus. The options menu first copies the user level and level limit from
 * ResponseHandler into AppGlobals and then chooses which menu to show.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.CompanyStatusLoader;
import com.obnoria.adapter.ComplaintStatusAdapter;
import com.obnoria.crash.CrashHandler;

/**
 * Class for show the Status Report
 */
public class ComplaintStatusReport extends BaseActivity {

    ListView complaintList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_statusreport);
        // setup the exception handler
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // check current handler, if it was not this one, then set this one
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;

        actionBar.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_complaint_status) + "</font>"));
        complaintList = (ListView) findViewById(R.id.listComplaintStatus);


        ComplaintStatusAdapter complaintStatusAdapter;
        // The adapter receives the loader's static itemList directly. The rows therefore come from
        // whatever that list holds at this point, each drawn with the custom row layout.
        complaintStatusAdapter = new ComplaintStatusAdapter(ComplaintStatusReport.this, R.layout.complaint_status_custom_row, CompanyStatusLoader.itemList);
        complaintList.setAdapter(complaintStatusAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The levels are refreshed from ResponseHandler before use and stored back into AppGlobals.
        // Integer.parseInt throws NumberFormatException if either value is not a whole number.
        AppGlobals.userLevel = Integer.parseInt(ResponseHandler.getUserLevel());
        AppGlobals.rtLevel = Integer.parseInt(ResponseHandler.getLevelLimit());
        int LL = AppGlobals.userLevel;
        int RL = AppGlobals.rtLevel;
        // Equal levels count as enough for the recharge-status menu. For example, user level 2
        // with limit 2 gets menu_rt, and user level 1 gets only sign-out.
        if (LL >= RL) {
            getMenuInflater().inflate(R.menu.menu_rt, menu); //Inflating the Menu XML File
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Any other item id falls through, and true is still returned.
        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(ComplaintStatusReport.this);
                break;

            case R.id.action_signout:
                signOut(ComplaintStatusReport.this);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While drawerLayout.isDrawerOpen(Gravity.START) holds, back goes to drawerLayout.f.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // ComplaintStatus finished itself before opening this screen. Back therefore starts a
            // new ComplaintStatus, with CLEAR_TOP removing anything stacked above one if it is
            // found in the task.
            Intent sIntent = new Intent(ComplaintStatusReport.this, ComplaintStatus.class);
            sIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(sIntent);
            finish();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The inherited dismissProgressDialog runs whenever the screen pauses.
        dismissProgressDialog();

    }
}
