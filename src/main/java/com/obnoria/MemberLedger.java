/*
 * Lets the user pick a firm from suggestions plus a from/to date range, then requests that firm's
 * ledger and opens MemberLedgerReport on success. A firm counts as chosen only through the
 * suggestion list: picking an item stores its id, and any later edit to the text clears it. The go
 * button checks the firm text, both dates and the stored id in that order, validates the range,
 * then shows a wallet chooser when ResponseHandler's wallet mode is 2, or fetches with wallet 1
 * otherwise. onWalletSelected fetches using the walletType field, and every response resets
 * walletType to 1.
 */
package com.obnoria;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listener.ResponseListener;
import com.norvalia.model.FirmMemberItem;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.LedgerRequest;
import com.obnoria.adapter.FirmSuggestionAdapter;
import com.obnoria.listener.RetryListener;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * RetryListener supplies the onWalletSelected and resetForm callbacks overridden below.
 */
public class MemberLedger extends BaseActivity implements RetryListener{

    Calendar calendar;

    private DatePickerDialog fromPicker, toPicker;
    /**
     * Static views outlive the activity that created them; onDestroy clears them only when they
     * still belong to the instance being destroyed.
     */
    static TextView fromDateView, toDateView;
    /**
     * Static and reset to today by each onCreate; months are stored 1-based, as in the discount
     * ledger input screen.
     */
    private static int fromYear, toYear;
    private static int fromMonth, toMonth;
    private static int fromDay, toDay;
    String todayText;
    String fromDate, toDate;
    Boolean loading = false;

    Button goButton;

    AutoCompleteTextView firmInput;

    /**
     * Filled by loadDistributors in onCreate; if that returns null no adapter is set and no
     * suggestions appear.
     */
    ArrayList<FirmMemberItem> firmSuggestions = null;

    FirmSuggestionAdapter firmSuggestionAdapter;

    /**
     * Code, name and id are set together from a picked suggestion; only selectedFirmId is sent
     * with the request, and an empty id blocks the go button.
     */
    String selectedFirmCode;
    String selectedFirmName;
    String selectedFirmId = "";

