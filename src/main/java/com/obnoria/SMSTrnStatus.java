/*
 * Lets the user ask for a transaction's status by SMS. The form takes either a transaction number
 * or a 10-character customer mobile (exactly one of them) plus a 4-character SMS PIN. On submit,
 * validation stores the chosen number in queryTarget and asks for the SEND_SMS permission. The SMS
 * is sent only from onRequestPermissionsResult, which reads queryTarget and the PIN field at that
 * moment and clears the form once the send call returns. sendQuerySms registers a pair of
 * receivers that toast the sent and delivered outcomes; releaseReceivers drops the previous pair
 * before each send and again in onDestroy.
 */
package com.obnoria;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

public class SMSTrnStatus extends AppCompatActivity {
    EditText smsPin, transactionNo, customerMobile;
    Button submitButton;
    /**
     * Set by the submit handler just before the permission request and read when the result
     * arrives, so it carries the chosen number across that asynchronous gap.
     */
    String queryTarget = "";
    /**
     * onRequestPermissionsResult matches the literal 33, not this field, so the two values must
     * change together.
     */
    int permissionCode = 33;
    TextInputLayout smsPinLayout;

    /**
     * Finishes the given activity, then starts LoginEnquiryTab with FLAG_ACTIVITY_CLEAR_TOP, so if
     * that screen is already in the task the activities above it are cleared.
     */
    public static void returnToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginEnquiryTab.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);

    }

    public static void showAlert(Context ctx, String msg) {
        AlertDialog alertDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // setCancelable(false) means back or an outside tap won't close the dialog; only the Ok
        // button dismisses it.
        builder.setMessage(msg).setTitle(R.string.app_name).setIcon(R.drawable.error).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();

    }

    // The sent and delivered receivers of the last send. Each send replaces the pair before it,
    // and onDestroy releases the last pair.
    private BroadcastReceiver sentReceiver, deliveredReceiver;

    /**
     * Only sentReceiver is tested because both receivers are registered together in sendQuerySms;
     * nulling it turns a second call, such as onDestroy after a send, into a no-op.
     */
    private void releaseReceivers() {
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
            sentReceiver = null;
        }
    }

    /**
     * The body is "TRNST <number> <pin>", e.g. "TRNST 12345 6789", sent to
     * BaseActivity.smsCenterNumber.
     */
    private void sendQuerySms(String queryNo, String querySmsPin) {
        String queryMessage = "TRNST " + queryNo + " " + querySmsPin;
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
        // Both PendingIntents use request code 0 but carry different actions, so they are separate
        // broadcasts and each matches only its own receiver's IntentFilter.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
                SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(
                DELIVERED), 0);

        // Releasing first keeps at most one pair registered, so repeated sends don't stack
        // receivers that would each toast the same result.
        releaseReceivers();
        registerReceiver(sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                String result = "";
                // The result code is the status the SMS system set on the sent broadcast; any code
                // not listed returns without a toast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        result = "SMS sent";
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        result = "Generic failure";
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        result = "No service";
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        result = "Null PDU";
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        result = "Radio off";
                        break;
                    default:
                        return;
                }
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter(SENT));


        registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                String result = "";
                // Only RESULT_OK and RESULT_CANCELED are reported for delivery; any other code is
                // ignored.
                switch (getResultCode())
                {

                    case Activity.RESULT_OK:
                        result = "SMS delivered";
                        break;
                    case Activity.RESULT_CANCELED:
                        result = "SMS not delivered";
                        break;
                    default:
                        return;
                }
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter(DELIVERED));


        SmsManager sms = SmsManager.getDefault();
        // A null service-center address makes SmsManager use the device default; the outcomes come
        // back through sentPI and deliveredPI to the receivers above.
        sms.sendTextMessage(BaseActivity.smsCenterNumber, null, queryMessage, sentPI, deliveredPI);
    }

    /**
     * Goes to SMSActivityList instead of the previous back-stack entry; CLEAR_TOP drops any
     * activities above it if it is already in the task.
     */
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(SMSTrnStatus.this, SMSActivityList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactionstatus);

        // The handler is installed only when the current default is not already a CrashHandler, so
        // opening this screen again doesn't replace it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        smsPin = (EditText) findViewById(R.id.trn_smspin);
        transactionNo = (EditText) findViewById(R.id.trnno);
        customerMobile= (EditText) findViewById(R.id.trn_custMob);



        smsPinLayout = (TextInputLayout) findViewById(R.id.trnstatus_smspin);
        smsPinLayout.setVisibility(View.VISIBLE);
        smsPin.setVisibility(View.VISIBLE);

        submitButton = (Button) findViewById(R.id.btn_trnstatus);

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String trnno = transactionNo.getText().toString();
                String custMob = customerMobile.getText().toString();

                // Checks run in order: exactly one of transaction number and mobile must be
                // filled, a mobile must be exactly 10 characters, then the PIN must be non-empty
                // and exactly 4 characters. Each failure shows an alert and stops. For example, an
                // empty number with mobile "98765" fails the length check, and lengths count
                // characters, not digits.
                if (trnno.length() > 0 && custMob.length() > 0) {
                    showAlert(SMSTrnStatus.this, getResources().getString(R.string.plsenterone));
                    return;
                } else if (trnno.length() == 0 && custMob.length() == 0) {
                    showAlert(SMSTrnStatus.this,getResources().getString(R.string.plsenteranyone));
                    return;
                }  else if (custMob.length() > 0) {
                    if (customerMobile.getText().toString().length() != 10) {
                        showAlert(SMSTrnStatus.this,getResources().getString(R.string.plsenterdigitmobno));
                        return;
                    }
                }
                if (smsPin.getText().toString().length() == 0) {
                    showAlert(SMSTrnStatus.this, getResources().getString(R.string.plsentersmspin));
                    smsPin.requestFocus();
                    return;
                } else if (smsPin.getText().toString().length() != 4) {
                    showAlert(SMSTrnStatus.this, getResources().getString(R.string.plsdigitsmspin));
                    smsPin.requestFocus();
                    return;
                }
                // By this point exactly one of the two fields is non-empty, so the filled one
                // becomes the query target.
                if (trnno.length() > 0) {
                    queryTarget = trnno;
                } else {
                    queryTarget = custMob;
                }
                // No SMS is sent here; the send waits for onRequestPermissionsResult.
                ActivityCompat.requestPermissions(SMSTrnStatus.this, new String[]{Manifest.permission.SEND_SMS}, permissionCode);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_signout:
                returnToLogin(SMSTrnStatus.this);
                break;

            case R.id.action_recharge_status:
                // loadLastRecharge is called on a newly constructed BaseActivity, with this screen
                // passed as the activity argument.
                BaseActivity bas=new BaseActivity();
                bas.loadLastRecharge(SMSTrnStatus.this);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 33: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // The PIN is read from the field now, not at submit time. The success
                        // toast only means SmsManager accepted the message; the actual outcome
                        // comes later from the receivers. The fields are cleared only if no
                        // exception was thrown.
                        sendQuerySms(queryTarget, smsPin.getText().toString());
                        Toast.makeText(getBaseContext(),
                                "Transaction Query SMS Sent", Toast.LENGTH_SHORT)
                                .show();
                        smsPin.setText("");
                        transactionNo.setText("");
                        customerMobile.setText("");
                    } catch (Exception ex) {
                        Toast.makeText(getBaseContext(),
                                "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT)
                                .show();
                        ex.printStackTrace();
                    }

                } else {
                    // Reached on denial and also when grantResults is empty.
                    showAlert(SMSTrnStatus.this, "Permission Compulsary for send SMS");
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the last send's receivers so they don't outlive the activity; reports
        // arriving after this produce no toast.
        releaseReceivers();
        super.onDestroy();
    }
}
