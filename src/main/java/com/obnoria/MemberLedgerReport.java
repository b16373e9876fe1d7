/*
 * Displays the ledger rows held in LedgerRequest's static ledgerItems list in a ListView, using
 * LedgerAdapter with one ledger_custom_row per entry. The list is bound once in onCreate, so rows
 * reflect what ledgerItems holds when the screen is created. Back opens MemberLedger again rather
 * than using the back stack, because MemberLedger finishes itself after opening this screen.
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
import com.norvalia.request.LedgerRequest;
import com.obnoria.adapter.LedgerAdapter;
import com.obnoria.crash.CrashHandler;

public class MemberLedgerReport extends BaseActivity {

    ListView ledgerList;

    @Override
    public void onBackPressed() {

        // An open drawer closes first; otherwise MemberLedger is started with
        // FLAG_ACTIVITY_CLEAR_TOP before this screen finishes.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);

        } else {

            Intent myIntent = new Intent(MemberLedgerReport.this, MemberLedger.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memberledger_report);

        // Installed only if the default handler is not already a CrashHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_memberledger) + "</font>"));

        ledgerList = (ListView) findViewById(R.id.listmLedger);

        // The adapter receives the static list itself; whatever LedgerRequest.ledgerItems holds at
        // this point is what is shown.
        LedgerAdapter ledgerRowAdapter = new LedgerAdapter(MemberLedgerReport.this, R.layout.ledger_custom_row, LedgerRequest.ledgerItems);
        (MemberLedgerReport.this.ledgerList).setAdapter(ledgerRowAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        // Below rechargeMenuLevel only the sign-out menu is shown; otherwise menu_rt.
        inflater.inflate(((AppGlobals.memberLevel < AppGlobals.rechargeMenuLevel) ? R.menu.menu_signout : R.menu.menu_rt), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for every item, so each selection counts as handled.
        if (id == R.id.action_recharge_status) {
            loadLastRecharge(this);
        } else {
            if (id == R.id.action_signout) {
                signOut(this);
            }
        }

        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the base activity's progress dialog while paused.
        dismissProgressDialog();
    }
}
