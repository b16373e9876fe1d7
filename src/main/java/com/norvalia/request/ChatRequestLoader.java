/*
 * Posts a chat request to the SOAP service and records the server's reply as a chat message.
 * execute sets the request type and creates a BasePage and a DatabaseHelper, then sendRequest
 * builds the envelope and queues a Volley POST under the tag Chat_Req. On a response, the JSON
 * inside the body is read from MRRESP, and its STCODE and STMSG go into ResponseHandler. The
 * message is then saved to the chat table and the listener gets the status code. The static fields
 * are shared by every instance and hold the last request and response.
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
import com.norvalia.listener.ComplaintListener;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.types.ChatSender;

import org.json.JSONObject;

public class ChatRequestLoader {

    /**
     * Shared by all instances, so each constructor call overwrites it; sendRequest reads it only
     * for the WhatsAppRequest type.
     */
    public static String encryptedSession;
    public static String encodedPayload;
    public static String requestType;
    public static String requestBody;
    public static String statusCode = "";
    public static String message;
    public static String lastResponse = "";

    private Context context;
    DatabaseHelper helper;
    ComplaintListener listener;
    BasePage page;


    public ChatRequestLoader(Context context, ComplaintListener listener, String session) {
        this.context = context;
        this.listener = listener;
        encryptedSession = session;
    }

    /**
     * Must run after execute has set requestType, page and helper. A null requestType throws on
     * the type check, before the try block, so it reaches the caller.
     */
    protected void sendRequest() {

        // only the WhatsApp request carries a freshly encrypted session
        if (requestType.equals("WhatsAppRequest")) {
            encodedPayload = RequestBuilder.encryptSession(encryptedSession);
        }

        // For any request type other than WhatsAppRequest, the static encodedPayload keeps
        // whatever value it last held.
        requestBody = page.buildSoapEnvelope(encodedPayload, requestType);
        // Copied into a local so getBody sends this envelope even if another call overwrites the
        // static requestBody before Volley reads it.
        final String body = requestBody;

        try {

            final String url = ApiConfig.getBaseUrl() + "service.asmx";

            final StringRequest jsonObjectRequest = new StringRequest(
                    Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("621", response.toString());

                    // Drops any other request still queued under Chat_Req once this one has
                    // answered.
                    AppController.getInstance().getRequestQueue()
                            .cancelAll("Chat_Req");

                    lastResponse = response;

                    JSONObject jsonObject;

                    // A null or empty body falls through with no action: no dialog is dismissed
                    // and the listener is not called.
                    if (lastResponse != null && !lastResponse.isEmpty()) {

                        try {
                            // Keeps the text from the first '{' to the last '}' so JSON wrapped in
                            // SOAP XML parses, for example <r>{"MRRESP":{...}}</r> yields
                            // {"MRRESP":{...}}. A body with no '{' makes substring throw, which
                            // lands in the catch below.
                            jsonObject = new JSONObject(lastResponse.substring(
                                    lastResponse.indexOf("{"),
                                    lastResponse.lastIndexOf("}") + 1));
                            Log.d("jsonObject asynctask2", "" + jsonObject);

                            JSONObject resultObject = jsonObject.getJSONObject("MRRESP");
                            statusCode = resultObject.getString("STCODE");

                            message = resultObject.getString("STMSG");
                            // Turns each literal backslash-n pair into a real newline, so the text
                            // a\nb sent as two plain characters becomes two lines.
                            message = message.replaceAll("\\\\n","\\\n");

                            ResponseHandler.setMessage(message);
                            ResponseHandler.setStatusCode(statusCode);

                            // The reply is stored with sender ChatSender.SELF under the session id
                            // held by ResponseHandler, and the helper is closed right after;
                            // execute creates a new helper for the next call.
                            helper.saveChatMessage(DatabaseHelper.TABLE_CHAT,
                                    ResponseHandler.getSessionId(),
                                    ChatSender.SELF.toString(),
                                    message,
                                    BasePage.currentTimestamp()
                            );
                            helper.close();

                            BasePage.dismissProgressDialog();

                            listener.onResponse(statusCode);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                            BasePage.dismissProgressDialog();
                            BasePage.showErrorDialog(context,
                                    "621" + "  " + context.getResources()
                                            .getString(R.string.error_occured),
                                    R.drawable.error
                            );
                        }

                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("621",
                            "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    // The network error text comes from BasePage.buildErrorMessage with the 621
                    // prefix, not the fixed string used for parse errors.
                    BasePage.showErrorDialog(context,
                            page.buildErrorMessage(context, "621", error),
                            R.drawable.error
                    );
                }
            }) {

                @Override
                public byte[] getBody() {
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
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
            // The retry policy just above allows one retry. With a backoff multiplier of 1.0,
            // Volley doubles the timeout for it, so an AppGlobals.timeout of 10000 ms gives a
            // 20000 ms second attempt.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, "Chat_Req");

        } catch (Exception e) {
            // Failures while building or queuing the request are only logged; no dialog is shown
            // and the listener is not called.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }



    /**
     * Creates a fresh BasePage and DatabaseHelper on each call, then sends; the request type also
     * lands in the shared static requestType.
     */
    public void execute(String reqType) {
        requestType = reqType;

        page = new BasePage();

        helper = new DatabaseHelper(context);

        sendRequest();
    }


}
