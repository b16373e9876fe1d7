/*
 * Collects a customer's name and mobile number and submits them as an enrollment request, with a
 * separate button that opens a KYC-detail screen. On submit, the mobile and then the name are
 * checked for emptiness, both are stored in the static TransferSession, and an EnrollRequest is
 * started if a network is available. Its listener closes the progress dialog and branches on
 * ResponseHandler's code. "0" shows a success alert whose OK button opens an OtpDialog built from
 * the raw response. Any other code shows the server message. Both outcomes then call the inherited
 * clearTransferData, which the back button also calls.
 */
package com.prinefen;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.prinefen.model.TransferSession;
import com.prinefen.requests.EnrollRequest;

public class MoneyTransferRegistration extends MoneyTransferHome {

    /**
     * Tags the intent with from="MTR" for the KYC screen. The result comes back to
     * onActivityResult under REQUEST_KYC.
     */
    private void openKycDetail(){
        Intent kyc = new Intent(this, MoneyTransferAddKYCDetail.class);
        kyc.putExtra("from", "MTR");
        startActivityForResult(kyc, com.norvalia.AppGlobals.REQUEST_KYC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the KYC request code is handled here. When data is null, as happens if the KYC
        // screen finishes without setting a result, kycStatus falls back to 0 instead of throwing.
        if(requestCode == com.norvalia.AppGlobals.REQUEST_KYC){
            kycStatus = data != null ? data.getIntExtra("status", 0) : 0;
            if(kycStatus == com.norvalia.AppGlobals.KYC_STATUS_SUCCESS){
                // Only a success status changes the icon, to the tick drawable. A later
                // non-success result does not remove a tick set by an earlier success.
                kycButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.correct), null, null, null);
            }
        }
    }

    Button kycButton;
    Button submitButton;

    EditText customerNameField;
    EditText customerMobileField;

    /**
     * Last status returned by the KYC screen; it stays 0 until a result arrives.
     */
    int kycStatus = 0;

    String customerName = "";
    String customerMobile = "";

    @Override
    public void onBackPressed() {
        // The inherited transfer data is cleared before RESULT_OK is returned to the calling
        // screen.
        clearTransferData();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransfer_registration);

        kycButton = (Button)findViewById(R.id.btn_kyc);
        submitButton = (Button)findViewById(R.id.btnSubmit);

        customerNameField = (EditText)findViewById(R.id.cust_name);
        customerMobileField = (EditText)findViewById(R.id.cust_mobno);

        kycButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKycDetail();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customerName = customerNameField.getText().toString();
                customerMobile = customerMobileField.getText().toString();
                // Only a zero-length string fails, so input of spaces passes. Because the mobile
                // is checked first, when both fields are empty the user is told about the mobile
                // and focus goes there.
                if(customerMobile.isEmpty() || customerMobile.equalsIgnoreCase("")){
                    BasePage.showMessage(MoneyTransferRegistration.this, getResources().getString(R.string.plsentermobno), R.drawable.error);
                    customerMobileField.requestFocus();
                    return;
                }

                if(customerName.isEmpty() || customerName.equalsIgnoreCase("")){
                    BasePage.showMessage(MoneyTransferRegistration.this, getResources().getString(R.string.plsentername), R.drawable.error);
                    customerNameField.requestFocus();
                    return;
                }

                // The values are stored before the network check, so TransferSession holds them
                // even when no request is sent.
                TransferSession.setCustomerName(customerName);
                TransferSession.setCustomerMobile(customerMobile);

                try {
                    if (BasePage.isNetworkAvailable(MoneyTransferRegistration.this)) {
                        EnrollRequest enrollRequest = new EnrollRequest(MoneyTransferRegistration.this, new ComplaintListener() {
                            @Override
                            public void onResponse(String strdata) {
                                // "0" is the success code. The progress dialog is closed on both
                                // branches before any message is shown.
                                if (ResponseHandler.getResponseCode().equalsIgnoreCase("0")) {
                                    BasePage.closeProgressDialog();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MoneyTransferRegistration.this);
                                    builder.setTitle(ApiConfig.getAppName());
                                    builder.setIcon(R.drawable.success);
                                    builder.setMessage(ResponseHandler.getResponseMessage());
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The response data is reset before the OTP step, and
                                            // the OtpDialog receives the raw response string
                                            // passed to this listener.
                                            ResponseHandler.setResponseData("");
                                            FragmentManager fm = getFragmentManager();
                                            OtpDialog otpDialog = new OtpDialog(strdata);
                                            otpDialog.setCancelable(false);
                                            otpDialog.show(fm, "dialog");
                                        }
                                    });
                                    builder.show();
                                } else {
                                    BasePage.closeProgressDialog();
                                    BasePage.showMessage(MoneyTransferRegistration.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                }

                                // This runs right after the alert or message is shown, on success
                                // and failure alike, and does not wait for the OTP dialog.
                                clearTransferData();
                            }
                        });
                        // The request is started with the enrollment action name, and the result
                        // arrives in the listener above.
                        enrollRequest.start("EKO_CustomerEnroll");
                    } else {
                        BasePage.showMessage(MoneyTransferRegistration.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // A failure while building or starting the request is printed and sent to
                    // Crashlytics, and the user sees no message.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sign-out is only announced by a local "drawer_menu" broadcast carrying the logout label
        // as menu_name. This screen stays open.
        if (id == R.id.action_signout) {
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (id == R.id.action_recharge_status) {
            // A throwaway BasePage instance exists only to call loadLastRecharge.
            BasePage basePage = new BasePage();
            basePage.loadLastRecharge(MoneyTransferRegistration.this);
        }
        return true;
    }
}
