/*
 * Sends one of three PIN-bearing command SMSs to the number held in BaseActivity.smsCenterNumber.
 * The intent extra "smsreq" ("balance", "lrecharge" or "chpin") is read once in onCreate and picks
 * the action-bar title, the command prefix in sendSms and the confirmation toast. A button click
 * checks that the PIN has 4 characters and asks for SEND_SMS. When permission is granted,
 * onRequestPermissionsResult calls sendSms, which registers a sent receiver and a delivered
 * receiver and then hands the text to SmsManager. The receivers are kept in fields so that the
 * next send and onDestroy can unregister them.
 */
package com.obnoria;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnoria.crash.CrashHandler;

public class SMSCommonActivity extends AppCompatActivity {
    EditText pinInput;
    Intent requestIntent;
    String smsRequest;
    /**
     * Any value works as long as it matches the check in onRequestPermissionsResult, which ignores
     * results for other request codes.
     */
    int smsPermissionCode = 33;

    public static void returnToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginEnquiryTab.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Modal error dialog that only its Ok button can close, because setCancelable(false) is set.
     */
    public static void showMessageDialog(final Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message).setTitle(R.string.app_name).setIcon(R.drawable.error).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // The sent and delivered receivers of the last send. Each send replaces the pair before it,
    // and onDestroy releases the last pair.
    private BroadcastReceiver sentReceiver, deliveredReceiver;

    /**
     * The two receivers are always registered together in sendSms, so testing sentReceiver alone
     * is enough to decide whether both must be unregistered.
     */
    private void releaseReceivers() {
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
            sentReceiver = null;
        }
    }

    /**
     * The prefix depends on smsRequest: with PIN "1234" and smsRequest "balance" the body becomes
     * "BAL 1234". If smsRequest matches none of the three values, str2 stays empty and an empty
     * body is sent.
     */
    private void sendSms(String str) {
        String str2 = "";
        if (this.smsRequest.equals("balance")) {
            str2 = "BAL " + str;
        } else if (this.smsRequest.equals("lrecharge")) {
            str2 = "LASTRECH " + str;
        } else if (this.smsRequest.equals("chpin")) {
            str2 = "CHPIN " + str;
        }
        // The two PendingIntents carry different actions, so they stay distinct even though both
        // use request code 0. Their actions match the IntentFilters registered below.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        PendingIntent broadcast2 = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);
        // Unregistering first keeps only one pair registered. Without it, each earlier pair would
        // also fire on later broadcasts and show duplicate toasts.
        releaseReceivers();
        registerReceiver(sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The SMS system sets the result code: -1 is Activity.RESULT_OK, and 1 to 4 are
                // SmsManager's generic-failure, radio-off, null-PDU and no-service errors. Any
                // other code shows nothing.
                switch (getResultCode()) {
                    case -1:
                        Toast.makeText(SMSCommonActivity.this.getBaseContext(), "SMS sent", Toast.LENGTH_SHORT).show();
                        return;
                    case 1:
                        Toast.makeText(SMSCommonActivity.this.getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();
                        return;
                    case 2:
                        Toast.makeText(SMSCommonActivity.this.getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
                        return;
                    case 3:
                        Toast.makeText(SMSCommonActivity.this.getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
                        return;
                    case 4:
                        Toast.makeText(SMSCommonActivity.this.getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
                        return;
                    default:
                }
            }
        }, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is Activity.RESULT_OK and 0 is Activity.RESULT_CANCELED. Other codes show no
                // toast.
                switch (getResultCode()) {
                    case -1:
                        Toast.makeText(SMSCommonActivity.this.getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
                        return;
                    case 0:
                        Toast.makeText(SMSCommonActivity.this.getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                        return;
                    default:
                }
            }
        }, new IntentFilter("SMS_DELIVERED"));
        // A null service-centre argument uses the device default. The sent and delivered results
        // arrive later through the receivers registered above.
        SmsManager.getDefault().sendTextMessage(BaseActivity.smsCenterNumber, null, str2, broadcast, broadcast2);
    }

    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, SMSActivityList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smsbalanceactivity);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }

        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        requestIntent = getIntent();
        // This single value drives three places: the title set here, the prefix in sendSms and the
        // toast after sending. An unknown value leaves the default title.
        smsRequest = requestIntent.getStringExtra("smsreq");
        if (smsRequest.equals("balance")) {
            ab.setTitle(R.string.balance);
        } else if (smsRequest.equals("lrecharge")) {
            ab.setTitle(R.string.last_recharge);
        } else if (smsRequest.equals("chpin")) {
            ab.setTitle(R.string.txt_changesmspin);
        }
        pinInput = findViewById(R.id.pPin);

        ((Button) findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = pinInput.getText().toString();
                // The PIN must be exactly 4 characters. For example, "123" gets the digit-count
                // message. Unlike the empty case, that branch leaves focus where it is.
                if (s.length() == 0) {
                    showMessageDialog(SMSCommonActivity.this, getResources().getString(R.string.plsentersmspin));
                    pinInput.requestFocus();
                } else if (s.length() != 4) {
                    showMessageDialog(SMSCommonActivity.this, getResources().getString(R.string.plsdigitsmspin));
                } else {
                    // onRequestPermissionsResult sends once SEND_SMS is granted.
                    ActivityCompat.requestPermissions(SMSCommonActivity.this, new String[]{Manifest.permission.SEND_SMS}, smsPermissionCode);
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != smsPermissionCode) {
            return;
        }
        // grantResults is empty when the request was interrupted. 0 is
        // PackageManager.PERMISSION_GRANTED, and any other value shows the dialog instead of
        // sending.
        if (grantResults.length <= 0 || grantResults[0] != 0) {
            showMessageDialog(this, "Permission Compulsary for send SMS");
            return;
        }
        // Any exception from sending shows the retry dialog. The PIN then stays in the field
        // because the reset below is skipped.
        try {
            // The PIN is read from the field now, when the permission result arrives, not at click
            // time. Text edited in between is what gets sent.
            sendSms(pinInput.getText().toString());
            // This toast appears as soon as sendTextMessage returns. The "SMS sent" and "SMS
            // delivered" toasts follow later from the receivers. An unknown smsRequest gives no
            // toast here.
            switch (smsRequest) {
                case "balance":
                    Toast.makeText(SMSCommonActivity.this.getBaseContext(), "Balance Qry SMS Sent", Toast.LENGTH_SHORT).show();
                    break;
                case "lrecharge":
                    Toast.makeText(SMSCommonActivity.this.getBaseContext(), "Last Recharge SMS Sent", Toast.LENGTH_SHORT).show();
                    break;
                case "chpin":
                    Toast.makeText(SMSCommonActivity.this.getBaseContext(), "Change SMS Pin SMS Sent", Toast.LENGTH_SHORT).show();
                    break;
            }

            pinInput.setText("");
        } catch (Exception e) {
            showMessageDialog(SMSCommonActivity.this, "Exceptions : \n Pls Try Again.");
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_recharge_status) {
            new BaseActivity().showRechargeStatus(SMSCommonActivity.this);
        } else if (id == R.id.action_signout) {
            returnToLogin(SMSCommonActivity.this);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the last pair while the context is still alive. Receivers registered on an
        // activity must be released before it is destroyed.
        releaseReceivers();
        super.onDestroy();
    }
}
