/*
 * Shows the result of the last TopupListRequest: the total amount in a text view and the rows in a
 * list through TopupListAdapter, both read from static fields of TopupListRequest. When those
 * fields hold no list, the screen goes back to TopupList and finishes before binding any view.
 * Back closes an open drawer, or else returns to TopupList. The menu follows the same user-level
 * rule as TopupList.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.request.TopupListRequest;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.TopupListAdapter;
import com.obnoria.crash.CrashHandler;

public class TopupListReport extends BaseActivity {
    ListView reportList;
    TopupListAdapter reportAdapter;
    TextView outstandingText;

    /**
     * Returns to TopupList with CLEAR_TOP rather than the previous back-stack entry, so the form
     * screen is shown again.
     */
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            finish();
            Intent intent = new Intent(TopupListReport.this, TopupList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelistreport);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();

        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuplist) + "</font>"));

        if (TopupListRequest.topupList == null) {
            // No result to show, e.g. after the process was recreated; go back to the request screen.
            Intent intent = new Intent(TopupListReport.this, TopupList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Returning here keeps the views below from being bound to a null list.
            return;
        }

        outstandingText = (TextView) findViewById(R.id.txt_outstanding);
        // The total is shown exactly as the request stored it, with no formatting here.
        outstandingText.setText(TopupListRequest.totalAmount);

        reportList = (ListView) findViewById(R.id.listTopupReceiveReport);
        // The adapter is given the static list itself, so it shows whatever the last request left
        // there.
        reportAdapter = new TopupListAdapter(this, R.layout.card_item_topuplist, TopupListRequest.topupList);
        reportList.setAdapter(reportAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            // Same menu rule as TopupList: below retailerLevel shows sign-out only, otherwise
            // menu_rt.
            if (AppGlobals.userLevel < AppGlobals.retailerLevel)
                menuInflater.inflate(R.menu.menu_signout, menu);
            else
                menuInflater.inflate(R.menu.menu_rt, menu);
        } catch (NumberFormatException ex) {
            Crashlytics.logException(ex);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(TopupListReport.this);
                break;
            case R.id.action_signout:
                signOut(TopupListReport.this);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog BaseActivity shows once the screen is paused.
        dismissProgressDialog();
    }
}
