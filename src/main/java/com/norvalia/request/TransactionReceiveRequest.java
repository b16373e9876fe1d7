/*
 * Loads received-transaction records from the SOAP endpoint and passes them as TopupItem objects
 * to a TopupCallback. The constructor keeps the request code, mode and JSON key names per
 * instance, while the suffix, request type and body live in static fields shared by all instances.
 * execute sets the request type, creates a new shared list, shows BasePage's progress dialog and
 * calls sendRequest, which builds the envelope and queues a Volley POST tagged "TRecv_Req". The
 * listener parses one record or many on status "0", otherwise stores the server message, then
 * dismisses the dialog and calls back with the list that was current when the request was sent.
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

public class TransactionReceiveRequest {

    private Context context;
    private TopupItem receipt;
    /**
     * Per-instance key names and request code, so constructing another instance does not change
     * them.
     */
    private String detailKey, nameKey, codeKey, amountKey, statusKey, dateKey, referenceKey, requestCode;
    /**
     * Only typeKey takes the initializer here, and the others start as null; typeKey is the fixed
     * key read from each record for the item type. requestSuffix and requestBody are static, so a
     * value set by one instance is seen by all.
     */
    private static String name, code, amount, status, date, type, reference, typeKey = "WTN", requestSuffix, requestBody;
    /**
     * Only response gets the initial "", and it is overwritten with each response body.
     */
    private static String requestType, response = "";
    /**
     * Passed unchanged, with the request code and suffix, to
     * RequestBuilder.buildTransactionReceiveRequest.
     */
    private int requestMode;
    Object message;
    JSONObject rootResponse, mrResp;
    TopupCallback callback;
    BasePage basePage;
    /**
     * Shared list replaced by each execute; sendRequest captures the current one, so each response
     * fills the list it was sent with.
     */
    public static ArrayList<TopupItem> receiveList;

    /**
     * The suffix goes into a static field, so a later instance's constructor changes the suffix
     * used by this one's next sendRequest; detailKey is read from each record alongside the other
     * keys.
     */
    public TransactionReceiveRequest(Context context, TopupCallback callback, String requestCode, String requestSuffix, int mode, String codeKey, String nameKey, String amountKey, String statusKey, String dateKey, String referenceKey, String detailKey) {
        this.context = context;
        this.requestCode = requestCode;
        this.requestSuffix = requestSuffix;
        this.codeKey = codeKey;
        this.nameKey = nameKey;
        this.amountKey = amountKey;
        this.statusKey = statusKey;
        this.dateKey = dateKey;
        this.detailKey = detailKey;
        this.referenceKey = referenceKey;
        this.callback = callback;
        this.requestMode = mode;
    }

    protected void sendRequest() {
        // Capturing the list here means a later execute, which assigns a new static receiveList,
        // does not redirect this response's items; the callback receives exactly this list.
        final ArrayList<TopupItem> loadList = receiveList;

        // The request code, the static suffix and the mode together form the request string that
        // is wrapped in the SOAP envelope.
        String request_string = RequestBuilder.buildTransactionReceiveRequest(requestCode, requestSuffix,requestMode);
        requestBody = basePage.buildSoapEnvelope(request_string,requestType);

        try {
            String url = ApiConfig.getBaseUrl()+"service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responses) {
                            Log.d("441", responses);
                            // Cancels any other requests still queued under the same tag once this
                            // response arrives.
                            AppController.getInstance().getRequestQueue().cancelAll("TRecv_Req");
                            response = responses;

                            // A null or empty body dismisses the progress dialog and shows the error dialog.
                            if (response != null && !response.isEmpty()) {
                                // For a body like <r>{"MRRESP":{...}}</r> the substring keeps the
                                // text from the first "{" to the last "}"; without any "{" the
                                // substring call throws and the generic catch shows the error
                                // dialog.
                                try {
                                    // the JSON payload is wrapped in the SOAP response
                                    JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + jsonObject);
                                    rootResponse = jsonObject;
                                    mrResp = rootResponse.getJSONObject("MRRESP");
                                    String status1 = mrResp.getString("STCODE");
                                    ResponseHandler.setStatusCode(status1);
                                    // STMSG can be an array of records, one record object or plain
                                    // text; plain text is stored as the status message whatever
                                    // STCODE holds.
                                    message = mrResp.get("STMSG");
                                    if (message instanceof JSONArray)
                                    {
                                        if (status1.equals("0")) {
                                            JSONArray jsonArray = mrResp.getJSONArray("STMSG");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jo = jsonArray.getJSONObject(i);
                                                // Each record must contain all seven keys plus
                                                // detailKey; a missing one throws JSONException,
                                                // which skips the callback, while items already
                                                // added stay in loadList.
                                                code = jo.getString(codeKey);
                                                name = jo.getString(nameKey);
                                                amount = jo.getString(amountKey);
                                                status = jo.getString(statusKey);
                                                date = jo.getString(dateKey);
                                                reference = jo.getString(referenceKey);
                                                type = jo.getString(typeKey);
                                                receipt = new TopupItem();
                                                receipt.setName(code);
                                                receipt.setCode(name);
                                                receipt.setAmount(amount);
                                                receipt.setStatus(status);
                                                receipt.setDate(date);
                                                receipt.setRefNo(reference);
                                                receipt.setType(type);
                                                receipt.setDetail(jo.getString(detailKey));
                                                loadList.add(receipt);
                                            }
                                        } else {

                                            String status_message = mrResp.getString("STMSG");
                                            ResponseHandler.setStatusMessage(status_message);
                                        }
                                    }
                                    else if (message instanceof JSONObject)
                                    {
                                        if (status1.equals("0")) {
                                            // The single-object form builds one item the same way
                                            // as one pass of the loop above.
                                            JSONObject jo = mrResp.getJSONObject("STMSG");
                                            code = jo.getString(codeKey);
                                            name = jo.getString(nameKey);
                                            amount = jo.getString(amountKey);
                                            status = jo.getString(statusKey);
                                            date = jo.getString(dateKey);
                                            reference = jo.getString(referenceKey);
                                            type = jo.getString(typeKey);
                                            receipt = new TopupItem();
                                            receipt.setName(code);
                                            receipt.setCode(name);
                                            receipt.setAmount(amount);
                                            receipt.setStatus(status);
                                            receipt.setDate(date);
                                            receipt.setRefNo(reference);
                                            receipt.setType(type);
                                            receipt.setDetail(jo.getString(detailKey));
                                            loadList.add(receipt);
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
                                    // Reached on success and on non-zero statuses, so the callback
                                    // may get an empty list with the server message held in
                                    // ResponseHandler; the dialog is closed through the static
                                    // BasePage method.
                                    BasePage.dismissProgressDialog();
                                    callback.onTopupListLoaded(loadList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.dismissProgressDialog();
                                    // "441" identifies this request in the error text and matches
                                    // the log tag and the code given to buildErrorMessage.
                                    basePage.showErrorDialog(context,"441  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    BasePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,"441  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                }
                            } else {
                                BasePage.dismissProgressDialog();
                                basePage.showErrorDialog(context,"441  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this on network failure, on timeout after the one retry, or on
                    // an error HTTP status; the callback is not called.
                    VolleyLog.d("441", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    String error_message = basePage.buildErrorMessage(context,"441",error);
                    basePage.showErrorDialog(context,error_message,R.drawable.error);
                }
            }) {

                /**
                 * Request body
                 */
                @Override
                public byte[] getBody() {
                    // Reads the static requestBody when Volley asks for the body, so it returns
                    // whichever envelope was last built by any instance at that moment.
                    return requestBody.getBytes();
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
            // One retry with an unchanged timeout, since the backoff multiplier is 1.0; the tag
            // matches the cancelAll call in the listener.
            AppController.getInstance().addToRequestQueue(sr, "TRecv_Req");

        } catch (Exception e) {
            // Only failures while creating or queueing the Volley request reach this handler; the
            // progress dialog from execute is not dismissed on this path.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Must run instead of calling sendRequest directly, because sendRequest uses the basePage and
     * receiveList created here; the dialog shown by the static BasePage method is closed by the
     * listener paths.
     */
    public void execute(String requestType)
    {
        this.requestType =requestType;
        basePage = new BasePage();
        receiveList = new ArrayList<TopupItem>();
        receiveList.clear();
        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
