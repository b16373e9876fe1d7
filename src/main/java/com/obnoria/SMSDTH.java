/*
 * Runs a screen that sends a prepaid TV recharge as a text message. The flow is a button click,
 * then field checks and a confirmation dialog, then a request for the SEND_SMS permission, and
 * finally the send in the permission callback. The click handler leaves the operator code in the
 * static operatorCode and the plan type in rechargeType, and the later send reads both. The text
 * goes to BaseActivity.smsCenterNumber. Two broadcast receivers turn the send and delivery results
 * into toasts.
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
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.norvalia.HelperLib.SessionManage;
import com.obnoria.adapter.OperatorAdapter;
import com.obnoria.model.OperatorItem;
import com.obnoria.crash.CrashHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The entry point is onCreate, which wires the button; the SMS only leaves from
 * onRequestPermissionsResult, so every send passes through the confirm dialog and the permission
 * request first.
 */
public class SMSDTH extends AppCompatActivity {

    /**
     * The three user inputs: the customer number (a contact pick can fill it), the amount, and a
     * four-digit PIN checked against the stored session PIN.
     */
    EditText mobileInput, amountInput, pinInput;
    /**
     * Plan type set by the click handler: "0" for Topup, "1" for Scheme; sendRechargeSms appends "
     * S" for anything but "0".
     */
    String rechargeType;
    /**
     * Parsed amount, used only to reject zero, negative or unparsable input; the text field itself
     * is what gets sent.
     */
    int amount;

    OperatorAdapter operatorAdapter;
    OperatorItem[] operators;
    /**
     * Set when the user confirms valid input; it supplies the operator name shown in the
     * confirmation text.
     */
    OperatorItem selectedOperator;

    Spinner operatorSpinner;
    RadioButton topupRadio, schemeRadio;
    AlertDialog.Builder confirmDialog;
    AlertDialog.Builder alertDialog;
    /**
     * Localized operator display names, filled in onCreate before the operator list is built from
     * them.
     */
    static String dishTvName;
    static String tataSkyName;
    static String videoconDthName;
    static String sunTvName;
    /**
     * Two-letter operator code put first in the SMS. It is written on each valid click and read
     * later by sendRechargeSms, so the click must run before the send.
     */
    static String operatorCode;
    static String airtelDthName;
    static  String bigTvName;

    /**
     * Must equal the case label in onRequestPermissionsResult (33), or the grant never reaches the
     * send.
     */
    int smsRequestCode = 33;


    /**
     * Finishes the given activity, then starts the login screen with CLEAR_TOP, so any earlier
     * instance of it in the task is reused and the screens above it are dropped.
     */
    public static void goToLoginEnquiry(Activity activity) {
        Intent logoutIntent = new Intent(activity, LoginEnquiryTab.class);
        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(logoutIntent);
    }

    /**
     * Shows a modal error that back and outside taps cannot dismiss; only the Ok button closes it.
     */
    public static void showErrorDialog(Context mContext, String errorMsg) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(errorMsg).setTitle(R.string.app_name).setIcon(R.drawable.error).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    // The sent and delivered receivers of the last send. Each send replaces the pair before it,
    // and onDestroy releases the last pair.
    private BroadcastReceiver sentReceiver, deliveredReceiver;

