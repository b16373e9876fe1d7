/*
 * Requests a paged transaction report for a date range over SOAP and converts the JSON inside the
 * reply into StatusItem rows passed to a TransactionReportCallback. The constructor stores the
 * report type, dates, page number and JSON key names in static fields. execute sets the report
 * kind, a new BasePage and a fresh reportList and shows the progress dialog, then
 * sendReportRequest picks the request code by kind, builds the envelope and queues a Volley
 * request tagged "TrnReport_Req". The reply listener reads MRRESP, maps each STMSG record to a
 * StatusItem with an operator icon chosen by status, and calls the listener with reportList.
 * Because nearly all state is static, a later constructor or execute on another instance changes
 * what a pending request parses and where its rows go.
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
import com.norvalia.callback.TransactionReportCallback;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.StatusItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionReportRequest {

    /**
     * responseObject is the whole parsed JSON and rootObject is its MRRESP member.
     */
    JSONObject rootObject, responseObject;
    Object messageObject;

    BasePage basePage;

    /**
     * Created in execute; the single-object branch fills this instance, while the array branch
     * makes a new item per row.
     */
    private StatusItem reportItem;


    /**
     * Replaced by each execute call on any instance; the reply listener adds to and delivers
     * whatever list this points to when the reply arrives.
     */
    public static ArrayList<StatusItem> reportList;


    /**
     * Read by getBody when Volley sends the request rather than copied when it is queued, so a
     * later sendReportRequest on any instance changes the body of a request not yet sent.
     */
    private  static String requestBody;
    /**
     * Holds the string returned by RequestBuilder.buildReportRequest and is passed as the first
     * argument of buildSoapEnvelope.
     */
    private  static String statusCode;
    private static String responseText = "";


    /**
     * Chooses the request code in sendReportRequest and is also passed into the envelope.
     */
    private static String reportKind;
    private  static String reportType;
    private  static String fromDate;
    private  static String toDate;
    private  static String pageNumber;

    /**
     * Per-row values overwritten for each row parsed; afterwards they keep the last row's values.
     */
    private static  String trnId;
    private static  String trnReference;
    private static  String trnAmount;
    private static  String trnCustomer;
    private static  String trnAgent;
    private static  String trnBalance;
    private static  String trnType;
    private static  String trnOperator;
    private static  String trnStatus;
    private static  String trnRemarks;
    private static  String imageName;

    /**
     * Only keyOperator starts with a fixed name, and no constructor changes it; the other names
     * are set by each constructor call, so every pending reply is read with the most recently
     * constructed instance's names.
     */
    private static String keyTrnId,keyTrnReference,keyDate,keyCustomer,keyAgent,keyBalance,keyTrnType,keyTrnStatus,keyTrnAmount,keyOperator = "OPRI",keyRemarks;



    private Context context;
    TransactionReportCallback listener;

    // Constructor with arguments
    public TransactionReportRequest(final Context c,TransactionReportCallback _listener,String _reportType,String _fromDate,String _toDate,
                       String _pageNumber,String _keyTrnId,String _keyTrnReference,
                       String _keyDate,String _keyCustomer,String _keyAgent,String _keyBalance,String _keyTrnType
            ,String _keyTrnStatus, String _keyTrnAmount,String _keyRemarks)   // Creates an Constructor
    {
        // Only context and listener belong to this instance; everything assigned below goes into
        // static fields.
        this.context = c;

        reportType = _reportType;
        fromDate = _fromDate;
        toDate = _toDate;
        pageNumber = _pageNumber;

        keyTrnId = _keyTrnId;
        keyTrnReference = _keyTrnReference;
        keyDate = _keyDate;
        keyCustomer = _keyCustomer;
        keyAgent = _keyAgent;
        keyBalance = _keyBalance;
        listener = _listener;
        keyTrnType = _keyTrnType;
        keyTrnStatus = _keyTrnStatus;
        keyTrnAmount = _keyTrnAmount;
        keyRemarks = _keyRemarks;

    }

    /**
     * Depends on execute having set reportKind and basePage. A kind matching neither case leaves
     * statusCode as an earlier call left it.
     */
    protected void sendReportRequest()
    {

        switch (reportKind)
        {
            case "GetTransactionReport":
                // Both kinds pass the same report arguments; only the leading code differs,
                // "TRNREP" for GetTransactionReport and "UBTRNREP" for UB_TransactionReport.
                statusCode = RequestBuilder.buildReportRequest("TRNREP",reportType,fromDate,toDate,pageNumber);
                break;
            case "UB_TransactionReport":
                statusCode = RequestBuilder.buildReportRequest("UBTRNREP",reportType,fromDate,toDate,pageNumber);
                break;
        }


        // Built before the request object exists so getBody has a value to read.
        requestBody = basePage.buildSoapEnvelope(statusCode,reportKind);
        try {

            String url  = ApiConfig.getBaseUrl() + "service.asmx";
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Logs the raw reply under "641", the same code that prefixes this
                            // request's error dialogs.
                            Log.d("641", response);
                            // Cancels every other request queued under this tag, so replies from
                            // earlier calls still pending are not delivered after this one.
                            AppController.getInstance().getRequestQueue().cancelAll("TrnReport_Req");
                            responseText = response;
                            // A null or empty reply dismisses the progress dialog and shows the
                            // error dialog.
                            if(responseText == null || responseText.isEmpty())
                            {
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "641  " + context.getResources().getString(R.string.error_occured), R.drawable.error);
                                return;
                            }
                            try
                            {
                                // Keeps the text from the first "{" to the last "}" inclusive; if
                                // either is absent substring throws and the generic catch shows
                                // the error dialog.
                                String str=responseText.substring(responseText.indexOf("{"), responseText.lastIndexOf("}")+1);
                                responseObject= new JSONObject(str);

                                Log.d("jsonObject  group2", "" + responseObject);

                                rootObject = responseObject.getJSONObject("MRRESP");
                                String responseCode = rootObject.getString("STCODE");
                                // Recorded before STMSG is examined, so the code is stored even
                                // when later parsing fails.
                                ResponseHandler.setStatusCode(responseCode);

                                messageObject = rootObject.get("STMSG");

                                if(messageObject instanceof JSONArray)
                                {
                                    JSONArray stArray = rootObject.getJSONArray("STMSG");


                                    // Every element becomes a row regardless of STCODE; a missing
                                    // key throws and abandons the reply, leaving rows already
                                    // added in reportList but never delivered.
                                    for (int i=0;i < stArray.length(); i++)
                                    {
                                        JSONObject stObject = stArray.getJSONObject(i);

                                        trnId = stObject.getString(keyTrnId);
                                        trnReference = stObject.getString(keyTrnReference);
                                        trnAmount = stObject.getString(keyDate);
                                        trnCustomer = stObject.getString(keyCustomer);
                                        trnAgent = stObject.getString(keyAgent);
                                        trnType = stObject.getString(keyTrnType);
                                        trnStatus = stObject.getString(keyTrnStatus);
                                        trnBalance = stObject.getString(keyTrnAmount);
                                        trnOperator = stObject.getString(keyOperator);
                                        trnRemarks = stObject.getString(keyRemarks);



                                        // Operator icon drawable depends on the transaction status
                                        if(trnOperator.length()>=1) {
                                            switch (trnStatus) {
                                                case "1":
                                                    imageName = "pr" + trnOperator;
                                                    break;
                                                case "2":
                                                    imageName = "d" + trnOperator;
                                                    break;
                                                case "3":
                                                    imageName = "po" + trnOperator;
                                                    break;
                                                default:
                                                    imageName = "imagenotavailable";
                                                    break;
                                            }
                                        }
                                        else
                                            imageName = "imagenotavailable";

                                        // getIdentifier returns 0 when no drawable has that name,
                                        // so an unknown operator yields image id 0 rather than an
                                        // exception.
                                        int images = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());


                                        reportItem = new StatusItem();

                                        reportItem.setTrnId(trnId);
                                        reportItem.setTrnReference(trnReference);
                                        reportItem.setTrnAmount(trnAmount);
                                        reportItem.setTrnCustomer(	trnCustomer);
                                        reportItem.setTrnAgent(trnAgent);
                                        reportItem.setTrnBalance(trnBalance);
                                        reportItem.setOperatorImage(images);
                                        // RTDP and RTDR are fixed key names read straight from the
                                        // row; a missing one throws just like the configurable
                                        // keys.
                                        reportItem.setRtdp(	stObject.getString("RTDP"));
                                        reportItem.setRtdr(	stObject.getString("RTDR"));
                                        reportItem.setTrnRemarks(trnRemarks);

                                        // Adds to the static list current when the reply arrives,
                                        // which a later execute may have replaced.
                                        reportList.add(reportItem);
                                    }
                                }
                                else if(messageObject instanceof JSONObject)
                                {
                                    // A single object is used only when STCODE is "0"; otherwise
                                    // no row is added and no status message is set, yet the
                                    // listener is still called.
                                    if(responseCode.equals("0"))
                                    {
                                        JSONObject balanceObject = rootObject.getJSONObject("STMSG");

                                        trnId = balanceObject.getString(keyTrnId);
                                        trnReference = balanceObject.getString(keyTrnReference);
                                        trnAmount = balanceObject.getString(keyDate);
                                        trnCustomer = balanceObject.getString(keyCustomer);
                                        trnAgent = balanceObject.getString(keyAgent);
                                        trnType = balanceObject.getString(keyTrnType);
                                        trnStatus = balanceObject.getString(keyTrnStatus);
                                        trnBalance = balanceObject.getString(keyTrnAmount);
                                        trnOperator = balanceObject.getString(keyOperator);
                                        trnRemarks = balanceObject.getString(keyRemarks);


                                        if(trnOperator.length()>=1) {
                                            switch (trnStatus) {
                                                case "1":
                                                    imageName = "pr" + trnOperator;
                                                    break;
                                                case "2":
                                                    imageName = "d" + trnOperator;
                                                    break;
                                                case "3":
                                                    imageName = "po" + trnOperator;
                                                    break;
                                                default:
                                                    imageName = "imagenotavailable";
                                                    break;
                                            }

                                        }
                                        else
                                            imageName = "imagenotavailable";

                                        int images = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());



                                        // Fills the StatusItem created in execute rather than a
                                        // new one.
                                        reportItem.setTrnId(trnId);
                                        reportItem.setTrnReference(trnReference);
                                        reportItem.setTrnAmount(trnAmount);
                                        reportItem.setTrnCustomer(	trnCustomer);
                                        reportItem.setTrnAgent(trnAgent);
                                        reportItem.setTrnBalance(trnBalance);
                                        reportItem.setOperatorImage(images);
                                        reportItem.setRtdp(	balanceObject.getString("RTDP"));
                                        reportItem.setRtdr(	balanceObject.getString("RTDR"));
                                        reportItem.setTrnRemarks(trnRemarks);

                                        reportList.add(reportItem);
                                    }
                                }
                                else
                                {
                                    // An STMSG that is neither array nor object, such as a text
                                    // message, becomes the status message and no row is added.
                                    String resMsg = rootObject.getString("STMSG");
                                    ResponseHandler.setStatusMessage(resMsg);
                                }

                                // Reached for all three STMSG shapes once parsing succeeds; the
                                // dialog is dismissed before the callback receives the shared
                                // list.
                                basePage.dismissProgressDialog();
                                listener.onResult(reportList);

                            }
                            catch (JSONException e )
                            {
                                // Both catches do the same: log, dismiss the dialog and show the
                                // error dialog with code 641; the listener is not called.
                                e.printStackTrace();
                                Crashlytics.logException(e);
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "641  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                            catch (Exception e)
                            {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                                basePage.dismissProgressDialog();
                                basePage.showErrorDialog(context, "641  " + context.getResources().getString(R.string.error_occured),R.drawable.error);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley calls this for network failures, timeouts and HTTP error statuses
                    // once the retry is used up.
                    VolleyLog.d("641", "Error: " + error.getMessage());
                    Crashlytics.logException(error);
                    basePage.dismissProgressDialog();
                    String errorMsg = basePage.buildErrorMessage(context,"641",error);
                    basePage.showErrorDialog(context, errorMsg,R.drawable.error);

                }
            }) {
                @Override
                public byte[] getBody() {
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    return requestBody.getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Replaces Volley's form-encoded default so the server receives the envelope
                    // as SOAP 1.2 content.
                    return "application/soap+xml";
                }


            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout,
                    1,
                    1.0F));
            // One retry is allowed; DefaultRetryPolicy adds the current timeout times the 1.0
            // multiplier, so a 10000 ms timeout becomes 20000 ms for the retry. The tag matches
            // the cancelAll call in the reply listener.
            AppController.getInstance().addToRequestQueue(strReq, "TrnReport_Req");

        } catch (Exception e) {
            // Only failures while building or queuing the request reach here; they are printed and
            // logged without calling the listener or showing a dialog.
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Resets reportItem and reportList before queuing, so each call starts from an empty list;
     * because the list is static, a reply still pending from an earlier call will add its rows to
     * this new list and deliver it.
     */
    public void execute(String _reportKind)
    {
        reportKind = _reportKind;
        basePage = new BasePage();
        reportItem = new StatusItem();
        reportList = new ArrayList<StatusItem>();
        basePage.showProgressDialog(context);
        sendReportRequest();
    }
}
