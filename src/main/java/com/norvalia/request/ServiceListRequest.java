/*
 * Posts a GSL request through SoapTask.send and, when STCODE is "0", clears the service table. It
 * then reads each STMSG row into a ServiceItem2 under the caller's keys, adds it to the callback
 * list and inserts it as a table row. PLANS_LINK and UBSERVICES are optional: a missing one
 * becomes "" or 0. showProgress pairs the dialog shown by send with the dismiss in onReply.
 */
package com.norvalia.request;

import android.content.ContentValues;
import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.listener.ServiceListCallback;
import com.norvalia.model.ServiceItem2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the operator services the member may use (GetServiceList), read under the given keys, and
 * replaces the local service table with them when STCODE is "0" (plus PLANS_LINK and UBSERVICES).
 */
public class ServiceListRequest extends SoapTask {

    ServiceListCallback listener;
    /**
     * Column names of a reply row; each is required, so a missing key throws and SoapTask shows
     * its error dialog instead of calling back.
     */
    String serviceIdKey, serviceNameKey, smsCodeKey, serviceTypeKey, serviceModeKey, operatorIdKey;
    boolean showProgress;

    public ServiceListRequest(Context context, ServiceListCallback listener, String serviceIdKey, String serviceNameKey,
                              String smsCodeKey, String serviceTypeKey, String serviceModeKey, String operatorIdKey,
                              boolean showProgress) {
        super(context);
        this.listener = listener;
        this.serviceIdKey = serviceIdKey;
        this.serviceNameKey = serviceNameKey;
        this.smsCodeKey = smsCodeKey;
        this.serviceTypeKey = serviceTypeKey;
        this.serviceModeKey = serviceModeKey;
        this.operatorIdKey = operatorIdKey;
        this.showProgress = showProgress;
    }

    public void execute(String action) {
        send(action, RequestBuilder.buildRequest("GSL"), "ServiceList_Req", "211", showProgress);
    }

    public void sendRequest(String action) {
        execute(action);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        ArrayList<ServiceItem2> services = new ArrayList<ServiceItem2>();
        if (statusCode.equals("0")) {
            DatabaseHelper helper = new DatabaseHelper(context);
            // Cleared before the rows are read; if a row throws, only the earlier rows are in the
            // table.
            helper.clearTable(DatabaseHelper.SERVICE_TABLE);
            for (JSONObject row : rows(reply)) {
                ServiceItem2 service = new ServiceItem2();
                service.setServiceId(row.getString(serviceIdKey));
                service.setServiceName(row.getString(serviceNameKey));
                service.setSmsCode(row.getString(smsCodeKey));
                service.setServiceType(row.getString(serviceTypeKey));
                service.setServiceMode(row.getString(serviceModeKey));
                service.setOperatorId(row.getString(operatorIdKey));
                // optString returns "" and optInt returns 0 for an absent key, so rows without
                // these fields still load.
                service.setPlansLink(row.optString("PLANS_LINK"));
                service.setUbServices(row.optInt("UBSERVICES"));
                services.add(service);

                ContentValues values = new ContentValues();
                values.put("ServiceID", service.getServiceId());
                values.put("ServiceName", service.getServiceName());
                values.put("SMSCode", service.getServiceCode());
                values.put("ServiceType", service.getServiceType());
                values.put("ServiceMode", service.getServiceMode());
                values.put("OperatorID", service.getOperatorId());
                values.put("PLANS_LINK", service.getPlansLink());
                // These keys must match the service table's column names.
                values.put("UBServices", service.getUbServices());
                // insert returns -1 instead of throwing on a rejected row, and the item is still
                // in the callback list.
                helper.getWritableDatabase().insert(DatabaseHelper.SERVICE_TABLE, null, values);
            }
            helper.close();
        }
        if (showProgress)
            BasePage.dismissProgressDialog();
        // Called for every STCODE; with a non-zero code the list is empty and the table untouched.
        listener.onServiceList(services);
    }
}
