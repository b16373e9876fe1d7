/*
 * Lets the user look up complaint status either by complaint ID or by a date picked from a dialog,
 * or with neither when the no-remarks box is ticked, and sends the request through
 * CompanyStatusLoader. The picked day, month and year sit in static fields shared by every
 * instance of the screen, as does the date text view. The submit handler checks the inputs, checks
 * the date range when a date is given, checks connectivity and then starts the loader. When the
 * loader returns status code "0", the screen opens ComplaintStatusReport and finishes itself; any
 * other code shows the server message.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.callback.StatusCallback;
import com.norvalia.data.StatusItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.CompanyStatusLoader;
import com.crashlytics.android.Crashlytics;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Class for initiate complaint status functionality
 */
public class ComplaintStatus  extends BaseActivity {

    EditText complaintIdField;

    /**
     * Because this view is static, every instance of the screen uses the same reference; onDestroy
     * clears it only while it still belongs to the instance being destroyed.
     */
    static TextView statusDateView;

    CheckBox noRemarksCheckBox;

    Button statusButton;
    /**
     * These static date fields outlive a single instance, so a date picked earlier stays as the
     * dialog's start point until onCreate resets day, month and year to today.
     */
    static int startDay;
    static int startYear;
    static int day, month, year, initialYear, initialMonth, initialDay, fromDay, fromMonth, fromYear, toDay;
    private DatePickerDialog datePickerDialog;
    Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complaint_status);
        // setup the exception handler
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // check current handler, if it was not this one, then set this one
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.statusBarColor)));
        // The font tag makes Html.fromHtml render the title text white on the status-bar-coloured
        // action bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>"+ getResources().getString(R.string.txt_complaint_status) + "</font>"));
        statusButton = (Button) findViewById(R.id.btn_cstatus);
        complaintIdField = ((EditText) findViewById(R.id.complaint_id));
        statusDateView = ((TextView) findViewById(R.id.setstatusdate));
        noRemarksCheckBox = (CheckBox) findViewById(R.id.chknotRem);
        // The box starts unticked, so by default the user must fill exactly one of complaint ID or
        // date.
        noRemarksCheckBox.setChecked(false);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 stores month in the 1-based form used in the
        // date text (January becomes 1).
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);

        initialYear = year;
        initialMonth = month;
        initialDay = day;

        statusDateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Each tap builds a new dialog that opens on the stored date, or on today if
                // nothing has been picked. Month is turned back to the 0-based form the dialog
                // expects by passing month - 1.
                datePickerDialog = new DatePickerDialog(ComplaintStatus
                        .this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {

                        // The dialog reports months from 0, so picking day 7 with selectedMonth 0
                        // stores day 7 and month 1.
                        day = selectedDay;
                        month = (selectedMonth + 1);
                        year = selectedYear;
                        // That pick shows as "7/1/" followed by the year and a trailing space. The
                        // space stays in the text sent to the loader, and it also makes the date
                        // text non-empty once a date has been picked.
                        statusDateView.setText(new StringBuilder().append(day)
                                .append("/").append(month).append("/").append(year)
                                .append(" "));
                    }

                }, year, month - 1, day);

                datePickerDialog.show();

            }
        });


        // The checks run in order and each failure shows a toast, moves focus to the ID field and
        // returns before any request is made.
        statusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String cID = complaintIdField.getText().toString();
                String cDate = statusDateView.getText().toString();
                // With no-remarks ticked, both fields must be empty. Filling both gives the AND
                // message, and filling only one gives the OR message.
                if (noRemarksCheckBox.isChecked()) {

                    if (cID.length() > 0 && cDate.length() > 0) {
                        BasePage.showToast(ComplaintStatus.this, "Please Remove the value of Complaint ID AND Complaint Date", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    }

                    if ((cID.length() > 0) || (cDate.length() > 0)) {
                        BasePage.showToast(ComplaintStatus.this, "Please Remove the value of Complaint ID OR Complaint Date", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    }
                } else {

                    // Without no-remarks, exactly one field must be filled: filling neither gives
                    // the first message, and filling both gives the second.
                    if (cID.length() == 0 && cDate.length() == 0) {
                        BasePage.showToast(ComplaintStatus.this, "Please fill any one from Complaint ID  OR Complaint Date ", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    }

                    if ((cID.length() != 0) && (cDate.length() != 0)) {
                        BasePage.showToast(ComplaintStatus.this, "Please fill only one from Complaint ID  OR Complaint Date ", R.drawable.error);
                        complaintIdField.requestFocus();
                        return;
                    }
                }
/**
 * Validating Date
 */
                if (cDate.length() > 0) {
                    String fromType = "validatebothFromToDate";


                    // The same stored day, month and year are passed as both ends of the range, so
                    // only the single chosen date is checked. A false result stops the request.
                    if (!validateDateRange(ComplaintStatus.this, month, year, day, month, year, day, fromType))
                        return;
                }
/**
 * End of the Date Validate
 */

                try {
                    if (BasePage.isInternetAvailable(ComplaintStatus.this)) {
                        // The ID and date text are passed unchanged, even if one is empty. The
                        // five column names and the action string go to the loader as given.
                        new CompanyStatusLoader(ComplaintStatus.this, cID, cDate,
                                new StatusCallback() {

                                    @Override
                                    public void onStatusList(ArrayList<StatusItem> result) {
                                        // The outcome is read from ResponseHandler after the load,
                                        // not from the result list. Only the code "0" counts as
                                        // success.
                                        String statuscode = ResponseHandler.getStatusCode();
                                        if (statuscode.equals("0")) {
                                            Intent cStatusIntent = new Intent(ComplaintStatus.this, ComplaintStatusReport.class);
                                            startActivity(cStatusIntent);
                                            overridePendingTransition(R.anim.pull_in_right,
                                                    R.anim.push_out_left);
                                            // This screen finishes after opening the report, so
                                            // back from the report starts a fresh instance of this
                                            // screen.
                                            finish();
                                        } else {

                                            BasePage.showToast(ComplaintStatus.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                                        }
                                    }
                                }, "COMPLAINTID", "COMPLAINTDATE", "COMPLAINTTYPE", "DESCRIPTION", "STATUS").execute("GetComplaintStatus");
                    } else {
                        BasePage.showToast(ComplaintStatus.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }

                } catch (Exception ex) {
                    // Exceptions thrown while checking connectivity or starting the loader are
                    // printed and sent to Crashlytics, and the screen stays as it is.
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Users whose level is at least the stored limit get the menu with the recharge-status
        // item; all others get only sign-out.
        int LL = AppGlobals.userLevel;
        int RL = AppGlobals.rtLevel;
        if (LL >= RL) {
            getMenuInflater().inflate(R.menu.menu_rt, menu); //Inflating the Menu XML File
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Ids that match neither case are still reported as handled, because true is returned for
        // every item.
        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(ComplaintStatus.this);
                break;
            case R.id.action_signout:
                signOut(ComplaintStatus.this);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // While drawerLayout.isDrawerOpen(Gravity.START) holds, back goes to drawerLayout.f instead of
        // leaving the screen.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // With FLAG_ACTIVITY_CLEAR_TOP, a HomePage already in the task is brought forward and
            // the activities above it are removed.
            finish();
            Intent intent = new Intent(ComplaintStatus.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The inherited dismissProgressDialog runs on every pause.
        dismissProgressDialog();

    }

    @Override
    protected void onDestroy() {
        // Comparing the view's context to this keeps a newer instance's view in place when an
        // older instance is destroyed later.
        if (statusDateView != null && statusDateView.getContext() == this) {
            statusDateView = null;
        }
        super.onDestroy();
    }
}
