/*
 * Queries a money-transfer transaction report filtered by date range, status and optional sender
 * and recipient mobiles, and shows the results as swipeable pages. The date range is kept in
 * static fields that onCreate resets to today and the range picker overwrites through onDateSet,
 * always with 1-based months. The submit menu item calls loadReport, which validates the mobiles
 * and the date range, then starts a TransferReportRequest. On success, each returned
 * MoneyTransferItem becomes a ReportItem page in a new ReportPagerAdapter. The "tag" intent extra
 * picks the action bar title.
 */
package com.prinefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.prinefen.pager.ReportPagerAdapter;
import com.prinefen.listener.TransferItemListener;
import com.prinefen.model.MoneyTransferItem;
import com.prinefen.pager.ReportItem;
import com.prinefen.pager.ReportPageChangeListener;
import com.prinefen.requests.TransferReportRequest;

import java.util.ArrayList;
import java.util.Calendar;

public class MoneyTransferReport extends MoneyTransferHome implements DatePickerDialog.OnDateSetListener {

    BasePage basePage;

    Calendar calendar;
    String dateRangeText;

    TextView dateText;
    Spinner statusSpinner;
    private EditText senderMobileField;
    private EditText recipientMobileField;

    private ViewPager pager;
    private ReportPagerAdapter pagerAdapter;
    private ReportPageChangeListener pageListener;

    /**
     * The order is part of the request: loadReport sends position minus one, so All Status is -1,
     * Pending 0, Success 1, Failed 2, Refund 3 and Hold 4.
     */
    String[] statusOptions = {"All Status", "Pending", "Success", "Failed", "Refund", "Hold"};

    /**
     * These are static, so every instance of this activity shares them. They keep the last chosen
     * range until the next onCreate resets them to today.
     */
    private static int fromYear;
    private static int fromMonth;
    private static int fromDay;

    private static int toYear;
    private static int toMonth;
    private static int toDay;

    @Override
    public void onDateSet(DatePickerDialog view, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        MoneyTransferReport.fromDay = fromDay;
        MoneyTransferReport.fromMonth = fromMonth + 1;
        MoneyTransferReport.fromYear = fromYear;
        MoneyTransferReport.toDay = toDay;
        MoneyTransferReport.toMonth = toMonth + 1;
        MoneyTransferReport.toYear = toYear;

        // The range is shown as d/M/y with no zero padding, so day 5 of month 3 prints as 5/3.
        String selectedRange = MoneyTransferReport.fromDay + "/" + MoneyTransferReport.fromMonth + "/" + MoneyTransferReport.fromYear + " - " +
                MoneyTransferReport.toDay + "/" + MoneyTransferReport.toMonth + "/" + MoneyTransferReport.toYear;

        dateText.setText(selectedRange);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mtreportinput);

        Intent intent = getIntent();
        String where = intent.getStringExtra("tag");

