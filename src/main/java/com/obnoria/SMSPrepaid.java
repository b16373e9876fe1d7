/*
 * Builds a prepaid recharge SMS from the form and sends it once the SEND_SMS permission comes back
 * granted. onCreate fills the operator spinner from the local service list. The submit click
 * validates operator, mobile, amount and PIN in that order, stores the message in smsText and asks
 * for the permission. onRequestPermissionsResult then sends whatever smsText holds, so the text
 * must be set before each request. Alerts, logout and the recharge status view come from
 * SMSPostpaid and BaseActivity.
 */
package com.obnoria;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvalia.model.ServiceItem2;
import com.obnoria.adapter.OperatorSpinnerAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;

/**
 * Prepaid recharge by SMS, like SMSPostpaid: the operators are the prepaid services of the local
 * service table, and the SMS "<operator SMS code> <mobile> <amount> <pin>" goes to the SMS centre
 * once SEND_SMS is granted.
 */
public class SMSPrepaid extends AppCompatActivity {
    /**
     * Request code echoed back in onRequestPermissionsResult; results carrying any other code are
     * ignored.
     */
    int smsPermissionCode = 33;
    Spinner operatorSpinner;
    EditText mobileNumberField, amountField, pinField;
    ArrayList<ServiceItem2> operators;
    /**
     * Last validated message. It is written on click and read in the permission callback.
     */
    String smsText;

    @Override
    public void onBackPressed() {
        // Finishes this screen and returns to SMSActivityList. CLEAR_TOP removes the activities
        // above it if it is already on the stack.
        finish();
        startActivity(new Intent(this, SMSActivityList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postpaid);
        // Sets the crash handler only when one is not already the default, so re-creating the
        // screen keeps the existing handler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        getSupportActionBar().setTitle(R.string.lbl_prepaidrecharge);
        mobileNumberField = (EditText) findViewById(R.id.pCustomermobile);
        amountField = (EditText) findViewById(R.id.pAmount);
        pinField = (EditText) findViewById(R.id.pPin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        // The same list feeds the spinner and the lookup on submit, so spinner positions must
        // match list indices. Position 0 is treated as no operator.
        operators = new BaseActivity().loadServiceList(this, getResources().getString(R.string.prepaidserviceid), "pr", "", 1, false);
        operatorSpinner.setAdapter(new OperatorSpinnerAdapter(this, R.layout.spinner_item_row, operators, "pr"));

        ((Button) findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String mobile = mobileNumberField.getText().toString();
                String amount = amountField.getText().toString();
                String pin = pinField.getText().toString();
                // Position 0, or -1 when nothing is selected, is rejected.
                if (operatorSpinner.getSelectedItemPosition() <= 0) {
                    SMSPostpaid.showAlert(SMSPrepaid.this, getResources().getString(R.string.plsselectoperatoroption));
                } else if (mobile.length() != 10) {
                    SMSPostpaid.showAlert(SMSPrepaid.this, getResources().getString(R.string.plsenterdigitmobno));
                } else if (amount.length() == 0 || !isPositiveAmount(amount)) {
                    SMSPostpaid.showAlert(SMSPrepaid.this, getResources().getString(R.string.plsentercrectamnt));
                } else if (pin.length() != 4) {
                    SMSPostpaid.showAlert(SMSPrepaid.this, getResources().getString(R.string.plsdigitsmspin));
                } else {
                    ServiceItem2 operator = operators.get(operatorSpinner.getSelectedItemPosition());
                    // Space separated: the operator's code, the 10 mobile digits, the amount such
                    // as "100", and the 4-digit PIN.
                    smsText = operator.getServiceCode() + " " + mobile + " " + amount + " " + pin;
                    // The permission is asked for on every submit, and the SMS is sent only in the
                    // result callback.
                    ActivityCompat.requestPermissions(SMSPrepaid.this, new String[]{Manifest.permission.SEND_SMS}, smsPermissionCode);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != smsPermissionCode) {
            return;
        }
        // An empty result (the request was interrupted) or a first result other than 0
        // (PackageManager.PERMISSION_GRANTED) stops here with nothing sent.
        if (grantResults.length <= 0 || grantResults[0] != 0) {
            SMSPostpaid.showAlert(this, "Permission Compulsary for send SMS");
            return;
        }
        // Broadcasts "SMS_SENT" when the message leaves the device. No delivery intent is given,
        // so no delivery report is requested.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        SmsManager.getDefault().sendTextMessage(BaseActivity.smsCenterNumber, null, smsText, sentPI, null);
        // The fields are cleared and the toast shown as soon as the message is handed to
        // SmsManager, before any sent result arrives.
        mobileNumberField.setText("");
        amountField.setText("");
        pinField.setText("");
        Toast.makeText(getBaseContext(), "Mobile Recharge SMS Sent", Toast.LENGTH_SHORT).show();
    }

    private static boolean isPositiveAmount(String amount) {
        try {
            // Non-numeric text and numbers beyond int range throw NumberFormatException, which
            // counts as not positive.
            return Integer.parseInt(amount) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This class is not a BaseActivity, so the helper is reached through a new BaseActivity
        // object.
        if (item.getItemId() == R.id.action_recharge_status) {
            new BaseActivity().showRechargeStatus(this);
        } else if (item.getItemId() == R.id.action_signout) {
            SMSPostpaid.logout(this);
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }
}
