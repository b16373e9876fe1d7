/*
 * Shows a list of per-service discounts, fetched by one SOAP POST when the screen is created. The
 * code reads the JSON object MRRESP embedded in the reply and stores its STCODE in
 * ResponseHandler. On "0", each row of STMSG becomes a DiscountItem, added to the list the adapter
 * shows. Every failure goes through fail: a non-zero code, an unexpected STMSG shape, a parse
 * error or a network error. fail leaves a message in ResponseHandler and finishes with
 * RESULT_CANCELED, while Back finishes with RESULT_OK.
 */
package com.obnoria;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.obnoria.adapter.DiscountAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discount matrix: the member's discount per service, fetched with GetDiscountMatrix. Started by
 * ReportList for result 20; on a failure it finishes with RESULT_CANCELED and ReportList shows the
 * message kept in ResponseHandler.
 */
public class DiscountMatrix extends BaseActivity {
    ListView listView;
    ArrayList<DiscountItem> discountItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discountmatrix);
        // Installs CrashHandler only if it is not already the default handler, so reopening the
        // screen does not replace it with a new instance each time.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.discount_matrix) + "</font>"));

        listView = (ListView) findViewById(R.id.listDiscount);
        discountItems = new ArrayList<DiscountItem>();
        // The adapter holds the same list object that the response listener fills, so adding items
        // and then calling notifyDataSetChanged updates the view.
        listView.setAdapter(new DiscountAdapter(this, R.layout.discount_row, discountItems));
        fetchDiscountMatrix();
    }

    /**
     * getString throws when a key is absent, so one incomplete row sends the whole response to the
     * catch block and to fail.
     */
    private DiscountItem readItem(JSONObject row) throws Exception {
        return new DiscountItem(row.getString("SERVICENAME"), row.getString("DISCOUNT"), row.getString("DISCOUNTTYPE"));
    }

    private void fail(String message) {
        // The message is stored before finish, so the caller can read it from ResponseHandler
        // after receiving RESULT_CANCELED.
        ResponseHandler.setStatusMessage(message);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void fetchDiscountMatrix() {
        // Both listeners dismiss this dialog before anything else, whether the request succeeds or
        // fails.
        showProgressDialog(this);
        final String soapEnvelope = buildSoapEnvelope(RequestBuilder.build("GDM"), "GetDiscountMatrix");
        StringRequest request = new StringRequest(Request.Method.POST, ApiConfig.getBaseUrl() + "service.asmx",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("DiscountMatrix", response);
                        BasePage.dismissProgressDialog();
                        try {
                            // Takes the text from the first "{" to the last "}" inclusive, which
                            // pulls the JSON out of the surrounding SOAP markup. For example,
                            // "<r>{"MRRESP":{...}}</r>" yields "{"MRRESP":{...}}". With no braces,
                            // indexOf returns -1 and substring throws, which ends in the catch
                            // block.
                            JSONObject jsonObj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1)).getJSONObject("MRRESP");
                            ResponseHandler.setStatusCode(jsonObj.getString("STCODE"));
                            if (!ResponseHandler.getStatusCode().equals("0")) {
                                fail(jsonObj.getString("STMSG"));
                                return;
                            }
                            // On success, STMSG is an array when there are several rows and a
                            // single object when there is one. Any other type, such as a plain
                            // string, is passed to fail as the message.
                            Object message = jsonObj.get("STMSG");
                            if (message instanceof JSONArray) {
                                JSONArray rows = (JSONArray) message;
                                for (int i = 0; i < rows.length(); i++) {
                                    discountItems.add(readItem(rows.getJSONObject(i)));
                                }
                            } else if (message instanceof JSONObject) {
                                discountItems.add(readItem((JSONObject) message));
                            } else {
                                fail(jsonObj.getString("STMSG"));
                                return;
                            }
                            ((DiscountAdapter) listView.getAdapter()).notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            fail(getResources().getString(R.string.error_occured));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Crashlytics.logException(volleyError);
                BasePage.dismissProgressDialog();
                fail(buildErrorMessage(DiscountMatrix.this, "DiscountMatrix", volleyError));
            }
        }) {
            @Override
            public byte[] getBody() {
                // The envelope is encoded with the platform's default charset.
                return soapEnvelope.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/soap+xml";
            }
        };
        // Allows at most one retry, with the timeout taken from requestTimeoutMs.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "DiscountMatrix_Req");
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /** One service's discount: the discount is numeric text, its type "%" or "Rs". */
    public static class DiscountItem {
        private String serviceName, discount, discountType;

        public DiscountItem(String serviceName, String discount, String discountType) {
            this.serviceName = serviceName;
            this.discount = discount;
            this.discountType = discountType;
        }

        public String getServiceName() { return serviceName; }

        public String getDiscount() { return discount; }

        public String getDiscountType() { return discountType; }
    }
}
