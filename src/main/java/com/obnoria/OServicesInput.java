/*
 * Takes the details for an offline bill payment and submits them. The service spinner is filled
 * from the services under the ServiceId passed in the Intent, and the listener keeps
 * selectedServiceCode in step with the selection. Position 0 counts as no choice. The submit
 * handler reads every field and checks them in a fixed order, stopping at the first failure with a
 * dialog and focus on that field. When the SMS PIN is required, it also checks the PIN. If all
 * checks pass and the network is available, it sends a BillPaymentTask. A successful reply shows
 * the server's message and clears the form for the next entry.
 */
package com.obnoria;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.BillPaymentTask;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.ServiceItemAdapter;

import java.util.ArrayList;

public class OServicesInput extends BaseActivity {

    Spinner serviceSpinner;
    ServiceItemAdapter serviceAdapter;
    EditText custIdField, emailField, nameField, mobileField, amountField, smsPinField, billNoField;
    Button submitButton;
    String serviceId;
    TextInputLayout smsPinLayout;
    ArrayList<ServiceItem2> serviceList;
    /**
     * Holds the amount last parsed from amountField; it changes only when the field has text, and
     * becomes 0 if that text is not a whole number.
     */
    int amount;


    @Override
    public void onBackPressed() {

        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {

            drawerLayout.closeDrawer(Gravity.START);

        } else {

            // Goes back to OfflineServicesOption; CLEAR_TOP removes any screens stacked above an
            // existing instance before this one finishes.
            Intent intent = new Intent(OServicesInput.this, OfflineServicesOption.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.oservicesinput);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.offlineservices) + "</font>"));

        // May be null when the Intent has no ServiceId extra; it picks which services
        // loadServiceSpinnerItems returns.
        serviceId = getIntent().getStringExtra("ServiceId");

        serviceSpinner = (Spinner)findViewById(R.id.oService);
        custIdField = (EditText)findViewById(R.id.cust_id_no);
        billNoField = (EditText)findViewById(R.id.bill_no);
        nameField = (EditText)findViewById(R.id.name);
        mobileField = (EditText)findViewById(R.id.mobile);
        emailField = (EditText)findViewById(R.id.email);
        amountField = (EditText)findViewById(R.id.amnt);
        smsPinField = (EditText)findViewById(R.id.smspin);
        smsPinLayout = (TextInputLayout)findViewById(R.id.topuptransfer_smspin);
        submitButton = (Button)findViewById(R.id.btnoservices);
        serviceList = new ArrayList<ServiceItem2>();

        // The PIN field is shown only when ResponseHandler says a PIN is needed; submit checks the
        // same flag again before validating the PIN.
        if(ResponseHandler.isSmsPinRequired()){
            smsPinLayout.setVisibility(View.VISIBLE);
            smsPinField.setVisibility(View.VISIBLE);
        }else{
            smsPinLayout.setVisibility(View.GONE);
            smsPinField.setVisibility(View.GONE);
        }

        serviceList = loadServiceSpinnerItems(serviceId, 0);
        serviceAdapter = new ServiceItemAdapter(this, R.layout.listview_raw, serviceList);
        serviceSpinner.setAdapter(serviceAdapter);
        serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Position 0 gives an empty code, so the first spinner entry works as a
                // placeholder; submit rejects positions of 0 or less for the same reason.
                selectedServiceCode = (position > 0) ? serviceAdapter.getItemAt(position).getServiceCode() : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String customerID = custIdField.getText().toString();
                String billNo = billNoField.getText().toString();
                String nam = nameField.getText().toString();
                String mobile = mobileField.getText().toString();
                String email = emailField.getText().toString();
                String amt = amountField.getText().toString();
                serviceSpinner.getSelectedItem().toString();

                if (amt.length() != 0) {
                    try {
                        // Integer.parseInt accepts whole numbers only: "150" gives 150, while
                        // "12.5" or text too large for an int gives 0, which the amount <= 0 check
                        // below rejects.
                        amount = Integer.parseInt(amountField.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }

                // Only the first failing check in this chain shows a dialog. Its order sets which
                // message the user sees: service, customer id, bill number, mobile present, amount
                // positive, amount present, mobile exactly 10 characters, then email format.
                if (serviceSpinner.getSelectedItemPosition() <= 0) {
                    showErrorDialog(OServicesInput.this, getResources().getString(R.string.plsselectservice), R.drawable.error);
                } else if (customerID.length() == 0) {
                    showErrorDialog(OServicesInput.this,
                            getResources().getString(R.string.plsentercustid_no), R.drawable.error);
                    custIdField.requestFocus();
                } else if (billNo.length() == 0) {
                    showErrorDialog(OServicesInput.this,
                            getResources().getString(R.string.plsenterbillno), R.drawable.error);
                    billNoField.requestFocus();
                }else if (mobile.length() == 0) {
                    showErrorDialog(OServicesInput.this,
                            getResources().getString(R.string.plsentermobileno), R.drawable.error);
                    mobileField.requestFocus();
                }else if (amount <= 0) {
                    showErrorDialog(OServicesInput.this,
                            getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountField.requestFocus();
                }else if (amt.length() == 0) {
                    showErrorDialog(OServicesInput.this,
                            getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountField.requestFocus();
                }else if (mobile.length() != 10) {
                    showErrorDialog(OServicesInput.this,
                            getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                    mobileField.requestFocus();
                } else if (email.length() != 0 && !isValidEmail(email)) {
                    showErrorDialog(OServicesInput.this,
                            getResources().getString(R.string.plsenteremailformat), R.drawable.error);
                    emailField.requestFocus();
                } else {
                    if (ResponseHandler.isSmsPinRequired()) {
                        String smsPin = smsPinField.getText().toString();
                        // On a failed PIN, the message comes from BasePage.pinErrorMessage and the
                        // handler returns before any network call.
                        if (!validateSmsPin(OServicesInput.this, smsPin)) {
                            BasePage.showErrorDialog(OServicesInput.this, BasePage.pinErrorMessage, R.drawable.error);
                            smsPinField.requestFocus();
                            return;
                        }
                    }
                    try {
                        if (BasePage.isNetworkConnected(OServicesInput.this)) {

                            // The amount goes out as the raw text typed, not the parsed int,
                            // together with the service code from the spinner listener; the last
                            // argument is an empty string.
                            BillPaymentTask LBillPayTask = new BillPaymentTask(OServicesInput.this,
                                    new ComplaintListener() {

                                        @Override
                                        public void onResponse(String strcomplaintmsg) {
                                            // Success is read from ResponseHandler's shared state
                                            // after the task finishes, with a code of "0"; any
                                            // other code shows the server's message as an error.
                                            if (ResponseHandler.getResponseCode().equals("0")) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(OServicesInput.this);
                                                builder.setTitle(R.string.app_name);
                                                builder.setMessage(ResponseHandler.getResponseMessage());
                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        // Setting the adapter again puts the spinner back on
                                                        // its first (placeholder) entry; the fields are then
                                                        // cleared so the form is ready for another payment.
                                                        serviceSpinner
                                                                .setAdapter(serviceAdapter);
                                                        custIdField.setText("");
                                                        amountField.setText("");
                                                        mobileField.setText("");
                                                        billNoField.setText("");
                                                        emailField.setText("");
                                                        nameField.setText("");
                                                        if (ResponseHandler.isSmsPinRequired())
                                                            smsPinField.setText("");
                                                        custIdField.requestFocus();
                                                        dialog.dismiss();
                                                    }
                                                });
                                                builder.show();
                                            } else {
                                                showErrorDialog(OServicesInput.this, ResponseHandler.getResponseMessage(), R
                                                        .drawable.error);
                                            }
                                        }
                                    }, selectedServiceCode, customerID, billNo, nam, mobile, email, amt, "");
                            LBillPayTask.sendRequest("OfflineBillPay");

                        } else {
                            BasePage.showErrorDialog(OServicesInput.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        // Users whose level reaches minStatusMenuLevel get the menu with the recharge-status
        // action; others get only sign-out.
        if (AppGlobals.userLevel >= AppGlobals.minStatusMenuLevel) {
            mi.inflate(R.menu.menu_rt, menu);
        } else {
            mi.inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(OServicesInput.this);
                break;
            case R.id.action_signout:
                logout(OServicesInput.this);
                break;
            default:
                break;
        }
        // Reports every item as handled, including ids not matched above.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog shown through the base class once the screen is paused.
        dismissProgressDialog();
    }
}
