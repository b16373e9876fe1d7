/*
 * Verifies a bank account by posting a SOAP request to the service.asmx endpoint and reporting the
 * outcome to a ComplaintListener. execute stores the request type, creates the BasePage helper and
 * shows the progress dialog. prepareRequest then builds the envelope, and sendRequest queues it
 * with Volley under the tag verify_Req. The success listener takes the JSON object out of the
 * reply and records the status code in ResponseHandler. On success it also stores the verified
 * name on Beneficiary and passes the IFSC to the listener.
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
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;
import com.prinefen.R;

import org.json.JSONObject;

public class AccountVerifier {

    /**
     * Request type passed to buildSoapEnvelope; execute sets it, so it stays empty until then.
     */
    private String requestType = "";
    Context context;
    ComplaintListener callback;
    /**
     * SOAP envelope built in prepareRequest and read by getBody when Volley sends the request, so
     * it must be set before the request is queued.
     */
    private String requestBody = "";
    private String responseText = "";
    JSONObject rootJson, mrResp;
    BasePage basePage;
    /**
     * Customer, bank and account values given to the constructor and passed unchanged into the
     * verify request.
     */
    private String customerId = "";
    private String bankId = "";
    private String accountNo = "";


    public AccountVerifier(Context context, ComplaintListener callback, String customerId, String bankId, String accountNo) {
        this.context = context;
        this.callback = callback;
        this.customerId = customerId;
        this.bankId = bankId;
        this.accountNo = accountNo;
    }


    private void sendRequest() {
        try {
            String url = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            Log.d("711", response);

                            // Cancels any other requests still pending under the verify_Req tag,
                            // so Volley does not deliver their replies after this one.
                            AppController.getInstance().getRequestQueue().cancelAll("verify_Req");
                            responseText = response;

                            if (responseText != null && !responseText.isEmpty()) {

                                try {
                                    // Stays empty unless the status is 0, so on a failed
                                    // verification the listener receives an empty string and reads
                                    // the reason from ResponseHandler.
                                    String result = "";
                                    // Takes the text from the first { to the last } inclusive, so
                                    // JSON wrapped in SOAP XML can be parsed; for example
                                    // <r>{"MRRESP":{...}}</r> yields {"MRRESP":{...}}. A reply
                                    // with no braces makes substring(-1, 0) throw, which the catch
                                    // below handles.
                                    rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", rootJson + "");
                                    mrResp = rootJson.getJSONObject("MRRESP");
                                    String statusCode = mrResp.getString("STCODE");
                                    ResponseHandler.setStatusCode(statusCode);
                                    // Status 0 means success: the verified name goes into the
                                    // static Beneficiary field and the IFSC becomes the result.
                                    if (statusCode.equals("0")) {
                                        Beneficiary.setVerifiedName(mrResp.getString("RNM"));
                                        result = mrResp.getString("IFSC");
                                    } else {
                                        String msg = mrResp.getString("STMSG");
                                        ResponseHandler.setMessage(msg);
                                    }
                                    BasePage.dismissProgressDialog();
                                    callback.onResponse(result);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.dismissProgressDialog();
                                    BasePage.showMessage(context, "711  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            } else {
                                // A null or empty reply is handled as an error, and the listener
                                // is not called.
                                BasePage.dismissProgressDialog();
                                BasePage.showMessage(context, "711  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("711", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            // The error text comes from basePage, which execute creates before the
                            // request is queued.
                            BasePage.showMessage(context, basePage.buildErrorMessage(context, "711", error), R.drawable.error);
                        }
                    }) {

                /**
                 * SOAP envelope sent as the request body
                 */
                @Override
                public byte[] getBody() {
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // Allows one retry with a backoff multiplier of 1.0. On a retry Volley adds the
            // current timeout times the multiplier, so with a timeout of T the retry waits 2T.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    AppGlobals.REQUEST_TIMEOUT,
                    1,
                    1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest, "verify_Req");
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    protected void prepareRequest() {

        String result = RequestBuilder.buildVerifyAccountRequest("EVR", TransferSession.getCustomerMobile(), customerId, bankId, accountNo);
        // basePage must already exist here, which is why execute creates it before calling this
        // method.
        requestBody = basePage.buildSoapEnvelope(result, requestType);

        try {
            sendRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Entry point. It must set the request type and create basePage before prepareRequest, because
     * building the envelope reads both.
     */
    public void execute(String requestType) {
        this.requestType = requestType;
        basePage = new BasePage();
        BasePage.showProgressDialog(context);
        prepareRequest();

    }

}
