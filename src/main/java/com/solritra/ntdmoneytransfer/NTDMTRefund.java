/*
 * Lets the user look up money-transfer transactions by sender mobile, recipient mobile or
 * transaction ID within a chosen date range, and shows each match as a page in a ViewPager. The
 * range lives in six static fields: onCreate sets both ends to today, onDateSet overwrites them
 * from the range picker, and submitReport formats them as day/month/year strings for the request.
 * A submit, from the menu or through onSendBeneficiary, validates the inputs, posts a SOAP
 * envelope to the DMR service and, in the response callback, parses the MRRESP object into
 * TransactionReport items that are copied into a new ReportPagerAdapter. Network and server
 * failures end in an error dialog.
 */
package com.solritra.ntdmoneytransfer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.solritra.ntdmoneytransfer.adapter.PagerChangeListener;
import com.solritra.ntdmoneytransfer.adapter.ReportPagerAdapter;
import com.solritra.ntdmoneytransfer.adapter.ReportRecord;
import com.solritra.ntdmoneytransfer.listener.BeneficiaryListener;
import com.solritra.ntdmoneytransfer.model.Beneficiary;
import com.solritra.ntdmoneytransfer.model.TransactionReport;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the range picker's date-set listener through onCreate and onResume; of the
 * beneficiary callbacks, only onSendBeneficiary does anything.
 */
public class NTDMTRefund extends NTDBasePage implements DatePickerDialog.OnDateSetListener, BeneficiaryListener {
    /**
     * Static, so the chosen range is shared by every instance of this activity; months are stored
     * one-based (1 to 12), unlike Calendar's zero-based months.
     */
    private static int fromDay;
    private static int fromMonth;
    private static int fromYear;
    private static int toDay;
    private static int toMonth;
    private static int toYear;
    /**
     * Captured once in onCreate and never updated, so the picker always opens on the date the
     * screen was created, not on the last chosen range.
     */
    Calendar calendar;
    private TextView dateText;
    private EditText transactionIdEdit;
    private EditText senderMobileEdit;
    private EditText recipientMobileEdit;

    /**
     * Replaced by a new adapter on each successful response, so results of an earlier search are
     * dropped rather than appended to.
     */
    private ReportPagerAdapter reportAdapter;
    private ViewPager viewPager;
    /**
     * Built from the pager and the current adapter, then installed as the pager's page
     * transformer.
     */
    private PagerChangeListener pageChangeListener;

