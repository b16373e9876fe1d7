/*
 * Collects a date range, a status and an operator for an offline transaction report, requests that
 * report and opens the screen that shows it. onCreate fills the status spinner from two parallel
 * string-array resources and the operator spinner from the utility-service list. It sets both
 * dates to today and wires date pickers that write the static day, month and year ints and the
 * visible text. The submit handler validates the inputs and the range, then runs an
 * OfflineReportTask. That task's listener reads the shared ResponseHandler result to either open
 * OSerReport or show an error.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listeners.OfflineReportListener;
import com.norvalia.model.ReportItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.OfflineReportTask;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.StatusOptionAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class OSerRptInput extends BaseActivity {

    /**
     * The date fields below are static, so every instance of this screen shares them. The pick listeners write to them, and onCreate resets the dates to today each time it
     * runs.
     */
    TextView fromDateView;
    TextView toDateView;

    Spinner statusSpinner, operatorSpinner;
    Button submitButton;
    /**
     * Maps each status label shown in the spinner to its id from the parallel statusID array;
     * submit looks the selected label up here to get the id it sends.
     */
    HashMap<String, String> statusIdMap;
    String fromDate, toDate, statusId, operatorId, todayDate;

    Calendar calendar;

    /**
     * The day, month and year of each end of the range are kept as numbers here, separate from the
     * text views, because validateDateRange and the pickers' starting dates use these values and
     * not the text. Months are stored 1-based (January is 1).
     */
    static int fromYear;
    static int fromMonth;
    static int fromDay;
    static int toYear;
    static int toMonth;
    static int toDay;

    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
    /**
     * Parallel to the operator spinner: position i in the spinner is the service at index i here,
     * which is how submit turns a selection into a service id.
     */
    private ArrayList<ServiceItem2> operators = null;

    @Override
    public void onBackPressed() {

        // The back key first closes an open navigation drawer; only when none is open does it
        // leave for ReportList, and CLEAR_TOP drops any screens stacked above an existing
        // ReportList.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {

            drawerLayout.closeDrawer(Gravity.START);

        } else {

            finish();
            Intent intent = new Intent(OSerRptInput.this, ReportList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transactionreportinput);

        // The handler is installed only when the current default is not already a CrashHandler, so
        // opening this screen again does not replace one CrashHandler with another.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(
                    OSerRptInput.this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The HTML font tag renders the title text in white on the coloured action bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.utility_service_report) + "</font>"));

        submitButton = (Button) findViewById(R.id.btn_trnreport);
        operators = new ArrayList<ServiceItem2>();
        statusIdMap = new HashMap<>();

        fromDateView = (TextView) this.findViewById(R.id.setTrnFromdate);
        toDateView = (TextView) this.findViewById(R.id.setTrnTodate);

        statusSpinner = (Spinner) findViewById(R.id.trn_status);
        operatorSpinner = (Spinner) findViewById(R.id.trn_operator);

        //STATUS
        String statusOptions[] = getResources().getStringArray(R.array.statusOption);
        String statusid[] = getResources().getStringArray(R.array.statusID);
        ArrayList<String> plan = new ArrayList<String>(Arrays.asList(statusOptions));
        // Assumes the statusID array has at least as many entries as statusOption; a repeated
        // label keeps the id of its last occurrence.
        for (int i = 0; i < statusOptions.length; i++) {
            statusIdMap.put(statusOptions[i], statusid[i]);
        }
        StatusOptionAdapter statusOptionAdapter = new StatusOptionAdapter(this, R.layout.listview_raw, R.id.desc, plan);
        statusSpinner.setAdapter(statusOptionAdapter);

        //OPERATORS
        try {
            // Any IndexOutOfBounds or null-pointer failure while loading or listing operators is
            // logged and reported in an error dialog instead of stopping the screen; the operator
            // spinner is then left without an adapter.
            operators = loadUtilityServices(OSerRptInput.this, true);

            String[] operatorOption = new String[operators.size()];

            for (int i = 0; i < operators.size(); i++) {
                operatorOption[i] = operators.get(i).getServiceName();
            }
            ArrayList<String> operator = new ArrayList<String>(Arrays.asList(operatorOption));
            StatusOptionAdapter operatorAdapter = new StatusOptionAdapter(this, R.layout.listview_raw, R.id.desc, operator);
            operatorSpinner.setAdapter(operatorAdapter);
        } catch (IndexOutOfBoundsException | NullPointerException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            showErrorDialog(OSerRptInput.this, getResources().getString(R.string.error_occured), R.drawable.error);
        }

        calendar = Calendar.getInstance();

        fromYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added: calendar month 2 is stored and shown as 3.
        fromMonth = (calendar.get(Calendar.MONTH) + 1);
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        // Dates are shown as day/month/year without zero padding, for example day 5 of month 3
        // gives 5/3/ followed by the year.
        todayDate = fromDay + "/" + fromMonth + "/" + fromYear;

        fromDateView.setText(todayDate);
        toDateView.setText(todayDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {

                fromDatePicker = new DatePickerDialog(OSerRptInput.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                        fromDay = dayOfMonth;
                        fromMonth = (monthOfYear + 1);
                        fromYear = year;

                        // The picker reports a 0-based month, converted to 1-based before storing;
                        // the text set here ends with a trailing space, and that text is what
                        // submit sends as the from date.
                        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear + " ");
                    }
                }, fromYear, fromMonth - 1, fromDay);

                fromDatePicker.show();

            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {

                toDatePicker = new DatePickerDialog(OSerRptInput.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                        toDay = dayOfMonth;
                        toMonth = (monthOfYear + 1);
                        toYear = year;

                        toDateView.setText(toDay + "/" + toMonth + "/" + toYear + " ");
                    }
                }, toYear, toMonth - 1, toDay);

                toDatePicker.show();

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fromDateView.getText().toString().length() == 0) {
                    showErrorDialog(OSerRptInput.this, getResources().getString(R.string.selectdate), R.drawable.error);
                    fromDateView.requestFocus();
                } else if (toDateView.getText().toString().length() == 0) {
                    showErrorDialog(OSerRptInput.this, getResources().getString(R.string.selectdate), R.drawable.error);
                    toDateView.requestFocus();
                } else if (statusSpinner.getSelectedItemPosition() < 0) {
                    showErrorDialog(OSerRptInput.this, getResources().getString(R.string.plsselectstatusoption), R.drawable.error);
                    statusSpinner.requestFocus();
                } else if (operatorSpinner.getSelectedItemPosition() < 0) {
                    showErrorDialog(OSerRptInput.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                    operatorSpinner.requestFocus();
                } else {
                    String statusSelect = statusSpinner.getSelectedItem().toString();
                    // The spinner shows labels only, so the id comes from statusIdMap, keyed by
                    // the selected label.
                    statusId = statusIdMap.get(statusSelect);
                    operatorId = operators.get(operatorSpinner.getSelectedItemPosition()).getServiceId();

                    fromDate = fromDateView.getText().toString();
                    toDate = toDateView.getText().toString();

                    // Arguments go in month, year, day order for each end, with a mode string
                    // naming a check of both dates; no request is made unless this returns true.
                    if (validateDateRange(OSerRptInput.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                        try {
                            if (BasePage.isNetworkConnected(OSerRptInput.this)) {
                                OfflineReportTask reportTask = new OfflineReportTask(OSerRptInput.this,
                                        new OfflineReportListener() {
                                            @Override
                                            public void onReportLoaded(ArrayList<ReportItem> rptdata) {
                                                // The task's outcome is read from ResponseHandler's
                                                // shared state, where a code of "0" means success;
                                                // the report screen then opens with request code 50.
                                                if (ResponseHandler.getResponseCode().equals("0")) {
                                                    Intent intent = new Intent(OSerRptInput.this, OSerReport.class);
                                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                                    OSerRptInput.this.startActivityForResult(intent, 50);
                                                } else {
                                                    showErrorDialog(OSerRptInput.this, ResponseHandler.getResponseMessage(), R
                                                            .drawable.error);
                                                }
                                            }
                                        }, fromDate, toDate, operatorId, statusId);
                                reportTask.sendRequest("GetOfflineTransactionReport");
                            } else {
                                BasePage.showErrorDialog(OSerRptInput.this, OSerRptInput.this.getResources().getString(R.string.checkinternet), R.drawable.error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater mi = getMenuInflater();
            // Users whose level reaches minStatusMenuLevel get the menu with the recharge-status
            // action; others get only sign-out.
            if (AppGlobals.userLevel >= AppGlobals.minStatusMenuLevel) {
                mi.inflate(R.menu.menu_rt, menu);
            } else {
                mi.inflate(R.menu.menu_signout, menu);
            }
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
                loadLastRecharge(OSerRptInput.this);
                break;
            case R.id.action_signout:
                logout(OSerRptInput.this);
                break;
            default:
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog shown through the base class when the screen leaves the
        // foreground.
        dismissProgressDialog();
    }
}
