/*
 * Lets the member edit first name, last name, e-mail and address, prefilled from the values
 * ResponseHandler holds for the session. The button checks the input and the network, then sends
 * an "UpdateProfile" BillPaymentTask with the four values in that order. The same four values are
 * written back into ResponseHandler only when its status code is "0". In every case the server's
 * message is shown in a dialog and the screen stays open.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BillPaymentTask;

/**
 * Edits the member's name, e-mail and address (UpdateProfile: first name, last name, e-mail,
 * address). On success the session keeps the new values, so MyProfile shows them when opened again.
 */
public class EditProfile extends BaseActivity {

    EditText firstNameInput, lastNameInput, emailInput, addressInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editprofile);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.mydetails) + "</font>"));

        firstNameInput = (EditText) findViewById(R.id.edit_fname);
        lastNameInput = (EditText) findViewById(R.id.edit_lname);
        emailInput = (EditText) findViewById(R.id.edit_email);
        addressInput = (EditText) findViewById(R.id.edit_address);
        // The inputs are filled on every onCreate, so reopening the screen shows the values saved
        // by the last successful update.
        firstNameInput.setText(ResponseHandler.getFirstName());
        lastNameInput.setText(ResponseHandler.getLastName());
        emailInput.setText(ResponseHandler.getEmail());
        addressInput.setText(ResponseHandler.getAddress());

        ((Button) findViewById(R.id.btn_update)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Final copies are taken at click time, so the listener writes back exactly what
                // was sent, even if the inputs change during the request.
                final String firstName = firstNameInput.getText().toString();
                final String lastName = lastNameInput.getText().toString();
                final String email = emailInput.getText().toString();
                final String address = addressInput.getText().toString();
                // Only the first name must be non-empty, and the e-mail must pass
                // BasePage.isValidEmail. Last name and address may be empty and are sent as they
                // are.
                if (firstName.isEmpty()) {
                    BasePage.showErrorDialog(EditProfile.this, "Please enter the name", R.drawable.error);
                } else if (!BasePage.isValidEmail(email)) {
                    BasePage.showErrorDialog(EditProfile.this, "Please enter a valid e-mail", R.drawable.error);
                } else if (!BasePage.isNetworkConnected(EditProfile.this)) {
                    BasePage.showErrorDialog(EditProfile.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                } else {
                    new BillPaymentTask(EditProfile.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String status) {
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                // The session values change only after the server accepts the
                                // update, so a failed request leaves the previous values in place.
                                ResponseHandler.setFirstName(firstName);
                                ResponseHandler.setLastName(lastName);
                                ResponseHandler.setEmail(email);
                                ResponseHandler.setAddress(address);
                                BasePage.showErrorDialog(EditProfile.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                            } else {
                                BasePage.showErrorDialog(EditProfile.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, firstName, lastName, email, address).execute("UpdateProfile");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and opens a new MyProfile rather than returning to an earlier
        // one.
        finish();
        startActivity(new Intent(this, MyProfile.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open for the request when the screen is paused.
        dismissProgressDialog();
    }
}