    /**
     * Initialize views and set up UI components.
     * @param savedInstanceState Saved state from previous instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntd_mt_custom_refund);


        this.recipientMobileEdit = (EditText) findViewById(R.id.recepientMob);
        this.senderMobileEdit = (EditText) findViewById(R.id.senderMob);
        this.transactionIdEdit = (EditText) findViewById(R.id.mtTrnId);
        this.dateText = (TextView) findViewById(R.id.selectDate);
        this.calendar = Calendar.getInstance();
        fromYear = this.calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so in March it gives 2 and fromMonth becomes 3, matching
        // the one-based months onDateSet stores.
        fromMonth = this.calendar.get(Calendar.MONTH) + 1;
        fromDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        // Both ends start at today, so submitting without opening the picker searches a single-day
        // range.
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
        // Shown without zero padding, in the same day/month/year form that submitReport sends.
        this.dateText.setText(NTDMTRefund.fromDay + "/" + NTDMTRefund.fromMonth + "/" + NTDMTRefund.fromYear + " - " + NTDMTRefund.toDay + "/" + NTDMTRefund.toMonth + "/" + NTDMTRefund.toYear);
        this.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar's zero-based month is passed straight to the picker, which reports
                // zero-based months back; onDateSet adds the one.
                DatePickerDialog e = DatePickerDialog.newInstance(NTDMTRefund.this, NTDMTRefund.this.calendar.get(Calendar.YEAR), NTDMTRefund.this.calendar.get(Calendar.MONTH), NTDMTRefund.this.calendar.get(Calendar.DAY_OF_MONTH));
                e.setAutoHighlight(true);
                // This tag must match the lookup in onResume, or a picker restored after
                // recreation would not be reconnected to this activity.
                e.show(NTDMTRefund.this.getFragmentManager(), "Datepickerdialog");
            }
        });
        // Only filled and made visible in the response callback of a successful search.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ntdmt_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_submit starts a search, yet every item is reported as handled by returning
        // true.
        if (item.getItemId() == R.id.action_submit) {
            submitReport();
        }
        return true;
    }

    /**
     * Validates the input fields and requests the transaction report.
     */
    private void submitReport() {
        String senderMobile = this.senderMobileEdit.getText().toString();
        String recipientMobile = this.recipientMobileEdit.getText().toString();
        String transactionId = this.transactionIdEdit.getText().toString();
        // Built from the static fields with no zero padding, so day 5 of month 3 in 2024 gives
        // "5/3/2024".
        String fromDate = NTDMTRefund.fromDay + "/" + NTDMTRefund.fromMonth + "/" + NTDMTRefund.fromYear;
        String latestDate = NTDMTRefund.toDay + "/" + NTDMTRefund.toMonth + "/" + NTDMTRefund.toYear;
        // Checks run in order: a transaction ID or a sender mobile is required; a given sender
        // mobile must be exactly 10 characters; the recipient is optional but, if given, must be
        // 10 characters. Only length is tested, so 10 letters would pass.
        if (transactionId.isEmpty() && senderMobile.isEmpty()) {
            showErrorDialog(this, "Please Enter Sender Mobile No OR Trn ID");
        } else if (!senderMobile.isEmpty() && senderMobile.length() != 10) {
            showErrorDialog(this, "Please Enter 10 Digit Sender Mobile No");
        } else if (recipientMobile.isEmpty() || recipientMobile.length() == 10) {
            // The date range is validated in the "validatebothFromToDate" mode; when this returns
            // false this method shows no message of its own and sends nothing.
            if (new BasePage().validateDateRange(this, NTDMTRefund.fromMonth, NTDMTRefund.fromYear, NTDMTRefund.fromDay, NTDMTRefund.toMonth, NTDMTRefund.toYear, NTDMTRefund.toDay, "validatebothFromToDate")) {
                try {
                    // Checked before the progress dialog appears, so an offline device gets only
                    // the connectivity message.
                    if (!BasePage.isNetworkConnected(this)) {
                        new NTDBasePage().showErrorDialog(this, getResources().getString(R.string.checkinternet));
                    } else {
                        ArrayList<TransactionReport> trnreport = new ArrayList();

                        // Blank sender, recipient or ID fields are passed as empty strings rather
                        // than left out; "NTRP" and -2 are passed as they stand.
                        String requestBody = RequestBuilder.buildRequest("NTRP", fromDate, latestDate, -2, recipientMobile, senderMobile, transactionId);
                        // The operation name given here is also used as the tag of the network
                        // request below.
                        String strSoapEnvelope = new BasePage().buildSoapEnvelope(requestBody, "NTD_TransactionReport");
                        // Each submit gets a fresh list; this final reference is what the
                        // anonymous callback captures and fills.
                        final ArrayList<TransactionReport> finalTrnreport = trnreport;
                        // Every path through both callbacks below dismisses this dialog before
                        // showing a result or an error.
                        BasePage.showProgressDialog(NTDMTRefund.this);
                        // Sent with the SOAP 1.2 content type and the envelope as raw bytes from
                        // getBytes, which uses the platform default charset.
                        AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx").setContentType("application/soap+xml").addByteBody(strSoapEnvelope.getBytes()).setTag((Object) "NTD_TransactionReport").setPriority(Priority.HIGH).build().getAsString(new StringRequestListener() {
                            @Override
                            public void onError(ANError error) {
                                // A non-zero code comes with a server response whose body is
                                // logged; zero means no response arrived, so only the detail is
                                // logged.
                                if (error.getErrorCode() != 0) {
                                    Log.d("Alex", "onError errorCode : " + error.getErrorCode());
                                    Log.d("Alex", "onError errorBody : " + error.getErrorBody());
                                    Log.d("Alex", "onError errorDetail : " + error.getErrorDetail());
                                } else {
                                    Log.d("Alex", "onError errorDetail : " + error.getErrorDetail());
                                }
                                BasePage.dismissProgressDialog();
                                // The user sees the same generic common_error text whatever the
                                // cause of the failure.
                                new NTDBasePage().showErrorDialog(NTDMTRefund.this, NTDMTRefund.this.getResources().getString(R.string.common_error));
                            }

                            @Override
                            public void onResponse(String response) {
                                // An empty response shows common_error and leaves the pager
                                // unchanged.
                                if (!response.isEmpty()) {
                                    try {
                                        // The JSON is cut out of the wrapping SOAP text, from the
                                        // first "{" to the last "}" inclusive; a response without
                                        // braces gives substring(-1, 0), which throws into the
                                        // catch below and shows common_error.
                                        JSONObject jObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                                        int st = jObject.getInt("STCODE");
                                        BasePage.dismissProgressDialog();
                                        // STCODE 0 means success; any other value shows the
                                        // server's STMSG text as the error.
                                        if (st == 0) {
                                            // STMSG holds either a list of transactions or a single one
                                            Object msgObject = jObject.get("STMSG");
                                            int i;
                                            // An array gives one report per element and an object
                                            // gives one report; any other STMSG type adds nothing,
                                            // and the pager is still shown, with no pages.
                                            if (msgObject instanceof JSONArray) {
                                                JSONArray jsonArray = jObject.getJSONArray("STMSG");
                                                for (i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject json = jsonArray.getJSONObject(i);
                                                    TransactionReport tr = new TransactionReport();
                                                    // Every key must be present, since getString throws
                                                    // on a missing one; a single bad element aborts the
                                                    // whole response into common_error, and items
                                                    // already parsed are never shown.
                                                    tr.setTransactionId(json.getString("TID"));
                                                    tr.setTransactionDate(json.getString("TD"));
                                                    tr.setConsumerName(json.getString("CN"));
                                                    tr.setConsumerMobile(json.getString("CM"));
                                                    tr.setRecipientName(json.getString("RN"));
                                                    tr.setRecipientMobile(json.getString("RM"));
                                                    tr.setBankName(json.getString("BN"));
                                                    tr.setAccount(json.getString("AC"));
                                                    tr.setAmount(json.getString("AMT"));
                                                    tr.setUtr(json.getString("UTR"));
                                                    tr.setFee(json.getString("FEE"));
                                                    tr.setCharge(json.getString("CH"));
                                                    tr.setStatus(json.getString("ST"));
                                                    tr.setRemark(json.getString("REM"));
                                                    // RNO must be numeric, since getLong throws
                                                    // otherwise and the response ends in common_error.
                                                    tr.setReferenceNumber(json.getLong("RNO"));
                                                    finalTrnreport.add(tr);
                                                }
                                            } else if (msgObject instanceof JSONObject) {
                                                // Same field mapping as in the array branch, applied
                                                // to the single object.
                                                JSONObject json = jObject.getJSONObject("STMSG");
                                                TransactionReport tr = new TransactionReport();
                                                tr.setTransactionId(json.getString("TID"));
                                                tr.setTransactionDate(json.getString("TD"));
                                                tr.setConsumerName(json.getString("CN"));
                                                tr.setConsumerMobile(json.getString("CM"));
                                                tr.setRecipientName(json.getString("RN"));
                                                tr.setRecipientMobile(json.getString("RM"));
                                                tr.setBankName(json.getString("BN"));
                                                tr.setAccount(json.getString("AC"));
                                                tr.setAmount(json.getString("AMT"));
                                                tr.setUtr(json.getString("UTR"));
                                                tr.setFee(json.getString("FEE"));
                                                tr.setCharge(json.getString("CH"));
                                                tr.setStatus(json.getString("ST"));
                                                tr.setRemark(json.getString("REM"));
                                                tr.setReferenceNumber(json.getLong("RNO"));
                                                finalTrnreport.add(tr);
                                            }
                                            // Made visible even when no report was parsed.
                                            viewPager.setVisibility(View.VISIBLE);
                                            reportAdapter = new ReportPagerAdapter(NTDMTRefund.this);
                                            for (i = 0; i < finalTrnreport.size(); i++) {
                                                // ReportRecord takes the fields in a different order
                                                // from the parser's setters, so the argument order
                                                // here must follow its constructor.
                                                reportAdapter.addItem(new ReportRecord(finalTrnreport.get(i).getTransactionId(), finalTrnreport.get(i).getTransactionDate(), finalTrnreport.get(i).getConsumerName(),
                                                        finalTrnreport.get(i).getRecipientName(), finalTrnreport.get(i).getAccount(), finalTrnreport.get(i).getFee(),
                                                        finalTrnreport.get(i).getCharge(), finalTrnreport.get(i).getStatus(), finalTrnreport.get(i).getRemark(),
                                                        finalTrnreport.get(i).getAmount(), finalTrnreport.get(i).getUtr(), finalTrnreport.get(i).getReferenceNumber(),
                                                        finalTrnreport.get(i).getConsumerMobile(), finalTrnreport.get(i).getRecipientMobile(), finalTrnreport.get(i).getBankName()
                                                ));
                                            }
                                            // The transformer is built from the new adapter, so it
                                            // is rebuilt whenever the adapter is.
                                            pageChangeListener = new PagerChangeListener(viewPager, reportAdapter);
                                            viewPager.setAdapter(reportAdapter);
                                            viewPager.setPageTransformer(false, pageChangeListener);
                                            // Keeps up to three pages on each side of the current
                                            // one alive instead of ViewPager's default of one.
                                            viewPager.setOffscreenPageLimit(3);
                                        } else {
                                            // With a non-zero STCODE, STMSG is read as text and
                                            // shown as it stands.
                                            new NTDBasePage().showErrorDialog(NTDMTRefund.this, jObject.getString("STMSG"));
                                        }
                                    } catch (Exception e) {
                                        // Catches JSON parse errors and the substring failure
                                        // alike; dismissing here covers a throw that comes before
                                        // the success path's dismiss.
                                        e.printStackTrace();
                                        BasePage.dismissProgressDialog();
                                        new NTDBasePage().showErrorDialog(NTDMTRefund.this, NTDMTRefund.this.getResources().getString(R.string.common_error));
                                    }
                                } else {
                                    BasePage.dismissProgressDialog();
                                    new NTDBasePage().showErrorDialog(NTDMTRefund.this, NTDMTRefund.this.getResources().getString(R.string.common_error));
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Only reached by exceptions thrown before the request is sent; they are
                    // printed and no dialog is shown.
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when the recipient mobile is given but not 10 characters long, for example
            // 9.
            showErrorDialog(this, "Please Enter 10 Digit Recepient Mobile No");
        }
    }



    /**
     * Retry submitting the report.
     */
    @Override
    public void onSendBeneficiary(int errorCode) {
        // errorCode is ignored; the whole validation and request run again with the current field
        // values and range.
        submitReport();
    }

    /**
     * Stores the selected from and to dates and shows the range.
     * Months arrive zero-based and are stored one-based.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
        // No check here that the end comes after the start; submitReport runs validateDateRange
        // before any request.
        NTDMTRefund.fromYear = year;
        // The picker reports zero-based months, so March arrives as 2 and is stored as 3.
        NTDMTRefund.fromMonth = monthOfYear + 1;
        NTDMTRefund.fromDay = dayOfMonth;
        NTDMTRefund.toYear = yearEnd;
        NTDMTRefund.toMonth = monthOfYearEnd + 1;
        NTDMTRefund.toDay = dayOfMonthEnd;
        // Uses the same unpadded form as onCreate, so the label always shows what submitReport
        // will send.
        this.dateText.setText(NTDMTRefund.fromDay + "/" + NTDMTRefund.fromMonth + "/" + NTDMTRefund.fromYear + " - " + NTDMTRefund.toDay + "/" + NTDMTRefund.toMonth + "/" + NTDMTRefund.toYear);
    }

    /**
     * Reattaches this activity as date set listener of an already shown date picker.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Same tag as show() in onCreate; a null result means no picker is open and nothing needs
        // reconnecting.
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (dpd != null) {
            dpd.setOnDateSetListener(this);
        }
    }

    /**
     * Left empty: deletion results need no handling on this screen.
     */
    @Override
    public void onDeleteResult(String errorCode, int message, String info, ArrayList<Beneficiary> beneficiaries) {

    }

    /**
     * Left empty: loaded beneficiaries are not used on this screen.
     */
    @Override
    public void onBeneficiariesLoaded(ArrayList<Beneficiary> beneficiaries) {

    }
}
