/*
 * Shows the voucher report list held in the static VoucherRequest.voucherList, which is read as it
 * stands when this screen is created. The incoming activity_name extra is kept and handed back to
 * VoucherReportsInput on back press, next to the usual drawer and menu handling.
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
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.request.VoucherRequest;
import com.obnoria.adapter.VoucherReportAdapter;
import com.obnoria.crash.CrashHandler;

public class VoucherReports extends BaseActivity {

    ListView reportList;
    VoucherReportAdapter reportAdapter;
    String activityName = null;

    @Override
    public void onBackPressed() {
        // Back closes the drawer first; otherwise it reopens VoucherReportsInput with CLEAR_TOP
        // and the received activity_name, then finishes.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(VoucherReports.this, VoucherReportsInput.class);
            intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("activity_name", activityName);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucherreports);
        // Installs CrashHandler only when the current default handler is not already one.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_vouchersummary) + "</font>"));
        activityName = getIntent().getStringExtra("activity_name");
        reportList = (ListView) findViewById(R.id.listVoucher);
        // The adapter is built over the static list filled by VoucherRequest, so the rows show
        // whatever that request last stored.
        reportAdapter = new VoucherReportAdapter(this, R.layout.voucher_custom_row, VoucherRequest.voucherList);
        reportList.setAdapter(reportAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the inherited progress dialog whenever the screen is paused.
        dismissProgressDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppGlobals.userLevel >= AppGlobals.retailerLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        if (menuitem.getItemId() == R.id.action_recharge_status) {
            showRechargeStatus(this);
        } else if (menuitem.getItemId() == R.id.action_signout) {
            signOut(VoucherReports.this);
        }
        return true;
    }
}
