/*
 * Builds an OFFTRNREP report request from the dates, operator and status, posts it through
 * SoapTask.send, and maps each STMSG row to a ReportItem under fixed column names. sendRequest
 * assigns a new static list before sending; onReply appends to it and hands that list to the
 * listener.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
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
public class OfflineReportTask extends SoapTask {

    /**
     * A fresh list is assigned on every sendRequest; earlier references keep their rows.
     */
    public static ArrayList<ReportItem> reportItems = new ArrayList<ReportItem>();

    private OfflineReportListener listener;
    private String fromDate, toDate, operatorId, statusId;

    public OfflineReportTask(Context context, OfflineReportListener listener, String fromDate, String toDate, String operatorId, String statusId) {
        super(context);
        this.listener = listener;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.operatorId = operatorId;
        this.statusId = statusId;
    }

    /**
     * The column names are fixed here rather than passed in; a missing one throws, and the reply
     * ends in SoapTask's error dialog with no listener call.
     */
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

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        Object message = reply.get("STMSG");
        // An array is read whatever STCODE is, a single object only with "0". An object with
        // another code adds nothing and leaves the text SoapTask stored as the status message.
        if (message instanceof JSONArray || (message instanceof JSONObject && statusCode.equals("0"))) {
            for (JSONObject row : rows(reply))
                reportItems.add(readItem(row));
        } else if (!(message instanceof JSONObject)) {
            // A text STMSG becomes the status message, and no rows are added.
            ResponseHandler.setStatusMessage(reply.getString("STMSG"));
        }
        BasePage.dismissProgressDialog();
        listener.onReportLoaded(reportItems);
    }

    /** Sends the request for the given action (GetOfflineTransactionReport). */
    public void sendRequest(String requestId) {
        reportItems = new ArrayList<ReportItem>();
        send(requestId, RequestBuilder.buildReportRequest("OFFTRNREP", fromDate, toDate, operatorId, statusId),
                "OfflineReport_Req", "OfflineReportTask", true);
    }
}
