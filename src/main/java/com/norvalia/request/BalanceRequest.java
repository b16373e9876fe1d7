/*
 * Builds one of eight SOAP calls chosen by an action name, posts it to the service endpoint
 * through the shared Volley queue, and copies the status and balance values from the JSON inside
 * the reply into ResponseHandler before passing the raw reply to the listener. The call order is
 * fixed: the constructor only stores inputs, execute sets the action, creates the BasePage and may
 * show a progress dialog, prepareRequest picks a builder and wraps its output in an envelope, and
 * sendRequest queues the post. Every later step dereferences basePage, so nothing works before
 * execute.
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
import com.norvalia.listener.ComplaintListener;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceRequest  {

    private Context context;
    /**
     * Receives the raw reply text, and only after its status was parsed without an exception.
     */
    ComplaintListener callback;
   /**
    * amount and quantity are handed unchanged to whichever RequestBuilder method the action
    * selects; several actions ignore quantity.
    */
   double amount;
    int quantity;
    /**
     * These fields are static, so all instances share them. The constructor and execute overwrite
     * them, and a reply is read with the action and keys current when its request was sent.
     */
    public static String pinCode,mobileNo,action,loginId,balanceKey,amountKey,showProgress;
    public static String requestData,requestBody,balanceDetail,platform="OS",statusMessage,response ="";
    public static String balance="";
/**
 * Created anew by each execute call; the listeners use it to close the progress dialog and show
 * errors.
 */
