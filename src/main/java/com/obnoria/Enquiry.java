/*
 * Collects a join enquiry and posts it to the server. The member type comes from a dialog that
 * writes the static memberType. The submit handler checks the name, then the mobile, then that
 * choice, and stops at the first failure with an error dialog. Only when all checks pass and the
 * device is online does it start a BillPaymentTask. The task's callback reads the status left in
 * ResponseHandler, shows its message and clears the text fields on success.
 */
package com.obnoria;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BillPaymentTask;

/**
 * Tab 2 of LoginEnquiryTab: someone who wants to join sends name, mobile, e-mail, city and the
 * member type picked in MemberTypeDialogFragment (code "1".."4") as "MemberEnquiry".
 */
public class Enquiry extends AppCompatActivity {

    /**
     * Static and package-visible, so it can be set without a reference to this activity. An empty
     * string means no type has been picked yet.
     */
    public static String memberType = "";
    public static TextView memberTypeText;
    EditText nameField, mobileField, emailField, cityField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enquiry);
        nameField = (EditText) findViewById(R.id.enq_name);
        mobileField = (EditText) findViewById(R.id.enq_mobile);
        emailField = (EditText) findViewById(R.id.enq_email);
        cityField = (EditText) findViewById(R.id.enq_city);
        memberTypeText = (TextView) findViewById(R.id.enq_membertype);
        // Cleared on each create, so a type chosen on an earlier visit cannot satisfy the check at
        // submit.
        memberType = "";

        memberTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MemberTypeDialogFragment().show(getFragmentManager(), "dialog");
            }
        });

        ((Button) findViewById(R.id.enq_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first, so a name of only spaces counts as empty.
                if (nameField.getText().toString().trim().length() == 0) {
                    BasePage.showErrorDialog(Enquiry.this, getResources().getString(R.string.plsentername_enq), R.drawable.error);
                } else if (mobileField.getText().toString().length() != 10) {
                    BasePage.showErrorDialog(Enquiry.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                } else if (memberType.isEmpty()) {
                    BasePage.showErrorDialog(Enquiry.this, getResources().getString(R.string.plsslctmembertype), R.drawable.error);
                } else if (BasePage.isNetworkConnected(Enquiry.this)) {
                    new BillPaymentTask(Enquiry.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String response) {
                            // Code "0" means accepted. On success the four text fields are
                            // cleared, but the member type stays chosen for the next enquiry.
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                BasePage.showErrorDialog(Enquiry.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                                nameField.setText("");
                                mobileField.setText("");
                                emailField.setText("");
                                cityField.setText("");
                            } else {
                                BasePage.showErrorDialog(Enquiry.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, nameField.getText().toString(), mobileField.getText().toString(), emailField.getText().toString(),
                            cityField.getText().toString(), memberType).execute("MemberEnquiry");
                } else {
                    BasePage.showErrorDialog(Enquiry.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            }
        });
    }
}
