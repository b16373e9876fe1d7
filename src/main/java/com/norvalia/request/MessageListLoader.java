package com.norvalia.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.MessageData;
import com.norvalia.listener.MessageListListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the support chat's new messages (GetWhatsAppMessages). STMSG is an array or a single
 * object of messages, read under the keys given; a text STMSG means no messages. It is polled, so
 * no dialog is shown.
 */
public class MessageListLoader {

    private Context context;
    MessageListListener listener;
    String idKey, textKey, dateKey;

    public MessageListLoader(Context context, MessageListListener listener, String idKey, String textKey, String dateKey) {
        this.context = context;
        this.listener = listener;
        this.idKey = idKey;
        this.textKey = textKey;
        this.dateKey = dateKey;
    }

    public void execute(String action) {
        final String requestBody = new BasePage().buildSoapEnvelope(RequestBuilder.buildRequest("GWAM"), action);
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.getBaseUrl() + "service.asmx", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<MessageData> messages = new ArrayList<MessageData>();
                try {
                    JSONObject result = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                    Object stmsg = result.get("STMSG");
                    JSONArray rows = new JSONArray();
                    if (stmsg instanceof JSONArray)
                        rows = (JSONArray) stmsg;
                    else if (stmsg instanceof JSONObject)
                        rows.put(stmsg);
                    for (int i = 0; i < rows.length(); i++) {
                        MessageData data = new MessageData();
                        data.setMessage(rows.getJSONObject(i).getString(textKey));
                        data.setMessageDate(rows.getJSONObject(i).getString(dateKey));
                        messages.add(data);
                    }
                    listener.onMessagesLoaded(messages);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("MessageListLoader", "Error: " + error.getMessage());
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
        AppController.getInstance().addToRequestQueue(request, "Message_Req");
    }
}