BasePage basePage;
    JSONObject jsonResponse;


    /**
     * No request is built or sent here. showProgress must not be null, because execute calls
     * equals on it.
     */
    public BalanceRequest(Context context, ComplaintListener callback, String lId, double amount,int quantity,String pinCode,
                          String mobileNo,String balanceKey, String amountKey, String showProgress) {

        this.context = context;
        this.loginId=lId;
        this.amount=amount;
       this.quantity =quantity;
        this.pinCode =pinCode;
        this.mobileNo = mobileNo;
        this.balanceKey = balanceKey;
        this.amountKey = amountKey;
        this.callback = callback;
        this.showProgress = showProgress;


    }

    private void sendRequest() {
        // The anonymous listener and request body may only read effectively final variables, so
        // these locals carry this request's values into them.
        final String reqAction = action, reqBalanceKey = balanceKey, reqAmountKey = amountKey, reqBody = requestBody;


        try {

                // Every action posts to the same endpoint; only the envelope built in
                // prepareRequest tells the actions apart.
                String url=ApiConfig.getBaseUrl() + "service.asmx";

                // prepare the Request
                StringRequest strReq =  new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(String result) {
                                Log.d("101", result.toString());
                                // Cancelling request
                                AppController.getInstance().getRequestQueue().cancelAll("Balance_Req");
                                response=result;

                                // A null or empty reply skips parsing and the callback, and the
                                // progress dialog is dismissed and an error shown on this path.
                                if(response!=null && !response.isEmpty()){

                                    try {




                                            // The JSON sits inside other text, so the substring
                                            // runs from the first '{' to the last '}' inclusive:
                                            // for 'a{"MRRESP":{}}b' it parses '{"MRRESP":{}}'. A
                                            // reply with no '{' makes substring throw, which the
                                            // generic catch below handles.
                                            jsonResponse = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));

                                            Log.d("jsonObject  group2", "" + jsonResponse);
                                            JSONObject mrResponse = jsonResponse.getJSONObject("MRRESP");
                                            String status = mrResponse.getString("STCODE");
                                            ResponseHandler.setStatusCode(status);

                                            if (status.equals("0")) {

                                                // For GetBalance the three values sit inside the
                                                // STMSG object; for every other action they sit
                                                // directly on MRRESP, and STMSG is a plain message
                                                // string.
                                                if(reqAction.equals("GetBalance")) {

                                                    JSONObject stMesgObj = mrResponse.getJSONObject("STMSG");

                                                    balance = stMesgObj.getString(reqBalanceKey);
                                                    balanceDetail = stMesgObj.getString(reqAmountKey);
                                                    // platform holds the key name "OS"; the value found
                                                    // under it becomes statusMessage and is then stored
                                                    // as the OS value.
                                                    statusMessage = stMesgObj.getString(platform);
                                                }else {
                                                    ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));

                                                    balance = mrResponse.getString(reqBalanceKey);
                                                    balanceDetail = mrResponse.getString(reqAmountKey);
                                                    statusMessage = mrResponse.getString(platform);

                                                }
                                                ResponseHandler.setBalance(balance);
                                                ResponseHandler.setBalanceDetail(balanceDetail);
                                                ResponseHandler.setOsValue(statusMessage);
                                            }else{
                                                ResponseHandler.setStatusMessage(mrResponse.getString("STMSG"));

                                                // On a non-zero status the three values are copied
                                                // only when all three keys are present; otherwise
                                                // this reply sets none of them.
                                                if(mrResponse.has(reqBalanceKey) && mrResponse.has(reqAmountKey) && mrResponse.has(platform)) {

                                                    ResponseHandler.setBalance(mrResponse.getString(reqBalanceKey));
                                                    ResponseHandler.setBalanceDetail(mrResponse.getString(reqAmountKey));
                                                    ResponseHandler.setOsValue(mrResponse.getString(platform));
                                                }
                                            }

                                            // The dialog is closed before the callback runs, and
                                            // the callback gets the whole reply text, not the
                                            // parsed object.
                                            basePage.dismissProgressDialog();
                                            callback.onResponse(response);
                                       
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        basePage.dismissProgressDialog();
                                        basePage.showErrorDialog(context,"101  " + context.getResources().getString(R.string.error_occured), R.drawable.error);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Crashlytics.logException(e);
                                        basePage.dismissProgressDialog();
                                        basePage.showErrorDialog(context,"101  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                } else {
                                    basePage.dismissProgressDialog();
                                    basePage.showErrorDialog(context,"101  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("101", "Error: " + error.getMessage());
                        Crashlytics.logException(error);
                        basePage.dismissProgressDialog();
                        // The message text for network errors and timeouts comes from BasePage,
                        // prefixed with the same code used in the log tag.
                        basePage.showErrorDialog(context,basePage.buildErrorMessage(context,"101",error),R.drawable.error);
                    }
                })

                {


                    @Override
                    public byte[] getBody() {
                        // Sends the requestBody captured when this request was built. prepareRequest
                        // sets it before this request is built.
                        return reqBody.getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/soap+xml";
                    }



                };

                // Zero retries with multiplier 1, so a post that times out is not sent a second
                // time.
                DefaultRetryPolicy policy = new DefaultRetryPolicy(AppGlobals.requestTimeout, 0, 1.0F);
                strReq.setRetryPolicy(policy);
                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(strReq,"Balance_Req");


            }catch(Exception e){
            e.printStackTrace();
            Crashlytics.logException(e);
            }

    }

    /**
     * Maps the action name to an index and the index to a builder. An unknown action leaves i at
     * -1, no case matches, and requestData keeps whatever the previous call put in the shared
     * field.
     */
    protected void prepareRequest() {
        int i;
        i=-1;

        // Switching on a null String throws a NullPointerException, so execute must set action
        // first.
        switch (action){


            case "GetBalance":
                i=0;

                break;

            case "TopupTransfer":
                i=1;
                break;


            case "DTHRecharge":
                i=2;
                break;

            case "PostPaidBillPay":
                i=3;
                break;
                
            case "MobileRecharge":
                i=4;
                break;
                
            case "MemberDebit":
                i=5;
                break;

            case "RedeemDiscount":
                i=6;
                break;

            case "QuickTopupRequest":
                i=7;
                break;

        }

        switch (i) {

            case 0:
               // GetBalance and QuickTopupRequest both use the basic builder with only a request
               // code and none of the stored inputs.
               requestData = RequestBuilder.buildBasicRequest("BAL");


                break;

            case 1:
                // Each builder receives only the inputs its action needs; for example,
                // RedeemDiscount below uses amount alone.
                requestData = RequestBuilder.buildTopupTransfer(loginId, amount, quantity,pinCode);

                break;




            case 2:

                requestData = RequestBuilder.buildDthRecharge(loginId, amount,pinCode, mobileNo);

                break;

            case 3:

                requestData = RequestBuilder.buildPostpaidBill(loginId, amount,mobileNo);

                break;

            case 4:

                requestData = RequestBuilder.buildMobileRecharge(loginId, amount, pinCode,mobileNo);

                break;

            case 5:

                requestData = RequestBuilder.buildMemberDebit(loginId, amount,pinCode,quantity);

                break;

            case 6:

                requestData = RequestBuilder.buildRedeemDiscount(amount);

                break;

            case 7:

                requestData = RequestBuilder.buildBasicRequest("QTR");

                break;

        }
        // The envelope gets the action name as well as the data, and requestBody must be set here
        // before sendRequest copies it.
        requestBody=basePage.buildSoapEnvelope(requestData,action);

        sendRequest();

    }

    /**
     * action is static, so this call also changes the action that any other instance's next
     * prepareRequest reads.
     */
    public void execute(String param) {
        this.action = param;
        basePage = new BasePage();

        // The check is case-sensitive: only the exact text "TRUE" shows the dialog.
        if(showProgress.equals("TRUE"))
            basePage.showProgressDialog(context);
        try {
            prepareRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
