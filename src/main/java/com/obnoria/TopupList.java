/*
 * Collects a date range and an optional member, then requests the topup list for them. The from
 * and to date parts live in static fields: onCreate sets them to today and onDateSet overwrites
 * them. Submit formats them as day/month/year, checks them with validateDateRange, and when the
 * network is connected runs TopupListRequest. A status of "0" opens TopupListReport and finishes
 * this screen; any other status shows the response message. Picking a member from the autocomplete
 * sets selectedMemberCode, which is sent with the request.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.callback.TopupCallback;
import com.norvalia.model.FirmMemberItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.data.TopupItem;
import com.norvalia.request.TopupListRequest;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.FirmSuggestionAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class TopupList extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Static, so one set of values is shared by every instance of the screen; onCreate resets them
     * to today each time it runs.
     */
    private static int fromYear;
    private static int fromMonth;
    private static int fromDay;
    private static int toYear;
    private static int toMonth;
    private static int toDay;
    Button submitButton;
    AutoCompleteTextView memberSearch;
    Spinner statusSpinner;
    Calendar calendar;
    TextView dateRangeText;
    /**
     * Only selectedMemberCode has an initializer, so when no member is picked the request receives
     * an empty code, not null.
     */
    String dateRangeLabel, fromDateText, toDateText, selectedMemberName, selectedMemberMobile, selectedMemberCode = "";
    ArrayList<FirmMemberItem> memberList = null;
    Boolean searchEnabled = false;
    FirmSuggestionAdapter memberAdapter;

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month,
                  int day, int yearEnd, int monthEnd, int dayEnd) {
        // The picker reports zero-based months, so 1 is added; for example, picker month 11 is
        // stored as 12. The label has no zero padding, e.g. "5/3/… - 7/3/…".
        fromDay = day;
        fromMonth = month + 1;
        fromYear = year;
        toDay = dayEnd;
        toMonth = monthEnd + 1;
        toYear = yearEnd;

        String ml = fromDay + "/" + fromMonth + "/" + fromYear + " - " + toDay + "/" + toMonth + "/" + toYear;
        dateRangeText.setText(ml);
    }

    public void onBackPressed() {
        // An open drawer is closed first; otherwise the screen goes to ReportList with CLEAR_TOP
        // instead of the previous back-stack entry.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else {
            finish();
            Intent intent = new Intent(TopupList.this, ReportList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topupreceivelist);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();

        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuplist) + "</font>"));

        dateRangeText = (TextView) findViewById(R.id.FromToDate);
        statusSpinner = (Spinner) findViewById(R.id.trStatus);
        statusSpinner.setVisibility(View.GONE);

        memberSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView2);
        memberSearch.requestFocus();
        memberList = new ArrayList<FirmMemberItem>();

        submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);

        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so the same +1 as in onDateSet keeps every stored month in
        // the range 1 to 12.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        dateRangeLabel = fromDay + "/" + fromMonth + "/" + fromYear + " - " + toDay + "/" + toMonth + "/" + toYear;
        dateRangeText.setText(dateRangeLabel);
        dateRangeText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The picker always opens on the date captured in onCreate, not on the range
                // chosen earlier.
                final DatePickerDialog trueFinalDatePickerDialog = DatePickerDialog.newInstance(TopupList.this, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                trueFinalDatePickerDialog.setAutoHighlight(true);
                /*for more customization on the date picker dialog view.*/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    trueFinalDatePickerDialog.setAllowEnterTransitionOverlap(true);
                    trueFinalDatePickerDialog.setAllowReturnTransitionOverlap(true);
                }
                trueFinalDatePickerDialog.show(getFragmentManager(), "Datepickerdialog");
            }
        });

        /* ---- AutoCompleteText for Member List ----- */

        memberList = loadDistributors(this, "");
        if (memberList != null) {
            memberAdapter = new FirmSuggestionAdapter(this, R.layout.autocompletetextview_layout, memberList);
            memberSearch.setThreshold(3);
            memberSearch.setAdapter(memberAdapter);

        }

        memberSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each pick sends a balance broadcast and copies the member's name, mobile and
                // code; only the code is passed to the request.
                if (memberAdapter.getCount() > 0) {
                    sendBalanceBroadcast(TopupList.this);
                    FirmMemberItem item = memberAdapter.getMember(position);
                    selectedMemberName = item.getMemberName();
                    selectedMemberMobile = item.getMemberMobile();
                    selectedMemberCode = item.getMemberCode();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            /* ---Showing Report Based On Date---*/
            public void onClick(View v) {
                fromDateText = fromDay + "/" + fromMonth + "/" + fromYear;

                toDateText = toDay + "/" + toMonth + "/" + toYear;

                // validateDateRange takes the parts in month, year, day order for each date; a
                // false result ends the submit.
                if (!validateDateRange(TopupList.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate"))
                    return;
                try {
                    if (BasePage.isNetworkConnected(TopupList.this)) {
                        // The callback runs once the request finishes, and ResponseHandler then
                        // holds that response's status. TopupListReport reads its data from
                        // TopupListRequest's static fields, so it is started only on status "0".
                        // The column names after the dates are passed to the request along with
                        // "GetTopupList".
                        new TopupListRequest(TopupList.this, new TopupCallback() {
                            @Override
                            public void onTopupListLoaded(ArrayList<TopupItem> users) {
                                if (ResponseHandler.getStatusCode().equals("0")) {
                                    Intent intent = new Intent(TopupList.this, TopupListReport.class);
                                    intent.putExtra("topupreport", "tlist");
                                    startActivity(intent);
                                    TopupList.this.finish();
                                } else {
                                    BasePage.showErrorDialog(TopupList.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                                }

                            }
                        }, selectedMemberCode, fromDateText, toDateText, "FIRMNAME", "MEMBERCODE", "ORDERDATE", "ORDERAMT", "PAYMENTMODE", "TOPUPDATE", "TOPUPAMT").execute("GetTopupList");

                    } else {
                        BasePage.showErrorDialog(TopupList.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupList.this));
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater menuInflater = getMenuInflater();
            // Users below retailerLevel get the sign-out menu, the others get menu_rt.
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
                loadLastRecharge(TopupList.this);
                break;

            case R.id.action_signout:
                signOut(TopupList.this);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes BaseActivity's progress dialog when the screen leaves the foreground.
        dismissProgressDialog();
    }
}
