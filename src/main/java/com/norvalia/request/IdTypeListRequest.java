/*
 * Fetches a list of ID types from a SOAP endpoint, rewrites a local database table with it and
 * hands the list to an IdTypeCallback. execute stores the request name, creates the BasePage
 * helper, the database helper and the shared static list, shows a non-cancelable progress dialog
 * and then calls sendRequest, which needs those objects to exist. sendRequest picks a request code
 * from the name, wraps it in a SOAP envelope and queues a Volley POST tagged "PD_Req". The
 * response listener pulls the JSON out of the SOAP text, fills the table and list when the status
 * is "0", records the status through ResponseHandler, then closes the dialog and calls back;
 * failures show an error dialog instead.
 */
package com.norvalia.request;

import android.app.ProgressDialog;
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
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.IdTypeCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.IdTypeItem;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdTypeListRequest {
    String nameKey;
    String idKey;
    String itemId;
    String itemName;
    public IdTypeItem currentItem;
    /**
     * Static, so every instance shares one list; each execute replaces it with a new empty list,
     * and the listener adds to and returns whichever list is current when the response arrives.
     */
    public static ArrayList<IdTypeItem> itemList;
    String requestType;
    String requestBody;
    BasePage basePage;
    Context context;
    IdTypeCallback callback;
    ProgressDialog progressDialog;
    DatabaseHelper dbHelper;
    JSONObject rootResponse,mrResp;
    String requestName;
    String responseText = "";

    public IdTypeListRequest(Context context,IdTypeCallback callback, String idKey, String nameKey) {
        this.context = context;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.callback = callback;
    }

    protected void sendRequest() {

        // Only the two names below set requestType; any other name leaves it at its earlier value,
        // which is null on a fresh instance.
        switch (requestName)
        {
            case "EKO_GetIDTypeList":requestType= RequestBuilder.buildRequest("EGITL");
                break;

            case "HRTC_GetIDProofList": requestType=RequestBuilder.buildRequest("HGIPL");
                break;

        }

        // The envelope combines the built code with the request name; getBody returns this field
        // when Volley sends the request.
        requestBody = basePage.buildSoapEnvelope(requestType,requestName);
        try {
            String url = ApiConfig.getBaseUrl()+"service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("631", response.toString());
                            // Cancels any other requests still queued under the same tag, so their
                            // listeners do not run once this response has arrived.
                            AppController.getInstance().getRequestQueue().cancelAll("PD_Req");
                            responseText = response;
                            // A null or empty body closes the dialogs and shows the error dialog without calling the callback.
                            if (responseText != null && !responseText.isEmpty()) {
                                // For a body like <r>{"MRRESP":{...}}</r> the substring runs from
                                // the first "{" to the last "}" inclusive, dropping the
                                // surrounding XML; a body with no "{" makes indexOf return -1, so
                                // substring throws and the generic catch below shows the error
                                // dialog.
                                try {
                                    // the JSON payload is wrapped in the SOAP response
                                    JSONObject jsonObject = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + jsonObject);
                                    rootResponse = jsonObject;
                                    // A body without MRRESP or STCODE throws JSONException, so the
                                    // callback is not called and the error dialog appears.
                                    mrResp = rootResponse.getJSONObject("MRRESP");
                                    String status = mrResp.getString("STCODE");
                                    ResponseHandler.setStatusCode(status);

                                    // The code is compared as the string "0"; any other value,
                                    // including "00", takes the else branch, and the callback then
                                    // gets the list still empty.
                                    if (status.equals("0")) {
                                        // remove data from database
                                        dbHelper.clearTable(DatabaseHelper.ID_TYPE_TABLE);
                                        // A "Select" entry with id 0 is written to both the table
                                        // and the list before any server record, so it sits at
                                        // index 0 ahead of them.
                                        currentItem = new IdTypeItem();
                                        currentItem.setId(0);
                                        currentItem.setName("Select");
                                        dbHelper.insertRecord(dbHelper.ID_TYPE_TABLE, 0, "Select");
                                        itemList.add(currentItem);
                                        JSONArray jsonArray = mrResp.getJSONArray("STMSG");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jo = jsonArray.getJSONObject(i);
                                            // Each record is read with the keys given to the
                                            // constructor; a missing key throws JSONException and
                                            // a non-numeric id makes Integer.parseInt throw
                                            // NumberFormatException, caught by the generic
                                            // handler. Rows and items added before the failure
                                            // remain.
                                            itemId = jo.getString(idKey);
                                            itemName = jo.getString(nameKey);
                                            currentItem = new IdTypeItem();
                                            currentItem.setId(Integer.parseInt(itemId));
                                            currentItem.setName(itemName);
                                            dbHelper.insertRecord(dbHelper.ID_TYPE_TABLE, Integer.parseInt(itemId), itemName);
                                            itemList.add(currentItem);
                                        }
                                    }
                                    else
                                    {
                                        // When STCODE is not "0", STMSG holds the error text,
                                        // which is stored in ResponseHandler next to the status
                                        // code.
                                        String  ErrorMessage = mrResp.getString("STMSG");
                                        ResponseHandler.setStatusMessage(ErrorMessage);
                                    }

                                    // The success path closes only this class's own dialog, while
                                    // the failure paths also call basePage.dismissProgressDialog.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // The database helper is closed before the callback runs; both
                                    // success and non-zero statuses reach this call with the
                                    // current list.
                                    dbHelper.close();
                                    callback.onIdTypeListLoaded(itemList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    basePage.dismissProgressDialog();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // "631" identifies this request in the error text; the same
                                    // code is used for the log tags and for buildErrorMessage.
                                    basePage.showErrorDialog(context,"631  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    basePage.dismissProgressDialog();
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    basePage.showErrorDialog(context,"631  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                }
                            } else {
                                basePage.dismissProgressDialog();
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                basePage.showErrorDialog(context,"631  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this on network failure, on timeout after the one retry, or on
                    // an error HTTP status; the callback is not invoked.
                    VolleyLog.d("631", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String error_message = basePage.buildErrorMessage(context,"631",error);
                    basePage.showErrorDialog(context,error_message,R.drawable.error);
                }
            }) {
                /**
                 * Request body
                 */
                @Override
                public byte[] getBody() {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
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
            // The retry policy above waits AppGlobals.requestTimeout milliseconds, retries once
            // and keeps the same timeout because the backoff multiplier is 1.0; the "PD_Req" tag
            // is what cancelAll in the listener targets.
            AppController.getInstance().addToRequestQueue(sr, "PD_Req");

        } catch (Exception e) {
            // Only failures while creating or queueing the Volley request reach this handler; they
            // are logged, and nothing on this path dismisses the progress dialog.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Must be used rather than calling sendRequest directly, because it creates basePage, dbHelper
     * and itemList, which sendRequest and its listener use.
     */
    public void execute(String requestName)
    {
        this.requestName =requestName;
        basePage = new BasePage();
        dbHelper = new DatabaseHelper(context);
        currentItem = new IdTypeItem();
        itemList = new ArrayList<IdTypeItem>();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.waitMsg));
        progressDialog.setTitle(ApiConfig.getAppTitle());
        progressDialog.setIcon(ApiConfig.getAppIcon());
        // With cancelable false the back button cannot close the dialog, so it stays until one of
        // the listener paths dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        sendRequest();
    }


}
