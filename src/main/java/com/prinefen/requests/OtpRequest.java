/*
 * Sends one of several OTP-related SOAP requests for the session customer or a recipient and hands
 * the server status to a ComplaintListener. start or execute records the request type, creates the
 * BasePage helper and an empty beneficiary list, and shows the progress dialog. prepareRequest
 * maps the type to a RequestBuilder call and wraps the result in a SOAP envelope, and sendRequest
 * queues it with Volley under the tag OTP_Req. On status 0 the reply either updates the message
 * and possibly the OTP, or, for recipient submit requests, is parsed into Beneficiary objects
 * stored in the static Beneficiary list. Request data comes from TransferSession and, for
 * recipient requests, from the first entry of that same list.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpRequest {

    private Context context;
    ComplaintListener callback;
    JSONObject rootJson;
    JSONObject mrResp;
    /**
     * Fields shared between the steps: requestBody is built in prepareRequest and sent by getBody,
     * and responseText and statusCode hold the last reply. resultText is the builder output, and
     * requestType selects both the builder and the reply handling.
     */
    public String requestBody, responseText, statusCode, resultText, requestType;
    BasePage basePage;
    /**
     * Holds the raw STMSG value so parseBeneficiaries can tell an array of recipients from a
     * single recipient.
     */
    Object msgValue;
    /**
     * OTP supplied by the caller for submit requests; after a resend whose reply carries an OTP,
     * the server value replaces it.
     */
    public String otp;
    private Beneficiary beneficiary;
    /**
     * Collects parsed recipients; execute creates it fresh, so each call starts from an empty
     * list.
     */
    private ArrayList<Beneficiary> beneficiaries;

    public OtpRequest(Context context, ComplaintListener callback, String otp) {
        this.context = context;
        this.callback = callback;
        this.otp = otp;
    }

    private void sendRequest() {
        try {
            String url = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // The response may carry an OTP, so its content is not logged
                            Log.d("611", "Response received");

                            // Cancels any other requests still pending under OTP_Req, so Volley
                            // does not deliver their replies after this one.
                            AppController.getInstance().getRequestQueue().cancelAll("OTP_Req");
                            responseText = response;

                            if (responseText != null && !responseText.isEmpty()) {

                                try {
                                    // Keeps only the text from the first { to the last }; a reply
                                    // with no braces throws StringIndexOutOfBoundsException, which
                                    // the generic catch below handles.
                                    rootJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "Response parsed");
                                    mrResp = rootJson.getJSONObject("MRRESP");
                                    statusCode = mrResp.getString("STCODE");
                                    ResponseHandler.setStatusCode(statusCode);

                                    // With status 0 the handling depends on requestType.
                                    // EKO_ResendCOTP and EKO_ResendRefundOTP store the message and
                                    // pick up an OTP when one is present. The AROTP and DROTP
                                    // resends only store the message, and the AROTP and DROTP
                                    // submits rebuild the recipient list. EKO_SubmitCOTP matches
                                    // none of these and only forwards the status.
                                    if (statusCode.equals("0")) {
                                        if (requestType.equals("EKO_ResendCOTP") || requestType.equals("EKO_ResendRefundOTP")) {
                                            ResponseHandler.setMessage(mrResp.getString("STMSG"));
                                            if (mrResp.has("OTP")) {
                                                otp = mrResp.getString("OTP");
                                                // statusCode is overwritten, so the listener
                                                // receives the OTP instead of 0; ResponseHandler
                                                // keeps the 0 recorded above.
                                                statusCode = otp;
                                            }
                                        } else if (requestType.equalsIgnoreCase("EKO_ResendCOTP") || requestType.equals("EKO_ResendAROTP") || requestType.equals("EKO_ResendDROTP")) {
                                            String msg = mrResp.getString("STMSG");
                                            ResponseHandler.setMessage(msg);
                                        } else if (requestType.equalsIgnoreCase("EKO_SubmitAROTP") || requestType.equalsIgnoreCase("EKO_SubmitDROTP")) {
                                            parseBeneficiaries();
                                        }
                                    } else {
                                        // For a non-zero status, the reason in STMSG is stored in
                                        // ResponseHandler for the listener to read.
                                        String msg = mrResp.getString("STMSG");
                                        ResponseHandler.setMessage(msg);
                                    }
                                    // The listener is called before the progress dialog is
                                    // dismissed. It gets statusCode, which holds the server OTP
                                    // after a resend that returned one.
                                    callback.onResponse(statusCode);

                                    BasePage.dismissProgressDialog();
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.dismissProgressDialog();
                                    BasePage.showMessage(context, "611  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.dismissProgressDialog();
                                    BasePage.showMessage(context, "611  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("611", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();

                            // basePage is created in execute before the request is queued, so it
                            // is available here.
                            BasePage.showMessage(context, basePage.buildErrorMessage(context, "611", error), R.drawable.error);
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

            // One retry with a multiplier of 1.0, so the retry timeout is the first timeout
            // doubled: T, then 2T.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    AppGlobals.REQUEST_TIMEOUT,
                    1,
                    1.0f));

            AppController.getInstance().addToRequestQueue(stringRequest, "OTP_Req");
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Reads recipients from STMSG, which may be an array of objects or a single object, and
     * replaces the static Beneficiary list with the result. Each entry needs every key read below.
     * OVS arrives as a string and is parsed to an int, while IIS is read directly as an int. If
     * STMSG is neither an array nor an object, an empty list is stored. Requires execute to have
     * created beneficiaries first.
     */
    private void parseBeneficiaries() throws JSONException {

        msgValue = mrResp.get("STMSG");

        if (msgValue instanceof JSONArray) {
            JSONArray ja = mrResp.getJSONArray("STMSG");
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jResult = ja.getJSONObject(i);
                beneficiary = new Beneficiary();
                beneficiary.setRecipientNo(jResult.getString("RNO"));
                beneficiary.setRecipientId(jResult.getString("RID"));
                beneficiary.setRecipientName(jResult.getString("RNM"));
                beneficiary.setRecipientMobile(jResult.getString("RMNO"));
                beneficiary.setBankId(jResult.getString("RBID"));
                beneficiary.setBankName(jResult.getString("RBNM"));
                beneficiary.setIfsc(jResult.getString("RIFSC"));
                beneficiary.setAccountNo(jResult.getString("RACNO"));
                // Integer.parseInt throws NumberFormatException for a non-numeric OVS such as "",
                // which stops the whole parse.
                beneficiary.setOvs(Integer.parseInt(jResult.getString("OVS")));
                beneficiary.setIis(jResult.getInt("IIS"));

                beneficiaries.add(beneficiary);
            }
        } else if (msgValue instanceof JSONObject) {
            JSONObject jObj = mrResp.getJSONObject("STMSG");
            beneficiary = new Beneficiary();
            beneficiary.setRecipientNo(jObj.getString("RNO"));
            beneficiary.setRecipientId(jObj.getString("RID"));
            beneficiary.setRecipientName(jObj.getString("RNM"));
            beneficiary.setRecipientMobile(jObj.getString("RMNO"));
            beneficiary.setBankId(jObj.getString("RBID"));
            beneficiary.setBankName(jObj.getString("RBNM"));
            beneficiary.setIfsc(jObj.getString("RIFSC"));
            beneficiary.setAccountNo(jObj.getString("RACNO"));
            beneficiary.setOvs(Integer.parseInt(jObj.getString("OVS")));
            beneficiary.setIis(jObj.getInt("IIS"));

            beneficiaries.add(beneficiary);

        }
        // Replaces the shared list even when nothing was parsed; later recipient requests read
        // get(0) from this list.
        Beneficiary.setBeneficiaryList(beneficiaries);
    }

    protected void prepareRequest() {

        // Maps the request type to the request to build
        int reqSwitch = -1;
        // The string switch is case sensitive. A type with no match leaves reqSwitch at -1, so no
        // builder runs and resultText keeps its previous value.
        switch (requestType) {
            case "EKO_SubmitCOTP":
                reqSwitch = 0;
                break;
            case "EKO_ResendCOTP":
                reqSwitch = 1;
                break;
            case "EKO_ResendRefundOTP":
                reqSwitch = 2;
                break;
            case "EKO_SubmitAROTP":
                reqSwitch = 3;
                break;
            case "EKO_ResendAROTP":
                reqSwitch = 4;
                break;
            case "EKO_SubmitDROTP":
                reqSwitch = 5;
                break;
            case "EKO_ResendDROTP":
                reqSwitch = 6;
                break;
        }

        switch (reqSwitch) {
            case 0:
                resultText = RequestBuilder.buildCustomerOtpRequest(otp, TransferSession.getCustomerMobile(), TransferSession.getCustomerId());
                break;
            case 1:
                resultText = RequestBuilder.buildMobileRequest("ERCOTP", TransferSession.getCustomerMobile());
                break;
            case 2:
                resultText = RequestBuilder.buildRefundOtpRequest("ERROTP", otp);
                break;
            case 3:
                // Recipient requests take the recipient id from the first entry of the static
                // Beneficiary list, so that list must not be empty. Cases 3 and 5 share one
                // builder and differ only in the code passed, as do cases 4 and 6.
                resultText = RequestBuilder.buildRecipientOtpRequest("EAROTP", TransferSession.getCustomerMobile(), ((Beneficiary) Beneficiary.getBeneficiaryList().get(0)).getRecipientId(), otp);
                break;
            case 4:
                resultText = RequestBuilder.buildResendRecipientOtpRequest("ERAROTP", TransferSession.getCustomerMobile(), ((Beneficiary) Beneficiary.getBeneficiaryList().get(0)).getRecipientId());
                break;
            case 5:
                resultText = RequestBuilder.buildRecipientOtpRequest("EDROTP", TransferSession.getCustomerMobile(), ((Beneficiary) Beneficiary.getBeneficiaryList().get(0)).getRecipientId(), otp);
                break;
            case 6:
                resultText = RequestBuilder.buildResendRecipientOtpRequest("ERDROTP", TransferSession.getCustomerMobile(), ((Beneficiary) Beneficiary.getBeneficiaryList().get(0)).getRecipientId());
                break;
        }

        // basePage must exist here; execute creates it before calling this method.
        requestBody = basePage.buildSoapEnvelope(resultText, requestType);

        try {
            sendRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Sets requestType, the helper and a fresh list before prepareRequest, because request
     * building and the reply handler depend on them.
     */
    public void execute(String requestType) {
        this.requestType = requestType;
        basePage = new BasePage();
        beneficiaries = new ArrayList<>();
        BasePage.showProgressDialog(context);
        prepareRequest();

    }

    /**
     * Alias for execute with the same behaviour.
     */
    public void start(String requestType) {
        execute(requestType);
    }
}
