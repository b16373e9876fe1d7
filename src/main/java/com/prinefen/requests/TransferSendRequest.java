/*
 * Submits a money transfer from the current session to the first beneficiary in Beneficiary's list
 * and reports the reply's status code to the listener. The constructor takes the amount, the
 * sender and recipient values and the same-bank flag. start() stores the key, creates the BasePage
 * and shows the progress dialog, then buildTransferRequest() builds the SOAP envelope and queues
 * it under "MTSend_Req" through sendTransferRequest(). A "0" reply updates the limits in
 * TransferSession, balance-related values in ResponseHandler and the transfer id and time in
 * Beneficiary. Failures show an error dialog prefixed "161".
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
import com.norvalia.listener.ComplaintListener;
import com.prinefen.R;
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;

import org.json.JSONObject;

/**
 * Sends transfer request to the API
 */

public class TransferSendRequest {
    String requestBody;
    String soapEnvelope;
    String response = "";
    /**
     * Key from start(), used as the envelope's second argument.
     */
    String requestTag;

    BasePage basePage;
    JSONObject mrResponse;
    JSONObject fullResponse;
    Context context;
    ComplaintListener callback;
    private String recipient;
    private String sender;
    private String amount;
    private boolean isSameBank;

    public TransferSendRequest(Context context, ComplaintListener callback, boolean isSameBank, String recipient, String sender, String amount) {
        this.context = context;
        this.callback = callback;
        this.isSameBank = isSameBank;
        this.amount = amount;
        this.recipient = recipient;
        this.sender = sender;
    }

    private void sendTransferRequest() {
        try {

            String serviceUrl = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response_) {

                    Log.d("161", response_);
                    // Cancels other pending requests tagged "MTSend_Req", so their replies are not
                    // delivered after this one.
                    AppController.getInstance().getRequestQueue().cancelAll("MTSend_Req");
                    response = response_;
                    if (response != null && !response.isEmpty()) {
                        try {

                            // Cuts from the first "{" to the last "}" inclusive; a reply without
                            // "{" makes substring throw, and the catch shows the error dialog.
                            int start = response.indexOf("{");
                            int last = response.lastIndexOf("}");
                            String jsonResponse = response.substring(start,last+1);
                            fullResponse = new JSONObject(jsonResponse);

                            Log.d("jsonObject  group2", fullResponse + "");
                            mrResponse = fullResponse.getJSONObject("MRRESP");

                            String statuscode = mrResponse.getString("STCODE");
                            ResponseHandler.setStatusCode(statuscode);

                            // Only a "0" reply carries limits, balance, discount and OS, and all
                            // five are required then. If one is missing, the catch runs and the
                            // listener is not called, but values set before the missing key stay
                            // updated. TID and TD (the transfer's id and time) are optional.
                            if (statuscode.equals("0")) {
                                ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                                TransferSession.setRemainingLimit(mrResponse.getString("REMAINING"));
                                TransferSession.setUsedLimit(mrResponse.getString("USED"));
                                ResponseHandler.setBalance(mrResponse.getString("BALANCE"));
                                ResponseHandler.setDiscount(mrResponse.getString("DISCOUNT"));
                                ResponseHandler.setOs(mrResponse.getString("OS"));
                                Beneficiary.setTransactionId(mrResponse.optString("TID"));
                                Beneficiary.setTransactionTime(mrResponse.optString("TD"));
                            } else {
                                ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                            }
                            // The progress dialog is closed before the listener is called, and the
                            // listener gets the status code read back from ResponseHandler.
                            BasePage.closeProgressDialog();
                                callback.onResponse(ResponseHandler.getStatusCode());

                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.closeProgressDialog();
                            BasePage.showErrorDialog(context, "161  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                    } else {
                        BasePage.closeProgressDialog();
                        BasePage.showErrorDialog(context, "161  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("161", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "161", error), R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    // Read when Volley builds the body, after buildTransferRequest() has assigned
                    // the envelope.
                    return soapEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Zero retries: a timed-out transfer is attempted once and not resent; the error
            // listener reports it.
            strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.REQUEST_TIMEOUT, 0, 1));
            AppController.getInstance().addToRequestQueue(strReq,"MTSend_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected String buildTransferRequest(String... params) {

        String strSession = TransferSession.getSessionId();
        // The beneficiary name and code come from the list's first element, while the number comes
        // from Beneficiary.getNumber().
        String bName = Beneficiary.getBeneficiaryList().get(0).getName();
        Beneficiary beneficiary = Beneficiary.getBeneficiaryList().get(0);
        String bNo = Beneficiary.getNumber();
        String bCode = Beneficiary.getBeneficiaryList().get(0).getCode();
        String strMobileNo = TransferSession.getMobileNo();

        // The same-bank flag is sent as 1 or 0, after the fixed code "ETR" and the session,
        // beneficiary and mobile values.
        requestBody = RequestBuilder.getTransferRequest("ETR", strSession, bName, bNo, bCode, strMobileNo,

                this.sender, this.recipient, this.amount, (this.isSameBank)?1:0);

        soapEnvelope = basePage.buildSoapEnvelope(requestBody, requestTag);


        try {
            sendTransferRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // The request is queued asynchronously, so this returns whatever ResponseHandler held
        // before this transfer's reply arrives; start() ignores the value.
        return ResponseHandler.getResponseString();
    }

    public void start(String key) {
        // Must be set before buildTransferRequest(), which passes it into the envelope.
        requestTag = key;
        basePage = new BasePage();
        BasePage.showProgressDialog(context);
        buildTransferRequest();

    }

}
