/*
 * Fetches the DTH offers for a circle, operator and amount and hands them to OfferCallback as a
 * list. execute resets the shared static offers list, shows a progress dialog and calls
 * prepareRequest, which builds the envelope and passes control to sendRequest to post it through
 * the Volley queue. The reply's STMSG may be a single object or an array, and each element becomes
 * one DthOffer entry after a leading placeholder entry.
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
import com.norvalia.R;
import com.norvalia.RequestBuilder;
import com.norvalia.callback.OfferCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.common.DthOffer;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DthOfferRequest  {

    Context context;
    OfferCallback callback;
    String circle;
    String operator;
    /**
     * Kept as text and passed to the builder unchanged.
     */
    String amount;
    /**
     * A scratch reference reused for each entry that onResponse builds; a new DthOffer is created
     * every time, so the list entries are distinct objects.
     */
    DthOffer offer;
    /**
     * Holds the builder's request data, not the server reply; the reply text goes into
     * rawResponse.
     */
    String response;
    String requestBody,action;
    String rawResponse ="";
    /**
     * Static and null until the first execute; onResponse adds to it, so execute must run before
     * any reply arrives.
     */
    public static ArrayList<DthOffer> offers;
    BasePage basePage;
    JSONObject rootJson,mrResponse;
    /**
     * Held as Object so onResponse can test whether STMSG came as an array or as a single object.
     */
    Object stMsg;

    /**
     * Stores its arguments only; nothing is sent until execute.
     */
    public DthOfferRequest(Context context, OfferCallback callback, String circle, String operator, String amount) {

        this.context = context;
        this.callback = callback;
        this.circle = circle;
        this.operator = operator;
        this.amount = amount;

    }

    private void sendRequest() {



        try {

            String url=ApiConfig.getBaseUrl() + "service.asmx";

                // prepare the Request
                StringRequest strReq =  new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String result) {
                                Log.d("601", result.toString());
                                // Cancelling request
                                AppController.getInstance().getRequestQueue().cancelAll("DTHOffer_Req");
                                rawResponse =result;

                                if(rawResponse !=null && !rawResponse.isEmpty()){
                                    try {

                                                // Parses from the first '{' to the last '}'
                                                // inclusive; a reply without braces makes substring
                                                // throw, and the catch below shows the error dialog.
                                                rootJson = new JSONObject(rawResponse.substring(rawResponse.indexOf("{"),rawResponse.lastIndexOf("}") + 1));

                                                Log.d("jsonObject  group2", "" + rootJson);

                                                mrResponse = rootJson.getJSONObject("MRRESP");


                                            String status = mrResponse.getString("STCODE");
                                            ResponseHandler.setStatusCode(status);

                                            if (status.equals("0")) {
                                                stMsg = mrResponse.get("STMSG");

                                                // On success the list always starts with this
                                                // placeholder named "Select" with empty id, amount
                                                // and rtd, so real offers begin at index 1. An array
                                                // of three offers yields a list of four.
                                                offer = new DthOffer();
                                                offer.setOfferId("");
                                                offer.setOfferName("Select");
                                                offer.setAmount("");
                                                offer.setRtd("");

                                                offers.add(offer);

                                                if(stMsg instanceof JSONArray){

                                                    // Each element must carry OID, ONM, AMT and RTD; a
                                                    // missing key throws, the callback is skipped, and
                                                    // entries added before it stay in the static list.
                                                    JSONArray jArray = mrResponse.getJSONArray("STMSG");

                                                    for (int i = 0; i < jArray.length(); i++) {
                                                        JSONObject jsonobject = jArray.getJSONObject(i);

                                                        offer = new DthOffer();
                                                        offer.setOfferId(jsonobject.getString("OID"));
                                                        offer.setOfferName(jsonobject.getString("ONM"));
                                                        offer.setAmount(jsonobject.getString("AMT"));
                                                        offer.setRtd(jsonobject.getString("RTD"));

                                                        offers.add(offer);

                                                    }
                                            }else{

                                                    // A single STMSG object gives exactly one real offer
                                                    // after the placeholder.
                                                    JSONObject jsonobject = mrResponse.getJSONObject("STMSG");

                                                    offer = new DthOffer();
                                                    offer.setOfferId(jsonobject.getString("OID"));
                                                    offer.setOfferName(jsonobject.getString("ONM"));
                                                    offer.setAmount(jsonobject.getString("AMT"));
                                                    offer.setRtd(jsonobject.getString("RTD"));

                                                    offers.add(offer);


                                                }


                                            }else{

                                                // On a non-zero status this reply adds no entries,
                                                // and the callback below still receives the list.
                                                ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));
                                            }
                                            // Here the callback runs before the dialog is
                                            // dismissed.
                                            callback.onOffersLoaded(offers);
                                            basePage.dismissProgressDialog();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        basePage.dismissProgressDialog();
                                        basePage.showErrorDialog(context,"601  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                                    }
                                } else {
                                    basePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,"601  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("601", "Error: " + error.getMessage());
                        Crashlytics.logException(error);
                        basePage.dismissProgressDialog();
                        basePage.showErrorDialog(context,basePage.buildErrorMessage(context,"601",error),R.drawable.error);
                    }
                })

                {


                        @Override
                        public byte[] getBody() {
                            // Reads the field at send time rather than a captured copy;
                            // prepareRequest has already set it.
                            return requestBody.getBytes();
                        }

                        @Override
                        public String getBodyContentType() {
                            return "application/soap+xml";
                        }



                };

                // One retry, so a post that times out may be sent twice.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1.0F);
                strReq.setRetryPolicy(policy);
                // A request still waiting for its reply is for an earlier choice: cancel it, so
                // its reply neither fills the list execute just reset nor cancels this one.
                AppController.getInstance().getRequestQueue().cancelAll("DTHOffer_Req");
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq,"DTHOffer_Req");


        }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);

        }

    }

    protected void prepareRequest() {
        
        // The builder output goes into response, and the envelope below wraps it with the action
        // name.
        response = RequestBuilder.buildDthOfferRequest(circle,operator,amount);

        requestBody=basePage.buildSoapEnvelope(response,action);

        // Only sendRequest is guarded; exceptions from the builder or envelope step reach the
        // caller of execute.
        try {


            sendRequest();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void execute(String param) {
        this.action = param;
        basePage = new BasePage();
        // A fresh list for each call, so offers from an earlier choice do not mix with the new
        // ones.
        offers = new ArrayList<DthOffer>();
         // The dialog is always shown here; every reply or error path dismisses it.
         basePage.showProgressDialog(context);

        prepareRequest();


    }
}
