/*
 * Fetches a transaction status list from a SOAP service and turns each returned record into a
 * StatusItem for a StatusListener. The constructor stores the credentials and the JSON key names
 * used to read each record. fetchStatus then sets the request id, creates the BasePage helper,
 * resets the shared list, shows a progress dialog and calls sendRequest, which depends on that
 * helper. sendRequest posts a SOAP envelope through the app's Volley queue, pulls the JSON object
 * out of the reply and reads MRRESP.STCODE and STMSG. It builds one item per record, each with an
 * operator icon, and hands the list to the listener. Most fields are static, so every instance
 * shares them and the newest call overwrites them.
 */
package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.StatusItem;
import com.norvalia.listener.StatusListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionStatusRequest
{
    /**
     * Static and replaced by fetchStatus on each call, so the list handed to the listener is the
     * same object other code can reach through this field until the next fetch.
     */
    public static ArrayList<StatusItem> statusList;

    private Context context;

    /**
     * Static, so the constructor's this.x assignments write class-wide values; the ...KeyName
     * fields hold JSON key names, while the others hold the values last read from a record.
     */
    public static String password, statusCode, transactionIdKeyName, operatorKeyName, referenceKeyName, amountKeyName, amount;
    /**
     * operatorKey is fixed rather than passed in, so the operator code is always read from the key
     * OPRI.
     */
    public static String dateKeyName, statusKeyName, statusCodeKeyName, operatorKey = "OPRI", requestId, rrn, rrnKeyName, response = "";
    public static String serviceKeyName, userId, transactionId, operatorName, iconName, reference, serviceName, txnDate, requestParams, requestBody, operatorCode;

    /**
     * Per-instance scratch for the parsed reply: rootObject is the whole JSON payload,
     * responseObject its MRRESP member, and messageContent the raw STMSG value whose type picks
     * the parse path.
     */
    JSONObject rootObject, responseObject;
    Object messageContent;
    StatusListener listener;
    public StatusItem statusItem;


    BasePage basePage;

    /**
     * Arguments other than context, listener, userId and password are JSON key names, not values;
     * for example the transactionId argument is stored as transactionIdKeyName and later used to
     * look up each record's id. Nothing is sent until fetchStatus is called.
     */
    public TransactionStatusRequest(Context context, StatusListener listener, String userId, String password, String transactionId
        , String operatorKeyName, String reference, String amount, String serviceName, String status, String date , String statusCodeKeyName, String rrnKeyName){
        this.context = context;
        this.userId = userId;
        this.password = password;
        this.transactionIdKeyName = transactionId;
        this.operatorKeyName = operatorKeyName;
        this.referenceKeyName = reference;
        this.amountKeyName = amount;
        this.serviceKeyName = serviceName;
        this.statusKeyName = status;
        this.listener = listener;
        this.dateKeyName = date;
        this.statusCodeKeyName = statusCodeKeyName;
        this.rrnKeyName = rrnKeyName;



    }



    /**
     * Builds the request body, then enqueues a POST whose callbacks run later when Volley delivers
     * the reply; basePage and requestId must already be set by fetchStatus, since both are used
     * before the try block.
     */
    protected void sendRequest() {
        requestParams  = RequestBuilder.buildTransactionStatusRequest(userId,password);
        requestBody = basePage.buildSoapEnvelope(requestParams, requestId);
        // Copies the static key names into final locals captured by the callbacks, so a later
        // constructor call that overwrites the statics cannot change which keys this reply is
        // parsed with.
        final String txnKey = transactionIdKeyName, oprKey = operatorKeyName, refKey = referenceKeyName, amtKey = amountKeyName,
            svcKey = serviceKeyName, dtKey = dateKeyName, stKey = statusCodeKeyName, rrKey = rrnKeyName;

        try
        {
            String apiUrl = ApiConfig.getBaseUrl() + "service.asmx";
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("741", response);
                        // Cancels any other queued or in-flight requests with the same tag, so
                        // repeated fetches don't deliver further replies once one has arrived.
                        AppController.getInstance().getRequestQueue().cancelAll("TrnStatus_Req");
                        TransactionStatusRequest.response = response;
                        // A null or empty body dismisses the progress dialog and shows the error
                        // dialog.
                        if (!(TransactionStatusRequest.response == null) && !(TransactionStatusRequest.response.isEmpty())) {
                            try
                            {
                                // The JSON payload is embedded in the SOAP response
                                rootObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Log.d("jsonObject  group2", rootObject + "");
                                responseObject = rootObject.getJSONObject("MRRESP");
                                String responseCode = responseObject.getString("STCODE");
                                // STCODE is stored before STMSG is inspected, so it is recorded
                                // even when the message later fails to parse.
                                ResponseHandler.setStatusCode(responseCode);
                                messageContent =  responseObject.get("STMSG");

                                // STMSG comes in three shapes: an array of records, a single
                                // record object, or a plain string message; each shape has its own
                                // branch below.
                                if (messageContent instanceof JSONArray)
                                {
                                    JSONArray jsonArray = responseObject.getJSONArray("STMSG");
                                    int arrayLen = jsonArray.length();

                                    // Every element is added regardless of STCODE; if any element
                                    // lacks one of the keys, getString throws and the reply goes
                                    // to the error dialog, leaving the items added so far in
                                    // statusList without calling the listener.
                                    for(int i = 0; i < arrayLen; i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        transactionId = jsonObject.getString(txnKey);
                                        operatorName = jsonObject.getString(oprKey);
                                        reference = jsonObject.getString(refKey);
                                        amount = jsonObject.getString(amtKey);
                                        serviceName = jsonObject.getString(svcKey);
                                        txnDate = jsonObject.getString(dtKey);
                                        statusCode = jsonObject.getString(stKey);
                                        rrn = jsonObject.getString(rrKey);
                                        operatorCode = jsonObject.getString(operatorKey);

                                        // Drawable name is a status prefix followed by the operator code
                                        if(operatorCode.length() >= 1) {

                                            // Example: operatorCode "12" with status "2" gives
                                            // "d12", status "1" gives "pr12" and "3" gives "po12";
                                            // any other status, or an empty operator code, uses
                                            // imagenotavailable.
                                            switch(statusCode) {
                                                case "1":
                                                    iconName = "pr" + operatorCode;
                                                    break;
                                                case "2":
                                                    iconName = "d" + operatorCode;
                                                    break;
                                                case "3":
                                                    iconName= "po" + operatorCode;
                                                    break;

                                                default:
                                                    iconName = "imagenotavailable";
                                            }

                                        } else {
                                            iconName = "imagenotavailable";
                                        }


                                        // getIdentifier returns 0 when no drawable has that name,
                                        // so an operator without a matching icon yields image id 0
                                        // rather than an error.
                                        int imgId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                                        statusItem = new StatusItem();
                                        statusItem.setTransactionId(transactionId);
                                        statusItem.setOperatorName(operatorName);
                                        statusItem.setReference(reference);
                                        statusItem.setAmount(amount);
                                        statusItem.setServiceName(serviceName);
                                        statusItem.setImageId(imgId);
                                        statusItem.setRrn(rrn);
                                        // SERVICETYPE and SERVICEID are read by fixed key names,
                                        // unlike the configurable keys above.
                                        statusItem.setServiceType(jsonObject.getString("SERVICETYPE"));
                                        statusItem.setServiceId(jsonObject.getString("SERVICEID"));
                                        statusItem.setOperatorCode(operatorCode);

                                        statusList.add(statusItem);
                                    }

                                }
                                else if (messageContent instanceof JSONObject)
                                {
                                    // A lone record is kept only when STCODE is "0"; with any
                                    // other code the list stays empty and no status message is
                                    // set.
                                    if(responseCode.equals("0")) {
                                        JSONObject jsonObject = responseObject.getJSONObject("STMSG");
                                        transactionId = jsonObject.getString(txnKey);
                                        operatorName = jsonObject.getString(oprKey);
                                        reference = jsonObject.getString(refKey);
                                        amount = jsonObject.getString(amtKey);
                                        serviceName = jsonObject.getString(svcKey);
                                        txnDate = jsonObject.getString(dtKey);
                                        statusCode = jsonObject.getString(stKey);
                                        rrn = jsonObject.getString(rrKey);
                                        operatorCode = jsonObject.getString(operatorKey);

                                        if(operatorCode.length() >= 1) {

                                            switch(statusCode)
                                            {
                                                case "1":
                                                    iconName = "pr" + operatorCode;
                                                    break;
                                                case "2":
                                                    iconName = "d" + operatorCode;
                                                    break;
                                                case "3":
                                                    iconName = "po" + operatorCode;
                                                    break;

                                                default:
                                                    iconName = "imagenotavailable";
                                            }

                                        } else {
                                            iconName = "imagenotavailable";
                                        }

                                        int imgId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());

                                        statusItem = new StatusItem();
                                        statusItem.setTransactionId(transactionId);
                                        statusItem.setOperatorName(operatorName);
                                        statusItem.setReference(reference);
                                        statusItem.setAmount(amount);
                                        statusItem.setServiceName(serviceName);
                                        statusItem.setImageId(imgId);
                                        statusItem.setRrn(rrn);
                                        statusItem.setServiceType(jsonObject.getString("SERVICETYPE"));
                                        statusItem.setServiceId(jsonObject.getString("SERVICEID"));
                                        statusItem.setOperatorCode(operatorCode);

                                        statusList.add(statusItem);
                                    }

                                }
                                else {
                                    // A string STMSG carries a message instead of records; it is
                                    // stored through ResponseHandler and the listener still
                                    // receives the empty list.
                                    ResponseHandler.setStatusMessage(responseObject.getString("STMSG"));
                                }
                                basePage.dismissProgressDialog();
                                // Reached for all three STMSG shapes, so the listener may receive
                                // an empty list.
                                listener.onStatusReceived(statusList);
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                basePage.dismissProgressDialog();
                                // The fixed prefix 741 tags both the log lines and the error
                                // dialogs raised by this request.
                                basePage.showErrorDialog(context, "741  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                            catch(Exception e)
                            {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "741  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        } else {
                            basePage.dismissProgressDialog();
                            basePage.showErrorDialog(context, "741  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error statuses land here instead of
                        // onResponse; BasePage composes the dialog text from the error.
                        VolleyLog.d("741", "Error: " + error.getMessage());
                        Crashlytics.logException(error);
                        basePage.dismissProgressDialog();
                        String errorMessage = basePage.buildErrorMessage(context, "741", error);
                        basePage.showErrorDialog(context, errorMessage, R.drawable.error);
                    }
                }) {
                @Override
                public byte[] getBody() {
                    // Sends the envelope built in sendRequest, encoded with the platform default
                    // charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }
                @Override
                public String getBodyContentType() {
                    // application/soap+xml is the SOAP 1.2 media type.
                    return "application/soap+xml";
                }
            };


            int socketTimeout = AppGlobals.requestTimeout;
            // Volley reads the timeout in milliseconds, allows one retry and, with a multiplier of
            // 1, doubles the timeout for it; for example 30000 gives 30 s for the first try and 60
            // s for the retry.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
            stringRequest.setRetryPolicy(policy);
            // The tag is what lets onResponse cancel other requests queued under the same name.
            AppController.getInstance().addToRequestQueue(stringRequest, "TrnStatus_Req");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
    /**
     * Entry point, to be called before any reply is expected, because it creates the BasePage that
     * sendRequest and the callbacks use.
     */
    public void fetchStatus(String requestId) {

        this.requestId = requestId;
        basePage = new BasePage();
        // A fresh list per call, so a new fetch starts empty; the previous list object keeps
        // whatever it held for any listener still using it.
        statusList = new ArrayList<StatusItem>();
        statusList.clear();
        basePage.showProgressDialog(context);
        sendRequest();

    }

}
