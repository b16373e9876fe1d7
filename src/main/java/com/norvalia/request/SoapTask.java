/*
 * send is the shared path for every subclass. It builds a SOAP envelope for an action and payload
 * and queues a Volley POST under the caller's tag. On reply it extracts the JSON text, reads
 * MRRESP and STCODE, stores them in ResponseHandler, then calls the subclass's onReply. rows turns
 * STMSG into a list of objects, and payload builds the MRREQ XML that goes into the envelope.
 */
package com.norvalia.request;

import android.content.Context;
import android.text.TextUtils;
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
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The common part of the request classes written after the first ones: posts one SOAP action to
 * service.asmx, reads MRRESP from the reply and hands it to onReply; transport and parse errors
 * end in an error dialog carrying the class's error code.
 */
abstract class SoapTask {

    protected Context context;
    /**
     * Recreated on each send; the error listener uses it to build the transport error message.
     */
    BasePage page;

    SoapTask(Context context) {
        this.context = context;
    }

    /**
     * Runs on Volley's main-thread delivery after STCODE is stored, and for a non-zero code after
     * STMSG as well; any exception it throws becomes the error dialog.
     */
    protected abstract void onReply(JSONObject reply, String statusCode) throws JSONException;

    protected void send(String action, String payload, final String tag, final String errorCode, boolean showProgress) {
        try {
            page = new BasePage();
            // Subclasses that pass true dismiss this dialog in their onReply.
            if (showProgress)
                BasePage.showProgressDialog(context);
            final String soapEnvelope = page.buildSoapEnvelope(payload, action);
            String url = ApiConfig.getBaseUrl() + "service.asmx";

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(errorCode, response);
                    // Cancels requests still pending under the same tag, so their replies are not
                    // delivered.
                    AppController.getInstance().getRequestQueue().cancelAll(tag);
                    try {
                        // The JSON is cut from the first "{" to the last "}", so for
                        // <x>{"MRRESP":{...}}</x> the whole object is kept. With no brace, indexOf
                        // gives -1 and substring throws, which lands in the catch below.
                        JSONObject reply = new JSONObject(response.substring(response.indexOf("{"),
                                response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                        String statusCode = reply.getString("STCODE");
                        // Stored globally before onReply, so listeners can read it through
                        // ResponseHandler.
                        ResponseHandler.setStatusCode(statusCode);
                        // Only a failed code sets the status message here; on "0" setting it is
                        // left to the subclass.
                        if (!statusCode.equals("0"))
                            ResponseHandler.setStatusMessage(reply.get("STMSG").toString());
                        onReply(reply, statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        // Parse failures and exceptions from onReply show the class's error code
                        // with the generic error text, and the subclass's listener is not called.
                        BasePage.showErrorDialog(context, errorCode + "  "
                                + context.getResources().getString(R.string.error_occured), R.drawable.error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d(errorCode, "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    // Transport failures, including a timeout after the retry, are turned into
                    // text by BasePage.buildErrorMessage.
                    BasePage.showErrorDialog(context, page.buildErrorMessage(context, errorCode, error), R.drawable.error);
                }
            }) {
                @Override
                public byte[] getBody() {
                    // Encoded with the platform's default charset, which is UTF-8 on Android.
                    return soapEnvelope.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/soap+xml";
                }
            };
            // Allows one retry; with a multiplier of 1.0, Volley doubles the timeout for it,
            // giving T for the first try and 2T for the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1.0f));
            // Queued under the tag so that the cancelAll in the reply handler can find other
            // requests with the same tag.
            AppController.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures while building the request are only logged: no dialog is shown and onReply
            // is not called.
            Crashlytics.logException(e);
        }
    }

    // The rows of a list reply: STMSG as an array or a single object; a text gives no rows.
    static ArrayList<JSONObject> rows(JSONObject reply) throws JSONException {
        ArrayList<JSONObject> rows = new ArrayList<JSONObject>();
        Object message = reply.get("STMSG");
        if (message instanceof JSONArray) {
            // Each array element must itself be an object, or getJSONObject throws.
            for (int i = 0; i < ((JSONArray) message).length(); i++)
                rows.add(((JSONArray) message).getJSONObject(i));
        } else if (message instanceof JSONObject) {
            rows.add((JSONObject) message);
        }
        return rows;
    }

    // A payload of the form RequestBuilder uses, with the given values in order (V1, V2, ...).
    static String payload(String reqType, String... values) {
        // REQTYPE is inserted as given, while the mobile number and SMS pin are HTML-escaped, so
        // "&" becomes "&amp;" and the XML stays well formed.
        StringBuilder sb = new StringBuilder("<MRREQ><REQTYPE>" + reqType + "</REQTYPE><MOBILENO>"
                + TextUtils.htmlEncode(ResponseHandler.getMobileNo()) + "</MOBILENO><SMSPWD>"
                + TextUtils.htmlEncode(ResponseHandler.getSmsPin()) + "</SMSPWD>");
        // Values are numbered from V1: payload("MDID", "abc") ends with <V1>abc</V1></MRREQ>, and
        // a null value gives an empty element.
        for (int i = 0; i < values.length; i++)
            sb.append("<V" + (i + 1) + ">" + TextUtils.htmlEncode(values[i] == null ? "" : values[i]) + "</V" + (i + 1) + ">");
        return sb.append("</MRREQ>").toString();
    }
}