        // An "inquiry" tag, in any letter case, gives the Enquiry title. Every other tag uses the
        // mt_report string.
        if(where.equalsIgnoreCase("inquiry")){
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle("Enquiry");
        } else {
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getResources().getString(R.string.mt_report));
        }

        dateText = (TextView)findViewById(R.id.fromDate);
        statusSpinner = (Spinner)findViewById(R.id.mtStatus);

        recipientMobileField = (EditText)findViewById(R.id.recepientMob);
        senderMobileField = (EditText)findViewById(R.id.senderMob);

        pager = (ViewPager) findViewById(R.id.viewPager);
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        // The pager height is fixed at 350dp, converted to pixels by the inherited dpToPx.
        layoutParams.height = (int)dpToPx(350, this);
        pager.setLayoutParams(layoutParams);

        basePage = new BasePage();
        // The calendar is also used later to seed the picker, so the picker always opens on the
        // date of onCreate, not on the last chosen range.
        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, and adding one matches the 1-based months that onDateSet
        // stores.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);

        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;

        // Until the user picks a range, it is today to today.
        dateRangeText = fromDay + "/" + fromMonth + "/" + fromYear + " - " + toDay + "/" + toMonth + "/" + toYear;
        dateText.setText(dateRangeText);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.mt_report_status_row, statusOptions);
        statusSpinner.setAdapter(spinnerArrayAdapter);

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given Calendar's zero-based month, matching the zero-based months
                // it reports back to onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(MoneyTransferReport.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dpd.setAutoHighlight(true);

                // The transition overlap setters are called only on API level 21 and above.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    dpd.setAllowEnterTransitionOverlap(true);
                    dpd.setAllowReturnTransitionOverlap(true);
                }

                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
    }

    private void loadReport(){

        // Dates are sent in the same unpadded d/M/y form shown on screen.
        String fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
        String toDate = toDay + "/" + toMonth + "/" + toYear;

        // "All Status" is sent as -1
        int status = statusSpinner.getSelectedItemPosition() - 1;

        String senderMobile = senderMobileField.getText().toString();
        String recepientMobile = recipientMobileField.getText().toString();

        // The utility filter is always sent empty.
        String utilityId = "";

        // Both mobile filters are optional. An empty field skips the check, and a filled one must
        // be exactly 10 characters long; only the length is tested.
        if(!senderMobile.isEmpty()){
            if(senderMobile.length() != 10){
                BasePage.showMessage(MoneyTransferReport.this, "Please Enter 10 Digit Sender Mobile No", R.drawable.error);
                return;
            }
        }

        if(!recepientMobile.isEmpty()){
            if(recepientMobile.length() != 10){
                BasePage.showMessage(MoneyTransferReport.this, "Please Enter 10 Digit Recepient Mobile No", R.drawable.error);
                return;
            }
        }

        // BasePage decides whether the range is acceptable. When it is not, no request is made
        // here.
        if (basePage.validateDateRange(MoneyTransferReport.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
            try {

                if (BasePage.isNetworkAvailable(MoneyTransferReport.this)) {

                    TransferReportRequest transferReportRequest = new TransferReportRequest(this, new TransferItemListener() {
                        @Override
                        public void onTransferItemsLoaded(ArrayList<MoneyTransferItem> response) {
                            // A non-"0" code shows the server message and leaves the old pager
                            // contents in place.
                            if (!ResponseHandler.getResponseCode().equals("0")) {
                                BasePage.showMessage(MoneyTransferReport.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                            } else {
                                ReportItem reportItem;
                                // The full list is also stored statically in MoneyTransferItem
                                // before the pages are built.
                                MoneyTransferItem.setReportList(response);
                                pager.setVisibility(View.VISIBLE);
                                // A new adapter is built on each successful load, so the previous
                                // results are replaced. Each item is copied field by field into a
                                // ReportItem whose last argument is 0.
                                pagerAdapter = new ReportPagerAdapter(MoneyTransferReport.this);
                                for(int i=0; i<response.size(); i++){
                                    reportItem = new ReportItem(response.get(i).getTransactionId(), response.get(i).getTransactionDate(),
                                            response.get(i).getSenderMobile(), response.get(i).getRecipientName(), response.get(i).getRecipientMobile(),
                                            response.get(i).getAccountNo(), response.get(i).getIfsc(), response.get(i).getAmount(),
                                            response.get(i).getCharge(), response.get(i).getStatus(), response.get(i).getBankRefNo(), 0);
                                    pagerAdapter.addItem(reportItem);
                                }

                                // The page change listener holds both the pager and the adapter
                                // and serves as the page transformer. Three offscreen pages are
                                // kept on each side.
                                pageListener = new ReportPageChangeListener(pager, pagerAdapter);
                                pager.setAdapter(pagerAdapter);
                                pager.setPageTransformer(false, pageListener);
                                pager.setOffscreenPageLimit(3);

                                // The progress dialog is closed here only on the success path.
                                BasePage.closeProgressDialog();
                            }
                        }
                    }, fromDate, toDate, status, recepientMobile, senderMobile, utilityId);
                    transferReportRequest.start("EKO_TransactionReport");
                } else {
                    BasePage.showMessage(MoneyTransferReport.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            } catch (Exception e) {
                // A request failure is printed and logged to Crashlytics, and nothing is shown to
                // the user.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_submit) {
            // Only the submit item starts a report load, and every item selection is reported as
            // handled.
            loadReport();
        }

        return true;
    }
}
