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
import com.norvalia.data.OutstandingItem;
import com.norvalia.listener.MemberOutstandingListener;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the outstanding of the downline members (or of one member code) for a wallet and hands the
 * rows to a MemberOutstandingListener. The rows stay in the static outstandingList for the report
 * screen. Each row also carries the member's balance under the fixed key BALANCE.
 */
public class MemberOutstandingRequest {

    public static ArrayList<OutstandingItem> outstandingList = new ArrayList<OutstandingItem>();

    private Context context;
    private MemberOutstandingListener listener;
    private String memberCode;
    private int wallet;
    private String memberIdKey, memberCodeKey, firmNameKey, refillKey, receivedKey, debitKey, outstandingKey, balanceKey = "BALANCE";
    private String requestId, requestBody;

    BasePage basePage;

    public MemberOutstandingRequest(Context context, MemberOutstandingListener listener, String memberCode, int wallet,
                                    String memberIdKey, String memberCodeKey, String firmNameKey, String refillKey,
                                    String receivedKey, String debitKey, String outstandingKey) {
        this.context = context;
        this.listener = listener;
        this.memberCode = memberCode;
        this.wallet = wallet;
        this.memberIdKey = memberIdKey;
        this.memberCodeKey = memberCodeKey;
        this.firmNameKey = firmNameKey;
        this.refillKey = refillKey;
        this.receivedKey = receivedKey;
        this.debitKey = debitKey;
        this.outstandingKey = outstandingKey;
    }

    private OutstandingItem readItem(JSONObject row) throws JSONException {
        OutstandingItem item = new OutstandingItem();
        item.setMemberCode(row.getString(memberCodeKey));
        item.setMemberName(row.getString(firmNameKey));
        item.setRefill(row.getString(refillKey));
        item.setReceived(row.getString(receivedKey));
        item.setDebit(row.getString(debitKey));
        item.setOutstanding(row.getString(outstandingKey));
        item.setBalance(row.getString(balanceKey));
        return item;
    }

    protected void sendRequest() {
        requestBody = basePage.buildSoapEnvelope(RequestBuilder.buildOutstandingRequest(memberCode, wallet), requestId);
        try {
            String url = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("MemberOutstandingRequest", response);
                            AppController.getInstance().getRequestQueue().cancelAll("Outstanding_Req");
                            try {
                                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject root = jsonObject.getJSONObject("MRRESP");
                                String responseCode = root.getString("STCODE");
                                ResponseHandler.setStatusCode(responseCode);

                                Object message = root.get("STMSG");
                                if (message instanceof JSONArray) {
                                    JSONArray rows = root.getJSONArray("STMSG");
                                    for (int i = 0; i < rows.length(); i++) {
                                        outstandingList.add(readItem(rows.getJSONObject(i)));
                                    }
                                } else if (message instanceof JSONObject) {
                                    if (responseCode.equals("0")) {
                                        outstandingList.add(readItem(root.getJSONObject("STMSG")));
                                    }
                                } else {
                                    ResponseHandler.setStatusMessage(root.getString("STMSG"));
                                }
                                BasePage.dismissProgressDialog();
                                listener.onOutstandingLoaded(outstandingList);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "MemberOutstandingRequest " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("MemberOutstandingRequest", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "MemberOutstandingRequest", error), R.drawable.error);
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
            AppController.getInstance().addToRequestQueue(request, "Outstanding_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /** Sends the request for the given action (GetMemberOutstanding). */
    public void execute(String requestId) {
        this.requestId = requestId;
        basePage = new BasePage();
        outstandingList = new ArrayList<OutstandingItem>();
        BasePage.showProgressDialog(context);
        sendRequest();
    }

    public void startRequest(String requestId) { execute(requestId); }

    public void sendRequest(String requestId) { execute(requestId); }

    public void fetchOutstanding(String requestId) { execute(requestId); }
}
