/*
 * Posts a KYC submission as a SOAP envelope to the service endpoint and reports the outcome to the
 * listener. start() stores the key in the static authKey, creates the BasePage and shows the
 * progress dialog. buildKycRequest() then gathers the fields and builds the envelope, and
 * sendKycRequest() queues it under "KYC_Req". The reply is cut down to its JSON part, MRRESP's
 * STCODE and STMSG are stored in ResponseHandler, and the code is read back for the callback.
 * Failures close the progress dialog and show an error dialog prefixed "311".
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
import com.prinefen.model.TransferSession;
import com.prinefen.model.TransferSessionStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits the sender's KYC details (the customer mobile, proof type and number, UCN, PIN, proof and photo images)
 * from TransferSession and TransferSessionStore and passes the reply's STCODE to the
 * listener. Go through start(), not buildKycRequest() directly: start() creates basePage, which
 * the envelope builder and the error listener both use.
 */
public class KycRequest {

    /**
     * Static, so the latest reply from any instance overwrites it.
     */
    public static String response = "";
    public static String requestBody;
    public static String soapEnvelope;
    /**
     * Key from start(); sent as the second argument of buildSoapEnvelope.
     */
    public static String authKey;
    public static String pendingResponse = "";
    BasePage basePage;

    JSONObject mrResponse;
    JSONObject fullResponse;
    private Context context;

    ComplaintListener callback;

    public KycRequest(Context context, ComplaintListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private void sendKycRequest() {

        try {

            String serviceUrl = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response_) {

                    Log.d("311", response_);
                    // Cancels other pending requests tagged "KYC_Req", so their replies are not
                    // delivered after this one.
                    AppController.getInstance().getRequestQueue().cancelAll("KYC_Req");
                    response = response_;
                    // A null or empty reply skips parsing and the callback, and shows the error dialog.
                    if (response != null && !response.isEmpty()) {
                        try {

                            // Cuts from the first "{" to the last "}" inclusive; a reply with no
                            // "{" makes indexOf -1, substring throws, and the generic catch shows
                            // the error dialog.
                            int start = response.indexOf("{");
                            int last = response.lastIndexOf("}");
                            String jsonResponse = response.substring(start,last+1);
                            fullResponse = new JSONObject(jsonResponse);

                            Log.d("jsonObject  group2", fullResponse + "");
                            mrResponse = fullResponse.getJSONObject("MRRESP");
                            // STCODE is stored before STMSG is read, so a reply missing STMSG
                            // leaves the new code in ResponseHandler while the listener is
                            // skipped.
                            ResponseHandler.setStatusCode(mrResponse.getString("STCODE"));
                            ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                            // The listener receives the code just stored, read back through
                            // ResponseHandler; it runs before the dialog is closed.
                            callback.onResponse(ResponseHandler.getStatusCode());

                            BasePage.closeProgressDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.closeProgressDialog();
                            BasePage.showErrorDialog(context,"311  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.closeProgressDialog();
                            BasePage.showErrorDialog(context, "311  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }

                    } else {
                        BasePage.closeProgressDialog();
                        BasePage.showErrorDialog(context, "311  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("311", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    BasePage.showErrorDialog(context,basePage.buildErrorMessage(context,"311",error),R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    // Reads the static envelope when Volley builds the body, after
                    // buildKycRequest() has assigned it.
                    return soapEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // One retry with backoff multiplier 1, so a timeout leads to a second attempt that
            // waits double the timeout.
            strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.REQUEST_TIMEOUT, 1, 1));
            AppController.getInstance().addToRequestQueue(strReq,"KYC_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected void buildKycRequest() {

        // A null or empty salutation, Aadhaar or PAN becomes ""; the other values, including the
        // proof and photo data, go to RequestBuilder as stored.
        String salutation = (TransferSessionStore.getSalutation() != null && TransferSessionStore.getSalutation().length() > 0) ? TransferSessionStore.getSalutation() : "";
        String aadhaar = (TransferSessionStore.getAadhaar() != null && TransferSessionStore.getAadhaar().length() > 0) ? TransferSessionStore.getAadhaar() : "";
        String pancard = (TransferSessionStore.getPanCard() != null && TransferSessionStore.getPanCard().length() > 0) ? TransferSessionStore.getPanCard() : "";

        requestBody = RequestBuilder.getKycRequest(TransferSession.getSessionId(),TransferSessionStore.getFirstName(),

                TransferSessionStore.getLastName(), TransferSessionStore.getDateOfBirth(), salutation, TransferSessionStore.getAddress(), aadhaar, TransferSessionStore.getCity(), pancard,
                TransferSessionStore.getState(), TransferSessionStore.getPincode(), TransferSession.getCustomerMobile(),
                TransferSessionStore.getProofTypeId(), TransferSessionStore.getProofValue(), TransferSessionStore.getUcn(), TransferSessionStore.getPin(),
                TransferSessionStore.getProof1Data(), TransferSessionStore.getProof1Type(), TransferSessionStore.getProof2Data(),
                TransferSessionStore.getProof2Type(), TransferSessionStore.getPhotoData(), TransferSessionStore.getPhotoType());

        // Needs basePage and authKey, both assigned in start() before this method runs.
        soapEnvelope = basePage.buildSoapEnvelope(requestBody, authKey);

        // Failures while queueing are already caught inside sendKycRequest(); this catch only
        // prints a stack trace.
        try {
            sendKycRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(String key) {

        // Must precede buildKycRequest(), which reads authKey into the envelope.
        authKey = key;
        basePage = new BasePage();
        BasePage.showProgressDialog(context);
        buildKycRequest();
    }


}
