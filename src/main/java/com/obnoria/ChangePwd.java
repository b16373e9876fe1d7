/*
 * Runs a screen for changing one credential, with three inputs (current value, new value,
 * confirmation) and one button. onCreate builds the screen from the titleRes and hints hooks. A
 * click asks check for an error, then tests the network, then sends a BillPaymentTask named by
 * action with the current and new values. The new value is stored through keep, and the inputs are
 * cleared, only when the status code in ResponseHandler is "0". Every other outcome shows a dialog
 * and leaves the inputs as typed. Subclasses change the behaviour by overriding these five hooks.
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
 * Changes the login password (ChangePassword: old, new). The new one is used by the following
 * requests of this session. ChangeSmspin and ChangeMobNo change their value the same way.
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
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(titleRes()) + "</font>"));

        oldInput = (EditText) findViewById(R.id.old_value);
        newInput = (EditText) findViewById(R.id.new_value);
        confirmInput = (EditText) findViewById(R.id.confirm_value);
        // hints() is called once per input and builds a new array each time. Its order must be
        // current, new, confirm to match the three inputs.
        oldInput.setHint(hints()[0]);
        newInput.setHint(hints()[1]);
        confirmInput.setHint(hints()[2]);

        ((Button) findViewById(R.id.btn_change)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Captured as final at click time, so the listener stores exactly the value that
                // was sent, even if the input is edited while the request runs.
                final String newValue = newInput.getText().toString();
                String error = check(oldInput.getText().toString(), newValue);
                if (error != null) {
                    BasePage.showErrorDialog(ChangePwd.this, error, R.drawable.error);
                } else if (!BasePage.isNetworkConnected(ChangePwd.this)) {
                    BasePage.showErrorDialog(ChangePwd.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                } else {
                    new BillPaymentTask(ChangePwd.this, new ComplaintListener() {
                        @Override
                        public void onResponse(String status) {
                            // The status is read from ResponseHandler, not from the callback
                            // argument, and "0" is the only success code.
                            if (ResponseHandler.getStatusCode().equals("0")) {
                                // keep runs before the inputs are cleared and only on success, so
                                // the session value changes only after the server accepts it.
                                keep(newValue);
                                oldInput.setText("");
                                newInput.setText("");
                                confirmInput.setText("");
                                BasePage.showErrorDialog(ChangePwd.this, ResponseHandler.getStatusMessage(), R.drawable.success);
                            } else {
                                BasePage.showErrorDialog(ChangePwd.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                            }
                        }
                    }, oldInput.getText().toString(), newValue).execute(action());
                }
            }
        });
    }

    /** The message for inputs that can't be sent, or null. */
    String check(String oldValue, String newValue) {
        if (oldValue.isEmpty() || newValue.isEmpty()) {
            return "Please enter the current and the new password";
        }
        // Null means the inputs may be sent. For example, new "abc12" with confirmation "abc13"
        // returns the mismatch message.
        return newValue.equals(confirmInput.getText().toString()) ? null : "The new passwords do not match";
    }

    /** The changed value is used by the following requests of this session. */
    void keep(String newValue) {
        ResponseHandler.setPassword(newValue);
    }

    String action() {
        return "ChangePassword";
    }

    int titleRes() {
        return R.string.txt_changepwd;
    }

    String[] hints() {
        return new String[]{"Current password", "New password", "Confirm new password"};
    }

    @Override
    public void onBackPressed() {
        // Back always leads to a new settingList screen, not to whatever screen came before.
        finish();
        startActivity(new Intent(this, settingList.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
