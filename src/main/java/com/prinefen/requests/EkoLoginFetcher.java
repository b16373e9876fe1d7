/*
 * Logs a customer in by mobile number and loads their saved recipients. execute resets the
 * recipient list and shows a progress dialog. prepareRequest then builds a SOAP envelope from the
 * mobile already held in TransferSession, and sendRequest posts it through the shared Volley
 * queue. On status "0" the listener copies the customer's details into the static TransferSession
 * and parses RECP into Beneficiary objects. For any status the ReportListener then gets the list,
 * while the status code and any failure message sit in ResponseHandler.
 */
package com.prinefen.requests;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.ResponseHandler;
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoLoginFetcher {

    private Context context;
    com.prinefen.listener.ReportListener callback;
    BasePage basePage;
    JSONObject responseJson;
    JSONObject mrResp;
    Object messageContent;
    /**
     * Replaced by execute on each run and filled only on a successful response, so after a failure
     * status the listener gets an empty list.
     */
    private ArrayList<Beneficiary> recipients;
    private Beneficiary recipient;

    // Per-instance variables to hold request data and response details
    private String requestType,
            requestBody,
    responseText;

    /**
     * requestType, requestBody and responseText belong to each instance. They stay
     * null until execute and prepareRequest set them.
     */
    public EkoLoginFetcher(Context context, com.prinefen.listener.ReportListener callback) {
        this.context = context;
        this.callback = callback;
    }

    private void sendRequest() {
        try {
            String url = com.norvalia.data.ApiConfig.getBaseUrl() + "service.asmx";

            // Prepare the Request
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("211", response);
                            // Cancels other requests queued under the same tag, so an overlapping
                            // login started by a second execute does not deliver a second
                            // response.
                            AppController.getInstance().getRequestQueue().cancelAll("EKOLogin_Req");
                            responseText = response;
                            if (responseText != null && !responseText.isEmpty()) {
                                try {
                                    // Parse root JSON response
                                    responseJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + responseJson);
                                    mrResp = responseJson.getJSONObject("MRRESP");
                                    String statusCode = mrResp.getString("STCODE");
                                    // Store the status code
                                    ResponseHandler.setStatusCode(statusCode);

                                    if (statusCode.equalsIgnoreCase("0")) {
                                        // Extract session data and preload into app-wide session object
                                        JSONObject messageObject = mrResp.getJSONObject("STMSG");
                                        // Session fields are written before RECP is read. If RECP
                                        // is missing or malformed, the JSONException handler runs,
                                        // but TransferSession already holds the new customer data,
                                        // including a CMNO that replaces the mobile used to build
                                        // this login.
                                        TransferSession.setLoginId(messageObject.getString("LOGID"));
                                        TransferSession.setCustomerNo(messageObject.getString("CNO"));
                                        TransferSession.setCustomerMobile(messageObject.getString("CMNO"));
                                        TransferSession.setCustomerName(messageObject.getString("CNM"));
                                        TransferSession.setCustomerState(messageObject.getString("CST"));
                                        TransferSession.setCustomerStateDesc(messageObject.getString("CSTD"));
                                        TransferSession.setRemainingLimit(messageObject.getString("REMAINING"));
                                        TransferSession.setCurrency(messageObject.getString("CURR"));
                                        TransferSession.setRvc(messageObject.getString("RVC"));
                                        TransferSession.setUsedLimit(messageObject.getString("USED"));

                                        // RECP is read untyped because it may hold an array of
                                        // recipients or a single recipient object; any other type
                                        // leaves the list empty.
                                        messageContent = messageObject.get("RECP");

                                        // Extract and add new recipients to the list
                                        if (messageContent instanceof JSONArray) {
                                            JSONArray recipientsArray = messageObject.getJSONArray("RECP");
                                            for (int i = 0; i < recipientsArray.length(); i++) {
                                                JSONObject recipientObject = recipientsArray.getJSONObject(i);
                                                recipient = new Beneficiary();
                                                recipient.setRecipientNo(recipientObject.getString("RNO"));
                                                recipient.setRecipientId(recipientObject.getString("RID"));
                                                recipient.setRecipientName(recipientObject.getString("RNM"));
                                                recipient.setRecipientMobile(recipientObject.getString("RMNO"));
                                                recipient.setBankId(recipientObject.getString("RBID"));
                                                recipient.setBankName(recipientObject.getString("RBNM"));
                                                recipient.setIfscCode(recipientObject.getString("RIFSC"));
                                                recipient.setAccountNo(recipientObject.getString("RACNO"));
                                                // OVS and IIS use getInt, which in org.json also
                                                // accepts numeric strings such as "1"; a non-numeric
                                                // value throws JSONException.
                                                recipient.setOvs(recipientObject.getInt("OVS"));
                                                recipient.setIis(recipientObject.getInt("IIS"));
                                                recipients.add(recipient);
                                            }

                                        } else if (messageContent instanceof JSONObject && statusCode.equals("0")) {
                                            // The single-object case yields a one-element list,
                                            // the same as an array holding one recipient would
                                            // give.
                                            JSONObject recipientObject = messageObject.getJSONObject("RECP");
                                            recipient = new Beneficiary();
                                            recipient.setRecipientNo(recipientObject.getString("RNO"));
                                            recipient.setRecipientId(recipientObject.getString("RID"));
                                            recipient.setRecipientName(recipientObject.getString("RNM"));
                                            recipient.setRecipientMobile(recipientObject.getString("RMNO"));
                                            recipient.setBankId(recipientObject.getString("RBID"));
                                            recipient.setBankName(recipientObject.getString("RBNM"));
                                            recipient.setIfscCode(recipientObject.getString("RIFSC"));
                                            recipient.setAccountNo(recipientObject.getString("RACNO"));
                                            recipient.setOvs(recipientObject.getInt("OVS"));
                                            recipient.setIis(recipientObject.getInt("IIS"));
                                            recipients.add(recipient);
                                        }
                                    } else {
                                        // Handle failure response with message from server
                                        ResponseHandler.setStatusMessage(mrResp.getString("STMSG"));
                                    }

                                    // Send parsed recipients to listener
                                    callback.onReportLoaded(recipients);
                                    BasePage.dismissProgressDialog();

                                } catch (org.json.JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();
                                    // Parsing errors such as missing keys or wrong types close the
                                    // dialog and show the generic message prefixed with 211. The
                                    // listener is not called, so it only hears of successes and of
                                    // failures reported by the server.
                                    BasePage.showErrorDialog(context, "211" + "  " + context.getResources().getString(com.prinefen.R.string.error_occured), com.prinefen.R.drawable.error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();
                                    // Catches everything else with the same 211 message, including
                                    // the substring failure and exceptions thrown inside
                                    // callback.onReportLoaded itself.
                                    BasePage.showErrorDialog(context, "211" + "  " + context.getResources().getString(com.prinefen.R.string.error_occured), com.prinefen.R.drawable.error);                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport failures and timeouts end here after the single retry;
                            // basePage, created in execute, builds the message from the
                            // VolleyError.
                            VolleyLog.d("211", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            // Show error dialog with appropriate message
                            BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "211", error), com.prinefen.R.drawable.error);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    // Read when Volley sends, so prepareRequest must store the envelope before the
                    // request is queued.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // One retry with multiplier 1.0, which makes Volley double the timeout for that retry,
            // for example 30000 ms and then 60000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(com.norvalia.AppGlobals.requestTimeout, 1, 1.0F));
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(request, "EKOLogin_Req");

        } catch (Exception ex) {
            // Only failures while setting up or queueing the request reach here, and they are
            // logged to Crashlytics.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    protected void prepareRequest() {
        // Build the XML request and SOAP envelope using the session details
        String requestXml = RequestBuilder.buildCustomerLoginRequest("ECSL", TransferSession.getCustomerMobile());
        // The requestType passed to execute goes into the envelope builder alongside the XML.
        requestBody = basePage.buildSoapEnvelope(requestXml, requestType);

        try {
            sendRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called to start. It creates basePage and the empty recipient list that
     * prepareRequest and the listeners use, then shows the progress dialog that the response or
     * error handler dismisses.
     */
    public void execute(String requestType) {
        this.requestType = requestType;
        basePage = new BasePage();
        recipients = new ArrayList<>();
        BasePage.showProgressDialog(context);
        prepareRequest();
    }
}
