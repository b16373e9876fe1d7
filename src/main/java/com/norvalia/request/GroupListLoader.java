/*
 * Loads the list of groups from the SOAP service, replaces the stored groups in the local database
 * and passes the list to a ListCallback. execute keeps the request parameter and creates a
 * BasePage, a DatabaseHelper and an empty list. loadGroups then builds the envelope, and
 * sendGroupListRequest queues a Volley POST tagged GroupList_Req. When STCODE is "0", the STMSG
 * array or single object becomes GroupItem entries that overwrite the group table; otherwise STMSG
 * is stored as the message. The callback then receives the list, which is empty if nothing was
 * parsed.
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
import com.norvalia.HelperLib.DatabaseHelper;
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

public class GroupListLoader {
    public static String requestType;
    public static String encodedBody;
    public static String requestParam;
    public static String lastResponse = "";

    /**
     * Static copies of the constructor tags. Parsing here reads the per-instance nameField and
     * idField instead, so a later constructor cannot change this instance's keys.
     */
    public static String nameKey;
    public static String idKey;

    private final String nameField;
    private final String idField;

    /**
     * Null until execute creates it; the response handler then fills it.
     */
    ArrayList<GroupItem> groupList = null;

    GroupItem groupItem;

    /**
     * Last parsed id and name, overwritten for each entry.
     */
    public static String groupName;
    public static String groupId;

    private Context context;
    ListCallback listener;
    BasePage page;

    DatabaseHelper helper;
    Object rawMessage;
    JSONObject responseObject;
    JSONObject rootObject;

    /**
     * nameTag and idTag are the JSON field names read from each STMSG entry. They are stored in
     * the shared static fields and also kept per instance for parsing.
     */
    public GroupListLoader(Context context, ListCallback listener, String idTag, String nameTag) {
        // The id tag is the third constructor argument and the name tag the fourth.
        this.context = context;
        this.listener = listener;
        nameKey = nameTag;
        idKey = idTag;
        nameField = nameTag;
        idField = idTag;
    }

    private void sendGroupListRequest() {
        try {
            final String url = ApiConfig.getBaseUrl() + "service.asmx";
            // Captured so getBody sends this envelope even if the static encodedBody changes
            // before Volley reads it.
            final String body = encodedBody;

            final StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("201", response.toString());

                    // Drops any other request still queued under GroupList_Req.
                    AppController.getInstance().getRequestQueue()
                            .cancelAll("GroupList_Req");

                    lastResponse = response;

                    if (lastResponse != null && !lastResponse.isEmpty()) {

                        try {
                            // Keeps the text from the first '{' to the last '}'. With no '{',
                            // substring throws a StringIndexOutOfBoundsException, which the
                            // general catch below handles.
                            responseObject = new JSONObject(lastResponse.substring(
                                    lastResponse.indexOf("{"),
                                    lastResponse.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + responseObject);

                            rootObject = responseObject.getJSONObject("MRRESP");

                            String statusCode = rootObject.getString("STCODE");
                            ResponseHandler.setStatusCode(statusCode);

                            rawMessage = rootObject.get("STMSG");

                            // Only STCODE "0" touches the database. If STMSG is then neither an
                            // array nor an object, no item is parsed, yet the table is still
                            // cleared and an empty list saved.
                            if (statusCode.equals("0")) {

                                // The table is cleared and saved only once every entry has parsed.
                                if (rawMessage instanceof JSONArray) {

                                    JSONArray jsonArray = rootObject
                                            .getJSONArray("STMSG");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObjectd = jsonArray.getJSONObject(i);

                                        // Both keys must exist. A missing one throws
                                        // JSONException, which reaches the error dialog.
                                        groupId = jsonObjectd.getString(idField);
                                        groupName = jsonObjectd.getString(nameField);

                                        groupItem = new GroupItem();

                                        groupItem.setGroupName(groupName);
                                        groupItem.setGroupId(groupId);
                                        // For example, an array of three entries adds three
                                        // GroupItems in array order.
                                        groupList.add(groupItem);
                                    }
                                } else if (rawMessage instanceof JSONObject) {

                                    JSONObject jsonObjectd = rootObject.getJSONObject("STMSG");

                                    groupId = jsonObjectd.getString(idField);
                                    groupName = jsonObjectd.getString(nameField);
                                    groupItem = new GroupItem();

                                    groupItem.setGroupName(groupName);
                                    groupItem.setGroupId(groupId);
                                    groupList.add(groupItem);
                                }
                                // Clears before saving, so rows from earlier loads are removed
                                // before this response's groups are saved under the session id
                                // from ResponseHandler.
                                helper.clearTable(DatabaseHelper.TABLE_GROUP);
                                helper.saveGroups(DatabaseHelper.TABLE_GROUP, ResponseHandler.getSessionId(), groupList);
                                // The helper is closed after one save; execute creates a new one
                                // for the next load.
                                helper.close();
                            } else {
                                ResponseHandler.setMessage(rootObject.getString("STMSG"));
                            }
                            // Called for both status branches, and a non-zero STCODE gives an
                            // empty list. This path calls no dismissProgressDialog, unlike the
                            // error paths in this handler.
                            listener.onListLoaded(groupList);
                        } catch (JSONException je) {
                            // A JSONException is logged and shown in the error dialog, with no
                            // listener call.
                            je.printStackTrace();
                            Crashlytics.logException(je);
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context,
                                    "201" + "  " + context.getResources()
                                            .getString(R.string.error_occured),
                                    R.drawable.error
                            );
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context,
                                    "201" + "  " + context.getResources()
                                            .getString(R.string.error_occured),
                                    R.drawable.error
                            );
                        }

                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(context,
                                "201" + "  " + context.getResources()
                                        .getString(R.string.error_occured),
                                R.drawable.error
                        );
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("201",
                            "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // The network error text comes from BasePage.buildErrorMessage with the 201
                    // prefix.
                    BasePage.showErrorDialog(context,
                            page.buildErrorMessage(context, "201", error),
                            R.drawable.error
                    );
                }
            }) {

                @Override
                public byte[] getBody() {
                    return body.getBytes();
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
            // The retry policy above allows one retry, and the 1.0 multiplier gives that retry
            // twice AppGlobals.timeout.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "GroupList_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Needs page from execute; a null page throws at the envelope line, outside the try.
     */
    protected void loadGroups() {

        // requestType holds the RequestBuilder result and goes in as the first argument of
        // buildSoapEnvelope, with requestParam from execute as the second.
        requestType = RequestBuilder.buildBaseRequest();
        encodedBody  = page.buildSoapEnvelope(requestType, requestParam);

        try {
            sendGroupListRequest();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets state for one load with a fresh BasePage, DatabaseHelper and empty groupList, then
     * calls loadGroups; no progress dialog is shown here.
     */
    public void execute(String reqParam) {
        requestParam = reqParam;
        page = new BasePage();

        helper = new DatabaseHelper(context);

        groupList = new ArrayList<>();
        groupList.clear();

        loadGroups();
    }

}
