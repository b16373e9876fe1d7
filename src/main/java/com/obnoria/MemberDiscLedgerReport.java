/*
 * Shows a member discount ledger whose rows come from the static LedgerRequest.ledgerItems list
 * through LedgerAdapter, so the list shows whatever that list holds when the screen is created.
 * The options menu depends on the member's level. Back closes the navigation drawer if it is open
 * and otherwise returns to the ledger input screen.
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
import com.norvalia.request.LedgerRequest;
import com.obnoria.adapter.LedgerAdapter;
import com.obnoria.crash.CrashHandler;

public class MemberDiscLedgerReport extends BaseActivity {

    ListView ledgerListView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberledger_report);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(MemberDiscLedgerReport.this));
        }
        ActionBar ab = getSupportActionBar();

        assert ab != null;
        // The action bar takes the status bar colour, and the title is wrapped in an HTML font tag
        // so it renders white.
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_memberdiscledger) + "</font>"));

        ledgerListView = (ListView) findViewById(R.id.listmLedger);
        LedgerAdapter adapter = new LedgerAdapter(this, R.layout.ledger_custom_row, LedgerRequest.ledgerItems);
        ledgerListView.setAdapter(adapter);
    }

    @SuppressWarnings("all")
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        int menuid;
        // Members at or above the retailer level get menu_rt; lower levels get only the sign-out
        // menu. Example: memberLevel equal to retailerLevel picks menu_rt.
        if (AppGlobals.memberLevel >= AppGlobals.retailerLevel) {
            menuid = R.menu.menu_rt;
        } else {
            menuid = R.menu.menu_signout;
        }
        getMenuInflater().inflate(menuid, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // Sign-out and recharge-status items call inherited helpers with this screen as context.
        // Every item, unknown ones included, is reported as handled by returning true.
        switch (item.getItemId()) {
            case R.id.action_signout:
                signOut(MemberDiscLedgerReport.this);
                break;
            case R.id.action_recharge_status:
                showRechargeStatus(MemberDiscLedgerReport.this);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog still showing when the screen is paused.
        dismissProgressDialog();
    }

    /**
     * An open drawer is closed first. Otherwise the input screen starts with CLEAR_TOP, which
     * removes activities above an existing instance of it, and this screen finishes.
     */
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            Intent intBank = new Intent(MemberDiscLedgerReport.this, MemberDiscLedgerReportInput.class);
            intBank.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intBank);
            finish();
        }
    }
}
