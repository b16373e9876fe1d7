/*
 * Shows a terms screen with an agreement checkbox and a submit button, and sends the user's choice
 * to a SOAP web service. On submit it checks connectivity, then builds an XML request from the
 * stored mobile number, SMS password and checkbox state, and wraps it with BasePage before posting
 * it. A progress dialog is open while the request is in flight. When the reply carries STCODE 0,
 * the stored OTP status decides between a non-cancelable OTP dialog and moving on to the home
 * page; other outcomes show an error dialog.
 */
package com.obnoria;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONObject;

/**
 * The views are bound in onCreate, and updateTerms reads agreeCheckBox, so a submit can only
 * happen after onCreate has run.
 */
public class TCPage extends AppCompatActivity {
    TextView messageView;
    CheckBox agreeCheckBox;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tcpage);
        messageView = (TextView) findViewById(R.id.tc_message);
        agreeCheckBox = (CheckBox) findViewById(R.id.tc_agree);
        submitButton = (Button) findViewById(R.id.tc_submit);
        messageView.setText(R.string.tc_text);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTerms();
            }
        });
    }

    private void updateTerms() {
        try {
            // Returns before the progress dialog is shown, so nothing needs dismissing on this
            // path.
            if (!BasePage.isNetworkConnected(TCPage.this)) {
                BasePage.showErrorDialog(TCPage.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }
            String reqStr = "";
            // Both branches build the same request except TCSTATUS: 1 when the box is checked, 0
            // when it is not. An unchecked box still sends a request.
            if(agreeCheckBox.isChecked()){

                reqStr = "<MRREQ><REQTYPE>UTC</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + ResponseHandler.getSmsPassword().trim() + "</SMSPWD><TCSTATUS>1</TCSTATUS></MRREQ>";

            }else{

                reqStr = "<MRREQ><REQTYPE>UTC</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO><SMSPWD>" + ResponseHandler.getSmsPassword().trim() + "</SMSPWD><TCSTATUS>0</TCSTATUS></MRREQ>";

            }

            // The operation name passed here matches the tag set on the request below.
            String reqSOAPEnv = new BasePage().buildSoapEnvelope(reqStr, "UpdateTC");
            // Shown before posting; onResponse and onError both dismiss it as their first step, so
            // the dialog closes whichever way the request ends.
            BasePage.showProgressDialog(TCPage.this);
            AndroidNetworking.post("https://www.rechargeservice.example/mRechargeWSA/Service.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(reqSOAPEnv.getBytes())
                    .setTag("UpdateTC")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            // dismiss process
                            BasePage.dismissProgressDialog();
                            if (!response.isEmpty()) {

                                // process response: the JSON payload sits between the first '{' and the last '}'
                                try {
                                    // Keeps the text from the first '{' through the last '}', so a
                                    // reply like <r>{"MRRESP":{"STCODE":0}}</r> yields
                                    // {"MRRESP":{"STCODE":0}}. If the reply has no '{', indexOf
                                    // returns -1 and substring throws, which the catch below turns
                                    // into the generic error.
                                    JSONObject jobj = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    JSONObject jobjReq = jobj.getJSONObject("MRRESP");

                                    // Any nonzero code is shown to the user with the server's
                                    // STMSG text.
                                    if (jobjReq.getInt("STCODE") == 0) {
                                        // success
                                        if(ResponseHandler.getOtpStatus()==1){


                                            // The OTP dialog cannot be cancelled and this activity
                                            // is not finished, so the terms page stays underneath
                                            // it.
                                            FragmentManager fm = getFragmentManager();
                                            OtpDialogFragment otpDialogFragment = new OtpDialogFragment();
                                            otpDialogFragment.setCancelable(false);
                                            otpDialogFragment.show(fm, "dialog");

                                        }else {

                                            Intent in = new Intent(TCPage.this, HomePage.class);
                                            startActivity(in);
                                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                            // Finishing after starting HomePage keeps the terms
                                            // page off the back stack.
                                            finish();

                                        }
                                    } else {
                                        // info message
                                        BasePage.showErrorDialog(TCPage.this, jobjReq.getString("STMSG"), R.drawable.error);
                                    }

                                } catch (Exception ex) {
                                    // A missing MRRESP, STCODE or STMSG key, or an invalid JSON
                                    // slice, also ends up here.
                                    ex.printStackTrace();
                                    BasePage.showErrorDialog(TCPage.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }


                            } else {
                                BasePage.showErrorDialog(TCPage.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // handle error
                            BasePage.dismissProgressDialog();
                            // A nonzero code means the server answered with an error status, so
                            // its body is logged as well; code 0 has no response to log, only the
                            // detail.
                            if (anError.getErrorCode() != 0) {
                                // received error from server
                                Log.d("AppDebug", "onError errorCode : " + anError.getErrorCode());
                                Log.d("AppDebug", "onError errorBody : " + anError.getErrorBody());
                                Log.d("AppDebug", "onError errorDetail : " + anError.getErrorDetail());

                            } else {
                                Log.d("AppDebug", "onError errorDetail : " + anError.getErrorDetail());

                            }

                            BasePage.showErrorDialog(TCPage.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        }
                    });
        } catch (Exception e) {
            // Covers failures while checking the network, building or queueing the request; the
            // callbacks run later and handle their own errors.
            e.printStackTrace();
        }
    }



}
