package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BillPaymentTask;

/**
 * Changes the registered mobile no. (ChangeMobileNo: SMS PIN, new 10-digit mobile no.). The new
 * number is sent as MOBILENO by the following requests of this session.
 */
public class ChangeMobNo extends BaseActivity {

    EditText pinInput, mobileInput, confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_setting);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.changemobileno) + "</font>"));

        pinInput = (EditText) findViewById(R.id.old_value);
        mobileInput = (EditText) findViewById(R.id.new_value);
        confirmInput = (EditText) findViewById(R.id.confirm_value);
        pinInput.setHint("SMS PIN");
        mobileInput.setHint("New mobile no.");
        confirmInput.setHint("Confirm new mobile no.");
        mobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        confirmInput.setInputType(InputType.TYPE_CLASS_PHONE);

        ((Button) findViewById(R.id.btn_change)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String newMobile = mobileInput.getText().toString();
                if (!validateSmsPin(ChangeMobNo.this, pinInput.getText().toString())) {
                    BasePage.showErrorDialog(ChangeMobNo.this, BasePage.pinErrorMessage, R.drawable.error);
                } else if (newMobile.length() != 10) {
                    BasePage.showErrorDialog(ChangeMobNo.this, "Please enter a 10-digit mobile no.", R.drawable.error);
                } else if (!newMobile.equals(confirmInput.getText().toString())) {
                    BasePage.showErrorDialog(ChangeMobNo.this, "The mobile numbers do not match", R.drawable.error);
                } else if (!BasePage.isNetworkConnected(ChangeMobNo.this)) {
                    BasePage.showErrorDialog(ChangeMobNo.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                } else {
                    new BillPaymentTask(ChangeMobNo.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String status) {
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                ResponseHandler.setMobileNo(newMobile);
                                pinInput.setText("");
                                mobileInput.setText("");
                                confirmInput.setText("");
                                BasePage.showErrorDialog(ChangeMobNo.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                            } else {
                                BasePage.showErrorDialog(ChangeMobNo.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, pinInput.getText().toString(), newMobile).execute("ChangeMobileNo");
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
