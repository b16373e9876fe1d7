/*
 * Requests a scheme list from the SOAP endpoint and delivers it as GroupItem objects to a
 * ListCallback. execute stores the request type, creates the BasePage helper and a new list, then
 * calls sendRequest, which builds the envelope and queues a Volley POST tagged "Scheme_Req". The
 * listener accepts STMSG either as an array of records or as a single record object and reads each
 * with the id and name keys given to the constructor. It opens no progress dialog of its own and
 * writes nothing to storage.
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
import com.norvalia.callback.ListCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.GroupItem;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchemeListRequest{

    /**
     * Static, so assigning them in the constructor changes the values seen by every instance;
     * parsing uses the per-instance copies listIdKey and listNameKey.
     */
    public static String nameKey;
    public static String idKey;
    /**
     * Static fields shared by all instances; requestBody is copied into a final local before
     * sending so this request's body stays fixed.
     */
    public static String responseText,requestType,requestBody,requestCode,itemId,itemName;
    private Context context;
    /**
     * Per-instance copies of the key names, so constructing another instance does not change the
     * keys this one parses with.
     */
    private String listIdKey;
    private String listNameKey;
    GroupItem currentItem;
    ArrayList<GroupItem> itemList;
    ListCallback callback;
    JSONObject rootResponse;
    Object message;
    BasePage basePage;

    public SchemeListRequest(Context context, ListCallback callback, String idKey, String nameKey) {
        this.context = context;
        this.callback = callback;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.listIdKey = idKey;
        this.listNameKey = nameKey;
    }

    protected void sendRequest() {

        requestCode = RequestBuilder.buildSchemeListRequest();
        requestBody = basePage.buildSoapEnvelope(requestCode,requestType);
        // Because getBody returns this captured local, the body stays as built here even if
        // another SchemeListRequest later rewrites the static requestBody.
        final String envelope = requestBody;
        try {
            String url = ApiConfig.getBaseUrl()+"service.asmx";
            StringRequest sr = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("731", response.toString());
                            // Drops any other requests still queued under the same tag once this
                            // response arrives.
                            AppController.getInstance().getRequestQueue().cancelAll("Scheme_Req");
                            responseText = response;
                            // A null or empty body skips both the callback and any dialog; nothing
                            // further happens for this request.
                            if (responseText != null && !responseText.isEmpty()) {
                                try {
                                    // the JSON payload is wrapped in the SOAP response
                                    JSONObject jsonObject = new JSONObject(responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}") + 1));
                                    Log.d("jsonObject  group2", "" + jsonObject);
                                    rootResponse = jsonObject.getJSONObject("MRRESP");
                                    String status = rootResponse.getString("STCODE");
                                    ResponseHandler.setStatusCode(status);
                                    // STMSG is read untyped because the server sends either an
                                    // array for several records or one object for a single record;
                                    // the instanceof checks below pick the matching reader.
                                    message = rootResponse.get("STMSG");
                                    if (status.equals("0")) {
                                        // Example: {"STCODE":"0","STMSG":[{..},{..}]} yields two
                                        // items and {"STCODE":"0","STMSG":{..}} yields one; with
                                        // status "0" and any other STMSG type no item is added and
                                        // the callback gets an empty list.
                                        if (message instanceof JSONArray)
                                        {
                                            JSONArray jsonArray = rootResponse.getJSONArray("STMSG");
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jo = jsonArray.getJSONObject(i);
                                                // A record missing either key throws JSONException;
                                                // items already added stay in itemList, but the
                                                // callback is not called.
                                                itemId = jo.getString(listIdKey);
                                                itemName = jo.getString(listNameKey);
                                                currentItem = new GroupItem();
                                                currentItem.setId(itemId);
                                                currentItem.setName(itemName);
                                                itemList.add(currentItem);
                                            }
                                        }
                                        else if (message instanceof JSONObject)
                                        {
                                            JSONObject jo = rootResponse.getJSONObject("STMSG");
                                            itemId = jo.getString(listIdKey);
                                            itemName = jo.getString(listNameKey);
                                            currentItem = new GroupItem();
                                            currentItem.setId(itemId);
                                            currentItem.setName(itemName);
                                            itemList.add(currentItem);
                                        }
                                    } else {
                                        String status_message = rootResponse.getString("STMSG");
                                        ResponseHandler.setStatusMessage(status_message);
                                    }
                                    // Runs for success and for non-zero statuses alike; in the
                                    // latter case the list is empty and the server text is held in
                                    // ResponseHandler.
                                    callback.onListLoaded(itemList);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    // This class shows no dialog of its own before this call; the
                                    // error dialog follows with the "731" code.
                                    basePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,"731  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                    basePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,"731  "+context.getResources().getString(R.string.error_occured),R.drawable.error);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this on network failure, on timeout after the one retry, or on
                    // an error HTTP status; the callback is not called.
                    VolleyLog.d("731", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    String error_message = basePage.buildErrorMessage(context,"731",error);
                    basePage.showErrorDialog(context,error_message,R.drawable.error);
                }
            }) {
                /**
                 * Request body
                 */
                @Override
                public byte[] getBody() {
                    return envelope.getBytes();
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
            AppController.getInstance().addToRequestQueue(sr, "Scheme_Req");

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Must be called rather than sendRequest, because it creates basePage and itemList, which
     * sendRequest and its listener use; requestType becomes the name passed to buildSoapEnvelope.
     */
    public void execute(String requestType)
    {
        this.requestType =requestType;
        basePage = new BasePage();
        itemList = new ArrayList<GroupItem>();
        itemList.clear();
        sendRequest();
    }
}
