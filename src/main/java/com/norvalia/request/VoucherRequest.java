/*
 * Loads a voucher list from the same SOAP endpoint and turns each returned record into a
 * VoucherItem for a VoucherListener. The constructor stores the credentials, an operator code, a
 * retailer type and the JSON key names used to read each record. fetchVouchers then sets the
 * request id, creates the BasePage helper, resets the shared list, shows a progress dialog and
 * calls sendRequest. sendRequest posts the envelope through Volley, extracts the JSON from the
 * reply, reads MRRESP.STCODE and STMSG and passes the list to the listener. Most fields are static
 * and shared by every instance.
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
import com.norvalia.data.VoucherItem;
import com.norvalia.listener.VoucherListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherRequest
{
    /**
     * Static and replaced by each fetchVouchers call; the listener receives this same object.
     */
    public static ArrayList<VoucherItem> voucherList;

    private Context context;

    /**
     * Static: the constructor's this.x assignments set class-wide values, and the ...KeyName
     * fields hold JSON key names used when parsing.
     */
    public static String password, operatorCode, transactionId, operatorName, amount, txnIdKeyName, userId;
    public static String dateKeyName, rrnKeyName, statusKeyName, requestId, rrn, reference, referenceKeyName, status, response = "";
    public static String amountKeyName, txnDate, operatorKeyName, requestParams, requestBody;
    /**
     * Per-instance and passed only to the request builder.
     */
    int retailerType;

    /**
     * responseObject is the whole extracted payload and rootObject is its MRRESP member.
     */
    JSONObject responseObject, rootObject;
    Object messageContent;
    VoucherListener listener;
    public VoucherItem voucherItem;

    BasePage basePage;

    /**
     * The ...KeyName arguments name JSON keys, not values; operatorCode and retailerType go into
     * the request itself. Nothing is sent until fetchVouchers runs.
     */
    public VoucherRequest(Context context, String userId, String password, VoucherListener listener, String operatorCode
        , int retailerType, String txnIdKeyName, String operatorKeyName, String amountKeyName, String dateKeyName
        , String rrnKeyName, String referenceKeyName, String statusKeyName){
        this.context = context;
        this.userId = userId;
        this.password = password;
        this.operatorCode = operatorCode;
        this.retailerType = retailerType;
        this.txnIdKeyName = txnIdKeyName;
        this.operatorKeyName = operatorKeyName;
        this.amountKeyName = amountKeyName;
        this.dateKeyName = dateKeyName;
        this.rrnKeyName = rrnKeyName;
        this.referenceKeyName = referenceKeyName;
        this.statusKeyName = statusKeyName;
        this.listener = listener;

    }



    /**
     * basePage and requestId must be set by fetchVouchers first. The callbacks read the static
     * key-name fields when the reply arrives, so a VoucherRequest constructed in the meantime
     * changes which keys are used.
     */
    protected void sendRequest() {
        requestParams  = RequestBuilder.buildVoucherRequest(userId, password, operatorCode, retailerType);
        requestBody = basePage.buildSoapEnvelope(requestParams, requestId);

        try
        {
            String apiUrl = ApiConfig.getBaseUrl() + "service.asmx";
            final StringRequest stringRequest = new StringRequest(Request.Method.POST, apiUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("841", response.toString());
                        // Cancels other requests tagged Voucher_Req once a reply arrives.
                        AppController.getInstance().getRequestQueue().cancelAll("Voucher_Req");
                        VoucherRequest.response = response;
                        // A null or empty body dismisses the progress dialog and shows the error
                        // dialog.
                        if (!(VoucherRequest.response == null) && !(VoucherRequest.response.isEmpty())) {
                            try
                            {
                                // The JSON payload is embedded in the SOAP response
                                responseObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                Log.d("jsonObject  group2", responseObject + "");
                                rootObject = responseObject.getJSONObject("MRRESP");
                                String responseCode = rootObject.getString("STCODE");
                                // Stored before STMSG is parsed, so the code is kept even if
                                // parsing then fails.
                                ResponseHandler.setStatusCode(responseCode);

                                messageContent =  rootObject.get("STMSG");
                                // STMSG may be an array of records, one record object, or a plain
                                // string message.
                                if (messageContent instanceof JSONArray)
                                {
                                    JSONArray jsonArray = rootObject.getJSONArray("STMSG");
                                    int arrayLen = jsonArray.length();

                                    // Each element becomes one VoucherItem whatever STCODE is; a
                                    // missing key throws JSONException and sends the reply to the
                                    // error dialog without calling the listener.
                                    for(int i = 0; i < arrayLen; i++)
                                    {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        transactionId = jsonObject.getString(txnIdKeyName);
                                        operatorName = jsonObject.getString(operatorKeyName);
                                        amount = jsonObject.getString(amountKeyName);
                                        txnDate = jsonObject.getString(dateKeyName);
                                        rrn = jsonObject.getString(rrnKeyName);
                                        status = jsonObject.getString(referenceKeyName);
                                        reference = jsonObject.getString(statusKeyName);

                                        voucherItem = new VoucherItem();
                                        voucherItem.setTransactionId(transactionId);
                                        voucherItem.setOperatorName(operatorName);
                                        voucherItem.setAmount(amount);
                                        voucherItem.setDate(txnDate);
                                        voucherItem.setRrn(rrn);
                                        voucherItem.setStatus(status);
                                        voucherItem.setReference(reference);

                                        voucherList.add(voucherItem);
                                    }

                                }
                                else if (messageContent instanceof JSONObject)
                                {
                                    // A single record is added only when STCODE is "0"; otherwise
                                    // the listener gets an empty list and no message is stored.
                                    if(responseCode.equals("0")) {
                                        JSONObject jsonObject = rootObject.getJSONObject("STMSG");
                                        transactionId = jsonObject.getString(txnIdKeyName);
                                        operatorName = jsonObject.getString(operatorKeyName);
                                        amount = jsonObject.getString(amountKeyName);
                                        txnDate = jsonObject.getString(dateKeyName);
                                        rrn = jsonObject.getString(rrnKeyName);
                                        status = jsonObject.getString(referenceKeyName);
                                        reference = jsonObject.getString(statusKeyName);

                                        voucherItem = new VoucherItem();
                                        voucherItem.setTransactionId(transactionId);
                                        voucherItem.setOperatorName(operatorName);
                                        voucherItem.setAmount(amount);
                                        voucherItem.setDate(txnDate);
                                        voucherItem.setRrn(rrn);
                                        voucherItem.setStatus(status);
                                        voucherItem.setReference(reference);

                                        voucherList.add(voucherItem);
                                    }

                                }
                                else {
                                    // A string STMSG is a message rather than data; it is stored
                                    // and the list stays empty.
                                    ResponseHandler.setStatusMessage(rootObject.getString("STMSG"));
                                }
                                basePage.dismissProgressDialog();
                                // Reached for every STMSG shape, so the list may be empty.
                                listener.onVouchersReceived(voucherList);
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                basePage.dismissProgressDialog();
                                // The prefix 841 tags logs and error dialogs from this request.
                                basePage.showErrorDialog(context, "841  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                            catch(Exception e)
                            {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "841  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                        else {
                            basePage.dismissProgressDialog();
                            basePage.showErrorDialog(context, "841  " +context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and HTTP error statuses arrive here instead of
                        // onResponse.
                        VolleyLog.d("841", "Error: " + error.getMessage());
                        Crashlytics.logException(error);
                        basePage.dismissProgressDialog();
                        String errorMessage = basePage.buildErrorMessage(context, "841", error);
                        basePage.showErrorDialog(context, errorMessage, R.drawable.error);
                    }
                }) {
                @Override
                public byte[] getBody() {
                    // Encoded with the platform default charset, UTF-8 on Android.
                    return requestBody.getBytes();
                }
                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };


            int socketTimeout = AppGlobals.requestTimeout;
            // One retry with a multiplier of 1, so the retry waits twice the base timeout.
            DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);
            stringRequest.setRetryPolicy(policy);
            AppController.getInstance().addToRequestQueue(stringRequest, "Voucher_Req");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }
    /**
     * Entry point; it must run before sendRequest because it creates the BasePage used there and
     * in the callbacks.
     */
    public void fetchVouchers(String requestId) {

        this.requestId = requestId;
        basePage = new BasePage();
        // A new list per call, so each fetch starts empty while earlier listeners keep the old
        // list.
        voucherList = new ArrayList<VoucherItem>();
        basePage.showProgressDialog(context);
        sendRequest();

    }

}
