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
import com.norvalia.R;
import com.norvalia.callback.BclListCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.OptionItem;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the box types, connection types and languages a DTH operator offers for a new connection
 * (DA_GetBCLList) into the three static lists, then hands the box types to the callback.
 * Reply: MRRESP.STCODE "0" and STMSG {BOXTYPE:[{ID,NAME}], CONNTYPE:[{CODE,NAME}], LANGUAGE:[{NAME}]}.
 */
public class BclListRequest {

    Context context;
    BclListCallback callback;
    String operatorCode;
    String action, requestBody;
    BasePage basePage;
    public static ArrayList<OptionItem> boxTypes, connectionTypes, languages;

    public BclListRequest(Context context, BclListCallback callback, String operatorCode) {
        this.context = context;
        this.callback = callback;
        this.operatorCode = operatorCode;
    }

    public void execute(String param) {
        action = param;
        basePage = new BasePage();
        boxTypes = new ArrayList<OptionItem>();
        connectionTypes = new ArrayList<OptionItem>();
        languages = new ArrayList<OptionItem>();
        BasePage.showProgressDialog(context);

        String data = "<MRREQ><REQTYPE>DABCL</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO>"
                + "<SMSPWD>" + ResponseHandler.getSmsPin().trim() + "</SMSPWD>"
                + "<OPCODE>" + operatorCode + "</OPCODE></MRREQ>";
        requestBody = basePage.buildSoapEnvelope(data, action);

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiConfig.getBaseUrl() + "service.asmx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        Log.d("602", result);
                        BasePage.dismissProgressDialog();
                        try {
                            JSONObject resp = new JSONObject(result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                            String status = resp.getString("STCODE");
                            ResponseHandler.setStatusCode(status);
                            if (status.equals("0")) {
                                JSONObject lists = resp.getJSONObject("STMSG");
                                fill(lists.getJSONArray("BOXTYPE"), boxTypes);
                                fill(lists.getJSONArray("CONNTYPE"), connectionTypes);
                                fill(lists.getJSONArray("LANGUAGE"), languages);
                            } else {
                                ResponseHandler.setStatusMessage(resp.getString("STMSG"));
                            }
                            callback.onResult(boxTypes);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.showErrorDialog(context, "602  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Crashlytics.logException(error);
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(context, basePage.buildErrorMessage(context, "602", error), R.drawable.error);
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
        strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1.0F));
        AppController.getInstance().addToRequestQueue(strReq, "BCLList_Req");
    }

    private static void fill(JSONArray rows, ArrayList<OptionItem> list) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            OptionItem item = new OptionItem();
            item.setId(row.optString("ID"));
            item.setCode(row.optString("CODE"));
            item.setName(row.optString("NAME"));
            list.add(item);
        }
    }
}
