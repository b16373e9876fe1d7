/*
 * Collects a from/to date range for the member discount ledger and, once the range passes
 * validation, sends a GetMemberDiscLedger request whose success opens MemberDiscLedgerReport.
 * onCreate fills both date views with today's date and wires two date pickers that write the
 * chosen day, month and year into static fields. The go button copies the view texts into fromDate
 * and toDate, passes the static ints to validateDateRange, and only then calls
 * fetchMemberDiscLedger. The static date fields are shared by every instance of this class, and
 * each onCreate resets them to today.
 */
package com.obnoria;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listener.ResponseListener;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.LedgerRequest;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Relies on BaseActivity for drawerLayout, validateDateRange, isNetworkConnected, the recharge and
 * sign-out actions and dismissProgressDialog.
 */
public class MemberDiscLedgerReportInput extends BaseActivity  {

    Calendar calendar;

    private DatePickerDialog fromPicker, toPicker;
    TextView fromDateView, toDateView;
    /**
     * Static, so these values outlive one instance of the screen until the next onCreate
     * overwrites them with today's date.
     */
    private static int fromYear, toYear;
    /**
     * Months are held 1-based so they can be shown as typed; each picker is opened with month
     * minus 1 because DatePickerDialog counts months from 0.
     */
    private static int fromMonth, toMonth;
    private static int fromDay, toDay;
    String todayText;
    /**
     * Copied from the view texts only after the empty checks pass; these strings, not the int
     * fields, are what the request sends.
     */
    String fromDate, toDate;
    Boolean loading = false;

    Button goButton;
    AutoCompleteTextView firmInput;

    @Override
    public void onBackPressed() {

        // An open navigation drawer takes the back press first; otherwise the screen finishes and
        // ReportList is started with FLAG_ACTIVITY_CLEAR_TOP, so an existing ReportList in the
        // task comes forward with the activities above it cleared.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent myIntent = new Intent(MemberDiscLedgerReportInput.this, ReportList.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memberledger);

        // Installs the crash handler only when the current default is not already a CrashHandler,
        // so opening screens one after another does not keep replacing it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_memberdiscledger) + "</font>"));

        fromDateView = (TextView) findViewById(R.id.setLedgerFromdate);
        toDateView = (TextView) findViewById(R.id.setLedgerTodate);
        goButton = (Button) findViewById(R.id.btn);

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 stores the calendar month; day 5 with month index
        // 2 gives fromMonth 3 and a text of 5/3/ followed by the year.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DATE);
        // Both ends start on the same day, so the default range covers one day.
        toYear = fromYear;toMonth = fromMonth; toDay = fromDay;
        todayText = fromDay + "/" + fromMonth + "/" + fromYear;
        fromDateView.setText(todayText); toDateView.setText(todayText);

        fromDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fromPicker = new DatePickerDialog(MemberDiscLedgerReportInput.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // After this pick the view text ends in a space, for example 5/3/ plus the
                        // year plus a space, unlike the text set in onCreate; that exact text is
                        // what later reaches the request as fromDate.
                        fromDay = dayOfMonth;
                        fromMonth = monthOfYear + 1;
                        fromYear = year;

                        // set selected date into textview
                        fromDateView.setText(new StringBuilder().append(fromDay)
                                .append("/").append(fromMonth).append("/")
                                .append(fromYear).append(" "));

                    }
                }, fromYear, fromMonth - 1, fromDay);
                // A new dialog is built on each tap, seeded from the static fields, so it opens on
                // the last chosen or default from date.
                fromPicker.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toPicker = new DatePickerDialog(MemberDiscLedgerReportInput.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Same conversion as the from picker: the 0-based picker month becomes a
                        // 1-based toMonth, and the text gains a trailing space.
                        toDay = dayOfMonth;
                        toMonth = monthOfYear + 1;
                        toYear = year;

                        // set selected date into textview
                        toDateView.setText(new StringBuilder().append(toDay)
                                .append("/").append(toMonth).append("/")
                                .append(toYear).append(" "));

                    }
                }, toYear, toMonth - 1, toDay);
                // Opens on the current to date, taken from the static fields.
                toPicker.show();
            }
        });

        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        // The layout is the same one MemberLedger uses; here the firm field is hidden and the
        // request is sent with an empty firm id.
        firmInput.setVisibility(View.GONE);

        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Either empty view gets the same date prompt; only when both have text are they
                // copied and range-checked.
                if (fromDateView.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(MemberDiscLedgerReportInput.this,
                            getResources().getString(R.string.plsenterdate),
                            R.drawable.error);

                } else if (toDateView.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(MemberDiscLedgerReportInput.this,
                            getResources().getString(R.string.plsenterdate),
                            R.drawable.error);

                } else {
                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();

                    // validateDateRange takes each end as month, year, day in that order; when it
                    // returns false nothing is sent and the form stays as it is.
                    if (validateDateRange(MemberDiscLedgerReportInput.this, fromMonth, fromYear, fromDay, toMonth,toYear, toDay,"validatebothFromToDate")) {
                        try {
                            fetchMemberDiscLedger(MemberDiscLedgerReportInput.this);

                        } catch (Exception e) {
                            // A failure while starting the request is only printed, and the user
                            // stays on this screen.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Sends only when isNetworkConnected reports a connection, otherwise the check-internet error
     * is shown. The request carries fromDate, toDate, an empty firm id, wallet 0 and the five
     * ledger column names; the listener ignores the received list and branches on
     * ResponseHandler's status code, where "0" opens the report and any other code shows
     * ResponseHandler's status message.
     */
    private void fetchMemberDiscLedger(final Context context) {
        if (isNetworkConnected(this)) {
            new LedgerRequest(this, fromDate, toDate, new ResponseListener() {
                @Override
                public void onResponse(ArrayList<LedgerEntry> list) {
                    if (ResponseHandler.getStatusCode().equals("0")) {
                        Intent myIntent = new Intent(MemberDiscLedgerReportInput.this, MemberDiscLedgerReport.class);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        // This input screen finishes after starting the report, so it is not kept
                        // beneath it.
                        finish();
                    } else
                        BasePage.showErrorDialog(MemberDiscLedgerReportInput.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                }
            }, "", 0, "TRNDATE", "PARTICULARS", "CRAMT", "DRAMT", "BALANCE").sendRequest("GetMemberDiscLedger");
        } else {
            BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        // Members whose level is below rechargeMenuLevel get only the sign-out menu; all others
        // get menu_rt.
        inflater.inflate(((AppGlobals.memberLevel < AppGlobals.rechargeMenuLevel) ? R.menu.menu_signout : R.menu.menu_rt), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for every item, including ones matched by neither branch, so each selection
        // is reported as handled.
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
        // Closes the base activity's progress dialog so it is not left open while this screen is
        // paused.
        dismissProgressDialog();
    }
}
