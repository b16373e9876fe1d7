/*
 * Loads a list of top-up records from the SOAP endpoint and passes them as TopupItem objects to a
 * TopupCallback. The constructor stores the request parts and JSON key names in static fields, so
 * they are shared by every instance; execute sets the request type, makes a new shared list, shows
 * BasePage's progress dialog and calls sendRequest. sendRequest builds the request code from
 * prefix, suffix and operator, wraps it in a SOAP envelope, copies the key names and body into
 * final locals and queues a Volley POST tagged "TopupList_Req". The listener reads a total amount
 * and one or many records when STCODE is "0", otherwise stores the server message, then dismisses
 * the dialog and calls back.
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
import com.norvalia.callback.TopupCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.data.TopupItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupListRequest {

    /**
     * In a multi-variable declaration only the last name takes the initializer, so requestPrefix
     * starts as "" and the other fields start as null until the constructor sets them.
     */
    public static String nameKey, codeKey, amountKey, statusKey, dateKey, referenceKey, balanceKey, requestSuffix, requestOperator, requestPrefix = "";
    /**
     * Likewise only typeKey is initialized here; it is the fixed key read from each record for the
     * item type, and the constructor does not set it.
     */
    public static String name, code, amount, status, date, requestCode, requestBody, totalAmount, reference, balance, type, typeKey = "WTN";
    public static String responseText = "";
    /**
     * Shared list: each execute replaces it with a new list, and the listener adds to and returns
     * the list current when the response arrives.
     */
    public static ArrayList<TopupItem> topupList;
    public TopupItem topupItem;
    JSONObject root,mrResp;
    TopupCallback callback;
    Object message;
    private Context context;
    BasePage basePage;
    public static String requestType;

    /**
     * Every argument except context and callback lands in a static field, so constructing a second
     * instance changes the keys and request parts seen by the first.
     */
    public TopupListRequest(Context context, TopupCallback callback, String requestPrefix, String requestSuffix, String requestOperator, String referenceKey, String balanceKey, String nameKey, String codeKey, String amountKey, String statusKey, String dateKey) {
        this.context = context;
        this.requestSuffix = requestSuffix;
        this.requestOperator = requestOperator;
        this.requestPrefix = requestPrefix;
        this.referenceKey = referenceKey;
        this.balanceKey = balanceKey;
        this.nameKey = nameKey;
        this.codeKey = codeKey;
        this.amountKey = amountKey;
        this.statusKey = statusKey;
        this.dateKey = dateKey;
        this.callback = callback;
    }

    protected void sendRequest() {

        // The code is built when sendRequest runs, from whatever static prefix, suffix and
        // operator are current at that moment.
        requestCode = RequestBuilder.buildTopupListRequest(requestPrefix, requestSuffix,requestOperator);
        requestBody = basePage.buildSoapEnvelope(requestCode,requestType);
        final String body = requestBody;
        // Copying the key names into final locals means the listener parses this response with the
        // keys current at send time, even if another instance's constructor overwrites the statics
        // before the response arrives; inside the listener these locals shadow the static fields.
        final String nameKey = TopupListRequest.nameKey, codeKey = TopupListRequest.codeKey, amountKey = TopupListRequest.amountKey,
                statusKey = TopupListRequest.statusKey, dateKey = TopupListRequest.dateKey,
                referenceKey = TopupListRequest.referenceKey, balanceKey = TopupListRequest.balanceKey;


        try {
            String url = ApiConfig.getBaseUrl()+"service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("341", response.toString());
                            // Cancels any other requests still queued under the same tag once this
                            // response arrives.
                            AppController.getInstance().getRequestQueue().cancelAll("TopupList_Req");
                            responseText = response;
                            // A null or empty body closes the dialog opened in execute and shows
                            // an error dialog.
                            if (responseText != null && !responseText.isEmpty()) {
                                // For a body like <r>{"MRRESP":{...}}</r> the substring keeps the
                                // text from the first "{" to the last "}"; without any "{" indexOf
                                // returns -1, substring throws and the generic catch shows the
                                // error dialog.
                                try {
                                    // the JSON payload is wrapped in the SOAP response
                                    JSONObject jsonObject = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + jsonObject);
                                    root = jsonObject;
                                    mrResp = root.getJSONObject("MRRESP");

                                    String status1 = mrResp.getString("STCODE");
                                    ResponseHandler.setStatusCode(status1);
                                    // STMSG may be an array, a single object or plain text; the
                                    // three branches below handle each, and plain text is stored
                                    // as the status message even when STCODE is "0".
                                    message = mrResp.get("STMSG");

                                    if (message instanceof JSONArray)
                                    {
                                        if (status1.equals("0")) {
                                            // TOTALAMT is read only on success and kept in the
                                            // static totalAmount rather than passed to the
                                            // callback; if it is missing, JSONException skips the
                                            // callback and shows the error dialog.
                                            totalAmount = mrResp.getString("TOTALAMT");
                                            JSONArray jsonArray = mrResp.getJSONArray("STMSG");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jo = jsonArray.getJSONObject(i);
                                                // All eight values are required: a missing key
                                                // throws JSONException, and items added before that
                                                // stay in topupList. Each value passes through a
                                                // shared static field before reaching the TopupItem.
                                                name = jo.getString(nameKey);
                                                code = jo.getString(codeKey);
                                                amount = jo.getString(amountKey);
                                                status = jo.getString(statusKey);
                                                date = jo.getString(dateKey);
                                                reference = jo.getString(referenceKey);
                                                balance = jo.getString(balanceKey);
                                                type = jo.getString(typeKey);
                                                topupItem = new TopupItem();
                                                topupItem.setName(name);
                                                topupItem.setCode(code);
                                                topupItem.setAmount(amount);
                                                topupItem.setStatus(status);
                                                topupItem.setDate(date);
                                                topupItem.setReference(reference);
                                                topupItem.setBalance(balance);
                                                topupItem.setType(type);
                                                topupList.add(topupItem);
                                            }
                                        } else {
                                            String status_message = mrResp.getString("STMSG");
                                            ResponseHandler.setStatusMessage(status_message);
                                        }
                                    }
                                    else if (message instanceof JSONObject)
                                    {
                                        // The single-object form builds exactly one item with the
                                        // same keys and setters as one pass of the loop above.
                                        if (status1.equals("0")) {
                                            totalAmount = mrResp.getString("TOTALAMT");
                                            JSONObject jo = mrResp.getJSONObject("STMSG");
                                            name = jo.getString(nameKey);
                                            code = jo.getString(codeKey);
                                            amount = jo.getString(amountKey);
                                            status = jo.getString(statusKey);
                                            date = jo.getString(dateKey);
                                            reference = jo.getString(referenceKey);
                                            balance = jo.getString(balanceKey);
                                            type = jo.getString(typeKey);
                                            topupItem = new TopupItem();
                                            topupItem.setName(name);
                                            topupItem.setCode(code);
                                            topupItem.setAmount(amount);
                                            topupItem.setStatus(status);
                                            topupItem.setDate(date);
                                            topupItem.setReference(reference);
                                            topupItem.setBalance(balance);
                                            topupItem.setType(type);
                                            topupList.add(topupItem);
                                        } else {
                                            String status_message = mrResp.getString("STMSG");
                                            ResponseHandler.setStatusMessage(status_message);
                                        }
                                    }
                                    else
                                    {
                                        String status_message = mrResp.getString("STMSG");
                                        ResponseHandler.setStatusMessage(status_message);
                                    }
                                    // Both success and non-zero statuses reach here, so the
                                    // callback can receive an empty list, with the server message
                                    // available from ResponseHandler.
                                    basePage.dismissProgressDialog();
                                    callback.onTopupListLoaded(topupList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    basePage.dismissProgressDialog();
                                    // "341" identifies this request in the error text and matches
                                    // the log tag and the code given to buildErrorMessage.
                                    basePage.showErrorDialog(context,"341  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    basePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,"341  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                }
                            } else {
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context,"341  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this on network failure, on timeout after the one retry, or on
                    // an error HTTP status; the callback is not called.
                    VolleyLog.d("341", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    String error_message = basePage.buildErrorMessage(context,"341",error);
                    basePage.showErrorDialog(context,error_message,R.drawable.error);
                }
            }) {
                /**
                 * Request body
                 */
                @Override
                public byte[] getBody() {
                    // Returns the envelope captured in the final local rather than the static
                    // requestBody, so a later sendRequest on another instance cannot change this
                    // body.
                    return body.getBytes();
                }

                /**
                 * Content type of the request body
                 */
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            /**
             * Adding request to request queue
             */
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    AppGlobals.requestTimeout,
                    1,
                    1.0F));
            // One retry with an unchanged timeout, because the backoff multiplier is 1.0; the tag
            // ties the request to the cancelAll call in the listener.
            AppController.getInstance().addToRequestQueue(sr, "TopupList_Req");

        } catch (Exception e) {
            // Only failures while creating or queueing the Volley request reach this handler; the
            // dialog shown by execute is not dismissed on this path.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Must be called rather than sendRequest, because it creates basePage, which sendRequest uses
     * at once; requestType is static and is read by sendRequest right after being set here.
     */
    public void execute(String requestType)
    {
        this.requestType =requestType;
        basePage = new BasePage();
        topupList = new ArrayList<TopupItem>();
        topupList.clear();
        // The dialog is shown through this basePage instance, and every listener path closes it
        // through the same instance.
        basePage.showProgressDialog(context);
        sendRequest();
    }


}
