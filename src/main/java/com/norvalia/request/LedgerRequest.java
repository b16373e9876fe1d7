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
import com.norvalia.listener.ResponseListener;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches ledger rows (member ledger, member discount ledger) between two dates and hands them to a
 * ResponseListener. The rows stay in the static ledgerItems for the report screens.
 */
public class LedgerRequest {

    public static ArrayList<LedgerEntry> ledgerItems = new ArrayList<LedgerEntry>();

    private Context context;
    private ResponseListener listener;
    private String fromDate, toDate, firmId;
    private int wallet;
    private String trnDateKey, particularsKey, crKey, drKey, balanceKey;
    private String requestId, requestBody;

    BasePage basePage;

    public LedgerRequest(Context context, String fromDate, String toDate, ResponseListener listener, String firmId, int wallet,
                         String trnDateKey, String particularsKey, String crKey, String drKey, String balanceKey) {
        this.context = context;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.listener = listener;
        this.firmId = firmId;
        this.wallet = wallet;
        this.trnDateKey = trnDateKey;
        this.particularsKey = particularsKey;
        this.crKey = crKey;
        this.drKey = drKey;
        this.balanceKey = balanceKey;
    }

    private LedgerEntry readEntry(JSONObject row) throws JSONException {
        LedgerEntry entry = new LedgerEntry();
        entry.setTrnDate(row.getString(trnDateKey));
        entry.setParticulars(row.getString(particularsKey));
        entry.setCrAmount(row.getString(crKey));
        entry.setDrAmount(row.getString(drKey));
        entry.setBalance(row.getString(balanceKey));
        return entry;
    }

    protected void sendRequest() {
        requestBody = basePage.buildSoapEnvelope(RequestBuilder.buildLedgerRequest(fromDate, toDate, firmId, wallet), requestId);
        try {
            String url = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("LedgerRequest", response);
                            AppController.getInstance().getRequestQueue().cancelAll("Ledger_Req");
                            try {
                                JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                JSONObject root = jsonObject.getJSONObject("MRRESP");
                                String responseCode = root.getString("STCODE");
                                ResponseHandler.setStatusCode(responseCode);

                                Object message = root.get("STMSG");
                                if (message instanceof JSONArray) {
                                    JSONArray rows = root.getJSONArray("STMSG");
                                    for (int i = 0; i < rows.length(); i++) {
                                        ledgerItems.add(readEntry(rows.getJSONObject(i)));
                                    }
                                } else if (message instanceof JSONObject) {
                                    if (responseCode.equals("0")) {
                                        ledgerItems.add(readEntry(root.getJSONObject("STMSG")));
                                    }
                                } else {
                                    ResponseHandler.setStatusMessage(root.getString("STMSG"));
                                }
                                BasePage.dismissProgressDialog();
                                listener.onResponse(ledgerItems);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                BasePage.dismissProgressDialog();
                                BasePage.showErrorDialog(context, "LedgerRequest " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("LedgerRequest", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    BasePage.dismissProgressDialog();
                    BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "LedgerRequest", error), R.drawable.error);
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
            AppController.getInstance().addToRequestQueue(request, "Ledger_Req");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /** Sends the request for the given action (GetMemberLedger, GetMemberDiscLedger). */
    public void a(String requestId) {
        this.requestId = requestId;
        basePage = new BasePage();
        ledgerItems = new ArrayList<LedgerEntry>();
        BasePage.showProgressDialog(context);
        sendRequest();
    }
}
