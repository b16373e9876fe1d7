/*
 * Lists the topups received in a chosen date range. The range lives in six int fields, which
 * onCreate sets to today and onDateSet replaces, and the text above the list shows them in
 * day/month/year form. Submit validates the range, then either offers a wallet choice when
 * ResponseHandler reports two wallets or goes straight to wallet 1. onWalletSelected sends the
 * request, and its callback fills or clears the list according to the shared status.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.callback.TopupCallback;
import com.norvalia.data.TopupItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.TransactionReceiveRequest;
import com.obnoria.adapter.TopupListAdapter;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The topups the member received in a date range (GetTopupReceiveList), shown below the range with
 * the topup list's rows. TransactionReceiveRequest keeps the first two keys swapped (code into name),
 * so ORDERDATE and ORDERAMT are passed in that order to land where TopupListAdapter reads them; the
 * sender's member code comes as the detail.
 */
public class TopupReceiveList extends BaseActivity implements DatePickerDialog.OnDateSetListener, RetryListener {

    /**
     * Calendar dates with months numbered 1 to 12, used as they are in both the displayed text and
     * the request.
     */
    int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
    TextView dateRangeText;
    ListView receiveList;

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day, int yearEnd, int monthEnd, int dayEnd) {
        fromDay = day;
        // The picker reports months from 0, so 1 is added; an index of 0 is stored as 1.
        fromMonth = month + 1;
        fromYear = year;
        toDay = dayEnd;
        toMonth = monthEnd + 1;
        toYear = yearEnd;
        dateRangeText.setText(fromDay + "/" + fromMonth + "/" + fromYear + " - " + toDay + "/" + toMonth + "/" + toYear);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelist);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuprcv) + "</font>"));

        dateRangeText = (TextView) findViewById(R.id.FromToDate);
        // This screen has no status filter or member search, so those views of the layout are
        // hidden.
        findViewById(R.id.trStatus).setVisibility(View.GONE);
        findViewById(R.id.autoCompleteTextView2).setVisibility(View.GONE);
        receiveList = (ListView) findViewById(R.id.listTopupReceive);

        // Captured once, so the picker always opens at this day, not at the range last chosen.
        final Calendar calendar = Calendar.getInstance();
        fromYear = toYear = calendar.get(Calendar.YEAR);
        fromMonth = toMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = toDay = calendar.get(Calendar.DAY_OF_MONTH);
        dateRangeText.setText(fromDay + "/" + fromMonth + "/" + fromYear + " - " + toDay + "/" + toMonth + "/" + toYear);
        dateRangeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog picker = DatePickerDialog.newInstance(TopupReceiveList.this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                picker.setAutoHighlight(true);
                picker.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        ((Button) findViewById(R.id.btn_ledgerSubmit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the check fails, it returns false and no request is made.
                if (!validateDateRange(TopupReceiveList.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate"))
                    return;
                // With two wallets the user picks one first; otherwise wallet 1 is used.
                if (ResponseHandler.getWalletCount() == 2) {
                    showWalletChooser(TopupReceiveList.this, new CharSequence[]{"Regular Wallet", "EPC Wallet"});
                } else {
                    onWalletSelected(1);
                }
            }
        });
    }

    @Override
    public void onWalletSelected(int wallet) {
        // Checked here rather than on the button, so a wallet picked in the chooser is also
        // covered.
        if (!BasePage.isNetworkConnected(this)) {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            return;
        }
        // Dates are sent without zero padding, e.g. day 5 of month 1 becomes "5/1/" followed by
        // the year.
        new TransactionReceiveRequest(this, new TopupCallback() {
            @Override
            public void onTopupListLoaded(ArrayList<TopupItem> items) {
                if (ResponseHandler.getStatusCode().equals("0")) {
                    for (TopupItem item : items) {
                        // Each detail holds the sender's member code. Copying it into the balance
                        // slot makes the row show it in that place.
                        item.setBalance(item.getDetail());
                    }
                    receiveList.setAdapter(new TopupListAdapter(TopupReceiveList.this, R.layout.card_item_topuplist, items));
                } else {
                    // Clearing the adapter drops the rows of an earlier range, so they are not
                    // read as results of this one.
                    receiveList.setAdapter(null);
                    BasePage.showErrorDialog(TopupReceiveList.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                }
            }
        }, fromDay + "/" + fromMonth + "/" + fromYear, toDay + "/" + toMonth + "/" + toYear, wallet,
                "ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT", "FIRMNAME", "MEMBERCODE").execute("GetTopupReceiveList");
    }

    /**
     * Nothing is reset on retry: the range and the list stay as they are.
     */
    @Override
    public void resetForm() {
    }

    @Override
    public void onBackPressed() {
        // A press first closes an open drawer; only the next press leaves for ReportList.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(this, ReportList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Users at or above retailerLevel get menu_rt; all others get the sign-out menu.
        getMenuInflater().inflate(AppGlobals.userLevel >= AppGlobals.retailerLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_recharge_status) {
            showRechargeStatus(this);
        } else if (item.getItemId() == R.id.action_signout) {
            signOut(this);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a request's progress dialog from being left showing over a paused screen.
        dismissProgressDialog();
    }
}
