/*
 * Lets a logged-in member register a new member by posting the form as a MemberRegistration
 * request. The submit handler checks firm and name, then the mobile length, then connectivity, and
 * shows the matching error dialog at the first failure. The dialogs and the network check are
 * inherited from BaseActivity. The request's callback reads the status left in ResponseHandler and
 * clears all five fields only when the code is "0".
 */
package com.obnoria;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BillPaymentTask;

/**
 * Home tile "Registration": the logged-in member registers a new member below them (firm, name,
 * mobile, e-mail, city) as "MemberRegistration"; the server's message is shown.
 */
public class Registration extends BaseActivity {
    EditText firmField, nameField, mobileField, emailField, cityField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        firmField = (EditText) findViewById(R.id.reg_firm);
        nameField = (EditText) findViewById(R.id.reg_name);
        mobileField = (EditText) findViewById(R.id.reg_mobile);
        emailField = (EditText) findViewById(R.id.reg_email);
        cityField = (EditText) findViewById(R.id.reg_city);

        ((Button) findViewById(R.id.reg_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either field blank after trimming fails with the same name message. E-mail and
                // city are sent without any check.
                if (firmField.getText().toString().trim().length() == 0 || nameField.getText().toString().trim().length() == 0) {
                    showErrorDialog(Registration.this, getResources().getString(R.string.plsentername), R.drawable.error);
                } else if (mobileField.getText().toString().length() != 10) {
                    showErrorDialog(Registration.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                } else if (isNetworkConnected(Registration.this)) {
                    // The five values are read when the button is pressed and passed in the order
                    // firm, name, mobile, e-mail, city. The task then runs the MemberRegistration
                    // command.
                    new BillPaymentTask(Registration.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String response) {
                            // Any code other than "0" keeps the form filled, so the user can
                            // correct it and send again.
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                showErrorDialog(Registration.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                                firmField.setText("");
                                nameField.setText("");
                                mobileField.setText("");
                                emailField.setText("");
                                cityField.setText("");
                            } else {
                                showErrorDialog(Registration.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, firmField.getText().toString(), nameField.getText().toString(), mobileField.getText().toString(),
                            emailField.getText().toString(), cityField.getText().toString()).execute("MemberRegistration");
                } else {
                    showErrorDialog(Registration.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            }
        });
    }
}
