/*
 * Fetches one page of money-transfer records for a date range, agent, service and status, and
 * hands them to the listener as MoneyTransferItem objects. The constructor stores the filters.
 * start() stores the key, creates the BasePage, allocates a fresh record list and opens the
 * progress dialog, then buildReportRequest() builds the SOAP envelope and sendReportRequest()
 * posts it under "MTReport_Req". The reply's MRRESP.STCODE goes to ResponseHandler; a "0" reply's
 * STMSG is turned into records, and otherwise STMSG becomes the status message. After a parsed
 * reply the listener receives the list, empty when no records were read, and failures show an
 * error dialog prefixed "411".
 */
package com.prinefen.requests;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.prinefen.R;
import com.prinefen.listener.TransferItemListener;
import com.prinefen.model.MoneyTransferItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferReportRequest {
    String response = "";
    /**
     * Key from start(), passed as the envelope's second argument.
     */
    String requestKey;
    String soapRequest;
    String soapEnvelope;

    BasePage basePage;

    Context context;
    JSONObject mrResponse;
    JSONObject fullResponse;
    /**
     * Scratch item reused for each record as it is filled.
     */
    private MoneyTransferItem currentRecord;
    /**
     * Holds STMSG untyped so its JSON type chooses between the array path and the single-object
     * path.
     */
    private Object messageObject;
    /**
     * Null until start() allocates it, and onResponse adds to it, so start() must run first.
     */
    private ArrayList<MoneyTransferItem> records = null;
    TransferItemListener callback;
    private String fromDate;
    private String toDate;
    private int pageIndex;
    private String agentId;
    private String service;
    private String status;

    public TransferReportRequest(Context context, TransferItemListener callback, String fDate, String tDate, int page, String agentId, String service, String status) {
        this.context = context;
        this.callback = callback;
        this.fromDate = fDate;
        this.toDate = tDate;
        this.pageIndex = page;
        this.status = status;
        this.service = service;
        this.agentId = agentId;
    }

    private void sendReportRequest() {
        try {
            String serviceUrl = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response_) {
                    Log.d("411", response_);
                    // Cancels other pending requests tagged "MTReport_Req", so their replies are
                    // not delivered after this one.
                    AppController.getInstance().getRequestQueue().cancelAll("MTReport_Req");
                    response = response_;
                    // An empty reply closes the dialog and shows the error without calling the
                    // listener.
                    if (!response.isEmpty()) {
                        try {
                            // Cuts from the first "{" to the last "}" inclusive; a reply with no
                            // "{" makes substring throw into the catch below.
                            int start = response.indexOf("{");
                            int last = response.lastIndexOf("}");
                            String jsonResponse = response.substring(start,last+1);

                            fullResponse = new JSONObject(jsonResponse);
                            Log.d("jsonObject  group2", fullResponse + "");
                            mrResponse = fullResponse.getJSONObject("MRRESP");
                            String statuscode;
                            statuscode = mrResponse.getString("STCODE");
                            ResponseHandler.setStatusCode(statuscode);
                            // Only code "0" is parsed for records; any other code stores STMSG as
                            // the message and leaves the list empty.
                            if (statuscode.equalsIgnoreCase("0")) {
                                messageObject = mrResponse.get("STMSG");
                                // An array STMSG holds several records and a single object holds
                                // one; any other type, such as a plain string, yields no records
                                // and sets no status message.
                                if(messageObject instanceof JSONArray)
                                {

                                    JSONArray jGroup = mrResponse.getJSONArray("STMSG");
                                    for (int i = 0; i < jGroup.length(); i++) {
                                        // Each record needs all fourteen keys. A missing one
                                        // throws into the catch, so the listener is not called,
                                        // and records added before it stay in the list.
                                        JSONObject jsonObject1 = jGroup.getJSONObject(i);
                                        currentRecord = new MoneyTransferItem();
                                        currentRecord.setTransactionId(jsonObject1.getString("TID"));
                                        currentRecord.setTransactionDate(jsonObject1.getString("TD"));
                                        currentRecord.setCustomerName(jsonObject1.getString("CN"));
                                        currentRecord.setCustomerMobile(jsonObject1.getString("CM"));
                                        currentRecord.setRecipientName(jsonObject1.getString("RN"));
                                        currentRecord.setRecipientMobile(jsonObject1.getString("RM"));
                                        currentRecord.setBankName(jsonObject1.getString("BN"));
                                        currentRecord.setAccountNo(jsonObject1.getString("AC"));
                                        currentRecord.setAmount(jsonObject1.getString("AMT"));
                                        currentRecord.setFee(jsonObject1.getString("FEE"));
                                        currentRecord.setCharge(jsonObject1.getString("CH"));
                                        currentRecord.setStatus(jsonObject1.getString("ST"));
                                        currentRecord.setRemarks(jsonObject1.getString("REM"));
                                        // getInt accepts a number or a numeric string such as "3";
                                        // any other value throws.
                                        currentRecord.setStatusCode(jsonObject1.getInt("STC"));
                                        records.add(currentRecord);
                                    }
                                }
                                else if(messageObject instanceof JSONObject)
                                {
                                    if(statuscode.equals("0"))
                                    {
                                        // Same mapping as the array path, so a single-object reply
                                        // yields a list of size 1.
                                        JSONObject jsonObject1 =  mrResponse.getJSONObject("STMSG");

                                        currentRecord = new MoneyTransferItem();
                                        currentRecord.setTransactionId(jsonObject1.getString("TID"));
                                        currentRecord.setTransactionDate(jsonObject1.getString("TD"));
                                        currentRecord.setCustomerName(jsonObject1.getString("CN"));
                                        currentRecord.setCustomerMobile(jsonObject1.getString("CM"));
                                        currentRecord.setRecipientName(jsonObject1.getString("RN"));
                                        currentRecord.setRecipientMobile(jsonObject1.getString("RM"));
                                        currentRecord.setBankName(jsonObject1.getString("BN"));
                                        currentRecord.setAccountNo(jsonObject1.getString("AC"));
                                        currentRecord.setAmount(jsonObject1.getString("AMT"));
                                        currentRecord.setFee(jsonObject1.getString("FEE"));
                                        currentRecord.setCharge(jsonObject1.getString("CH"));
                                        currentRecord.setStatus(jsonObject1.getString("ST"));
                                        currentRecord.setRemarks(jsonObject1.getString("REM"));
                                        currentRecord.setStatusCode(jsonObject1.getInt("STC"));
                                        records.add(currentRecord);
                                    }
                                }
                            } else {
                                ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                            }
                            // The listener runs before the dialog is closed and may receive an
                            // empty list.
                            callback.onTransferItemsLoaded(records);
                            BasePage.closeProgressDialog();


                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.closeProgressDialog();
                            BasePage.showErrorDialog(context, "411  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                    } else {
                        BasePage.closeProgressDialog();
                        BasePage.showErrorDialog(context, "411  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("411", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "411", error), R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    return soapEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // One retry with backoff multiplier 1, so the second attempt waits double the timeout.
            strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.REQUEST_TIMEOUT, 1, 1));
            AppController.getInstance().addToRequestQueue(strReq,"MTReport_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected void buildReportRequest() {
        // The constructor's filters are sent unchanged, together with the fixed code "ETRP" and
        // the page index.
        soapRequest = RequestBuilder.getReportRequest("ETRP", this.fromDate, toDate, pageIndex, agentId, service, status);
        soapEnvelope = basePage.buildSoapEnvelope(soapRequest, requestKey);

        try {
            sendReportRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void start(String key) {

        requestKey = key;
        basePage = new BasePage();
        // A fresh list for each start() keeps records from an earlier call on the same instance
        // from being delivered again.
        records = new ArrayList<>();
        BasePage.showProgressDialog(context);
        buildReportRequest();
    }

}
