/*
 * Requests detail records from the SOAP service, turns each entry into a RechargeRecord with a
 * drawable chosen from its category and OPRI value, and hands the list to a RechargeCallback. The
 * constructor stores the JSON field names in static fields. execute sets the request type, a
 * BasePage and a new list, shows the progress dialog and calls loadOnlineDetails. That method
 * builds the envelope, snapshots the key names and list into locals and queues a Volley POST
 * tagged OnlineDetail_Req. Before parsing, the response handler writes the snapshot back into the
 * statics, so the keys match the ones in force when the request was sent.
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
import com.norvalia.callback.RechargeCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.RechargeRecord;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDetailLoader {

    /**
     * JSON field names set by the constructor and used to read each STMSG entry.
     */
    public static String titleKey;
    public static String subtitleKey;
    public static String valueKey;
    public static String valueKey2;
    public static String countKey;
    public static String codeKey;
    /**
     * Holds a field name, the constructor's type argument, used to read each entry's type value.
     */
    public static String itemStatus;
    /**
     * Holds the constructor's label argument: the field name whose value ends up in labelKey.
     */
    public static String statusKey;

    /**
     * Values of the entry being parsed, overwritten for each entry.
     */
    public static String itemTitle;
    public static String itemSubtitle;
    public static String itemCount;
    public static String itemCode;
    public static String itemValue;
    public static String itemType;
    /**
     * Drawable name built for the entry being parsed.
     */
    public static String imageName;
    /**
     * Fixed field name whose value picks the image suffix and becomes the record's priority.
     */
    public static String priorityKey = "OPRI";
    /**
     * Holds the value read through statusKey for the current entry, not a field name; it becomes
     * the record's label.
     */
    public static String labelKey;
    public static String categoryKey;
    public static String noteKey;
    public static String itemLabel;
    public static String itemCategory;
    public static String itemNote;

    public static String requestType;
    public static String sessionToken;
    public static String bodyEnvelope;
    public static String lastResponse = "";

    /**
     * Created fresh by execute and filled by the response handler; the callback receives this
     * list.
     */
    public static ArrayList<RechargeRecord> detailList;
    private Context context;
    BasePage progressPage;

    RechargeCallback listener;

    JSONObject rootObject;
    JSONObject responseObject;
    Object messageValue;
    public RechargeRecord currentItem;

    /**
     * Each argument is a JSON field name. Most go to the matching static, but type goes to
     * itemStatus and label goes to statusKey.
     */
    public OnlineDetailLoader(Context context,
                              RechargeCallback callback,
                              String title, String count,
                              String code, String value2,
                              String type, String subtitle,
                              String label, String value,
                              String note, String category) {
        this.context = context;
        titleKey = title;
        countKey = count;
        codeKey = code;
        valueKey2 = value2;
        itemStatus = type;
        subtitleKey = subtitle;
        statusKey = label;
        valueKey = value;
        noteKey = note;
        categoryKey = category;
        listener = callback;
    }

    /**
     * Sends the online detail request and fills the detail list from the response.
     */
    protected void loadOnlineDetails() {

        // Must follow execute, which sets progressPage and requestType; a null progressPage throws
        // on the next line, before the try.
        sessionToken = RequestBuilder.buildDetailRequest();
        bodyEnvelope = progressPage.buildSoapEnvelope(sessionToken, requestType);

        // Snapshot of the key names and the list as they stand now. The handler restores them, so
        // a constructor call from another instance between send and reply does not change how this
        // reply is parsed.
        final String reqTitleKey = titleKey;
        final String reqSubtitleKey = subtitleKey;
        final String reqCountKey = countKey;
        final String reqCodeKey = codeKey;
        final String reqValueKey2 = valueKey2;
        final String reqItemStatus = itemStatus;
        final String reqNoteKey = noteKey;
        final String reqCategoryKey = categoryKey;
        final String reqStatusKey = statusKey;
        final ArrayList<RechargeRecord> reqDetailList = detailList;

        try {
            final String url = ApiConfig.getBaseUrl() + "service.asmx";

            final StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("941", response);

                    // Drops any other request still queued under OnlineDetail_Req.
                    AppController.getInstance().getRequestQueue()
                            .cancelAll("OnlineDetail_Req");

                    lastResponse = response;

                    // Writes the snapshot back into the statics before any parsing reads them.
                    titleKey = reqTitleKey;
                    subtitleKey = reqSubtitleKey;
                    countKey = reqCountKey;
                    codeKey = reqCodeKey;
                    valueKey2 = reqValueKey2;
                    itemStatus = reqItemStatus;
                    noteKey = reqNoteKey;
                    categoryKey = reqCategoryKey;
                    statusKey = reqStatusKey;
                    detailList = reqDetailList;

                    // A null or empty response closes the progress dialog and shows the error dialog.
                    if (lastResponse != null && !lastResponse.isEmpty()) {

                        try {
                            // Keeps the text from the first '{' to the last '}' to strip the SOAP
                            // wrapper; a body with no '{' makes substring throw into the catch
                            // below.
                            responseObject = new JSONObject(lastResponse.substring(lastResponse.indexOf("{"), lastResponse.lastIndexOf("}") + 1));
                            Log.d("jsonObject  group2", "" + responseObject);

                            rootObject = responseObject.getJSONObject("MRRESP");
                            String statusCode = rootObject.getString("STCODE");

                            ResponseHandler.setStatusCode(statusCode);
                            messageValue = rootObject.get("STMSG");

                            // An array is parsed whatever STCODE says, and a single object only
                            // when STCODE is "0". Any other STMSG, such as a string, becomes the
                            // message and leaves the list empty.
                            if (messageValue instanceof JSONArray) {

                                JSONArray jsonArray = rootObject
                                        .getJSONArray("STMSG");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    // Every configured key, plus OPRI, RTDP and RTDR, must exist
                                    // in the entry. Otherwise getString throws and the response
                                    // ends in the error dialog with no callback.
                                    itemTitle = jsonObject.getString(titleKey);
                                    itemSubtitle = jsonObject.getString(subtitleKey);
                                    itemCount = jsonObject.getString(countKey);
                                    itemCode = jsonObject.getString(codeKey);
                                    itemValue = jsonObject.getString(valueKey2);
                                    itemType = jsonObject.getString(itemStatus);
                                    itemNote = jsonObject.getString(noteKey);
                                    itemCategory = jsonObject.getString(categoryKey);
                                    labelKey = jsonObject.getString(statusKey);
                                    itemLabel = jsonObject.getString(priorityKey);

                                    // A non-empty OPRI picks a prefix by category. For example,
                                    // with OPRI "15", category "2" gives d15, category "1" gives
                                    // pr15 and category "3" gives po15. Any other category, or an
                                    // empty OPRI, falls back to imagenotavailable.
                                    if (itemLabel.length() >= 1) {
                                        switch (itemCategory) {
                                            case "1":
                                                imageName = "pr"+itemLabel;
                                                break;
                                            case "2":
                                                imageName = "d"+itemLabel;
                                                break;
                                            case "3":
                                                imageName = "po"+itemLabel;
                                                break;
                                            default:
                                                imageName = "imagenotavailable";
                                                break;
                                        }
                                    } else {
                                        imageName = "imagenotavailable";
                                    }

                                    // getIdentifier returns 0 when no drawable has that name, so
                                    // the record may hold 0 as its image id.
                                    int resId = context.getResources().getIdentifier(
                                            imageName, "drawable", context.getPackageName());

                                    // A new record is made for each entry, so records already in
                                    // the list are not changed by later entries.
                                    currentItem = new RechargeRecord();

                                    currentItem.setTitle(itemTitle);
                                    currentItem.setSubtitle(itemSubtitle);
                                    currentItem.setCount(itemCount);
                                    currentItem.setCode(itemCode);
                                    currentItem.setValue(itemValue);
                                    currentItem.setType(itemType);
                                    currentItem.setImageResId(resId);
                                    // The OPRI value is stored as the priority, and the value read
                                    // through statusKey as the label.
                                    currentItem.setPriority(itemLabel);
                                    currentItem.setCategory(itemCategory);
                                    currentItem.setLabel(labelKey);
                                    currentItem.setNote(itemNote);
                                    // RTDP and RTDR are read with fixed names, not with keys from
                                    // the constructor.
                                    currentItem.setRtdp(jsonObject.getString("RTDP"));
                                    currentItem.setRtdr(jsonObject.getString("RTDR"));

                                    // If a later entry throws, the entries added so far remain in
                                    // detailList, but the callback is not called.
                                    detailList.add(currentItem);
                                }
                            } else if (messageValue instanceof JSONObject) {

                                // A single object with a non-zero STCODE adds nothing, and the
                                // callback gets an empty list.
                                if (statusCode.equals("0")) {
                                    JSONObject jsonObject = rootObject.getJSONObject("STMSG");

                                    itemTitle = jsonObject.getString(titleKey);
                                    itemSubtitle = jsonObject.getString(subtitleKey);
                                    itemCount = jsonObject.getString(countKey);
                                    itemCode = jsonObject.getString(codeKey);
                                    itemValue = jsonObject.getString(valueKey2);
                                    itemType = jsonObject.getString(itemStatus);
                                    itemNote = jsonObject.getString(noteKey);
                                    itemCategory = jsonObject.getString(categoryKey);
                                    labelKey = jsonObject.getString(statusKey);
                                    itemLabel = jsonObject.getString(priorityKey);

                                    // The prefix rule repeats the array branch above; changing one
                                    // without the other makes single and multiple results map to
                                    // different drawables.
                                    if (itemLabel.length() >= 1) {
                                        switch (itemCategory) {
                                            case "1":
                                                imageName = "pr"+itemLabel;
                                                break;
                                            case "2":
                                                imageName = "d"+itemLabel;
                                                break;
                                            case "3":
                                                imageName = "po"+itemLabel;
                                                break;
                                            default:
                                                imageName = "imagenotavailable";
                                                break;
                                        }
                                    } else {
                                        imageName = "imagenotavailable";
                                    }

                                    int resId = context.getResources().getIdentifier(
                                            imageName, "drawable", context.getPackageName());

                                    currentItem = new RechargeRecord();

                                    currentItem.setTitle(itemTitle);
                                    currentItem.setSubtitle(itemSubtitle);
                                    currentItem.setCount(itemCount);
                                    currentItem.setCode(itemCode);
                                    currentItem.setValue(itemValue);
                                    currentItem.setType(itemType);
                                    currentItem.setImageResId(resId);
                                    currentItem.setNote(itemNote);
                                    currentItem.setCategory(itemCategory);
                                    currentItem.setPriority(itemLabel);
                                    currentItem.setLabel(labelKey);
                                    currentItem.setRtdp(jsonObject.getString("RTDP"));
                                    currentItem.setRtdr(jsonObject.getString("RTDR"));

                                    detailList.add(currentItem);
                                }

                            } else {
                                // Any other STMSG type is kept as the message text in
                                // ResponseHandler; STCODE was already stored above.
                                ResponseHandler.setMessage(rootObject.getString("STMSG"));
                            }

                            // Runs after every branch above, so the dialog from execute closes
                            // before the callback.
                            BasePage.dismissProgressDialog();
                            // detailList here is the restored snapshot, the same list this execute
                            // created.
                            listener.onDetailsLoaded(detailList);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context,
                                    "941" + "  " + context.getResources()
                                            .getString(R.string.error_occured),
                                    R.drawable.error
                            );
                        }

                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(context,
                                "941" + "  " + context.getResources()
                                        .getString(R.string.error_occured),
                                R.drawable.error
                        );
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("941",
                            "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // The network error text comes from BasePage.buildErrorMessage with the 941
                    // prefix.
                    BasePage.showErrorDialog(context,
                            progressPage.buildErrorMessage(context,
                                    "941", error), R.drawable.error);
                }
            }) {

                @Override
                public byte[] getBody() {
                    // Reads the static bodyEnvelope at send time rather than a captured copy, so
                    // the envelope sent is the one present when Volley calls getBody.
                    return bodyEnvelope.getBytes();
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
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "OnlineDetail_Req");

        } catch (Exception e) {
            // Failures while building or queuing the request are only logged; the progress dialog
            // shown by execute is not dismissed here.
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Starts loading the online details.
     *
     * @param reqType the request type to be used
     */
    public void execute(String reqType) {
        // Order matters: the list and progressPage must exist and the dialog must be showing
        // before loadOnlineDetails takes its snapshot and sends.
        requestType = reqType;
        progressPage = new BasePage();

        detailList = new ArrayList<>();
        detailList.clear();

        BasePage.showProgressDialog(context);

        loadOnlineDetails();
    }
}
