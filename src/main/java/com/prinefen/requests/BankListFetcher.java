/*
 * Fetches the bank list from the SOAP service and caches it in the local database. execute creates
 * the helpers and the list and shows a progress dialog, prepareRequest builds the envelope, and
 * sendRequest posts it through the app-wide Volley queue. The response listener cuts the JSON out
 * of the body and stores the status code in the shared ResponseHandler. On status "0" it replaces
 * the bank table with the parsed entries, then calls the ComplaintListener. execute must run
 * first, because the other methods use the objects it creates.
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
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.BankDetail;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankListFetcher {

    String responseText = "";
    DatabaseHelper bankHelper;
    Object messageObject;
    ComplaintListener callback;
    BasePage basePage;
    String requestBody, requestCode, plainRequest;
    Context context;
    JSONObject responseJson;
    JSONObject mrResp;
    /**
     * Null until execute. Each execute gives it a fresh list, so a second fetch does not append to
     * the banks of the first; the response listener fills it before it is written to the database.
     */
    public ArrayList<BankDetail> bankList = null;
    BankDetail currentBank;

    /**
     * Only stores the context and listener; the database helper, BasePage and list are created in
     * execute, so nothing else works before execute runs.
     */
    public BankListFetcher(Context context, ComplaintListener callback) {
        this.context = context;
        this.callback = callback;

    }

    // -------------------------------------
    // Bank Request
    // -------------------------------------
    private void sendRequest() {

        try {
            String url = ApiConfig.getBaseUrl() + "service.asmx";

            StringRequest request = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("901", response);
                    // Cancels any other request queued under the same tag, such as one from a
                    // repeated execute, so its response is not handled again; this request has
                    // already been delivered.
                    AppController.getInstance().getRequestQueue().cancelAll("BankList_Req");
                    responseText = response;
                    // A null or empty body skips all parsing, and no callback runs from this
                    // listener.
                    if (responseText != null && !responseText.isEmpty()) {
                        try {

                            // Keeps only the span from the first '{' to the last '}', dropping any
                            // text around it; for example '<r>{"MRRESP":{...}}</r>' yields
                            // '{"MRRESP":{...}}'. A body with no '{' makes substring throw, and
                            // the catch below reports it as error 901.
                            responseJson = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + responseJson);
                            mrResp = responseJson.getJSONObject("MRRESP");

                            String stcode = mrResp.getString("STCODE");
                            ResponseHandler.setStatusCode(stcode);

                            // STMSG is read untyped because it may hold an array of banks or a
                            // single bank object, and both are handled below.
                            messageObject = mrResp.get("STMSG");

                            if (stcode.equals("0")) {

                                // Clears the cached banks before any entry is parsed; if STMSG is
                                // neither an array nor an object, an empty list is then inserted.
                                bankHelper.deleteTable(DatabaseHelper.BANK_LIST_TABLE);
                                if (messageObject instanceof JSONArray) {


                                    JSONArray messageArray = mrResp.getJSONArray(
                                            "STMSG");
                                    for (int i = 0; i < messageArray.length(); i++) {
                                        JSONObject jsonObject = messageArray
                                                .getJSONObject(i);
                                        currentBank = new BankDetail();
                                        // Retrive the values
                                        currentBank.setBankId(jsonObject.getString("BKID"));
                                        currentBank.setBankCode(jsonObject.getString("BKCODE"));
                                        currentBank.setBankName(jsonObject.getString("BKNM"));
                                        // IFSCSTATUS and CHANNELS are read as strings and parsed
                                        // to int, so a non-numeric value throws
                                        // NumberFormatException into the generic catch;
                                        // VERIFICATION becomes true only when it equals 1.
                                        currentBank.setIfscStatus(Integer.parseInt(jsonObject.getString("IFSCSTATUS")));
                                        currentBank.setChannels(Integer.parseInt(jsonObject.getString("CHANNELS")));
                                        currentBank.setVerification(jsonObject.getInt("VERIFICATION") == 1);
                                        currentBank.setMasterIfsc(jsonObject.getString("MIFSC"));
                                        bankList.add(currentBank);

                                    }
                                } else if (messageObject instanceof JSONObject) {

                                    JSONObject jsonObject = mrResp.getJSONObject(
                                            "STMSG");
                                    currentBank = new BankDetail();
                                    // Retrive the values
                                    currentBank.setBankId(jsonObject.getString("BKID"));
                                    currentBank.setBankCode(jsonObject.getString("BKCODE"));
                                    currentBank.setBankName(jsonObject.getString("BKNM"));
                                    currentBank.setIfscStatus(Integer.parseInt(jsonObject.getString("IFSCSTATUS")));
                                    currentBank.setChannels(Integer.parseInt(jsonObject.getString("CHANNELS")));
                                    currentBank.setVerification(jsonObject.getInt("VERIFICATION") == 1);
                                    currentBank.setMasterIfsc(jsonObject.getString("MIFSC"));
                                    bankList.add(currentBank);

                                }
                                bankHelper.insertBankList(DatabaseHelper.BANK_LIST_TABLE, bankList);
                                bankHelper.close();
                            } else {
                                // On a non-zero status STMSG holds the server's message text;
                                // nothing is written to the database and the list stays empty.
                                ResponseHandler.setStatusMessage(mrResp.getString("STMSG"));
                            }
                            // The listener gets the code read back from ResponseHandler, the same
                            // value stored above; the parsed banks are reached through the
                            // database or the public bankList field.
                            callback.onResponse(ResponseHandler.getStatusCode());
                            BasePage.dismissProgressDialog();


                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            // Any exception from parsing ends here, including a missing MRRESP or
                            // STCODE key or one thrown by the listener itself. The dialog closes
                            // and a generic message prefixed with 901 is shown, and the listener
                            // is not called.
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context, "901" + "  " + context.getResources().getString(com.prinefen.R.string.error_occured), com.prinefen.R.drawable.error);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("901", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // Network failures and timeouts come here after the one allowed retry;
                    // basePage, created in execute, builds the message from the VolleyError.
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "901", error), com.prinefen.R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() {
                    // Read when Volley sends the request and encoded with the platform default
                    // charset, which is UTF-8 on Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Allows one retry; with a backoff multiplier of 1.0 Volley doubles the timeout for
            // it, so a requestTimeout of 30000 ms gives the retry 60000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1.0f));
            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(request,
                    "BankList_Req");

        } catch (Exception ex) {
            ex.printStackTrace();
            // Only failures while building or queueing the request land here, and they are logged
            // to Crashlytics.
            Crashlytics.logException(ex);
        }
    }

    protected void prepareRequest() {

        requestCode = RequestBuilder.buildBankListRequest("EGBL", 0);

        // basePage must already exist, so this only works after execute; the envelope wraps the
        // built XML together with the plainRequest string passed to execute.
        requestBody = basePage.buildSoapEnvelope(requestCode,plainRequest);

        try {
            sendRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The order matters. prepareRequest uses basePage, and the listener writes into bankList and
     * through bankHelper, and all three are created here before the request goes out. The dialog
     * shown here is closed by the response or error handler.
     */
    public void execute(String plainRequest) {

        this.plainRequest = plainRequest;
        basePage = new BasePage();
        bankHelper = new DatabaseHelper(context);
        bankList = new ArrayList<>();
        BasePage.showProgressDialog(context);
        prepareRequest();
    }
}
