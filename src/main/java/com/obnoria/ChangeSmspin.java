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
 * Changes the SMS PIN (ChangeSmsPin: old, new PIN of 4 digits). The new one is used by the
 * following PIN checks and SMS-PIN requests of this session.
 */
public class ChangeSmspin extends BaseActivity {

    EditText oldInput, newInput, confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_setting);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_changesmspin) + "</font>"));

        oldInput = (EditText) findViewById(R.id.old_value);
        newInput = (EditText) findViewById(R.id.new_value);
        confirmInput = (EditText) findViewById(R.id.confirm_value);
        oldInput.setHint("Current SMS PIN");
        newInput.setHint("New SMS PIN (4 digits)");
        confirmInput.setHint("Confirm new SMS PIN");

        ((Button) findViewById(R.id.btn_change)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String newPin = newInput.getText().toString();
                if (oldInput.getText().toString().isEmpty() || newPin.isEmpty()) {
                    BasePage.showErrorDialog(ChangeSmspin.this, "Please enter the current and the new SMS PIN", R.drawable.error);
                } else if (newPin.length() != 4) {
                    BasePage.showErrorDialog(ChangeSmspin.this, getResources().getString(R.string.plsdigitsmspin), R.drawable.error);
                } else if (!newPin.equals(confirmInput.getText().toString())) {
                    BasePage.showErrorDialog(ChangeSmspin.this, "The new SMS PINs do not match", R.drawable.error);
                } else if (!BasePage.isNetworkConnected(ChangeSmspin.this)) {
                    BasePage.showErrorDialog(ChangeSmspin.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                } else {
                    new BillPaymentTask(ChangeSmspin.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String status) {
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                ResponseHandler.setSmsPassword(newPin);
                                oldInput.setText("");
                                newInput.setText("");
                                confirmInput.setText("");
                                BasePage.showErrorDialog(ChangeSmspin.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                            } else {
                                BasePage.showErrorDialog(ChangeSmspin.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, oldInput.getText().toString(), newPin).execute("ChangeSmsPin");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, settingList.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
