/*
 * An Android screen that takes an operator, a ten-digit mobile number, an amount and a four-digit
 * PIN, checks them, shows them in a confirm dialog and, once SEND_SMS is granted, texts them to
 * BaseActivity.smsCenterNumber. The button listener validates the fields in a fixed order and sets
 * the shared static smsPrefix from the operator's name. The confirm button only asks for
 * permission. onRequestPermissionsResult then reads the fields again, calls sendRechargeSms, and
 * clears the form. Send and delivery outcomes come back through a pair of broadcast receivers that
 * each send replaces, and a picked contact fills the number field through onActivityResult.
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
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnoria.adapter.OperatorAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.model.OperatorItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSPostpaid extends AppCompatActivity {

    Spinner operatorSpinner;
    OperatorItem[] operators;

    /**
     * Parsed from amountField on each tap; set to 0 when the text is not an int, e.g. "abc" or an
     * overflowing "99999999999".
     */
    int amount;
    AlertDialog.Builder confirmDialog;
    AlertDialog.Builder errorDialog;
    /**
     * Request code for the SEND_SMS request; onRequestPermissionsResult matches the literal 33, so
     * both must change together.
     */
    int smsPermissionCode = 33;
    EditText mobileNumberField;
    EditText amountField;
    EditText pinField;
    TextInputLayout pinLayout;

    OperatorItem selectedOperator;
    /**
     * smsPrefix is written by the button listener before the confirm dialog and read by
     * sendRechargeSms. The names are loaded from string resources in onCreate, but the operator
     * switch compares against fixed English literals, so a resource text that differs yields index
     * -1 and the tap is refused.
     */
    static String smsPrefix, bsnlName, airtelName, ideaName, vodafoneName, relianceName, tataName, aircelName;

    OperatorAdapter operatorAdapter;
    RadioButton rechargeRadio;

    /**
     * CLEAR_TOP removes any activities above an existing LoginEnquiryTab in the task, and this
     * screen is finished first so it is not left behind.
     */
    public static void logout(Activity activity) {
        Intent intent = new Intent(activity, LoginEnquiryTab.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * The dialog is not cancelable, so only the Ok button closes it.
     */
    public static void showAlert(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle(R.string.app_name).setIcon(R.drawable.error).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int id) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    // The sent and delivered receivers of the last send. Each send replaces the pair before it,
    // and onDestroy releases the last pair.
    private BroadcastReceiver sentReceiver, deliveredReceiver;

    /**
     * Only sentReceiver is tested because sendRechargeSms always registers both together. Nulling
     * it stops a second call, such as onDestroy after a send, from unregistering the same pair
     * again, which Android rejects with an exception.
     */
    private void releaseReceivers() {
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
            unregisterReceiver(deliveredReceiver);
            sentReceiver = null;
        }
    }

    /**
     * Builds the body as prefix, number, amount and PIN separated by spaces. For example "AB",
     * "1234567890", "500" and "4321" give "AB 1234567890 500 4321".
     */
    private void sendRechargeSms(String mobileNumber, String amount, String pin) {
        String sms = smsPrefix + " " + mobileNumber + " " + amount + " " + pin;
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent("SMS_DELIVERED"), 0);
        // Dropping the previous pair first keeps one pair registered. Otherwise each earlier
        // send's receivers would also toast for every later result.
        releaseReceivers();
        registerReceiver(sentReceiver = new BroadcastReceiver() {
            public void onReceive(Context arg0, Intent arg1) {
                String str;
                // -1 is Activity.RESULT_OK, and 1 to 4 are SmsManager's generic failure, radio
                // off, null PDU and no service errors; any other code shows nothing.
                switch (getResultCode()) {
                    case -1:
                        Toast.makeText(getBaseContext(), "SMS sent", Toast.LENGTH_SHORT).show();
                        return;
                    case 1:
                        str = "Generic failure";
                        Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
                        return;
                    case 2:
                        str = "Radio off";
                        Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
                        return;
                    case 3:
                        str = "Null PDU";
                        Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
                        return;
                    case 4:
                        str = "No service";
                        Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT).show();
                        return;
                    default:
                        return;
                }
            }
        }, new IntentFilter("SMS_SENT"));
        registerReceiver(deliveredReceiver = new BroadcastReceiver() {
            public void onReceive(Context arg0, Intent arg1) {
                // -1 is RESULT_OK and 0 is RESULT_CANCELED; other codes are ignored.
                switch (getResultCode()) {
                    case -1:
                        Toast.makeText(getBaseContext(), "SMS delivered", Toast.LENGTH_SHORT).show();
                        return;
                    case 0:
                        Toast.makeText(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
                        return;
                    default:
                }
            }
        }, new IntentFilter("SMS_DELIVERED"));
        // The text goes to the service number, not to the customer's number. A null service-centre
        // address uses the default centre, and an exception thrown here reaches the catch in
        // onRequestPermissionsResult.
        SmsManager.getDefault().sendTextMessage(BaseActivity.smsCenterNumber, null, sms, sentPI, deliveredPI);
    }

    /**
     * Reads the number column of the first row at the picked contact URI and joins every digit run
     * in it. For example "+91 12345-67890" becomes "911234567890", and the last ten digits give
     * "1234567890". A contact with a null number yields "".
     */
    public String getPhoneNumberFromContact(Intent data) {
        String num = "";
        String phoneNumber = "";
        Uri contactUri = data.getData();
        Pattern PHONE_PATTERN = Pattern.compile("\\d+");
        String[] projection = new String[]{"display_name", "data1", "photo_thumb_uri"};
        Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
        assert cursor != null;
        cursor.moveToFirst();
        int numberColumnIndex = cursor.getColumnIndex("data1");
        cursor.getString(cursor.getColumnIndex("display_name"));
        phoneNumber = cursor.getString(numberColumnIndex);
        if (phoneNumber != null) {
            Matcher matcher = PHONE_PATTERN.matcher(phoneNumber);
            while (matcher.find()) {
                num = num + matcher.group(0);
            }
        }
        // keep only the last ten digits
        if (num.length() > 10) {
            num = num.substring(num.length() - 10, num.length());
        }
        cursor.close();
        return num;
    }

    /**
     * -1 is RESULT_OK. The request code is not checked, so any successful result is read as a
     * contact pick.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            mobileNumberField.setText(getPhoneNumberFromContact(data));
        }
    }

    /**
     * Back reopens SMSActivityList with CLEAR_TOP instead of simply popping this screen.
     */
    public void onBackPressed() {
        finish();
        startActivity(new Intent(this, SMSActivityList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.postpaid);
        // The instanceof check installs the handler once per process rather than on every
        // onCreate.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        this.mobileNumberField = (EditText) findViewById(R.id.pCustomermobile);
        this.amountField = (EditText) findViewById(R.id.pAmount);

        this.pinField = (EditText) findViewById(R.id.pPin);
        this.pinLayout = (TextInputLayout) findViewById(R.id.pin);
        this.operatorSpinner = (Spinner) findViewById(R.id.oprList);

        bsnlName = getResources().getString(R.string.bsnl);
        airtelName = getResources().getString(R.string.airtel);
        ideaName = getResources().getString(R.string.idea);
        vodafoneName = getResources().getString(R.string.vodafone);
        relianceName = getResources().getString(R.string.relience);
        tataName = getResources().getString(R.string.tata);
        aircelName = getResources().getString(R.string.aircel);

        // Position 0 is a blank placeholder that the listener treats as no operator chosen. The
        // prefix is chosen from the item's name, not its position, so reordering this array is
        // harmless.
        this.operators = new OperatorItem[]{new OperatorItem(0, ""), new OperatorItem(R.drawable.po2, bsnlName), new OperatorItem(R.drawable.po1, airtelName), new OperatorItem(R.drawable.po3, ideaName), new OperatorItem(R.drawable.po4, vodafoneName), new OperatorItem(R.drawable.po5, relianceName), new OperatorItem(R.drawable.po9, aircelName), new OperatorItem(R.drawable.po7, tataName)};
        this.operatorAdapter = new OperatorAdapter(this, R.layout.spinner_item_row, this.operators);
        this.operatorSpinner.setAdapter(this.operatorAdapter);

        // The builders are reused on each tap; later setMessage and button calls replace the
        // earlier ones before show.
        this.confirmDialog = new AlertDialog.Builder(this);
        this.errorDialog = new AlertDialog.Builder(this);

        ((Button) findViewById(R.id.button2)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int i = 0;
                String pin = pinField.getText().toString();
                // amount is parsed only when the field is non-empty. Otherwise it keeps its last
                // value, and the empty check below rejects the tap anyway.
                if (amountField.getText().toString().length() != 0) {
                    try {
                        amount = Integer.parseInt(amountField.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }
                }
                // Checks run top to bottom, and the first failure shows its alert and ends the
                // tap. For example, a nine-digit number passes the empty check and fails the
                // length check.
                if (operatorSpinner.getSelectedItemPosition() == 0) {
                    showAlert(SMSPostpaid.this, getResources().getString(R.string.plsselectoperatoroption));
                } else if (mobileNumberField.getText().toString().length() == 0) {
                    showAlert(SMSPostpaid.this, getResources().getString(R.string.plsentermobileno));
                    mobileNumberField.requestFocus(0);
                } else if (mobileNumberField.getText().toString().length() != 10) {
                    showAlert(SMSPostpaid.this, getResources().getString(R.string.plsenterdigitmobno));
                } else if (amountField.getText().toString().length() == 0) {
                    showAlert(SMSPostpaid.this, getResources().getString(R.string.plsenteramnt));
                } else if (amount <= 0) {
                    showAlert(SMSPostpaid.this, getResources().getString(R.string.plsentercrectamnt));
                } else if (pin.length() == 0) {
                    showAlert(SMSPostpaid.this, getResources().getString(R.string.plsentersmspin));
                    pinField.requestFocus();
                } else if (pin.length() != 4) {
                    showAlert(SMSPostpaid.this, getResources().getString(R.string.plsdigitsmspin));
                } else {
                    selectedOperator = (OperatorItem) operatorSpinner.getSelectedItem();
                    // String switch on the operator name. Aircel, and any name not listed, falls
                    // to -1.
                    switch (selectedOperator.name) {
                        case "Airtel":
                            i = 0;
                            break;
                        case "BSNL":
                            i = 1;
                            break;
                        case "IDEA":
                            i = 2;
                            break;
                        case "Vodafone":
                            i = 3;
                            break;
                        case "Reliance":
                            i = 4;
                            break;
                        case "Tata":
                            i = 5;
                            break;
                        default:
                            i = -1;
                            break;
                    }
                    // The index picks the two-letter prefix that starts the SMS body. An operator
                    // without one (index -1, such as Aircel) is refused rather than sent with the
                    // previous operator's prefix.
                    switch (i) {
                        case 0:
                            SMSPostpaid.smsPrefix = "AB";
                            break;
                        case 1:
                            SMSPostpaid.smsPrefix = "BB";
                            break;
                        case 2:
                            SMSPostpaid.smsPrefix = "IB";
                            break;
                        case 3:
                            SMSPostpaid.smsPrefix = "VB";
                            break;
                        case 4:
                            SMSPostpaid.smsPrefix = "RB";
                            break;
                        case 5:
                            SMSPostpaid.smsPrefix = "TB";
                            break;
                        default:
                            showAlert(SMSPostpaid.this, getResources().getString(R.string.plsselectoperatoroption));
                            return;
                    }
                    // The dialog shows the raw field text, while the send later reads the fields
                    // again.
                    String confirmationText = "Operator : " + selectedOperator.name + "\n" + "Mobile No : " + mobileNumberField.getText().toString() + "\n" + "Amount : " + amountField.getText().toString();
                    confirmDialog.setTitle(R.string.app_name);
                    confirmDialog.setIcon(R.drawable.confirmation);
                    confirmDialog.setMessage(confirmationText);
                    confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Permission is asked only after confirmation. ActivityCompat delivers
                            // the result to onRequestPermissionsResult, including when the
                            // permission was already held.
                            ActivityCompat.requestPermissions(SMSPostpaid.this, new String[]{Manifest.permission.SEND_SMS}, smsPermissionCode);
                        }
                    });
                    confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Setting the adapter again moves the spinner back to its blank first
                            // item, so the next tap must pick an operator again.
                            operatorSpinner.setAdapter(operatorAdapter);
                            mobileNumberField.setText("");
                            amountField.setText("");
                            pinField.setText("");
                            mobileNumberField.requestFocus();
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

    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items return true, and any other item is swallowed too.
        switch (item.getItemId()) {
            case R.id.action_recharge_status:
                // Delegates the status lookup to BaseActivity, passing this activity as its
                // context.
                new BaseActivity().showRechargeStatus(this);
                break;
            case R.id.action_signout:
                logout(this);
                break;
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 33:
                // An empty grantResults (an interrupted request) or a first result other than 0
                // (PERMISSION_GRANTED) sends nothing.
                if (grantResults.length <= 0 || grantResults[0] != 0) {
                    showAlert(this, "Permission Compulsary for send SMS");
                    return;
                } else {
                    try {
                        // Uses the current field text and the smsPrefix from the last confirmed
                        // tap. The form is cleared only after sendRechargeSms returns, so a thrown
                        // exception leaves the fields filled for a retry. The toast marks the
                        // hand-off; the real outcome arrives through the receivers.
                        sendRechargeSms(mobileNumberField.getText().toString(), amountField.getText().toString(), pinField.getText().toString());
                        operatorSpinner.setAdapter(operatorAdapter);
                        mobileNumberField.setText("");
                        amountField.setText("");
                        pinField.setText("");
                        mobileNumberField.requestFocus();
                        Toast.makeText(getBaseContext(), "Mobile Recharge SMS Sent", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception e) {
                        Toast.makeText(getBaseContext(), "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                }
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the last pair before the activity goes away, so its receivers do not outlive
        // it.
        releaseReceivers();
        super.onDestroy();
    }
}