    /**
     * Reads the walletType field rather than mode, so the fetch uses whatever walletType holds
     * when this callback runs; a failure is only printed.
     */
    @Override
    public void onWalletSelected(int mode) {

        try {
            fetchLedger(this, walletType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // An open drawer closes first; otherwise this screen finishes and ReportList is started
        // with FLAG_ACTIVITY_CLEAR_TOP.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent myIntent = new Intent(MemberLedger.this, ReportList.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.memberledger);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            // Installed only if the default handler is not already a CrashHandler.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_memberledger) + "</font>"));

        // Wallet 1 is the default until other code sets walletType.
        walletType = 1;
        firmSuggestions = new ArrayList<FirmMemberItem>();

        fromDateView = (TextView) findViewById(R.id.setLedgerFromdate);
        toDateView = (TextView) findViewById(R.id.setLedgerTodate);
        goButton = (Button) findViewById(R.id.btn);

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; adding 1 gives the calendar month shown in todayText.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DATE);
        toYear = fromYear;toMonth = fromMonth; toDay = fromDay;
        todayText = fromDay + "/" + fromMonth + "/" + fromYear;
        // Both views start on today, a one-day range.
        fromDateView.setText(todayText); toDateView.setText(todayText);

        fromDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fromPicker = new DatePickerDialog(MemberLedger.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The 0-based picker month is stored plus 1, and the view text gets a
                        // trailing space that is carried into fromDate.
                        fromDay = dayOfMonth;
                        fromMonth = monthOfYear + 1;
                        fromYear = year;

                        // set selected date into textview
                        fromDateView.setText(new StringBuilder().append(fromDay)
                                .append("/").append(fromMonth).append("/")
                                .append(fromYear).append(" "));

                    }
                }, fromYear, fromMonth - 1, fromDay);
                // Each tap builds a new dialog that opens on the current static from date.
                fromPicker.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toPicker = new DatePickerDialog(MemberLedger.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Same conversion for the to date: a 1-based month and a trailing space in
                        // the text.
                        toDay = dayOfMonth;
                        toMonth = monthOfYear + 1;
                        toYear = year;

                        // set selected date into textview
                        toDateView.setText(new StringBuilder().append(toDay)
                                .append("/").append(toMonth).append("/")
                                .append(toYear).append(" "));

                    }
                }, toYear, toMonth - 1, toDay);
                toPicker.show();
            }
        });

        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        // Focus starts on the firm field, the first value the go button checks.
        firmInput.requestFocus();

        // Loads suggestions with an empty filter string; an empty but non-null list still gets an
        // adapter.
        this.firmSuggestions = loadDistributors(this,"");

        if(this.firmSuggestions != null){
            firmSuggestionAdapter = new FirmSuggestionAdapter(this, R.layout.autocompletetextview_layout, this.firmSuggestions);
            // The suggestion list drops down only after 3 characters are typed.
            firmInput.setThreshold(3);
            firmInput.setAdapter(firmSuggestionAdapter);

        }

        firmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the text, typing or deleting, clears the stored id, so text not
                // picked from the list is rejected at the go button. Picking a suggestion replaces
                // the text before the item click listener runs, so the id stored there is kept.
                selectedFirmId = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The count check guards the lookup; the item is read by position from the same
                // adapter that produced the drop-down.
                if (firmSuggestionAdapter.getCount() > 0) {

                    // Sent on each pick before the firm fields are updated.
                    sendBalanceBroadcast(MemberLedger.this);

                    FirmMemberItem firmItem = firmSuggestionAdapter.getFirmItem(position);
                    selectedFirmCode = firmItem.getFirmCode();
                    selectedFirmName = firmItem.getFirmName();
                    selectedFirmId = firmItem.getFirmId();
                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks stop at the first failure: empty firm text, empty from date, empty to
                // date, then a firm typed but not picked. For example, typing a full firm name
                // without tapping a suggestion passes the first check but fails the id check.
                if(firmInput.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(MemberLedger.this,
                            getResources().getString(R.string.plsenterfirm),
                            R.drawable.error);
                    firmInput.requestFocus();
                } else if (fromDateView.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(MemberLedger.this,
                            getResources().getString(R.string.plsenterdate),
                            R.drawable.error);

                } else if (toDateView.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(MemberLedger.this,
                            getResources().getString(R.string.plsenterdate),
                            R.drawable.error);

                } else if(selectedFirmId.isEmpty()){
                    BasePage.showErrorDialog(MemberLedger.this,
                            "Firm name is not Valid",
                            R.drawable.error);
                    firmInput.requestFocus();
                } else {
                    // The view texts, including any trailing space from a picker, become the
                    // request dates.
                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();

                    // Each end is passed as month, year, day; when validation fails nothing is
                    // sent.
                    if (validateDateRange(MemberLedger.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                        try {

                            // With mode 2 no fetch is made here; the two wallet labels are shown
                            // instead, and onWalletSelected is where a fetch happens after that.
                            // Any other mode fetches at once with wallet 1.
                            if(ResponseHandler.getWalletMode() == 2){
                                CharSequence walletTypeList[] = {"Regular Wallet", "EPC Wallet"};
                                showWalletChooser(MemberLedger.this, walletTypeList);
                            }
                            else{
                                walletType=1;
                                fetchLedger(MemberLedger.this, walletType);
                            }

                        } catch (Exception e) {
                            // Failures are only printed and the form stays open.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends only with a network connection, otherwise the check-internet error is shown. The
     * request carries fromDate, toDate, selectedFirmId, the wallet number and the five ledger
     * column names, and is sent as GetMemberLedger.
     */
    private void fetchLedger(final MemberLedger context, int wallet) {
        if (isNetworkConnected(this)) {

            new LedgerRequest(this, fromDate, toDate, new ResponseListener() {
                @Override
                public void onResponse(ArrayList<LedgerEntry> list) {
                    // Status "0" opens the report and finishes this form; any other status shows
                    // ResponseHandler's message and leaves the form open for another try.
                    if (ResponseHandler.getStatusCode().equals("0")) {
                        walletType = 1;
                        Intent myIntent = new Intent(MemberLedger.this, MemberLedgerReport.class);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        finish();
                    } else
                        BasePage.showErrorDialog(MemberLedger.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                    // Runs after either branch, so walletType is back to 1 for the next request
                    // whatever the outcome.
                    walletType =1;
                }
            }, selectedFirmId, wallet,"TRNDATE", "PARTICULARS", "CRAMT", "DRAMT", "BALANCE").sendRequest("GetMemberLedger");
        } else {
            BasePage.showErrorDialog(this,
                    getResources().getString(R.string.checkinternet),
                    R.drawable.error);
        }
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

        // Every item is reported as handled, matched or not.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static views only if this instance created them; if a newer MemberLedger has
        // already stored its own views there, getContext() differs and they are left alone.
        // Clearing them stops the static fields from holding the destroyed activity through its
        // views.
        if (fromDateView != null && fromDateView.getContext() == this) {
            fromDateView = null;
            toDateView = null;
        }
    }

    @Override
    public void resetForm() {

    }

}
