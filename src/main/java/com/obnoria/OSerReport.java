/*
 * Lists offline transaction report rows from OfflineReportTask.reportItems through
 * OfflineReportAdapter. It extends AppCompatActivity directly rather than BaseActivity, so
 * sign-out is requested with a local "drawer_menu" broadcast carrying the logout label, and
 * recharge status goes through a new BasePage. Back simply finishes.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.BasePage;
import com.norvalia.AppGlobals;
import com.norvalia.request.OfflineReportTask;
import com.obnoria.adapter.OfflineReportAdapter;
import com.obnoria.crash.CrashHandler;
import com.crashlytics.android.Crashlytics;

public class OSerReport extends AppCompatActivity {

    OfflineReportAdapter offlineReportAdapter;
    ListView reportList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionreport);

        // Installs CrashHandler only when it is not already the default handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnreport) + "</font>"));

        reportList = (ListView) findViewById(R.id.listTrnReport);
        // Shows OfflineReportTask.reportItems as already loaded. No request is made from this
        // screen.
        offlineReportAdapter = new OfflineReportAdapter(OSerReport.this, R.layout.offline_report_row, OfflineReportTask.reportItems);
        reportList.setAdapter(offlineReportAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A NumberFormatException here is sent to Crashlytics and the menu may be left uninflated;
        // true is still returned.
        try {
            if (AppGlobals.userLevel >= AppGlobals.rechargeStatusLevel) {
                getMenuInflater().inflate(R.menu.menu_rt, menu);
            } else {
                getMenuInflater().inflate(R.menu.menu_signout, menu);
            }
        } catch (NumberFormatException ne) {
            Crashlytics.logException(ne);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_signout:
                // Sign-out takes effect only if a receiver registered for "drawer_menu" matches
                // menu_name against the logout label.
                Intent localIntent = new Intent("drawer_menu");
                localIntent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
                LocalBroadcastManager.getInstance(OSerReport.this).sendBroadcast(localIntent);
                break;
            case R.id.action_recharge_status:
                // A throwaway BasePage is created to reach loadLastRecharge, since this class does
                // not inherit it.
                new BasePage().loadLastRecharge(OSerReport.this);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, returning to whichever activity lies beneath, unlike the other
        // screens, which open HomePage or settingList.
        finish();
    }

}
