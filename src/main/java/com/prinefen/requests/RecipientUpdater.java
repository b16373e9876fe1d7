/*
 * Adds or deletes a saved recipient of the current TransferSession customer through the SOAP
 * service. Each instance serves one operation: the delete constructor stores a recipient id, and
 * the add constructor stores the recipient's details. execute then picks the request with a type
 * string, "EKO_AddRecipient" or "EKO_DeleteRecipient". prepareRequest builds the matching XML and
 * envelope, and sendRequest posts it and keeps the request so the listener can cancel it. A
 * successful response sets the shared OTP flag and status message and, except for a delete that
 * needs an OTP, reparses the recipient list into Beneficiary's static list before the
 * ReportListener gets a list.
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
import org.json.JSONException;
import org.json.JSONObject;

public class RecipientUpdater {

    private Context context;
    com.prinefen.listener.ReportListener callback;
    BasePage basePage;
    JSONObject responseJson;
    JSONObject mrResp;
    Object messageContent;
    /**
     * Not set by execute; only the success branches assign it, so on a failure status the listener
     * gets whatever the field held, which is null on a fresh instance.
     */
    private ArrayList<Beneficiary> recipients;
    private Beneficiary recipient;

    // Request variables to be passed from activity
    private String requestType = "",
            requestXml = "",
            requestBody = "",
            responseText = "",
            recipientName = "",
            recipientMobile = "",
            bankId = "",
            accountNumber= "",
            recipientId = "",
            ifscCode = "";
    /**
     * Set only by the add constructor and left at 0 on a delete instance. It goes into the add
     * request XML, and a value of 1 sets the OTP flag to 1 after a successful add.
     */
    int addMode;
    /**
     * Holds the request built by sendRequest, so the response listener can cancel exactly that
     * request and not everything under the shared tag.
     */
    private StringRequest pendingRequest;

    /**
     * Constructor for deleting a recipient.
     */
    public RecipientUpdater(Context context, com.prinefen.listener.ReportListener callback, String recipientId) {
        this.context = context;
        this.callback = callback;
        // recipientId is kept per instance, so each response reads its own value in the OTP
        // branch.
        this.recipientId = recipientId;
    }

    /**
     * Constructor for adding a new recipient.
     */
    public RecipientUpdater(Context context, com.prinefen.listener.ReportListener callback, String recipientName, String recipientMobile, String bankId, String accountNumber, String ifscCode, int addMode) {
        this.context = context;
        this.callback = callback;
        // These fields are kept per instance. The add request in prepareRequest reads the values
        // this constructor stored.
        this.recipientName = recipientName;
        this.recipientMobile = recipientMobile;
        this.bankId = bankId;
        this.accountNumber = accountNumber;
        this.ifscCode = ifscCode;
        this.addMode = addMode;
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
                            Log.d("801", response);
                            // Cancels only this updater's own request.
                            pendingRequest.cancel();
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

                                    // The status is checked before requestType; on success a type
                                    // other than the two known strings sets nothing and passes the
                                    // current list on.
                                    if (statusCode.equalsIgnoreCase("0")) {
                                        if (requestType.equalsIgnoreCase("EKO_DeleteRecipient")) {
                                            // ISOTP must be present on a successful delete; if the
                                            // key is missing, getInt throws and error 801 is shown
                                            // instead of the callback running.
                                            if( mrResp.getInt("ISOTP")==1){
                                                // When an OTP is needed the list is not reparsed.
                                                // The listener gets one placeholder Beneficiary
                                                // whose mobile field carries the recipientId given
                                                // to the constructor, and Beneficiary's static list
                                                // stays as it was.
                                                recipients = new ArrayList<>();
                                                Beneficiary.setOtpFlag(1);//otp value
                                                ResponseHandler.setStatusMessage("Recipient Delete Successfully");
                                                recipient = new Beneficiary();
                                                recipient.setRecipientMobile(recipientId);
                                                recipients.add(recipient);
                                            }else{


                                                Beneficiary.setOtpFlag(0);//otp value
                                                ResponseHandler.setStatusMessage("Recipient Delete Successfully");
                                                // Without an OTP, STMSG is taken as the updated
                                                // recipient list, which also replaces Beneficiary's
                                                // static list.
                                                parseRecipients();
                                            }}
                                        else if (requestType.equalsIgnoreCase("EKO_AddRecipient")) {
                                            // Extract and add new recipients to the list
                                            if( addMode==1){
                                                // For adds the OTP flag follows the addMode the
                                                // caller chose, not a field of the response; the
                                                // list is reparsed in both cases.
                                                Beneficiary.setOtpFlag(1);
                                                ResponseHandler.setStatusMessage("Recipient Add Successfully");
                                            }else{
                                                Beneficiary.setOtpFlag(0);//otp value
                                                ResponseHandler.setStatusMessage("Recipient Add Successfully");
                                            }
                                            parseRecipients();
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
                                    // JSON errors, such as a missing MRRESP, STCODE or recipient
                                    // key, close the dialog and show the generic 801 message
                                    // without calling the listener.
                                    BasePage.showErrorDialog(context, "801" + "  " + context.getResources().getString(com.prinefen.R.string.error_occured), com.prinefen.R.drawable.error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();
                                    // Covers other exceptions with the same message, including the
                                    // substring failure and anything thrown by the listener
                                    // itself.
                                    BasePage.showErrorDialog(context, "801" + "  " + context.getResources().getString(com.prinefen.R.string.error_occured), com.prinefen.R.drawable.error);                                }
                            } else {
                                // An empty or null body closes the dialog and shows the generic
                                // 801 error; the listener is not called.
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "801" + "  " + context.getResources().getString(com.prinefen.R.string.error_occured), com.prinefen.R.drawable.error);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport failures and timeouts arrive here after the one allowed
                            // retry, with the message built from the VolleyError.
                            VolleyLog.d("801", "Error: " + error.getMessage());
                            Crashlytics.logException(error);
                            BasePage.dismissProgressDialog();
                            // Show error dialog with appropriate message
                            BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "801", error), com.prinefen.R.drawable.error);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() {
                    // requestBody is read at send time, so prepareRequest must store it before
                    // sendRequest queues the request.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };

            // One retry with multiplier 1.0, so Volley doubles the timeout for it: 30000 ms
            // becomes 60000 ms on the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(com.norvalia.AppGlobals.requestTimeout, 1, 1.0F));
            // Stored before queueing, so the field is set by the time the response listener runs
            // and calls cancel on it.
            pendingRequest = request;
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(request, "AddRec_Req");

        } catch (Exception ex) {
            // Only failures while setting up or queueing the request end here, and they are logged
            // to Crashlytics.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    // Method to parse the recipient data from the response JSON
    private void parseRecipients() throws JSONException {
        // Starts a fresh list each time, so entries from an earlier response are not kept; if
        // STMSG is neither an array nor an object, an empty list is published.
        recipients = new ArrayList<>();
        messageContent = mrResp.get("STMSG");

        // For example, STMSG [{...},{...}] gives two recipients and a bare {...} gives one.
        if (messageContent instanceof JSONArray) {
            JSONArray messageArray = mrResp.getJSONArray("STMSG");

            for (int i = 0; i < messageArray.length(); i++) {
                JSONObject jsonObject = messageArray.getJSONObject(i);
                recipient = new Beneficiary();
                recipient.setRecipientNo(jsonObject.getString("RNO"));
                recipient.setRecipientId(jsonObject.getString("RID"));
                recipient.setRecipientName(jsonObject.getString("RNM"));
                recipient.setRecipientMobile(jsonObject.getString("RMNO"));
                recipient.setBankId(jsonObject.getString("RBID"));
                recipient.setBankName(jsonObject.getString("RBNM"));
                recipient.setIfscCode(jsonObject.getString("RIFSC"));
                recipient.setAccountNo(jsonObject.getString("RACNO"));
                // OVS and IIS go through getInt, which also accepts numeric strings; other values
                // throw JSONException to the caller's catch.
                recipient.setOvs(jsonObject.getInt("OVS"));
                recipient.setIis(jsonObject.getInt("IIS"));
                recipients.add(recipient);
            }

        } else if (messageContent instanceof JSONObject) {
            JSONObject jsonObject = mrResp.getJSONObject("STMSG");
            recipient = new Beneficiary();
            recipient.setRecipientNo(jsonObject.getString("RNO"));
            recipient.setRecipientId(jsonObject.getString("RID"));
            recipient.setRecipientName(jsonObject.getString("RNM"));
            recipient.setRecipientMobile(jsonObject.getString("RMNO"));
            recipient.setBankId(jsonObject.getString("RBID"));
            recipient.setBankName(jsonObject.getString("RBNM"));
            recipient.setIfscCode(jsonObject.getString("RIFSC"));
            recipient.setAccountNo(jsonObject.getString("RACNO"));
            recipient.setOvs(jsonObject.getInt("OVS"));
            recipient.setIis(jsonObject.getInt("IIS"));
            recipients.add(recipient);
        }
        // Publishes the list to Beneficiary's static holder and also leaves it in the field for
        // the callback.
        Beneficiary.setRecipientList(recipients);
    }

    // Prepare the request based on the requestType
    protected void prepareRequest() {

        // An unknown requestType leaves requestXml as the previous call on this instance built
        // it.
        switch (requestType) {
            case "EKO_AddRecipient":
                // Uses the customer mobile from TransferSession plus the details stored by the add
                // constructor; on an instance built for delete these are empty strings and addMode
                // is 0.
                requestXml = com.norvalia.RequestBuilder.buildAddRecipientRequest("EAR", TransferSession.getCustomerMobile(), bankId, accountNumber, ifscCode, recipientName, recipientMobile, addMode);
                break;
            case "EKO_DeleteRecipient":
                // Needs only the customer mobile and the recipientId from the delete constructor;
                // the add fields stay empty strings.
                requestXml = RequestBuilder.buildDeleteRecipientRequest("EDR", TransferSession.getCustomerMobile(), recipientId);
                break;
        }

        // Build the complete SOAP envelope
        requestBody = basePage.buildSoapEnvelope(requestXml, requestType);

        try {
            sendRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Public method to initiate the request
    public void execute(String requestType) {
        // requestType must be one of the two strings handled in prepareRequest. basePage must
        // exist before prepareRequest runs, and the progress dialog shown next is closed by the
        // response listener or the error handler.
        this.requestType = requestType;
        basePage = new BasePage();
        BasePage.showProgressDialog(context);
        prepareRequest();
    }
}
