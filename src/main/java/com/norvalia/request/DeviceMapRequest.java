package com.norvalia.request;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;

import org.json.JSONObject;

/** Maps this device's id (push token) to the member on the server (MapDeviceID); the callback gets STCODE. */
public class DeviceMapRequest extends SoapTask {

    ComplaintListener listener;
    String deviceId;

    public DeviceMapRequest(Context context, ComplaintListener listener, String deviceId) {
        super(context);
        this.listener = listener;
        this.deviceId = deviceId;
    }

    public void execute(String action, boolean showProgress) {
        send(action, payload("MDID", deviceId), "DeviceMap_Req", "151", showProgress);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) {
        BasePage.dismissProgressDialog();
        listener.onResponse(statusCode);
    }
}
