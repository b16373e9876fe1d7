/*
 * Collects the customer's name, mobile no., address and pincode and checks their lengths. It then
 * sends them, together with the connection choices held in AppGlobals, as one "DA_NewConnection"
 * request. The button's listener checks the fields in a fixed order, shows only the first failing
 * message, and then checks the network. On a "0" status, a non-cancelable dialog shows the
 * server's message, and its OK button closes the screen with RESULT_OK. Any other status shows an
 * error dialog and keeps the screen open, so the inputs can be corrected and sent again.
 */
package com.obnoria;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BillPaymentTask;

/**
 * Step 2 of DTH activation: the customer's details for the connection chosen on
 * DTHActivation_connection (kept in AppGlobals). A successful "DA_NewConnection" ends with RESULT_OK.
 */
public class DTHActivation_customer extends BaseActivity {

    EditText nameField, mobileField, addressField, pincodeField;
    TextView summaryText;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dthactivation_customer);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.dth_activation) + "</font>"));

        nameField = (EditText) findViewById(R.id.cust_name);
        mobileField = (EditText) findViewById(R.id.cust_mobile);
        addressField = (EditText) findViewById(R.id.cust_address);
        pincodeField = (EditText) findViewById(R.id.cust_pincode);
        summaryText = (TextView) findViewById(R.id.connection_summary);
        submitButton = (Button) findViewById(R.id.btn_submit);

        // The summary text is set once, from operatorName and AppGlobals.connectionCount as they
        // are when the screen is created.
        summaryText.setText("Operator : " + operatorName + "\nConnections : " + AppGlobals.connectionCount);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                String mobile = mobileField.getText().toString();
                String address = addressField.getText().toString();
                String pincode = pincodeField.getText().toString();
                // The name only needs to be non-empty.
                if (name.length() == 0) {
                    BasePage.showErrorDialog(DTHActivation_customer.this, getResources().getString(R.string.plsentername), R.drawable.error);
                } else if (mobile.length() != 10) {
                    BasePage.showErrorDialog(DTHActivation_customer.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                } else if (address.length() == 0 || pincode.length() != 6) {
                    BasePage.showErrorDialog(DTHActivation_customer.this, "Please Enter Address And Pincode", R.drawable.error);
                } else if (!isNetworkConnected(DTHActivation_customer.this)) {
                    BasePage.showErrorDialog(DTHActivation_customer.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                } else {
                    // The arguments come in a fixed order: first the AppGlobals connection choices
                    // (operator, box type, connection type, language, offer, count), then the four
                    // customer values. The AppGlobals values are read at click time, not when the
                    // screen opened.
                    new BillPaymentTask(DTHActivation_customer.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String response) {
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                // setCancelable(false) makes OK the only way out of this dialog,
                                // so setResult always runs before the screen closes on success.
                                new AlertDialog.Builder(DTHActivation_customer.this)
                                        .setTitle(R.string.app_name)
                                        .setMessage(ResponseHandler.getStatusMessage())
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }).show();
                            } else {
                                BasePage.showErrorDialog(DTHActivation_customer.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, AppGlobals.operatorCode, AppGlobals.boxTypeId, AppGlobals.connectionTypeCode, AppGlobals.languageName,
                            AppGlobals.offerCode, AppGlobals.connectionCount, name, mobile, address, pincode).execute("DA_NewConnection");
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open for the request when the screen is paused.
        dismissProgressDialog();
    }
}
