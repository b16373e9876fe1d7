/*
 * Drives the login screen: on creation it sets the shared ApiConfig values, reads any saved
 * credentials and theme from the local database, and wires up the input checks and links. A tap on
 * the login button first validates the user id and password locally. It then saves or clears the
 * remembered pair according to the checkbox and copies userId and password into fields.
 * sendLoginRequest hands those fields to LoginHelper, and its callback registers or refreshes the
 * push token when needed before routing to terms, an OTP dialog or the home page. makeCall and
 * onRequestPermissionsResult share request code 1 for the call permission.
 */
package com.obnoria;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.LoginHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obnoria.crash.CrashHandler;

public class LoginActivity extends AppCompatActivity {
    SessionManage session;
    CheckBox rememberCheckBox;
    Button loginButton, smsButton;
    BaseActivity baseActivity;
    EditText usernameField, passwordField;
    TextView forgotPasswordText, poweredByText, footerLinkText, contactNumberText;
    String userId, password, deviceModel, osVersion, appVersion;
    /**
     * Public static cursors over the saved-login and theme tables; onCreate assigns both and
     * closes each after reading its first row, so neither is usable once onCreate returns.
     */
    public static Cursor savedLoginCursor = null, themeCursor = null;
    /**
     * Characters refused in passwords, written as char codes: single quote, double quote and
     * space. The live text watcher scans for this array, while the login button repeats the same
     * three codes as literals.
     */
    char[] invalidChars = {0x27, 0x22, 0x20};
    DatabaseHelper dbHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // The handler is installed only when the current default is not already a CrashHandler, so
        // recreating this activity does not replace an installed one with a new instance.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(LoginActivity.this,
                    "LoginActivity"));
        }

        // These global request settings are set on every creation of this screen, before the login
        // request below is built and sent.
        ApiConfig.setAppCode(19);
        ApiConfig.setServiceId(BaseActivity.serviceId);
        ApiConfig.setServiceKey(BaseActivity.serviceKey);
        ApiConfig.setAppName(getResources().getString(R.string.app_name));
        ApiConfig.setServiceUrl("https://www.shopservice.example/mRechargeWSA/");
        ApiConfig.setAppIcon(R.drawable.icon);
        ApiConfig.setVersion("1.16");
        // The same helper instance is reused later by the login click handler to save or clear
        // credentials and to look up stored mobile numbers.
        dbHelper = new DatabaseHelper(this);
        dbHelper.updateSetting(DatabaseHelper.settingsTable, -24);
        savedLoginCursor = dbHelper.getAllRows(DatabaseHelper.loginTable);
        themeCursor = dbHelper.getAllRows(DatabaseHelper.themeTable);

        baseActivity = new BaseActivity();
        // Device model, OS release and app version are read once here and passed into every login
        // request built by the click handler.
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        appVersion = "1.16";

        loginButton = (Button) findViewById(R.id.btn);
        smsButton = (Button) findViewById(R.id.btn_sms);
        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_password);
        rememberCheckBox = (CheckBox) findViewById(R.id.chkRem);
        poweredByText = (TextView) findViewById(R.id.footer_login);
        footerLinkText = (TextView) findViewById(R.id.footer_login2);
        contactNumberText = (TextView) findViewById(R.id.contact_no);

        poweredByText.setText("Powered By : Example Services Co.");
        footerLinkText.setText(getResources().getString(R.string.footer) + " (Ver: " + ApiConfig.getVersion() + ")");
        contactNumberText.setText("+915550123456");

        BaseActivity.firstRetailerLoad = true;
        BaseActivity.firstMemberLoad = true;

        // Session store read and updated in sendLoginRequest to check and store the push token.
        session = new SessionManage(LoginActivity.this);

        // Each text change rescans the whole password for any of invalidChars and shows the error
        // dialog if one is found, so the dialog comes back on every further edit while such a
        // character remains.
        passwordField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Boolean containsFlag = false;
                String txt = s.toString();

                for (char c : invalidChars) {
                    if (txt.contains(Character.toString(c))) {
                        containsFlag = true;
                    }
                }
                if (containsFlag) {
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                }
            }
        });

        // Prefills the form from the first saved login row only; a stored row exists only when
        // remember was ticked at the last login, so the box is ticked again. Example: a row with
        // UserID abc and Password xyz fills both fields and checks the box.
        if (savedLoginCursor != null && savedLoginCursor.getCount() > 0) {
            savedLoginCursor.moveToFirst();
            userId = savedLoginCursor.getString(savedLoginCursor.getColumnIndex("UserID"));
            password = savedLoginCursor.getString(savedLoginCursor.getColumnIndex("Password"));
            usernameField.setText(userId);
            passwordField.setText(password);
            rememberCheckBox.setChecked(true);
        }
        assert savedLoginCursor != null;
        savedLoginCursor.close();
        // Only the Themename column of the first theme row is read into AppGlobals.themeName; with
        // no rows the global keeps whatever value it had.
        if (themeCursor != null && themeCursor.moveToFirst()) {
            AppGlobals.themeName = themeCursor.getString(themeCursor.getColumnIndex("Themename"));
        }
        assert themeCursor != null;
        themeCursor.close();

        // Tapping the displayed contact number starts the call flow in makeCall.
        contactNumberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.makeCall();
            }
        });

        // Pressing the end drawable shows the password as plain text until the touch is released.
        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable, and the hit area
                // starts at the field's right edge minus that drawable's width. Example: right
                // 1000 and a 48-wide drawable give a threshold of 952. At or beyond it,
                // ACTION_DOWN switches to plain text, ACTION_UP restores the masked type, and
                // returning true consumes the event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[2].getBounds().width())) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        return true;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getRawX() >= (passwordField.getRight() - passwordField.getCompoundDrawables()[2].getBounds().width())) {
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
                        return true;
                    }
                }
                // Touches outside the drawable area return false so the EditText still handles
                // them, for example to place the cursor.
                return false;
            }
        });

        // Both footer texts open fixed web pages through an ACTION_VIEW intent, normally handled
        // by a browser.
        poweredByText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shopservice.example/"));
                startActivity(browser);
            }
        });

        footerLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.devstudio.example/"));
                startActivity(browser);
            }
        });

        // Checks run in order and stop at the first failure: empty user id, empty password, a
        // password holding a refused character, then a user id holding any character that is not a
        // letter or digit.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (usernameField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.plsenteruseid), R.drawable.error);
                    usernameField.requestFocus();
                } else if (passwordField.getText().toString().length() == 0) {
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.plsenterpassword), R.drawable.error);
                    passwordField.requestFocus();
                } else if (passwordField.getText().toString().length() > 0 && (passwordField.getText().toString().contains(Character.toString((char) 0x27))) || (passwordField.getText().toString().contains(Character.toString((char) 0x22))) || (passwordField.getText().toString().contains(Character.toString((char) 0x20)))) {
                    BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.pwd_errormsg), R.drawable.error);
                } else if (usernameField.getText().toString().length() != 0) {
                    // Set when any character fails Character.isLetterOrDigit, which also accepts
                    // non-ASCII letters and digits. Example: the user id ab_12 sets it because of
                    // the underscore.
                    Boolean validnameFlag = false;
                    for (int i = 0; i < usernameField.getText().toString().length(); i++) {
                        if (!Character.isLetterOrDigit(usernameField.getText().toString().charAt(i))) {
                            validnameFlag = true;
                        }
                    }
                    if (validnameFlag) {
                        BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.uid_error), R.drawable.error);
                        usernameField.requestFocus();
                    } else {
                        // The login table is cleared in both cases, so unticking remember forgets
                        // a previously saved pair and ticking replaces it with the current one.
                        // This happens before the connectivity check, so it takes effect even when
                        // no request is sent.
                        if (rememberCheckBox.isChecked()) {
                            dbHelper.deleteAllRows(DatabaseHelper.loginTable);
                            dbHelper.saveLogin(usernameField.getText().toString(), passwordField.getText().toString());
                        } else {
                            dbHelper.deleteAllRows(DatabaseHelper.loginTable);
                        }
                        // These fields must be set before sendLoginRequest runs, because it passes
                        // userId and password to LoginHelper from the fields, not from its
                        // parameters.
                        userId = usernameField.getText().toString();
                        password = passwordField.getText().toString();

                        if (BaseActivity.isInternetAvailable(LoginActivity.this)) {
                            // flag is 0 when this user id is already stored as a mobile number, else 1
                            int flag = 1;
                            String requestString;
                            Cursor cur = dbHelper.getRowsWhere(DatabaseHelper.mobileNumberTable, "MobileNumber", userId);
                            if (cur != null && cur.getCount() > 0) {
                                flag = 0;
                                requestString = RequestBuilder.buildLoginRequest(userId, password, deviceModel, osVersion, appVersion, flag);
                            } else {
                                requestString = RequestBuilder.buildLoginRequest(userId, password, deviceModel, osVersion, appVersion, flag);
                            }
                            assert cur != null;
                            cur.close();
                            sendLoginRequest(LoginActivity.this, requestString, "DoLogin");
                        } else {
                            BasePage.showErrorDialog(LoginActivity.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                        }

                    }
                }
            }
        });

        // Opens the SMS list screen with a slide transition and finishes this activity.
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsintent = new Intent(LoginActivity.this, SMSActivityList.class);
                startActivity(smsintent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                finish();
            }
        });

        // This activity finishes before the forgot-password screen starts. Request code 1 here
        // belongs to activity results and is separate from the permission request code 1 handled
        // in onRequestPermissionsResult.
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent forgotIntent = new Intent(LoginActivity.this, ForgetPwd.class);
                startActivityForResult(forgotIntent, 1);
            }
        });
    }

    /**
     * Dials the number in contactNumberText directly when CALL_PHONE is granted. Otherwise it
     * requests that permission with code 1 and returns, and onRequestPermissionsResult calls this
     * method again once the permission is granted. Any exception is logged to Crashlytics and
     * reported with a short toast.
     */
    private void makeCall() {
        try {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(LoginActivity.this,
                        ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.CALL_PHONE)
                                ? new String[]{Manifest.permission.CALL_PHONE} : new String[]{Manifest.permission.CALL_PHONE},
                        1);
            } else {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number is read from the view at call time, so the dialed number always
                // matches the displayed text.
                callIntent.setData(Uri.parse("tel:" + contactNumberText.getText().toString()));
                startActivity(callIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Toast.makeText(getBaseContext(), "Exceptions : \n Pls Try Again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the prepared request through LoginHelper and handles the reply in its callback. A
     * reply of 0 counts as success; any other reply shows the message held by ResponseHandler.
     */
    public void sendLoginRequest(Context theca, String strRequest, String calltype) {
        LoginHelper loginHelper = new LoginHelper(LoginActivity.this);
        loginHelper.login("121", calltype, userId, password, strRequest, new ComplaintListener() {
            @Override
            public void onResponse(String response) {
                try {
                    if (response.equalsIgnoreCase("0")) {
                        // No token registered yet: a fresh Firebase token is stored in the session
                        // and synced through syncDeviceMapping only if it is non-empty. A failure
                        // there shows an error dialog but does not stop the navigation below.
                        if (!session.isTokenRegistered()) {
                            session.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
                            if (!session.getDeviceToken().isEmpty()) {
                                try {
                                    BasePage bp = new BasePage();
                                    bp.syncDeviceMapping(LoginActivity.this, session, false, false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Crashlytics.logException(ex);
                                    BasePage.showErrorDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            }
                        } else {
                            // Already registered: the token is refreshed and synced again only
                            // when the session token differs from the registered token held by
                            // ResponseHandler.
                            if (!session.getDeviceToken().equals(ResponseHandler.getRegisteredToken())) {
                                session.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
                                if (!session.getDeviceToken().isEmpty()) {
                                    try {
                                        BasePage bp = new BasePage();
                                        bp.syncDeviceMapping(LoginActivity.this, session, false, false);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Crashlytics.logException(ex);
                                        BasePage.showErrorDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                                    }
                                }
                            }
                        }

                        // The progress dialog is dismissed before any navigation, just as it is on
                        // the failure branch.
                        BasePage.dismissProgressDialog();
                        Intent intent;

                        // A terms flag of 0 sends the user to TCPage whatever the OTP flag says.
                        // With terms accepted, an OTP flag of 1 opens the non-cancelable
                        // OtpDialogFragment and any other value opens HomePage. None of these
                        // paths finishes this activity.
                        if (ResponseHandler.getTermsAccepted() == 0) {
                            intent = new Intent(LoginActivity.this, TCPage.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        } else {
                            if (ResponseHandler.getOtpRequired() == 1) {
                                FragmentManager fm = LoginActivity.this.getFragmentManager();
                                OtpDialogFragment otpDialog = new OtpDialogFragment();
                                otpDialog.setCancelable(false);
                                otpDialog.show(fm, "dialog");
                            } else {
                                intent = new Intent(LoginActivity.this, HomePage.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                            }
                        }
                    } else {
                        BasePage.dismissProgressDialog();
                        BasePage.showErrorDialog(LoginActivity.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                    }
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    BasePage.showErrorDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                } catch (ArithmeticException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    BasePage.showErrorDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    BasePage.showErrorDialog(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. The No button has no listener and only closes the
        // dialog; Yes starts the home screen in a new task and finishes this activity.
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("Do you want to exit?").setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                finish();
            }
        }).create().show();
    }

    /**
     * LoginActivity extends AppCompatActivity rather than BaseActivity, so it calls BaseActivity's
     * static helper to close any open progress dialog.
     */
    protected void onPause() {
        super.onPause();
        BaseActivity.dismissProgressDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the CALL_PHONE request from makeCall, is handled. A grant retries
        // makeCall, while a denial or an empty result shows an error dialog.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        makeCall();
                    } catch (Exception e) {
                        BasePage.showErrorDialog(LoginActivity.this, "121  " + LoginActivity.this.getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                } else {
                    BasePage.showErrorDialog(LoginActivity.this, "Permission Compulsary for Phone Call", R.drawable.error);
                }
                return;
            }
        }
    }

}
