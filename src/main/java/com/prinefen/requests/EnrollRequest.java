/*
 * Registers a sender from the personal details held in TransferSessionStore and the session and
 * sender ids in TransferSession, then hands any OTP in the reply to the listener. start() records
 * the key, creates the BasePage and opens the progress dialog. buildEnrollRequest() then turns the
 * details into a SOAP envelope, and sendEnrollRequest() posts it through the shared Volley queue
 * under the tag "Enroll_Req". The reply's status code and message go to ResponseHandler, and the
 * progress dialog is closed after a parsed reply, a parse failure and a network error. Errors are
 * shown with the prefix "511".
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

public class EnrollRequest {
    /**
     * Raw text of the latest reply; static, so every instance writes to the same value.
     */
    public static String response = "";
    public static String requestBody;
    /**
     * Holds the key passed to start(), not a reply message; it becomes the second argument of
     * buildSoapEnvelope.
     */
    public static String statusMessage;
    /**
     * Static, so getBody() sends whichever envelope was assigned most recently when Volley asks
     * for the body.
     */
    public static String soapEnvelope;
    /**
     * Static, and reset for each reply. The listener receives the OTP of that reply, or ""
     * when the reply carried none.
     */
    public static String otp = "";
    /**
     * Created in start(); buildEnrollRequest() and the error listener both dereference it, so
     * calling them before start() throws NullPointerException.
     */
    BasePage basePage;
    JSONObject mrResponse;
    JSONObject fullResponse;
    private Context context;
    ComplaintListener callback;

    public EnrollRequest(Context context, ComplaintListener callback) {

        this.context = context;
        this.callback = callback;
    }

    private void sendEnrollRequest() {
        try {
            String serviceUrl = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    serviceUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response_) {
                    // the response may carry an OTP, so its content is not logged
                    Log.d("511", "Enroll response received");
                    // Cancels any other request still pending under "Enroll_Req", so their replies
                    // are not delivered after this one.
                    AppController.getInstance().getRequestQueue().cancelAll("Enroll_Req");
                    response = response_;
                    if (response != null && !response.isEmpty()) {
                        try {

                            // Keeps the text from the first "{" to the last "}" inclusive, so JSON
                            // wrapped in SOAP XML parses: for "<r>{"MRRESP":{}}</r>" indexOf gives
                            // 3, lastIndexOf gives 15, and substring(3, 16) is the JSON. With no
                            // "{", indexOf returns -1, substring throws, and the generic catch
                            // below shows the error dialog.
                            int start = response.indexOf("{");
                            int last = response.lastIndexOf("}");
                            String jsonResponse = response.substring(start,last+1);
                            fullResponse = new JSONObject(jsonResponse);

                            Log.d("jsonObject  group2", "Enroll response parsed");
                            // MRRESP, STCODE and STMSG are required; a missing key throws
                            // JSONException, so the listener is not called.
                            mrResponse = fullResponse.getJSONObject("MRRESP");
                            String statusCode = mrResponse.getString("STCODE");
                            ResponseHandler.setStatusCode(statusCode);
                            // Reset before the status test, so a failed reply or a "0" reply
                            // without OTP passes "" rather than the previous reply's OTP.
                            otp = "";

                            // Only code "0" may yield an OTP; STMSG is stored for every code.
                            if (statusCode.equals("0")) {
                                ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                                if (mrResponse.has("OTP")) {
                                    otp = mrResponse.getString("OTP");
                                }
                            } else {
                                ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                            }
                            // The listener runs before the progress dialog is closed.
                            callback.onResponse(otp);

                            BasePage.closeProgressDialog();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.closeProgressDialog();
                            BasePage.showErrorDialog(context, "511  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.closeProgressDialog();
                            BasePage.showErrorDialog(context, "511  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("511", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.closeProgressDialog();
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "511", error), R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    // Read when Volley builds the request body, after buildEnrollRequest() has
                    // assigned the envelope.
                    return soapEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // One retry with backoff multiplier 1, so a timed-out enrollment is sent at most twice
            // and the retry waits double the timeout (timeout plus timeout × 1).
            strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.REQUEST_TIMEOUT, 1, 1));
            AppController.getInstance().addToRequestQueue(strReq,"Enroll_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    protected void buildEnrollRequest() {
        // A null or empty salutation, Aadhaar or PAN becomes "", so RequestBuilder gets no null
        // for these three; the other fields are passed as stored.
        String salutation = (TransferSessionStore.getSalutation() != null && TransferSessionStore.getSalutation().length() > 0) ? TransferSessionStore.getSalutation() : "";
        String aadhaar = (TransferSessionStore.getAadhaar() != null && TransferSessionStore.getAadhaar().length() > 0) ? TransferSessionStore.getAadhaar() : "";
        String pancard = (TransferSessionStore.getPanCard() != null && TransferSessionStore.getPanCard().length() > 0) ? TransferSessionStore.getPanCard() : "";

        requestBody = RequestBuilder.getEnrollRequest(TransferSession.getSessionId(), TransferSession.getSenderId(), TransferSessionStore.getGender(), TransferSessionStore.getFirstName(),
                TransferSessionStore.getLastName(), TransferSessionStore.getDateOfBirth(), salutation, TransferSessionStore.getAddress(), aadhaar, TransferSessionStore.getCity(),
                pancard, TransferSessionStore.getState(), TransferSessionStore.getPincode());
        // statusMessage here is the key given to start().
        soapEnvelope = basePage.buildSoapEnvelope(requestBody, statusMessage);

        try {
            sendEnrollRequest();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public void start(String key) {
        // Must be set before buildEnrollRequest(), which copies it into the envelope.
        statusMessage = key;
        basePage = new BasePage();
        BasePage.showProgressDialog(context);
        buildEnrollRequest();
    }
}