    /**
     * Both receivers are assigned in the same send, so a non-null sentReceiver stands for the
     * pair. Unregistering first keeps at most one pair active.
     */
    private void releaseReceivers() {
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
            sentReceiver = null;
        }
    }

    /**
     * Builds a space-separated message and sends it through SmsManager. Example: code "DT", number
     * "1234567890", amount "150", PIN "1234" gives "DT 1234567890 150 1234", or "DT 1234567890 150
     * 1234 S" for a Scheme plan.
     */
    private void sendRechargeSms(String number, String amount, String pin, String onSmsRechargeType) {

        String message;

        if (onSmsRechargeType.equalsIgnoreCase("0")) {
            message = operatorCode + " " + number + " " + amount + " " + pin;
        } else {
            message = operatorCode + " " + number + " " + amount + " " + pin + " S";
        }

        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Both PendingIntents broadcast an action that only the matching receiver registered below
        // listens for, so the radio's result reaches that receiver.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
                new Intent(DELIVERED), 0);

        String finalMessage = message;
        // Drops the previous pair before registering new ones, so one send never raises two
        // toasts.
        releaseReceivers();
        registerReceiver(sentReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // The result code is set by the platform on the sent broadcast: RESULT_OK on
                // success, or one of the SmsManager error codes.
                int resultCode = getResultCode();

                String message = "";
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        message = "SMS sent";
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        message = "Generic failure";
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        message = "No service";
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        message = "Null PDU";
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        message = "Radio off";
                        break;
                    // Unlisted result codes return without a toast.
                    default:
                        return;
                }

                Toast.makeText(getBaseContext(),
                        message, Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter(SENT));


        // Fires when the network reports delivery; RESULT_CANCELED means not delivered, and other
        // codes show nothing.
        registerReceiver(deliveredReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {

                String message = "";

                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        message = "SMS delivered";
                        break;
                    case Activity.RESULT_CANCELED:
                        message = "SMS not delivered";
                        break;
                    default:
                        return;
                }
                Toast.makeText(getBaseContext(), message,
                        Toast.LENGTH_SHORT).show();
            }
        }, new IntentFilter(DELIVERED));

        SmsManager smsManager = SmsManager.getDefault();
        // The message goes to BaseActivity.smsCenterNumber. sentPI and deliveredPI fire the two
        // broadcasts handled above.
        smsManager.sendTextMessage(BaseActivity.smsCenterNumber, null, finalMessage,
                sentPI, deliveredPI);

    }

    /**
     * Reads the picked contact's number column (data1), joins every run of digits, and keeps the
     * last ten. Example: "+91 98765-43210" gives "919876543210", twelve digits, cut to
     * "9876543210". A null number yields "".
     */
    public String getContactNumber(Intent intent) {

        Uri contactData = intent.getData();
        String mob_no = "";
        Pattern p = Pattern.compile("\\d+");
        String[] projection = new String[]{"display_name", "data1", "photo_thumb_uri"};
        Cursor c = getContentResolver().query(contactData, projection, null, null, null);
        assert c != null;
        c.moveToFirst();
        int numberColumnId = c.getColumnIndex(projection[0]);
        int save_mob = c.getColumnIndex(projection[1]);
        c.getString(numberColumnId);
        String mob = c.getString(save_mob);
        if (mob != null) {
            Matcher m = p.matcher(mob);
            while (m.find()) {
                mob_no += m.group(0);
            }
        }
        int len = mob_no.length();
        // Keeping the trailing ten digits drops a country prefix; shorter results are returned as
        // they are.
        if (len > 10) {
            int first = mob_no.length() - 10;
            int last = mob_no.length();
            mob_no = mob_no.substring(first, last);
        }

        c.close();
        return mob_no;
    }


    /**
     * Any successful result is treated as a contact pick, whatever the request code, and the
     * cleaned number replaces the number field.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == Activity.RESULT_OK) {
            String mobile_no = getContactNumber(intent);
            mobileInput.setText(mobile_no);
        }
    }

    /**
     * Back does not return to the previous screen; it finishes this one and opens the SMS list
     * with CLEAR_TOP.
     */
    public void onBackPressed() {
        finish();
        Intent getRechargeAgain = new Intent(this, SMSActivityList.class);
        getRechargeAgain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(getRechargeAgain);
    }

    /**
     * Sets up the views, the operator list and the recharge button's click handler; that handler
     * drives the whole send flow.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dth);

        // The instanceof check installs the crash handler once per process, not again on each
        // recreation of this screen.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        assert getSupportActionBar() != null;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        topupRadio = (RadioButton) findViewById(R.id.radio0);
        schemeRadio = (RadioButton) findViewById(R.id.radio1);
        mobileInput = (EditText) findViewById(R.id.pCustomermobile);
        amountInput = (EditText) findViewById(R.id.pAmount);
        pinInput = (EditText) findViewById(R.id.pPin);
        operatorSpinner = (Spinner) findViewById(R.id.oprList);
        airtelDthName = getResources().getString(R.string.adth);
        bigTvName = getResources().getString(R.string.bigtv);
        dishTvName = getResources().getString(R.string.dishtv);
        tataSkyName = getResources().getString(R.string.tatasky);
        videoconDthName = getResources().getString(R.string.vdth);
        sunTvName = getResources().getString(R.string.suntv);
        // Row 0 has no icon and an empty name; it is the "nothing chosen" row that the click
        // handler rejects by position.
        operators = new OperatorItem[]{
                new OperatorItem(0, ""),
                new OperatorItem(R.drawable.d31, airtelDthName),
                new OperatorItem(R.drawable.d32, bigTvName),
                new OperatorItem(R.drawable.d33, dishTvName),
                new OperatorItem(R.drawable.d34, tataSkyName),
                new OperatorItem(R.drawable.d35, videoconDthName),
                new OperatorItem(R.drawable.d36, sunTvName)
        };
        operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, operators);
        operatorSpinner.setAdapter(operatorAdapter);
        confirmDialog = new AlertDialog.Builder(this);
        alertDialog = new AlertDialog.Builder(this);
        Button rechargeButton = (Button) findViewById(R.id.button4);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Checks run in a fixed order and stop at the first failure, showing its message
                // and focusing the faulty field.
                String pinInputText = pinInput.getText().toString();

                // Empty text leaves amount unchanged, but the empty-text check below catches that
                // case first. Unparsable text like "12a" becomes 0, and the amount <= 0 check
                // rejects it.
                if (amountInput.getText().toString().length() != 0) {
                    try {
                        amount = Integer.parseInt(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    showErrorDialog(SMSDTH.this, getResources().getString(R.string.plsselectoperatoroption));
                } else if (mobileInput.getText().toString().length() == 0) {
                    showErrorDialog(SMSDTH.this, getResources().getString(R.string.plsentercustid));
                    mobileInput.requestFocus();
                } else if (amountInput.getText().toString().length() == 0) {
                    showErrorDialog(SMSDTH.this, getResources().getString(R.string.plsenteramnt));
                    amountInput.requestFocus();
                } else if (amount <= 0) {
                    showErrorDialog(SMSDTH.this, getResources().getString(R.string.plsentercrectamnt));
                    amountInput.requestFocus();
                } else if (pinInputText.length() == 0) {
                    showErrorDialog(SMSDTH.this, getResources().getString(R.string.plsentersmspin));
                    pinInput.requestFocus();
                } else if (pinInputText.length() != 4) {
                    showErrorDialog(SMSDTH.this, getResources().getString(R.string.plsdigitsmspin));
                    pinInput.requestFocus();
                } else if (!pinInputText.equals(new SessionManage(SMSDTH.this).getSmsPin())) {
                    showErrorDialog(SMSDTH.this, getResources().getString(R.string.pinentercorrect));
                    pinInput.requestFocus();
                } else {

                    selectedOperator = (OperatorItem) operatorSpinner.getSelectedItem();
                    String providerName;
                    String operatorNameInEnglish = selectedOperator.operatorName;
                    // Maps the chosen row's display name to its code by exact English text, so a
                    // name read from resources that differs from these literals falls to the
                    // default.
                    switch (operatorNameInEnglish){
                        case "Airtel DTH":
                            providerName = "AD";
                            break;
                        case "Big TV":
                            providerName = "BD";
                            break;
                        case "Dish TV":
                            providerName = "DT";
                            break;
                        case "Tata Sky":
                            providerName = "TS";
                            break;
                        case "Videocon DTH":
                            providerName = "VD";
                            break;
                        case "Sun TV":
                            providerName = "ST";
                            break;
                        default:
                            // an unknown operator keeps the previous code
                            providerName = operatorCode;
                            break;
                    }
                    operatorCode = providerName;

                    // With neither radio checked, the text stays null and rechargeType keeps its
                    // last value.
                    String onSmsRechargeTypeText = null;
                    if (topupRadio.isChecked()) {
                        rechargeType = "0";
                        onSmsRechargeTypeText = "Topup";
                    }
                    if (schemeRadio.isChecked()) {
                        rechargeType = "1";
                        onSmsRechargeTypeText = "Scheme";
                    }
                    String msg = "Operator : " + selectedOperator.operatorName + "\n"
                            + onSmsRechargeTypeText + "\n"
                            + "Mobile No : " + mobileInput.getText().toString() + "\n"
                            + "Amount : " + amountInput.getText().toString();
                    confirmDialog.setTitle(R.string.app_name);
                    confirmDialog.setIcon(R.drawable.confirmation);
                    confirmDialog.setMessage(msg);
                    // The same builder is reused on every click, so these buttons replace the ones
                    // set by the previous click.
                    confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            // Confirming only asks for permission; the result comes back in
                            // onRequestPermissionsResult with smsRequestCode, where the fields are
                            // read again and sent.
                            ActivityCompat.requestPermissions(SMSDTH.this, new String[]{Manifest.permission.SEND_SMS}, smsRequestCode);


                        }
                    });
                    confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting the adapter again returns the spinner to the blank row 0;
                            // together with the cleared fields this resets the form to its
                            // starting state.
                            operatorSpinner.setAdapter(operatorAdapter);
                            topupRadio.setChecked(true);
                            mobileInput.setText("");
                            amountInput.setText("");
                            pinInput.setText("");
                            mobileInput.requestFocus();
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                }
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_signout, menu);
        return true;
    }

    /**
     * Sign-out goes through goToLoginEnquiry; recharge status is shown through a BaseActivity
     * instance. Every item returns true.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        switch (id) {
            case R.id.action_signout:
                goToLoginEnquiry(this);
                break;
            case R.id.action_recharge_status:
                BaseActivity baseActivity = new BaseActivity();
                baseActivity.showRechargeStatus(this);
                break;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 33: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        sendRechargeSms(mobileInput.getText().toString(),
                                amountInput.getText().toString(), pinInput.getText().toString(), rechargeType);
                        // On a successful send the form resets as it does on CANCEL, and a toast
                        // confirms the send.
                        operatorSpinner.setAdapter(operatorAdapter);
                        topupRadio.setChecked(true);
                        mobileInput.setText("");
                        amountInput.setText("");
                        pinInput.setText("");
                        mobileInput.requestFocus();
                        Toast.makeText(getBaseContext(), "Mobile Recharge SMS Sent", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    // A denied or cancelled request leaves the form as it was and sends nothing.
                    showErrorDialog(SMSDTH.this, "Permission Compulsary for send SMS");
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the last pair of receivers before the activity's context goes away.
        releaseReceivers();
        super.onDestroy();
    }
}
