/*
 * Collects the amount, SMS PIN and transfer mode for a money transfer and asks the server for the
 * transaction charge before moving to the confirmation screen. onCreate shows the first
 * beneficiary's name and mobile number and wires the submit button. On submit the input is
 * validated, the amount and mode are stored in the static Beneficiary state, and a SOAP request is
 * posted through the shared Volley queue. The JSON inside the SOAP reply is parsed. On status "0"
 * its message goes to MoneyTransferSendConfirm as the "charges" extra; otherwise the message is
 * shown as an error. The options menu forwards sign-out as a local broadcast and can open the last
 * recharge.
 */
package com.prinefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;

import org.json.JSONObject;

public class MoneyTransferSendDetail extends MoneyTransferHome {

    /**
     * Instance used for PIN validation, SOAP envelope building, error text and the last-recharge
     * action.
     */
    BasePage basePage;
    Button submitButton;
    TextView receiverNameView, receiverMobileView;
    EditText amountEdit, smsPinEdit;
    RadioButton neftRadio, impsRadio;
    /**
     * Raw field text captured on each submit. The amount text is stored and sent exactly as typed,
     * without trimming.
     */
    String amountText = "", smsPinText = "";
    TextInputLayout smsPinLayout;
    /**
     * Read from the first beneficiary in onCreate. The request built here does not use it.
     */
    int commissionType;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransfer_send_detail);

        submitButton = (Button)findViewById(R.id.btnSubmit);
        receiverNameView = (TextView)findViewById(R.id.rec_name);
        receiverMobileView = (TextView) findViewById(R.id.rec_mobno);
        amountEdit = (EditText)findViewById(R.id.amount);
        smsPinEdit = (EditText) findViewById(R.id.smspin);
        smsPinLayout = (TextInputLayout) findViewById(R.id.mt_smspin);
        neftRadio = (RadioButton)findViewById(R.id.radio1);
        impsRadio = (RadioButton)findViewById(R.id.radio2);

        basePage = new BasePage();

        // The PIN field and its layout are made visible here, whatever the layout file declares.
        smsPinLayout.setVisibility(View.VISIBLE);
        smsPinEdit.setVisibility(View.VISIBLE);

        // Only the first beneficiary is used, so the list must be non-empty when this screen
        // opens.
        receiverNameView.setText(Beneficiary.getBeneficiaryList().get(0).getName());
        receiverMobileView.setText(Beneficiary.getBeneficiaryList().get(0).getMobileNo());
        commissionType = Beneficiary.getBeneficiaryList().get(0).getCommissionType();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amountText = amountEdit.getText().toString();
                smsPinText = smsPinEdit.getText().toString();

                // The parsed value is used only for validation. Text that fails to parse counts as
                // 0, so it lands in the "correct amount" error below. Example: "12a" gives 0 and
                // "-5" gives -5, and both are rejected, while "100.50" passes.
                double txnAmount = 0d;
                if (!amountText.isEmpty())
                    {
                        try
                            {
                                txnAmount = Double.parseDouble(amountText);
                            }
                        catch (NumberFormatException nfe)
                            {
                                txnAmount = 0d;
                            }
                    }

                // Checks run in this order: empty amount, non-positive amount, then PIN. Each
                // failure shows a dialog, focuses the field and returns before any shared state
                // changes.
                if (amountText.isEmpty())
                    {
                        BasePage.showErrorDialog(MoneyTransferSendDetail.this, getResources().getString(R.string.plsenteramnt),R.drawable.error);
                        amountEdit.requestFocus();
                        return;
                    }

                else if (txnAmount <= 0d)
                    {
                        BasePage.showErrorDialog(MoneyTransferSendDetail.this, getResources().getString(R.string.plsentercrectamnt),R.drawable.error);
                        amountEdit.requestFocus();
                        return;
                    }

                else
                    {
                        String smsPin = smsPinEdit.getText().toString();
                        // BasePage does the PIN check and also supplies the static message shown
                        // when it fails.
                        if (!basePage.validateSmsPin(MoneyTransferSendDetail.this, smsPin))
                            {
                                BasePage.showErrorDialog(MoneyTransferSendDetail.this, BasePage.pinErrorMessage, R.drawable.error);
                                smsPinEdit.requestFocus();
                                return;
                            }
                }

                // Stored before the request so the confirmation and success screens can show it.
                Beneficiary.setAmount(amountText); // Set Amount

                // Mode code sent to the server: 2 when IMPS is checked, otherwise 1 for NEFT, so
                // with neither radio checked the transfer is NEFT. The mode name is also stored
                // for the confirmation screen.
                int neftPayType = 0;
                if (impsRadio.isChecked())
                    {
                        neftPayType = 2;
                        Beneficiary.setTransferMode("IMPS");
                    }
                else
                    {
                        neftPayType = 1;
                        Beneficiary.setTransferMode("NEFT");
                    }

                try {

                    // Shown before the request is built. Each path below dismisses it, either in a
                    // response handler or in the catch.
                    BasePage.showProgressDialog(MoneyTransferSendDetail.this);
                    // Request body in the server's XML format. It carries the login mobile and SMS
                    // password from ResponseHandler, the typed amount, the mode code, the customer
                    // mobile and log id from TransferSession, and the first beneficiary's receiver
                    // number.
                    String urlParameters = "<MRREQ>" +
                            "<REQTYPE>EGTC</REQTYPE>" +
                            "<MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO>" +
                            "<SMSPWD>" + ResponseHandler.getSmsPwd().trim() + "</SMSPWD>" +
                            "<AMT>" + amountText + "</AMT>" +
                            "<MODE>" + neftPayType + "</MODE>" +
                            "<CM>" + TransferSession.getCustomerMobile() + "</CM>" +
                            "<RNO>" + Beneficiary.getBeneficiaryList().get(0).getReceiverNo() + "</RNO>" +
                            "<LOGID>" + TransferSession.getLogId() + "</LOGID>" +
                            "</MRREQ>";

                    // Wraps the XML in a SOAP envelope for the named server method. It is final
                    // because the anonymous request reads it in getBody.
                    final String requestString = basePage.buildSoapEnvelope(urlParameters, "EKO_GetTransactionCharge");
                    final String serviceTag = "service.asmx";
                    // The endpoint is the configured base URL with the service path appended.
                    final String strURL = ApiConfig.getBaseUrl() + serviceTag;
                    // Tag used both to queue this request and to cancel queued requests with the
                    // same tag once a response arrives.
                    String req_tag = "trnCharge_Req";

                    StringRequest strReq = new StringRequest(Request.Method.POST,
                            strURL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response)
                            {
                                Log.d("482", response);
                                // Cancels any other requests in the queue that carry the same tag.
                                AppController.getInstance().getRequestQueue().cancelAll(req_tag);

                                // An empty or null body gets the generic error before any parsing.
                                if (response == null || response.isEmpty())
                                    {
                                        BasePage.dismissProgressDialog();
                                        BasePage.showErrorDialog(MoneyTransferSendDetail.this, "482  " +getResources().getString(R.string.error_occured),R.drawable.error);
                                        return;
                                    }
                                try
                                    {
                                        // The JSON is cut from the first "{" to the last "}"
                                        // inclusive, dropping the SOAP markup around it. Example:
                                        // for <r>{"MRRESP":{"STCODE":"0","STMSG":"5.00"}}</r> the
                                        // substring is the whole {...} object. With no "{" the
                                        // substring call throws, and the catch shows the generic
                                        // error.
                                        int start = response.indexOf("{");
                                        int end = response.lastIndexOf("}") + 1;
                                        String jsonStrOutput = response.substring(start, end);
                                        JSONObject jsonObj = new JSONObject(jsonStrOutput);
                                        JSONObject mainObject = jsonObj.getJSONObject("MRRESP");
                                        String status = mainObject.getString("STCODE");
                                        // The status is stored in ResponseHandler before
                                        // branching, so later readers see this request's result.
                                        ResponseHandler.setStatusCode(status);
                                        if (status.equals("0"))
                                            {
                                                ResponseHandler.setStatusMessage(mainObject.getString("STMSG"));
                                                BasePage.dismissProgressDialog();
                                                // On success the message is the charge text for the
                                                // confirmation screen. This screen finishes, so Back
                                                // does not return to it.
                                                Intent i = new Intent(MoneyTransferSendDetail.this, MoneyTransferSendConfirm.class);
                                                i.putExtra("charges",ResponseHandler.getStatusMessage());
                                                startActivity(i);
                                                finish();
                                            }
                                        else
                                            {
                                                BasePage.dismissProgressDialog();
                                                ResponseHandler.setStatusMessage(mainObject.getString("STMSG"));
                                                BasePage.showErrorDialog(MoneyTransferSendDetail.this, ResponseHandler.getStatusMessage(),R.drawable.error);
                                            }
                                    }
                                catch (Exception ex)
                                    {
                                        // Parsing failures, including a missing MRRESP, STCODE or
                                        // STMSG key, are logged and reported with the generic
                                        // error.
                                        ex.printStackTrace();
                                        Crashlytics.logException(ex);
                                        BasePage.dismissProgressDialog();
                                        BasePage.showErrorDialog(MoneyTransferSendDetail.this, "482  " +getResources().getString(R.string.error_occured),R.drawable.error);
                                    }
                            }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error)
                            {
                                VolleyLog.d("482", "Error: " + error.getMessage());
                                Crashlytics.logException(error);
                                BasePage.dismissProgressDialog();
                                // Network and HTTP failures get a message that BasePage builds
                                // from the Volley error.
                                BasePage.showErrorDialog(MoneyTransferSendDetail.this, basePage.buildErrorMessage(MoneyTransferSendDetail.this, "482",error), R.drawable.error);
                            }
                    })
                    {
                        @Override
                        public byte[] getBody()
                            {
                                // Sends the SOAP text as the raw body in the platform default
                                // charset, in place of Volley's form-encoded parameters.
                                return requestString.getBytes();
                            }
                        @Override
                        public String getBodyContentType()
                            {
                                // SOAP 1.2 media type for the body.
                                return "application/soap+xml";
                            }
                    };
                    // The timeout comes from AppGlobals, with at most one retry and a backoff
                    // multiplier of 1.0, so the retry keeps the same timeout.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout,
                            1,
                            1.0f));
                    // Adding request to request queue
                    AppController.getInstance().addToRequestQueue(strReq, req_tag);
                }
                catch (Exception ex)
                    {
                        // Failures while building or queueing the request are logged and close the
                        // progress dialog.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(MoneyTransferSendDetail.this, "482  " +getResources().getString(R.string.error_occured),R.drawable.error);
                    }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rt, menu);
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_signout)
            {
                // Sign-out is not handled here. A receiver registered for "drawer_menu" gets the
                // logout label as menu_name.
                Intent intent = new Intent("drawer_menu");
                intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        else if(id == R.id.action_recharge_status)
            {
                basePage.loadLastRecharge(this);
        }
        // Every item is reported as handled, including items that match neither branch.
        return true;
    }
}
