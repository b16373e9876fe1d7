/*
 * Shows transaction rows from the static OnlineDetailLoader.detailList, so that list must be
 * filled before this screen starts. The back key closes an open drawer first. Otherwise it
 * finishes and, by the "returnPage" extra, reopens HomePage or ReportList; any other value just
 * finishes.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.adapter.TrnReportAdapter;
import com.norvalia.request.OnlineDetailLoader;
import com.obnoria.crash.CrashHandler;

public class LastRecharge extends BaseActivity {
    ListView rechargeListView;
    TrnReportAdapter rechargeAdapter;
    LinearLayout buttonLayout;
    /**
     * Taken from the "returnPage" intent extra in onCreate and compared with "home" and "report"
     * on back.
     */
    String returnPage;

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // finish runs first, then CLEAR_TOP brings back an existing instance of the target
            // page, so this screen is not kept in the stack.
            finish();
            if (returnPage.equals("home")) {
                Intent intent = new Intent(LastRecharge.this, HomePage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if (returnPage.equals("report")) {
                Intent intent = new Intent(LastRecharge.this, ReportList.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lastrecharge_report);
        // The crash handler is installed only when the current default is not already a
        // CrashHandler, so reopening this screen does not replace it each time.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.ministatement) + "</font>"));
        returnPage = getIntent().getStringExtra("returnPage");
        rechargeListView = findViewById(R.id.listLastRecharge);
        buttonLayout = findViewById(R.id.btnLayout);
        // The button row in this layout is hidden here.
        buttonLayout.setVisibility(View.GONE);
        // The adapter is built over the shared static list, so rows reflect whatever was loaded
        // into it before this screen was created.
        rechargeAdapter = new TrnReportAdapter(this, R.layout.trnreport_custom_row, OnlineDetailLoader.detailList);
        rechargeListView.setAdapter(rechargeAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same menu rule as the other screens: the recharge-status menu at or above memberLevel,
        // sign-out below it.
        if (AppGlobals.userLevel >= AppGlobals.memberLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_recharge_status) {
            loadLastRecharge(LastRecharge.this);
        } else if (id == R.id.action_signout) {
            signOut(LastRecharge.this);
        }
        return true;
    }

    @Override
    protected void onPause() { //dismiss dialog when activity goes to background
        super.onPause();
        dismissProgressDialog();
    }
}
