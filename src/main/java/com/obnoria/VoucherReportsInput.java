/*
 * Collects a date range and an optional member for a voucher report, then requests the report and
 * opens the results screen. onCreate sets both dates to today, loads member suggestions and wires
 * the date pickers and the submit button. Submit checks the range, then either shows a wallet
 * chooser when the account has wallet type 2 or fetches straight away with wallet 1.
 * fetchVoucherReport sends a VoucherRequest and, on status "0", opens VoucherReports and finishes
 * this screen, and the back key returns to whichever screen the "activity_name" extra names.
 */
package com.obnoria;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listener.VoucherListener;
import com.norvalia.model.FirmMemberItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.data.VoucherItem;
import com.norvalia.request.VoucherRequest;
import com.obnoria.adapter.FirmSuggestionAdapter;
import com.obnoria.listener.RetryListener;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class VoucherReportsInput extends BaseActivity implements RetryListener {

    Button submitButton;

    Calendar calendar;

    TextView fromDateView;
    TextView toDateView;

     String fromDate, toDate, todayDate;

    /**
     * These fields are static, so every instance of the screen shares them, but onCreate resets
     * them to today each time.
     */
    private static int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;

    private DatePickerDialog fromDatePicker, toDatePicker;

    Boolean reportLoaded = false;
    String activityName = null;
    AutoCompleteTextView memberSearchView;
    FirmSuggestionAdapter memberAdapter;
    /**
     * Only selectedMemberId starts as "". It stays empty until a suggestion is picked, and that
     * empty value is what the request receives.
     */
    String selectedMemberCode, selectedMemberName,selectedMemberId = "" ;
    ArrayList<FirmMemberItem> memberList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberledger);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }
        ActionBar _ab = getSupportActionBar();
        assert _ab != null;
        _ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        _ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_vouchersummary) + "</font>"));

        // selectedWalletType is shared through BaseActivity. It is set to 1 here and again after
        // every report response.
        selectedWalletType = 1;

        memberList = new ArrayList<>();
        activityName = getIntent().getStringExtra("activity_name");

        fromDateView = findViewById(R.id.setLedgerFromdate);
        toDateView = findViewById(R.id.setLedgerTodate);

        submitButton = findViewById(R.id.btn);

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so January is stored as 1; the pickers below subtract 1
        // again.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        // Dates are shown as day/month/year without zero padding; the 5th day of month 3 starts as
        // "5/3/", followed by the year.
        todayDate = String.valueOf(fromDay) + "/" + String.valueOf(fromMonth) + "/" + String.valueOf(fromYear);
        fromDateView.setText(todayDate);
        toDateView.setText(todayDate);
        memberSearchView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);

        // If loadDistributors returns null, no adapter is set and the search box offers no
        // suggestions.
        memberList = loadDistributors(this,"");

        if (memberList!=null) {
            memberAdapter = new FirmSuggestionAdapter(this,R.layout.autocompletetextview_layout, memberList);
            // Suggestions appear only after three characters have been typed.
            memberSearchView.setThreshold(3);

            memberSearchView.setAdapter(memberAdapter);
        }
        memberSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is selected when the adapter currently holds no members. Otherwise
                // position is looked up through the adapter, and the member's code, name and id
                // are kept for the request.
                if (memberAdapter.getCount()>0) {
                    hideKeyboard(VoucherReportsInput.this);

                    FirmMemberItem gmi = memberAdapter.getMember(position);
                    selectedMemberCode = gmi.getMemberCode();
                    selectedMemberName = gmi.getMemberName();
                    selectedMemberId = gmi.getMemberId();
                }
            }
        });

        fromDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                fromDatePicker = new DatePickerDialog(VoucherReportsInput.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {

                        fromDay = selectedDay;
                        fromMonth = selectedMonth + 1;
                        fromYear = selectedYear;
                        // A picked date ends with a space, while the initial text for today does
                        // not. fromDate and toDate take the text exactly as shown.
                        fromDateView.setText(new StringBuilder().append(fromDay).append("/").append(fromMonth).append("/").append(fromYear).append(" "));
                    }
                }, fromYear, fromMonth - 1, fromDay);
                fromDatePicker.show();

            }

        });
        toDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toDatePicker = new DatePickerDialog(VoucherReportsInput.this, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                        toDay = selectedDay;
                        toMonth = selectedMonth + 1;
                        toYear = selectedYear;
                        toDateView.setText(new StringBuilder().append(toDay).append("/").append(toMonth).append("/").append(toYear).append(" "));
                    }
                }, toYear, toMonth - 1, toDay);
                toDatePicker.show();
            }

        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The views start out holding today's date, so this error appears only if their
                // text becomes empty.
                if (fromDateView.getText().toString().length() == 0 || toDateView.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(VoucherReportsInput.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                }
                else {
                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();
                    // The range is checked with the numeric fields; the text copies above are what
                    // the request sends.
                    if (validateDateRange(VoucherReportsInput.this, fromMonth, fromYear, fromDay,toMonth,toYear,toDay,"validatebothFromToDate")) {

                        try
                        {
                            int WalletType = ResponseHandler.getWalletType();
                            // No fetch happens in this branch; onWalletSelected below performs it.
                            if(WalletType == 2) {
                                CharSequence[] items = {"Regular Wallet", "EPC Wallet"};
                                showWalletChooser(VoucherReportsInput.this, items);
                            }else{
                                BaseActivity.selectedWalletType = 1;
                                fetchVoucherReport(VoucherReportsInput.this, BaseActivity.selectedWalletType);
                            }
                        }catch (Exception e)
                        {
                            Thread.setDefaultUncaughtExceptionHandler(
                                    new CrashHandler(VoucherReportsInput.this));
                        }

                    }
                }
            }
        });

    }

    /**
     * Sends the dates, the selected member id and the wallet type, along with the fixed labels
     * that follow. On status "0" it forwards the same activity_name extra to VoucherReports and
     * finishes this screen; otherwise it shows the server message.
     */
    private void fetchVoucherReport(final VoucherReportsInput activity, int walletType) {

        if (isNetworkConnected(activity)) {
            new VoucherRequest(activity, fromDate, toDate, new VoucherListener() {
                @Override
                public void onVouchersReceived(ArrayList<VoucherItem> voucherList) {

                    if (ResponseHandler.getStatusCode().equals("0")) {

                        Intent vrIntent = new Intent(activity, VoucherReports.class);
                        vrIntent.putExtra("activity_name",activityName);
                        startActivity(vrIntent);
                        finish();
                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                    } else {

                        BasePage.showErrorDialog(activity, ResponseHandler.getStatusMessage(), R.drawable.error);
                    }
                    // This runs after every response, success or not, so the next submit starts
                    // from wallet 1.
                    BaseActivity.selectedWalletType = 1;
                }
            },selectedMemberId,walletType,"VOUCHERNO","MEMBERCODE","FIRMNAME","VOUCHERDATE","REFNO","AMOUNT","REMARKS").fetchVouchers("GetVoucherReport");
        } else {
            BasePage.showErrorDialog(activity, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    @Override
    public void resetForm() {

    }

    /**
     * The type argument is not read; the wallet comes from BaseActivity.selectedWalletType.
     */
    @Override
    public void onWalletSelected(int type) {

        try
        {
            fetchVoucherReport(this, BaseActivity.selectedWalletType);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Members at retailer level or above get the menu_rt menu; all others get only the sign-out
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (AppGlobals.memberLevel >= AppGlobals.retailerLevel)
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        else
            getMenuInflater().inflate(R.menu.menu_signout, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(this);
                return true;
            // Sign-out falls through to the shared return, and every item, handled or not, reports
            // true.
            case R.id.action_signout:
                logout(this);

        }
        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Any progress dialog is closed whenever this screen pauses.
        dismissProgressDialog();
    }
    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and that uses up the back press.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
            return;
        }
        // Only "Homepage" and "VoucherEntry" are handled. For any other name, the back press
        // leaves this screen open.
        if (activityName.equals("Homepage")) {
            finish();
            Intent intent = new Intent(this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (activityName.equals("VoucherEntry")) {
            finish();
            Intent intent = new Intent(this, VoucherEntry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
