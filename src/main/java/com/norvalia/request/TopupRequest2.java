/*
 * Sends a SOAP POST for one mobile number and turns the JSON inside the reply into a list of
 * TopupItem objects, each holding a single TopupDetail, which it hands to the TopupListCallback.
 * execute stores the number, creates a BasePage and shows its progress dialog, then
 * sendTopupRequest builds the envelope and queues a Volley request tagged "TopupRequest_Req". The
 * reply listener restores this instance's JSON key names, cuts the JSON out of the reply text,
 * reads the MRRESP object and fills the list. Network errors and parse failures dismiss the dialog
 * and show an error dialog instead of calling the listener. Most fields are static, so all
 * instances share them and the last writer wins.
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
import com.norvalia.callback.TopupListCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.TopupDetail;
import com.norvalia.model.TopupItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupRequest2 {

    public Context     context;
    /**
     * Called only after a reply has been parsed without an exception; network errors and parse
     * failures reach the error dialog instead.
     */
    public TopupListCallback listener;
    /**
     * This list is static, so every instance shares it. Each sendTopupRequest call replaces it
     * with a new empty list, and the listener receives the list created by the call that sent the
     * request.
     */
    public static ArrayList<TopupItem> topupList;
    /**
     * Holds the raw text of the latest reply received by any instance, not just this one.
     */
    public static String responseText = "";

    /**
     * Reused by the reply listener: rootObject is the whole parsed JSON and responseObject is its
     * MRRESP member.
     */
    JSONObject    rootObject, responseObject;
    /**
     * Holds STMSG before its type is known; the branch taken depends on whether it is a JSONArray,
     * a JSONObject or neither.
     */
    Object        messageObject;
    ArrayList<TopupDetail> detailList;
    BasePage       basePage;
    TopupItem  topupItem;
    TopupDetail           topupDetail;


    /**
     * Set from RequestBuilder.buildRequest on every send and passed with the mobile number into
     * buildSoapEnvelope.
     */
    public static String requestId;
    public static String requestBody;


    /**
     * Set by execute and read right after when the envelope is built; shared by every instance.
     */
    public static String mobileNumber;
    public static String operatorCode;
    /**
     * These per-record values are overwritten for each record parsed, so after a reply they hold
     * the last record's values until another reply arrives.
     */
    public static String productCode;
    public static String transactionDate;
    public static String transactionId;
    public static String amount;
    public static String status;
    public static String message;
    public static String reference;
    public static String balance;
    public static String remarks;
    public static String operatorName;
    public static String productName;

    /**
     * These JSON field names are static even though the constructor assigns them through this.
     * Each instance keeps its own copy of the names and restores them before parsing its reply.
     */
    public static String keyTransactionDate,keyTransactionId,keyAmount,keyStatus,keyMessage,keyReference,keyBalance,keyRemarks,
                        keyOperatorName,keyOperatorCode,keyProductName,keyProductCode;

    /**
     * The twelve key names in constructor order; restoreKeys reads them by index, so the array and
     * that method must keep the same order.
     */
    private final String[] instanceKeys;

    /**
     * Without this step a second instance constructed later would leave its own names in the
     * static fields, and this instance's reply would be read with them.
     */
    private void restoreKeys() {
        keyTransactionDate=instanceKeys[0];
        keyTransactionId=instanceKeys[1];
        keyAmount=instanceKeys[2];
        keyStatus=instanceKeys[3];
        keyMessage=instanceKeys[4];
        keyReference=instanceKeys[5];
        keyBalance=instanceKeys[6];
        keyRemarks=instanceKeys[7];
        keyOperatorName=instanceKeys[8];
        keyOperatorCode=instanceKeys[9];
        keyProductName=instanceKeys[10];
        keyProductCode=instanceKeys[11];
    }

    // Constructor with arguments
    public TopupRequest2(final Context c,
                           TopupListCallback _listener,String _keyTransactionDate,String _keyTransactionId,String _keyAmount,
                          String _keyStatus,String _keyMessage,String _keyReference,String _keyBalance,String _keyRemarks,
                         String _keyOperatorName,String _keyOperatorCode,String _keyProductName,String _keyProductCode)   // Creates an Constructor
    {
        this.context = c;
        this.listener = _listener;
        this.keyTransactionDate=_keyTransactionDate;
        this.keyTransactionId=_keyTransactionId;
        this.keyAmount=_keyAmount;
        this.keyStatus=_keyStatus;
        this.keyMessage=_keyMessage;
        this.keyReference=_keyReference;
        this.keyBalance=_keyBalance;
        this.keyRemarks=_keyRemarks;
        this.keyOperatorName=_keyOperatorName;
        this.keyOperatorCode=_keyOperatorCode;
        this.keyProductName=_keyProductName;
        this.keyProductCode=_keyProductCode;
        // Index 0 is the transaction-date key and index 11 the product-code key, matching the
        // assignments in restoreKeys.
        instanceKeys = new String[]{_keyTransactionDate,_keyTransactionId,_keyAmount,_keyStatus,_keyMessage,_keyReference,
                _keyBalance,_keyRemarks,_keyOperatorName,_keyOperatorCode,_keyProductName,_keyProductCode};


    }

    /**
     * Precondition: execute runs first, because this method dereferences basePage and reads
     * mobileNumber, which only execute sets. The local requestList is final so the anonymous
     * listener delivers this call's records even after another call points topupList at a newer
     * list.
     */
    protected void sendTopupRequest() {
        final ArrayList<TopupItem> requestList = new ArrayList<TopupItem>();
        topupList = requestList;

        // A fresh request id for each send; it goes into the envelope together with the mobile
        // number.
        requestId = RequestBuilder.buildRequest();
        // The body override below sends a copy of this string taken here, so it must be built
        // before the request is queued.
        requestBody = basePage.buildSoapEnvelope(requestId,mobileNumber);
        // A final local copy so the anonymous getBody override can read it; later calls reassign
        // the static requestBody but not this local.
        final String body = requestBody;
        try {

            // The endpoint is the configured base URL with service.asmx appended.
            String url  = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response)
                        {
                            // Logs the raw reply under "541", the same code that prefixes this
                            // request's error dialogs.
                            Log.d("541", response.toString());
                            // Cancels every other request still queued under this tag, such as
                            // ones from earlier execute calls, so their replies are not delivered
                            // after this one.
                            AppController.getInstance().getRequestQueue().cancelAll("TopupRequest_Req");
                            responseText = response;
                            // Must come before any getString below, since the static key fields
                            // may hold another instance's names.
                            restoreKeys();

                            // A null or empty reply dismisses the progress dialog and shows the
                            // error dialog.
                            if(responseText == null || responseText.isEmpty())
                            {
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "541  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                                return;
                            }
                            try
                            {
                                // Keeps everything from the first "{" to the last "}" inclusive,
                                // so a reply like <x>{"MRRESP":{}}</x> gives {"MRRESP":{}}. With
                                // no "{" indexOf returns -1 and substring throws, which the
                                // generic catch turns into the error dialog.
                                String str= responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}")+1);
                                rootObject= new JSONObject(str);

                                Log.d("jsonObject  group2",""+ rootObject);

                                // A missing MRRESP or STCODE throws JSONException and lands in the
                                // first catch below.
                                responseObject = rootObject.getJSONObject("MRRESP");
                                String responseCode = responseObject.getString("STCODE");

                                // Recorded before STMSG is examined, so the code is stored even
                                // when later parsing fails.
                                ResponseHandler.setStatusCode(responseCode);
                                messageObject = responseObject.get("STMSG");

                                // STMSG is an array for several records and an object for a single one
                                if(messageObject instanceof JSONArray)
                                {
                                    JSONArray detailArray = responseObject.getJSONArray("STMSG");
                                    // Every array element becomes a TopupItem regardless of
                                    // STCODE. A missing key or a non-integer FILE throws and
                                    // abandons the whole reply. Items already added stay in
                                    // the request's list but are never passed to the listener.
                                    for (int j = 0; j < detailArray.length(); j++)
                                    {
                                        JSONObject detailObject = detailArray.getJSONObject(j);
                                        // A new list per record, so each TopupItem gets its own
                                        // one-element detail list.
                                        detailList = new ArrayList<TopupDetail>();


                                        // Each getString throws JSONException if the record lacks
                                        // that key, ending the whole reply.
                                        transactionDate = detailObject.getString(keyTransactionDate);
                                        transactionId = detailObject.getString(keyTransactionId);
                                        amount = detailObject.getString(keyAmount);
                                        status = detailObject.getString(keyStatus);
                                        message = detailObject.getString(keyMessage);
                                        reference = detailObject.getString(keyReference);
                                        balance = detailObject.getString(keyBalance);
                                        remarks = detailObject.getString(keyRemarks);
                                        operatorName = detailObject.getString(keyOperatorName);
                                        operatorCode = detailObject.getString(keyOperatorCode);
                                        productCode = detailObject.getString(keyProductCode);
                                        productName = detailObject.getString(keyProductName);

                                        topupItem = new TopupItem();
                                        topupDetail = new TopupDetail();

                                        topupDetail.setTransactionId(transactionId);
                                        topupDetail.setAmount(amount);
                                        topupDetail.setStatus(status);
                                        topupDetail.setMessage(message);
                                        topupDetail.setReference(reference);
                                        topupDetail.setBalance(balance);
                                        topupDetail.setRemarks(remarks);
                                        topupDetail.setOperatorName(operatorName);
                                        topupDetail.setOperatorCode(operatorCode);
                                        topupDetail.setOperatorCode(operatorCode);
                                        topupDetail.setOperatorCode(operatorCode);
                                        topupDetail.setProductCode(productCode);
                                        topupDetail.setProductName(productName);
                                        // FILE is a fixed key, not one of the configurable names;
                                        // getInt accepts a number or a numeric string and throws
                                        // otherwise.
                                        topupDetail.setFile(detailObject.getInt("FILE"));
                                        detailList.add(topupDetail);

                                        // The item repeats the date and amount; every other field
                                        // is reachable only through its detail.
                                        topupItem.setTransactionDate(transactionDate);
                                        topupItem.setAmount(amount);
                                        topupItem.setDetailList(detailList);
                                        requestList.add(topupItem);
                                    }
                                }
                                else if(messageObject instanceof  JSONObject)
                                {

                                    // A single object is used only when STCODE is "0"; any other
                                    // code adds nothing and sets no status message, yet the
                                    // listener still receives the empty list.
                                    if(responseCode.equals("0")) {
                                        JSONObject detailObject = responseObject.getJSONObject("STMSG");
                                        detailList = new ArrayList<TopupDetail>();


                                        transactionDate = detailObject.getString(keyTransactionDate);
                                        transactionId = detailObject.getString(keyTransactionId);
                                        amount = detailObject.getString(keyAmount);
                                        status = detailObject.getString(keyStatus);
                                        message = detailObject.getString(keyMessage);
                                        reference = detailObject.getString(keyReference);
                                        balance = detailObject.getString(keyBalance);
                                        remarks = detailObject.getString(keyRemarks);
                                        operatorName = detailObject.getString(keyOperatorName);
                                        operatorCode = detailObject.getString(keyOperatorCode);
                                        productCode = detailObject.getString(keyProductCode);
                                        productName = detailObject.getString(keyProductName);

                                        topupItem = new TopupItem();
                                        topupDetail = new TopupDetail();

                                        topupDetail.setTransactionId(transactionId);
                                        topupDetail.setAmount(amount);
                                        topupDetail.setStatus(status);
                                        topupDetail.setMessage(message);
                                        topupDetail.setReference(reference);
                                        topupDetail.setBalance(balance);
                                        topupDetail.setRemarks(remarks);
                                        topupDetail.setOperatorName(operatorName);
                                        topupDetail.setOperatorCode(operatorCode);
                                        topupDetail.setOperatorCode(operatorCode);
                                        topupDetail.setOperatorCode(operatorCode);
                                        topupDetail.setProductCode(productCode);
                                        topupDetail.setProductName(productName);
                                        topupDetail.setFile(detailObject.getInt("FILE"));
                                        detailList.add(topupDetail);

                                        topupItem.setTransactionDate(transactionDate);
                                        topupItem.setAmount(amount);
                                        topupItem.setDetailList(detailList);
                                        requestList.add(topupItem);
                                    }
                                }
                                else
                                {

                                    // An STMSG that is neither array nor object, such as a text
                                    // message, is stored as the status message and the listener
                                    // then receives an empty list.
                                    ResponseHandler.setStatusMessage(responseObject.getString("STMSG"));
                                }


                                // Reached for all three STMSG shapes once parsing succeeds; the
                                // dialog is dismissed before the callback runs.
                                basePage.dismissProgressDialog();
                                // Points the shared list back at this reply's list, since another
                                // sendTopupRequest may have replaced it while this request was
                                // pending.
                                topupList = requestList;
                                listener.onResult(requestList);

                            }
                            catch (JSONException e )
                            {
                                // Both catches do the same: log, dismiss the dialog and show the
                                // error dialog with code 541; the listener is not called.
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "541  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                            catch (Exception e)
                            {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "541  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for network failures, timeouts and HTTP error statuses
                    // once the retry is used up.
                    VolleyLog.d("541", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    // The dialog text is composed by BasePage from the code "541" and the
                    // VolleyError.
                    String errorMsg = basePage.buildErrorMessage(context,"541",error);
                    basePage.showErrorDialog(context, errorMsg,R.drawable.error);

                }
            }) {
                @Override
                public byte[] getBody() {
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    return body.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Replaces Volley's form-encoded default so the server receives the envelope
                    // as SOAP 1.2 content.
                    return "application/soap+xml";
                }


            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout,
                    1,
                    1.0F));
            // One retry is allowed; DefaultRetryPolicy adds the current timeout times the 1.0
            // multiplier before retrying, so a 10000 ms timeout becomes 20000 ms for the second
            // attempt. The tag is the one cancelAll uses above.
            AppController.getInstance().addToRequestQueue(strReq, "TopupRequest_Req");

        } catch (Exception e) {
            // Only failures while building or queuing the request reach here; they are printed and
            // logged, and neither the listener nor an error dialog is invoked.
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }

    /**
     * Stores the number in a static field shared by all instances and creates a fresh BasePage
     * whose progress dialog the reply handlers later dismiss; the dialog is shown before the
     * request is queued.
     */
    public void execute(String mobileNo)
    {
        mobileNumber = mobileNo;
        basePage = new BasePage();
        basePage.showProgressDialog(context);
        sendTopupRequest();
    }
}
