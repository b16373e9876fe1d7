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
import com.norvalia.listeners.OfflineReportListener;
import com.norvalia.model.ReportItem;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the offline (utility) service transactions between two dates, for one operator and status,
 * and hands them to an OfflineReportListener. The rows stay in the static reportItems for OSerReport.
 */
public class OfflineReportTask {

    public static ArrayList<ReportItem> reportItems = new ArrayList<ReportItem>();

    private Context context;
    private OfflineReportListener listener;
    private String fromDate, toDate, operatorId, statusId;
    private String requestId, requestBody;

    BasePage basePage;

    public OfflineReportTask(Context context, OfflineReportListener listener, String fromDate, String toDate, String operatorId, String statusId) {
        this.context = context;
        this.listener = listener;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.operatorId = operatorId;
        this.statusId = statusId;
    }

    private ReportItem readItem(JSONObject row) throws JSONException {
        ReportItem item = new ReportItem();
        item.setTransactionId(row.getString("TRNNO"));
        item.setDate(row.getString("TRNDATE"));
        item.setServiceName(row.getString("SERVICENAME"));
        item.setCustomerNumber(row.getString("CUSTOMERNO"));
        item.setAmount(row.getString("AMOUNT"));
        item.setStatus(row.getString("STATUS"));
        item.setRemarks(row.getString("REMARKS"));
        return item;
    }

    protected void send() {
        requestBody = basePage.buildSoapEnvelope(RequestBuilder.buildReportRequest("OFFTRNREP", fromDate, toDate, operatorId, statusId), requestId);
        try {
            String url = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("OfflineReportTask", response);
                            AppController.getInstance().getRequestQueue().cancelAll("OfflineReport_Req");
                            try {
                                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject root = jsonObject.getJSONObject("MRRESP");
                                String responseCode = root.getString("STCODE");
                                ResponseHandler.setStatusCode(responseCode);

                                Object message = root.get("STMSG");
                                if (message instanceof JSONArray) {
                                    JSONArray rows = root.getJSONArray("STMSG");
                                    for (int i = 0; i < rows.length(); i++) {
                                        reportItems.add(readItem(rows.getJSONObject(i)));
                                    }
                                } else if (message instanceof JSONObject) {
                                    if (responseCode.equals("0")) {
                                        reportItems.add(readItem(root.getJSONObject("STMSG")));
                                    }
                                } else {
                                    ResponseHandler.setStatusMessage(root.getString("STMSG"));
                                }
                                BasePage.dismissProgressDialog();
                                listener.onReportLoaded(reportItems);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "OfflineReportTask " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("OfflineReportTask", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "OfflineReportTask", error), R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() {
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1.0f));
            AppController.getInstance().addToRequestQueue(request, "OfflineReport_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /** Sends the request for the given action (GetOfflineTransactionReport). */
    public void sendRequest(String requestId) {
        this.requestId = requestId;
        basePage = new BasePage();
        reportItems = new ArrayList<ReportItem>();
        BasePage.showProgressDialog(context);
        send();
    }
}
