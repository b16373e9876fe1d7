/*
 * Searches past money-transfer transactions by a date range plus any of sender mobile, recipient
 * mobile or transaction id, and shows the matches as swipeable pages. The range is kept in static
 * fields: onCreate sets them to today and the range picker's callback overwrites them. The submit
 * menu item reads those fields, checks the inputs and starts the report request. On code "0" the
 * request's callback rebuilds the pager from the returned items; otherwise it shows the server
 * message. onResume reattaches the picker callback so that a restored picker still updates the
 * range.
 */
package com.prinefen;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.prinefen.listener.TransferItemListener;
import com.prinefen.model.MoneyTransferItem;
import com.prinefen.pager.ReportItem;
import com.prinefen.pager.ReportPageChangeListener;
import com.prinefen.pager.ReportPagerAdapter;
import com.prinefen.requests.TransferReportRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class MoneyTransferRefund extends MoneyTransferHome implements DatePickerDialog.OnDateSetListener {

    Calendar calendar;
    BasePage basePage;

    /**
     * Static, so the chosen range is shared by every instance and lasts until onCreate resets it
     * to today. Months here are 1-based.
     */
    private static int endDay;
    private static int endMonth;
    private static int endYear;
    private static int startDay;
    private static int startMonth;
    private static int startYear;
    private TextView dateText;
    private EditText senderMobileInput;
    private EditText recipientMobileInput;
    private EditText transactionIdInput;

    private ViewPager transactionPager;
    private ReportPagerAdapter pagerAdapter;
    private ReportPageChangeListener pageTransformer;

    /**
     * Builds d/m/yyyy strings without zero padding. For example, day 5 of the third month gives
     * "5/3/" followed by the year.
     */
    private void loadTransactionReport() {

        String recepientMobNo = recipientMobileInput.getText().toString();
        String senderMobNo = senderMobileInput.getText().toString();
        String trnId = transactionIdInput.getText().toString();
        String fromDt = startDay + "/" + startMonth + "/" + startYear;
        String toDt = endDay + "/" + endMonth + "/" + endYear;

        // Holds the message of the first failed rule; empty means all input checks passed. For
        // example, a transaction id with both mobiles empty passes, while a sender "12345" fails
        // the 10-digit rule.
        String errMsg = "";

        // Sender mobile is required only when no transaction id is entered
        if (trnId.isEmpty() && senderMobNo.isEmpty())
            errMsg = "Please Enter Sender Mobile No";
        else if (!senderMobNo.isEmpty() && (senderMobNo.length() != 10)) {
            errMsg = "Please Enter 10 Digit Sender Mobile No";
        } else if (!recepientMobNo.isEmpty() && (recepientMobNo.length() != 10)) {
            errMsg = "Please Enter 10 Digit Recepient Mobile No";
        }

        if (errMsg.isEmpty()) {
            // The range check is delegated to BasePage in "validatebothFromToDate" mode. When it
            // returns false, no request is sent and nothing further happens here.
            if ((basePage.validateDateRange(this, startMonth, startYear, startDay, endMonth, endYear, endDay, "validatebothFromToDate"))) {
                try {

                    if (BasePage.isNetworkConnected(this)) {

                        // Sends the dates, a fixed -1, both mobiles and the id under
                        // "EKO_TransactionReport". Fields left blank are passed as empty strings.
                        new TransferReportRequest(this, new TransferItemListener() {
                            @Override
                            public void onTransferItemsLoaded(ArrayList<MoneyTransferItem> mtItems) {

                                if (ResponseHandler.getResponseCode().equals("0")) {
                                    //Valid transactions found
                                    transactionPager.setVisibility(View.VISIBLE);

                                    // Stores the full list on MoneyTransferItem, then builds a new
                                    // adapter with one ReportItem per transaction, in list order,
                                    // replacing any earlier results.
                                    MoneyTransferItem.setTransferItems(mtItems);
                                    pagerAdapter = new ReportPagerAdapter(MoneyTransferRefund.this);
                                    ReportItem mItem;

                                    for (int i = 0; i < mtItems.size(); i++) {

                                        mItem = new ReportItem(mtItems.get(i).getTransactionId(),
                                                mtItems.get(i).getTransactionDate(),
                                                mtItems.get(i).getSenderMobile(),
                                                mtItems.get(i).getRecipientName(),
                                                mtItems.get(i).getRecipientMobile(),
                                                mtItems.get(i).getAccountNo(),
                                                mtItems.get(i).getBankName(),
                                                mtItems.get(i).getIfscCode(),
                                                mtItems.get(i).getAmount(),
                                                mtItems.get(i).getCharge(),
                                                mtItems.get(i).getStatus(),
                                                mtItems.get(i).getBankRefNo()
                                        );

                                        pagerAdapter.addItem(mItem);

                                    }

                                    // The page-change listener also serves as the page
                                    // transformer. setOffscreenPageLimit(3) keeps up to three
                                    // pages on each side of the current one alive.
                                    pageTransformer = new ReportPageChangeListener(transactionPager, pagerAdapter);
                                    transactionPager.setAdapter(pagerAdapter);
                                    transactionPager.setPageTransformer(false, pageTransformer);
                                    transactionPager.setOffscreenPageLimit(3);

                                    BasePage.dismissProgressDialog();

                                } else {
                                    //No transactions found
                                    BasePage.dismissProgressDialog();
                                    BasePage.showErrorDialog(MoneyTransferRefund.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                }

                            }
                        }, fromDt, toDt, -1, recepientMobNo, senderMobNo, trnId).start("EKO_TransactionReport");

                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }


            }
        } else {
            BasePage.showErrorDialog(this, errMsg, R.drawable.error);
        }

    }

    @Override
    public void onDateSet(
            DatePickerDialog view,
            int yearStart,
            int monthStart,
            int dayStart,
            int yearEnd,
            int monthEnd,
            int dayEnd) {
        // The picker gives zero-based months, so one is added to match the 1-based values from
        // onCreate. For example, picker month 0 is stored as 1.
        startDay = dayStart;
        startMonth = monthStart + 1;
        startYear = yearStart;
        endDay = dayEnd;
        endMonth = monthEnd + 1;
        endYear = yearEnd;
        String date = startDay + "/" + startMonth + "/" + startYear + " - " + endDay + "/" + endMonth + "/" + endYear;
        dateText.setText(date);
    }

    @Override
    public void onBackPressed() {

        // Back always finishes with RESULT_OK.
        setResult(RESULT_OK);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        setContentView(R.layout.mt_custom_refund);

        transactionPager = (ViewPager) findViewById(R.id.viewPager);
        recipientMobileInput = (EditText) findViewById(R.id.recepientMob);
        senderMobileInput = (EditText) findViewById(R.id.senderMob);
        transactionIdInput = (EditText) findViewById(R.id.mtTrnId);

        dateText = (TextView) findViewById(R.id.selectDate);
        // The pager height is fixed at 360 dp, converted to pixels with dpToPx, whatever the
        // content needs.
        ViewGroup.LayoutParams layout = transactionPager.getLayoutParams();
        int maxHeight = 360;
        layout.height = (int) dpToPx(maxHeight, this);

        transactionPager.setLayoutParams(layout);

        // Calendar.MONTH is zero-based, hence the +1. Start and end both begin at today, giving a
        // one-day range.
        calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        endYear = startYear;
        endMonth = startMonth;
        endDay = startDay;

        basePage = new BasePage();
        String text = startDay + "/" + startMonth + "/" + startYear + " - " + endDay + "/" + endMonth + "/" + endYear;
        dateText.setText(text);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the date captured in onCreate, not on the last chosen range.
                DatePickerDialog dpd = DatePickerDialog.newInstance(MoneyTransferRefund.this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );

                dpd.setAutoHighlight(true);
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mt_refund, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_submit) {
            loadTransactionReport();
        }

        // Returns true for every item; only the submit action starts a search.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A picker recreated by the fragment manager is found by its tag and given this activity
        // as its listener again, so onDateSet still runs.
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");

        if (dpd != null)
            dpd.setOnDateSetListener(this);

    }

}
