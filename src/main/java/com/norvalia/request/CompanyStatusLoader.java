/*
 * Fetches a list of status records from the SOAP service and hands them to a StatusCallback. The
 * constructor stores the session, the API key and the JSON field names in static fields. execute
 * shows the progress dialog, starts a new item list and calls sendRequest, which encodes the
 * session and key, wraps them in an envelope and queues a Volley POST tagged CmpStatus_Req. The
 * response handler turns STMSG into StatusItem objects, one per array entry, or one for a single
 * object when STCODE is "0". It then closes the dialog and passes the list to the callback; parse
 * and network failures end in an error dialog instead.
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
import com.norvalia.callback.StatusCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.data.StatusItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyStatusLoader {

    public static String requestType;
    public static String lastResponse = "";

    public static String sessionKey = "";
    public static String secretToken = "";
    public static String requestEnvelope;
    public static String encodedRequest;

    /**
     * Field names looked up in each STMSG entry. The handler reads these statics when the response
     * arrives, so they hold whatever the most recent constructor stored.
     */
    public static String nameKey;
    public static String amountKey;
    public static String dateKey;
    public static String statusKey;
    public static String descriptionKey;
    /**
     * Fixed field name for the reply value, unlike the other keys, which come from the
     * constructor.
     */
    public static String replyKey = "REPLY";

    public static ArrayList<StatusItem> itemList;

    /**
     * Scratch values for the entry being parsed, overwritten for each entry.
     */
    public static String itemName;
    public static String itemAmount;
    public static String itemDate;
    public static String itemStatus;
    public static String itemDescription;
    public static String itemReply;

    private Context context;
    StatusCallback listener;
    JSONObject rootObject;
    JSONObject resultObject;
    Object messageValue;
    BasePage progressPage;
    public StatusItem currentItem;

    /**
     * Every tag argument is a JSON key, not a value. A key missing from any entry makes getString
     * throw, and the whole response falls to the error dialog.
     */
    public CompanyStatusLoader(Context context,
                               String sessionId, String apiKey,
                               StatusCallback callback,
                               String nameTag, String amountTag,
                               String dateTag, String statusTag,
                               String descTag) {
        this.context = context;
        sessionKey = sessionId;
        secretToken = apiKey;
        nameKey = nameTag;
        amountKey = amountTag;
        dateKey = dateTag;
        statusKey = statusTag;
        descriptionKey = descTag;
        this.listener = callback;
    }

    protected void sendRequest() {

        // Gives currentItem a fresh object before any response, so it is non-null while the
        // request is pending.
        currentItem = new StatusItem();

        // sendRequest needs execute first, because progressPage and itemList are set there; a null
        // progressPage throws on the envelope line, outside the try.
        encodedRequest = RequestBuilder.encodeRequest(sessionKey, secretToken);
        requestEnvelope = progressPage.buildSoapEnvelope(encodedRequest, requestType);
        final String envelope = requestEnvelope;
        // Captured so the handler fills the list created by this execute, even if a later execute
        // replaces the static itemList.
        final ArrayList<StatusItem> items = itemList;

        try {
            final String url = ApiConfig.getBaseUrl() + "service.asmx";

            final StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("921", response.toString());

                    // Drops any other request still queued under CmpStatus_Req.
                    AppController.getInstance().getRequestQueue()
                            .cancelAll("CmpStatus_Req");

                    lastResponse = response;

                    // A null or empty response skips the listener and shows the error dialog.
                    if (lastResponse != null && !lastResponse.isEmpty()) {

                        try {
                            // Keeps the text from the first '{' to the last '}' to strip the SOAP
                            // wrapper; a body with no '{' makes substring throw into the catch
                            // below.
                            rootObject = new JSONObject(lastResponse.substring(
                                    lastResponse.indexOf("{"),
                                    lastResponse.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + rootObject);

                            resultObject = rootObject.getJSONObject("MRRESP");
                            String statusCode = resultObject.getString("STCODE");

                            ResponseHandler.setStatusCode(statusCode);
                            messageValue = resultObject.get("STMSG");

                            // An array is converted whatever STCODE says; for example, two entries
                            // give two StatusItems. A single object is converted only when STCODE
                            // is "0". Any other value, such as a plain string, is stored as the
                            // message and leaves the list empty.
                            if (messageValue instanceof JSONArray) {

                                JSONArray jsonArray = resultObject
                                        .getJSONArray("STMSG");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    itemName = jsonObject.getString(nameKey);
                                    itemAmount = jsonObject.getString(amountKey);
                                    itemDate = jsonObject.getString(dateKey);
                                    itemStatus = jsonObject.getString(statusKey);
                                    itemDescription = jsonObject.getString(descriptionKey);
                                    itemReply = jsonObject.getString(replyKey);

                                    currentItem = new StatusItem();

                                    currentItem.setItemName(itemName);
                                    currentItem.setItemAmount(itemAmount);
                                    currentItem.setItemDate(itemDate);
                                    currentItem.setItemStatus(itemStatus);
                                    currentItem.setItemDescription(itemDescription);
                                    currentItem.setItemReply(itemReply);

                                    // If a later entry throws, the entries added so far stay in
                                    // the list, but the listener is not called for that response.
                                    items.add(currentItem);
                                }
                            } else if (messageValue instanceof JSONObject) {

                                if (statusCode.equals("0")) {
                                    JSONObject jsonObject = resultObject.getJSONObject("STMSG");

                                    itemName = jsonObject.getString(nameKey);
                                    itemAmount = jsonObject.getString(amountKey);
                                    itemDate = jsonObject.getString(dateKey);
                                    itemStatus = jsonObject.getString(statusKey);
                                    itemDescription = jsonObject.getString(descriptionKey);
                                    itemReply = jsonObject.getString(replyKey);

                                    currentItem = new StatusItem();

                                    currentItem.setItemName(itemName);
                                    currentItem.setItemAmount(itemAmount);
                                    currentItem.setItemDate(itemDate);
                                    currentItem.setItemStatus(itemStatus);
                                    currentItem.setItemDescription(itemDescription);
                                    currentItem.setItemReply(itemReply);

                                    items.add(currentItem);
                                }
                            } else {
                                ResponseHandler.setMessage(resultObject.getString("STMSG"));
                            }

                            BasePage.dismissProgressDialog();
                            // Points the static back at the filled list before the callback, so
                            // readers of itemList see the same list the callback gets.
                            itemList = items;
                            // The callback runs for every response that parses, including with an
                            // empty list for a non-zero single object or a message string.
                            listener.onStatusList(items);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context,
                                    "921" + "  " + context.getResources()
                                            .getString(R.string.error_occured),
                                    R.drawable.error);
                        }

                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(context,
                                "921" + "  " + context.getResources()
                                        .getString(R.string.error_occured),
                                R.drawable.error);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("921",
                            "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // The network error text comes from BasePage.buildErrorMessage with the 921
                    // prefix.
                    BasePage.showErrorDialog(context,
                            progressPage.buildErrorMessage(context, "921", error),
                            R.drawable.error
                    );
                }
            }) {

                @Override
                public byte[] getBody() {
                    return envelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Adding request to request queue
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.timeout,
                    1,
                    1.0f));
            // The retry policy above allows one retry, and the 1.0 multiplier makes that retry's
            // timeout twice AppGlobals.timeout.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "CmpStatus_Req");

        } catch (Exception e) {
            // Failures while building or queuing the request are only logged; the progress dialog
            // shown by execute is not dismissed here.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Order matters: the dialog is shown and itemList reset before sendRequest reads them.
     */
    public void execute(String reqType) {
        requestType = reqType;

        progressPage = new BasePage();
        BasePage.showProgressDialog(context);
        itemList = new ArrayList<>();
        sendRequest();
    }
}
