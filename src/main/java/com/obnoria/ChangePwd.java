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
 * Changes the login password (ChangePassword: old, new). The new one is used by the following
 * requests of this session.
 */
public class ChangePwd extends BaseActivity {

    EditText oldInput, newInput, confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_setting);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_changepwd) + "</font>"));

        oldInput = (EditText) findViewById(R.id.old_value);
        newInput = (EditText) findViewById(R.id.new_value);
        confirmInput = (EditText) findViewById(R.id.confirm_value);
        oldInput.setHint("Current password");
        newInput.setHint("New password");
        confirmInput.setHint("Confirm new password");

        ((Button) findViewById(R.id.btn_change)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String newPassword = newInput.getText().toString();
                if (oldInput.getText().toString().isEmpty() || newPassword.isEmpty()) {
                    BasePage.showErrorDialog(ChangePwd.this, "Please enter the current and the new password", R.drawable.error);
                } else if (!newPassword.equals(confirmInput.getText().toString())) {
                    BasePage.showErrorDialog(ChangePwd.this, "The new passwords do not match", R.drawable.error);
                } else if (!BasePage.isNetworkConnected(ChangePwd.this)) {
                    BasePage.showErrorDialog(ChangePwd.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                } else {
                    new BillPaymentTask(ChangePwd.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String status) {
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                ResponseHandler.setPassword(newPassword);
                                oldInput.setText("");
                                newInput.setText("");
                                confirmInput.setText("");
                                BasePage.showErrorDialog(ChangePwd.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                            } else {
                                BasePage.showErrorDialog(ChangePwd.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, oldInput.getText().toString(), newPassword).execute("ChangePassword");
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
