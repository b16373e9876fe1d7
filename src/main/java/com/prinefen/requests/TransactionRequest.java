/*
 * Sends one refund or inquiry for a transaction and passes the reply's status code to the
 * listener. The constructor fixes the transaction and reference ids for the instance. start()
 * records the type, creates the BasePage and calls sendTransactionRequest(), which picks the
 * request body by type, wraps it in a SOAP envelope keyed by the type, and posts it under
 * "TaskCmn_Req". Status code and message are stored both in this class's static fields and in
 * ResponseHandler. Failures show an error dialog prefixed "361".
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
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;

import org.json.JSONObject;

/**
 * Sends refund and enquiry requests to the API
 */

public class TransactionRequest {
    public static String response;
    public static String statusCode;
    public static String statusMessage;
    public static String requestBody;
    public static String soapEnvelope;
    public static String transactionType;
    public static String transactionId;
    public static String referenceId;

    private String requestTransactionId;
    private String requestReferenceId;

    BasePage basePage;

    private Context context;
    ComplaintListener callback;

    public TransactionRequest(Context context, ComplaintListener callback, String transactionId, String referenceId) {
        this.context = context;
        // transactionId and referenceId are static, so these assignments apply to every instance.
        // Each instance sends the values it was constructed with.
        this.transactionId = transactionId;
        this.referenceId = referenceId;
        this.requestTransactionId = transactionId;
        this.requestReferenceId = referenceId;
        this.callback = callback;
    }

    protected void sendTransactionRequest() {

        // Switching on a null type throws NullPointerException outside the try below, so it
        // reaches the caller of start(). An unmatched type leaves requestBody at its previous
        // static value, which is null if it was never set.
        switch (transactionType) {
            case "EKO_TransactionRefund":
                // Refunds send the reference id as well; inquiries send only the transaction id.
                requestBody = RequestBuilder.getRefundRequest("ETREF", requestTransactionId, requestReferenceId);
                break;
            case "EKO_TransactionInquiry":
                requestBody = RequestBuilder.getInquiryRequest("ETINQ", requestTransactionId);
                break;
        }

        // The type doubles as the envelope's second argument. Keeping the envelope in a final
        // local lets getBody() send this call's envelope even if another instance overwrites the
        // static soapEnvelope in the meantime.
        final String envelope = basePage.buildSoapEnvelope(requestBody, transactionType);
        soapEnvelope = envelope;

        try {

            String serviceUrl = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response_) {

                    Log.d("361", response_);
                    response = response_;
                    if (response != null && !response.isEmpty()) {
                        try {
                            // Cuts from the first "{" to the last "}" inclusive; a reply without
                            // "{" makes substring throw into the catch.
                            int start = response.indexOf("{");
                            int last = response.lastIndexOf("}");
                            String jsonResponse = response.substring(start, last + 1);

                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            Log.d("jsonObject asynctask2", jsonObject + "");
                            JSONObject mrResponse = jsonObject.getJSONObject("MRRESP");
                            // STMSG is read before ResponseHandler is updated, so a missing key
                            // leaves ResponseHandler unchanged, though the static statusCode may
                            // already hold the new code.
                            statusCode = mrResponse.getString("STCODE");
                            statusMessage = mrResponse.getString("STMSG");
                            ResponseHandler.setStatusMessage(statusMessage);
                            ResponseHandler.setStatusCode(statusCode);

                            callback.onResponse(statusCode);

                        } catch (Exception e) {
                            e.printStackTrace();
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.showErrorDialog(context, "361  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("361", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "361", error), R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    return envelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Zero retries: the request is attempted once, and a timeout goes straight to the
            // error listener.
            strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.REQUEST_TIMEOUT, 0, 1));
            AppController.getInstance().addToRequestQueue(strReq, "TaskCmn_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


    }

    /**
     * Shows no progress dialog; the error listener still calls closeProgressDialog().
     */
    public void start(String tType) {

        transactionType = tType;
        basePage = new BasePage();
        sendTransactionRequest();
    }


}
