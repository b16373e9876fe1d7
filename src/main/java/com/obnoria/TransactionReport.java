/*
 * Shows a transaction report as a list. The list is bound in onCreate to the static reportList of
 * TransactionReportRequest, so it shows whatever that list holds when the screen is created. Back
 * returns to TransactionReportInput, and the menu gives access to the last recharge status and
 * sign-out.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.request.TransactionReportRequest;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.ReportAdapter;
import com.obnoria.crash.CrashHandler;

public class TransactionReport extends BaseActivity {

    ListView reportList;
    ReportAdapter reportAdapter;


    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {

            // After the drawer check, back reopens the report input screen with CLEAR_TOP and
            // finishes this one.
            Intent intent = new Intent(TransactionReport.this, TransactionReportInput.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);

        // The crash handler is set only if the default is not already a CrashHandler.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnreport) + "</font>"));


    reportList = (ListView) findViewById(R.id.listTrnReport);

    // The adapter reads the shared static list directly, so the rows reflect that list's contents
    // at bind time.
    reportAdapter =new ReportAdapter(this,R.layout.trnreport_custom_row, TransactionReportRequest.reportList);

    reportList.setAdapter(reportAdapter);

    }
    public boolean onCreateOptionsMenu(Menu menu) {

        try
        {
            MenuInflater menuInflater = getMenuInflater();
            // Members at or above the required level get menu_rt; others get only sign-out.
            if (AppGlobals.memberLevel >= AppGlobals.requiredLevel)
                menuInflater.inflate(R.menu.menu_rt, menu);
            else
                menuInflater.inflate(R.menu.menu_signout, menu);
        }
        catch (NumberFormatException e)
        {
            Crashlytics.logException(e);
        }
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem menu_item) {
        final int i = menu_item.getItemId();

        if (i == R.id.action_recharge_status)
            loadLastRecharge(TransactionReport.this);
        else if (i == R.id.action_signout)
            signOut(TransactionReport.this);

        // Every item returns true, whether or not a branch handled it.
        return true;
    }

    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

}
