/*
 * An activity that collects a date range, a status filter and optional sender and recipient mobile
 * numbers, and posts them as a SOAP request when the submit menu item is chosen. The range lives
 * in static fields: onCreate sets them to today and onDateSet replaces them, and
 * fetchTransactionReport reads them. The reply carries a JSON payload. Its records are parsed into
 * TransactionReport objects, copied into ReportRecord entries of a new ReportPagerAdapter and
 * shown in a ViewPager. onResume points a date dialog that survived recreation back at the current
 * instance.
 */
package com.solritra.ntdmoneytransfer;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.solritra.ntdmoneytransfer.adapter.PagerChangeListener;
import com.solritra.ntdmoneytransfer.adapter.ReportPagerAdapter;
import com.solritra.ntdmoneytransfer.adapter.ReportRecord;
import com.solritra.ntdmoneytransfer.model.TransactionReport;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class NTDMTReport extends NTDBasePage implements DatePickerDialog.OnDateSetListener {
    TextView dateRangeText;
    String dateRange;
    Calendar calendar;
    /**
     * These are static, so every instance of this activity shares them. Months are kept 1-based
     * (January is 1), unlike Calendar.
     */
    private static int fromYear, fromMonth, fromDay, toYear, toMonth, toDay;
    private ReportPagerAdapter resultAdapter;
    private ViewPager resultPager;
    private PagerChangeListener pageChangeListener;
    private EditText recipientMobile, senderMobile;
    Spinner statusSpinner;
    /**
     * The order matters: fetchTransactionReport sends the selected position minus one, so "All
     * Status" is sent as -1 and "Hold" as 4.
     */
    String[] statusOptions = {"All Status", "Pending", "Success", "Failed", "Refund", "Hold"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntd_mtreportinput);
        dateRangeText = (TextView) findViewById(R.id.fromDate);
        statusSpinner = (Spinner) findViewById(R.id.mtStatus);
        recipientMobile = (EditText) findViewById(R.id.recepientMob);
        senderMobile = (EditText) findViewById(R.id.senderMob);
        resultPager = (ViewPager) findViewById(R.id.viewPager);
        calendar = Calendar.getInstance();
        fromYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 makes it 1-based: the fourth month reads 3 and
        // is stored as 4.
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DATE);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        // Dates are written as day/month/year with no zero padding, so a single-digit day or month
        // takes one character. At startup both ends of the range are today.
        dateRange = fromDay + "/" + fromMonth + "/" + fromYear + " - " + toDay + "/" + toMonth + "/" + toYear;
        dateRangeText.setText(dateRange);
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this, R.layout.ntd_report_status_row, statusOptions);
        statusSpinner.setAdapter(statusAdapter);
        dateRangeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog always opens at the Calendar captured in onCreate, not at the last
                // chosen range. The month is passed 0-based, as Calendar returns it.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        NTDMTReport.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                // Auto highlight is always turned on, while the transition overlap flags are set
                // only on API level 21 and above.
                dpd.setAutoHighlight(true);
                if (Build.VERSION.SDK_INT >= 21) {
                    dpd.setAllowEnterTransitionOverlap(true);
                    dpd.setAllowReturnTransitionOverlap(true);
                }
                // onResume looks the dialog up by this tag, so the two strings must match.
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        fromDay = dayOfMonth;
        fromMonth = monthOfYear + 1;
        fromYear = year;
        toDay = dayOfMonthEnd;
        toMonth = monthOfYearEnd + 1;
        toYear = yearEnd;
        String fromToDate = fromDay + "/" + fromMonth + "/" + fromYear + " - " + toDay + "/" + toMonth + "/" + toYear;
        dateRangeText.setText(fromToDate);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ntdmt_report, menu);
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the submit item triggers an action, yet true is returned for every item, marking
        // each as handled.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_submit) {
            fetchTransactionReport();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment manager can restore a showing dialog after the activity is recreated.
        // Setting the listener again sends the chosen range to this instance's onDateSet.
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) dpd.setOnDateSetListener(this);
    }

    private void fetchTransactionReport() {

        // These read the static fields, so the range is whatever onCreate or the latest onDateSet
        // stored.
        String fromDate = fromDay + "/" + fromMonth + "/" + fromYear;
        String toDate = toDay + "/" + toMonth + "/" + toYear;
        // Subtracting one turns spinner position 0, "All Status", into -1, and the other positions
        // into 0 to 4.
        int status = statusSpinner.getSelectedItemPosition() - 1;
        String recipientMobileStr = recipientMobile.getText().toString();
        String senderMobileStr = senderMobile.getText().toString();

        // An empty field passes. A non-empty one must have exactly 10 characters, and only its
        // length is checked here. The sender number is checked first, so at most one error dialog
        // appears.
        if (!senderMobileStr.isEmpty() && senderMobileStr.length() != 10) {
            showErrorDialog(NTDMTReport.this, "Please Enter 10 Digit Sender Mobile No");
        } else if (!recipientMobileStr.isEmpty() && recipientMobileStr.length() != 10) {
            showErrorDialog(NTDMTReport.this, "Please Enter 10 Digit Recepient Mobile No");
        } else {
            BasePage bp = new BasePage();
            // The request is built only when BasePage.validateDateRange returns true for the
            // chosen from and to parts.
            if (bp.validateDateRange(NTDMTReport.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {
                try {
                    // When there is no connection, only the internet message is shown and nothing
                    // is sent.
                    if (!BasePage.isNetworkConnected(NTDMTReport.this)) {
                        new NTDBasePage().showErrorDialog(this, getResources().getString(R.string.checkinternet));
                    } else {
                        // A new list is made for each submit. It is final so the anonymous
                        // listener below can fill it.
                        final ArrayList<TransactionReport> transactionReportsList = new ArrayList<>();
                        String request = RequestBuilder.buildRequest("NTRP", fromDate, toDate, status, recipientMobileStr, senderMobileStr, "");
                        String envelope = bp.buildSoapEnvelope(request, "NTD_TransactionReport");
                        // The progress dialog is shown before posting. onResponse and onError each
                        // dismiss it first.
                        BasePage.showProgressDialog(this);
                        // The envelope is sent as raw bytes, using the platform default charset of
                        // getBytes(), with a SOAP content type.
                        AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                                .setContentType("application/soap+xml")
                                .addByteBody(envelope.getBytes())
                                .setTag((Object) "NTD_TransactionReport")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onResponse(String response) {
                                        BasePage.dismissProgressDialog();
                                        // An empty body is treated as a failure and gets the
                                        // common error message.
                                        if (!response.isEmpty()) {
                                            try {
                                                // the JSON payload is embedded in the SOAP response body
                                                int begin = response.indexOf("{");
                                                // The first '{' and the last '}' are used so that
                                                // nested objects stay inside the slice. If the reply
                                                // has no braces, substring throws and the catch
                                                // below shows the common error.
                                                int end = response.lastIndexOf("}");
                                                String responseJsonStr = response.substring(begin, end + 1);
                                                JSONObject responseObject = new JSONObject(responseJsonStr);
                                                // The object under "MRRESP" carries the status code
                                                // STCODE and the payload STMSG.
                                                JSONObject MSRESP = responseObject.getJSONObject("MRRESP");
                                                int responseCode = MSRESP.getInt("STCODE");
                                                Log.d("Tarmin", MSRESP.toString());
                                                // A STCODE of 0 is handled as success. For any other
                                                // code, the STMSG string is shown as the error text.
                                                if (responseCode == 0) {
                                                    // STMSG is an array when there are several rows and
                                                    // a single object when there is one. Both branches
                                                    // map the same keys. If STMSG is neither, the list
                                                    // stays empty and an empty pager is still shown.
                                                    Object item = MSRESP.get("STMSG");
                                                    if (item instanceof JSONArray) {
                                                        JSONArray STMSG = MSRESP.getJSONArray("STMSG");
                                                        for (int i = 0; i < STMSG.length(); i++) {
                                                            // A missing key or a bad value in any row makes the
                                                            // JSON getter throw. That drops the whole report in
                                                            // favour of the common error.
                                                            JSONObject transactionJson = STMSG.getJSONObject(i);
                                                            TransactionReport transaction = new TransactionReport();
                                                            transaction.setTransactionId(transactionJson.getString("TID"));
                                                            transaction.setTransactionDate(transactionJson.getString("TD"));
                                                            transaction.setCustomerName(transactionJson.getString("CN"));
                                                            transaction.setCustomerMobile(transactionJson.getString("CM"));
                                                            transaction.setRecipientName(transactionJson.getString("RN"));
                                                            transaction.setRecipientMobile(transactionJson.getString("RM"));
                                                            transaction.setBankName(transactionJson.getString("BN"));
                                                            transaction.setAccountNumber(transactionJson.getString("AC"));
                                                            transaction.setAmount(transactionJson.getString("AMT"));
                                                            transaction.setUtr(transactionJson.getString("UTR"));
                                                            transaction.setFee(transactionJson.getString("FEE"));
                                                            transaction.setCharge(transactionJson.getString("CH"));
                                                            transaction.setStatus(transactionJson.getString("ST"));
                                                            transaction.setRemark(transactionJson.getString("REM"));
                                                            // RNO is read as a long, while every other field is
                                                            // read as a string.
                                                            transaction.setRefNo(transactionJson.getLong("RNO"));
                                                            transactionReportsList.add(transaction);
                                                        }
                                                    } else if (item instanceof JSONObject) {
                                                        JSONObject transactionJson = MSRESP.getJSONObject("STMSG");
                                                        TransactionReport transaction = new TransactionReport();
                                                        transaction.setTransactionId(transactionJson.getString("TID"));
                                                        transaction.setTransactionDate(transactionJson.getString("TD"));
                                                        transaction.setCustomerName(transactionJson.getString("CN"));
                                                        transaction.setCustomerMobile(transactionJson.getString("CM"));
                                                        transaction.setRecipientName(transactionJson.getString("RN"));
                                                        transaction.setRecipientMobile(transactionJson.getString("RM"));
                                                        transaction.setBankName(transactionJson.getString("BN"));
                                                        transaction.setAccountNumber(transactionJson.getString("AC"));
                                                        transaction.setAmount(transactionJson.getString("AMT"));
                                                        transaction.setUtr(transactionJson.getString("UTR"));
                                                        transaction.setFee(transactionJson.getString("FEE"));
                                                        transaction.setCharge(transactionJson.getString("CH"));
                                                        transaction.setStatus(transactionJson.getString("ST"));
                                                        transaction.setRemark(transactionJson.getString("REM"));
                                                        transaction.setRefNo(transactionJson.getLong("RNO"));
                                                        transactionReportsList.add(transaction);
                                                    }
                                                    // A fresh adapter is created on each successful
                                                    // submit, so earlier results are replaced, not added
                                                    // to.
                                                    resultPager.setVisibility(View.VISIBLE);
                                                    resultAdapter = new ReportPagerAdapter(NTDMTReport.this);
                                                    // The ReportRecord constructor takes fields in its
                                                    // own order: id, date, customer name, recipient
                                                    // name, account, fee, charge, status, remark,
                                                    // amount, UTR, reference number, customer mobile,
                                                    // recipient mobile, bank.
                                                    for (int i = 0; i < transactionReportsList.size(); i++) {
                                                        resultAdapter.addRecord(new ReportRecord(transactionReportsList.get(i).getTransactionId(),
                                                                transactionReportsList.get(i).getTransactionDate(), transactionReportsList.get(i).getCustomerName(),
                                                                transactionReportsList.get(i).getRecipientName(), transactionReportsList.get(i).getAccountNumber(),
                                                                transactionReportsList.get(i).getFee(), transactionReportsList.get(i).getCharge(),
                                                                transactionReportsList.get(i).getStatus(), transactionReportsList.get(i).getRemark(),
                                                                transactionReportsList.get(i).getAmount(), transactionReportsList.get(i).getUtr(),
                                                                transactionReportsList.get(i).getRefNo(), transactionReportsList.get(i).getCustomerMobile(),
                                                                transactionReportsList.get(i).getRecipientMobile(), transactionReportsList.get(i).getBankName()
                                                        ));
                                                    }
                                                    // The listener is built from the pager and the
                                                    // adapter and is installed as the page transformer,
                                                    // not as a page change listener.
                                                    pageChangeListener = new PagerChangeListener(resultPager, resultAdapter);
                                                    resultPager.setAdapter(resultAdapter);
                                                    // false keeps the normal drawing order of the pages.
                                                    resultPager.setPageTransformer(false, pageChangeListener);
                                                    // Up to three pages on each side of the current one
                                                    // stay created.
                                                    resultPager.setOffscreenPageLimit(3);
                                                } else {
                                                    new NTDBasePage().showErrorDialog(NTDMTReport.this, MSRESP.getString("STMSG"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                new NTDBasePage().showErrorDialog(NTDMTReport.this, getResources().getString(R.string.common_error));
                                            }
                                        } else {
                                            new NTDBasePage().showErrorDialog(NTDMTReport.this, getResources().getString(R.string.common_error));
                                        }
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // The error code and body are logged only when the code is
                                        // non-zero. The detail is always logged.
                                        if (anError.getErrorCode() != 0) {
                                            Log.d("Tarmin", "onError errorCode : " + anError.getErrorCode());
                                            Log.d("Tarmin", "onError errorBody : " + anError.getErrorBody());
                                        }
                                        Log.d("Tarmin", "onError errorDetail : " + anError.getErrorDetail());
                                        BasePage.dismissProgressDialog();
                                        new NTDBasePage().showErrorDialog(NTDMTReport.this, getResources().getString(R.string.common_error));
                                    }
                                });
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

}
