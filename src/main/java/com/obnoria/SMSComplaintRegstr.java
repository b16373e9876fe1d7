/*
 * Registers a complaint by SMS. onCreate fills a spinner from the complaintType string array and
 * maps each entry's name to its index. The button checks the type, the text and a 4-character PIN,
 * stores them in fields and asks for SEND_SMS. The permission callback then calls
 * sendComplaintSms, which builds the CMP message and sends it to BaseActivity.smsCenterNumber with
 * sent and delivered receivers. On success it resets the form. The receiver fields are released on
 * the next send and in onDestroy.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnoria.adapter.StatusOptionAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class SMSComplaintRegstr extends AppCompatActivity {
    /**
     * Filled in the click handler from typeCodes and read later by sendComplaintSms, so it must be
     * set before the permission request goes out.
     */
    String complaintCode;
    StatusOptionAdapter typeAdapter;
    String complaintText;
    String pin;
    EditText pinInput;
    EditText complaintInput;
    Spinner typeSpinner;
    /**
     * Maps each type name to its array position as a string. That position is the code placed in
     * the SMS. typeNames holds the same names in array order for the adapter.
     */
    private HashMap<String, String> typeCodes = new HashMap();
    ArrayList<String> typeNames = new ArrayList();
    String message = null;
    /**
     * Must match the value checked in onRequestPermissionsResult.
     */
    int permissionRequestCode = 33;

    public static void returnToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginEnquiryTab.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
    }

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
     * Both receivers are registered as a pair, so a non-null sentReceiver means both are currently
     * registered.
     */
    private void releaseReceivers() {
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
            sentReceiver = null;
        }
    }

    /**
     * str is the complaint text and str2 the PIN. For example, text "no signal", PIN "1234" and
     * complaintCode "2" produce "CMP 1234 2 no signal".
     */
    private void sendComplaintSms(String str, String str2) {
        // Message format: CMP <pin> <complaint type code> <complaint text>
        String str3 = "CMP " + str2 + " " + this.complaintCode + " " + str;
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        PendingIntent broadcast2 = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);
        // Only one sent/delivered pair stays registered. Older pairs would otherwise each toast
        // again for every later broadcast.
        releaseReceivers();
        registerReceiver(sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is Activity.RESULT_OK. Codes 1 to 4 are SmsManager's generic-failure,
                // radio-off, null-PDU and no-service errors. Any other code is silent.
                switch (getResultCode()) {
                    case -1:
                        Toast.makeText(SMSComplaintRegstr.this.getBaseContext(), "SMS sent", Toast.LENGTH_SHORT).show();
                        return;
                    case 1:
                        Toast.makeText(SMSComplaintRegstr.this.getBaseContext(), "Generic failure", Toast.LENGTH_SHORT).show();
                        return;
                    case 2:
                        Toast.makeText(SMSComplaintRegstr.this.getBaseContext(), "Radio off", Toast.LENGTH_SHORT).show();
                        return;
                    case 3:
                        Toast.makeText(SMSComplaintRegstr.this.getBaseContext(), "Null PDU", Toast.LENGTH_SHORT).show();
                        return;
                    case 4:
                        Toast.makeText(SMSComplaintRegstr.this.getBaseContext(), "No service", Toast.LENGTH_SHORT).show();
                        return;
                    default:
                }
            }
        }, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 means the delivery report came back as delivered and 0
                // (Activity.RESULT_CANCELED) means it did not. Other codes are silent.
                switch (getResultCode()) {
                    case -1:
                        Toast.makeText(SMSComplaintRegstr.this.getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
                        return;
                    case 0:
                        Toast.makeText(SMSComplaintRegstr.this.getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                        return;
                    default:
                }
            }
        }, new IntentFilter("SMS_DELIVERED"));
        // The number is the process-wide static that SMSChangesmsCenter updates. A null service
        // centre lets the device pick its default.
        SmsManager.getDefault().sendTextMessage(BaseActivity.smsCenterNumber, null, str3, broadcast, broadcast2);
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so this screen finishes and the activities above an existing
        // SMSActivityList are cleared.
        finish();
        Intent intent = new Intent(this, SMSActivityList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.complaintregister);
        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }
        typeSpinner = findViewById(R.id.compspinner);
        complaintInput = findViewById(R.id.compdtls);
        pinInput = findViewById(R.id.ePin);
        String[] stringArray = getResources().getStringArray(R.array.complaintType);
        // If a name appears twice in the array, the later put overwrites the earlier one, so both
        // entries send the higher index.
        for (int i = 0; i < stringArray.length; i++) {
            typeCodes.put(stringArray[i], String.valueOf(i));
            typeNames.add(stringArray[i]);
        }
        typeAdapter = new StatusOptionAdapter(this, R.layout.listview_raw, R.id.desc, typeNames);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setClickable(true);
        ((Button) findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pin = pinInput.getText().toString();
                // The entry whose text equals "Select", ignoring case, counts as no choice. The
                // order of the checks decides which message appears first: type, then text, then
                // PIN.
                if (typeSpinner.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                    showMessageDialog(SMSComplaintRegstr.this, getResources().getString(R.string.plsslctcmplnttype));
                    typeSpinner.requestFocus(0);
                } else if (complaintInput.getText().toString().length() == 0) {
                    showMessageDialog(SMSComplaintRegstr.this, getResources().getString(R.string.plsslctcmplnt));
                    complaintInput.requestFocus();
                } else if (pin.length() == 0) {
                    showMessageDialog(SMSComplaintRegstr.this, getResources().getString(R.string.plsentersmspin));
                    pinInput.requestFocus();
                } else if (pin.length() != 4) {
                    showMessageDialog(SMSComplaintRegstr.this, getResources().getString(R.string.plsdigitsmspin));
                    pinInput.requestFocus();
                } else {
                    // The text, PIN and code are stored in fields because sending happens later in
                    // onRequestPermissionsResult, which reads these fields rather than the views.
                    complaintText = complaintInput.getText().toString();
                    String obj = typeSpinner.getSelectedItem().toString();
                    SMSComplaintRegstr cMPReg = SMSComplaintRegstr.this;
                    // The code is looked up by the selected name. For example, the entry at array
                    // index 2 yields "2".
                    cMPReg.complaintCode = (String) cMPReg.typeCodes.get(obj);
                    ActivityCompat.requestPermissions(SMSComplaintRegstr.this, new String[]{Manifest.permission.SEND_SMS}, permissionRequestCode);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_recharge_status) {
            new BaseActivity().showRechargeStatus(SMSComplaintRegstr.this);
        } else if (id == R.id.action_signout) {
            returnToLogin(SMSComplaintRegstr.this);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (i == permissionRequestCode) {
            // An empty result array means the request was interrupted. 0 is
            // PackageManager.PERMISSION_GRANTED.
            if (iArr.length <= 0 || iArr[0] != 0) {
                showMessageDialog(this, "Permission Compulsary for send SMS");
            } else {
                try {
                    sendComplaintSms(complaintText, pin);
                    // Setting the same adapter again resets the spinner to its first entry, which
                    // clears the selection along with the two text fields below.
                    typeSpinner.setAdapter(typeAdapter);
                    complaintInput.setText("");
                    pinInput.setText("");
                    Toast.makeText(getBaseContext(), "Complaint Registration Msg Sent", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // On failure only a toast is shown and the form is not reset, so the user can
                    // press the button again with the same input.
                    Toast.makeText(getBaseContext(), "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the last receiver pair before the activity is destroyed.
        releaseReceivers();
        super.onDestroy();
    }
}
