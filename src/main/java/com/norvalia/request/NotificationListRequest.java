package com.norvalia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.listener.StringListListener;
import com.norvalia.model.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the member's notifications (GetNotificationsList): STMSG is an array of texts or one
 * text, handed on as a list; any other STCODE than "0" shows STMSG as an error.
 */
public class NotificationListRequest {

    private Context context;
    StringListListener listener;
    BasePage basePage = new BasePage();

    public NotificationListRequest(Context context, StringListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void send(String action) {
        final String requestBody = basePage.buildSoapEnvelope(RequestBuilder.buildRequest("GNL"), action);
        BasePage.showProgressDialog(context);
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                BasePage.dismissProgressDialog();
                try {
                    JSONObject result = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                    ResponseHandler.setStatusCode(result.getString("STCODE"));
                    if (!ResponseHandler.getStatusCode().equals("0")) {
                        BasePage.showErrorDialog(context, result.getString("STMSG"), R.drawable.error);
                        return;
                    }
                    ArrayList<String> items = new ArrayList<String>();
                    JSONArray rows = result.optJSONArray("STMSG");
                    if (rows == null)
                        items.add(result.getString("STMSG"));
                    else
                        for (int i = 0; i < rows.length(); i++)
                            items.add(rows.getString(i));
                    listener.onResult(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    BasePage.showErrorDialog(context, context.getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Crashlytics.logException(error);
                BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "GNL", error), R.drawable.error);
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
        request.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(request, "Notification_Req");
    }
}
