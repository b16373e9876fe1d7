/*
 * Lets the user view and replace the phone number that the SMS screens send their commands to.
 * onCreate shows the current value from the static BaseActivity.smsCenterNumber. The button
 * handler checks that the typed number has 10 characters, stores it through
 * DatabaseHelper.updateSetting under "CellNo", and then updates the static field and the on-screen
 * old value. The DatabaseHelper opened in onCreate is closed in onDestroy. The menu leads to the
 * login screen and the back key leads to SMSActivityList.
 */
package com.obnoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.HelperLib.DatabaseHelper;
import com.obnoria.crash.CrashHandler;

public class SMSChangesmsCenter extends AppCompatActivity {
    EditText newCenterInput;
    DatabaseHelper helperLib;
    Button submitButton;
    TextView oldCenterView;

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP an existing LoginEnquiryTab in the task is reused and every
     * activity above it is removed. This activity is finished before the start
     * request is made.
     */
    public static void returnToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginEnquiryTab.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Builds a modal error dialog titled with the app name. Because setCancelable(false) is set,
     * the back key and outside taps do not close it, so only the Ok button dismisses it.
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

    /**
     * Replaces the default back behaviour, since there is no super call. This screen finishes, and
     * with CLEAR_TOP any activities above an existing SMSActivityList in the task are removed.
     */
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(this, SMSActivityList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smscenter);
        // The handler is installed only when the current default is not already a CrashHandler, so
        // recreating this or a sibling screen keeps the existing handler in place.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(this));
        }

        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        newCenterInput = findViewById(R.id.new_smscenter);
        oldCenterView = findViewById(R.id.old_smscenter);
        submitButton = findViewById(R.id.button);
        // The old value comes from a process-wide static, not from the database, so it shows
        // whatever the last update in this process or the app's startup code stored there.
        oldCenterView.setText(BaseActivity.smsCenterNumber);
        helperLib = new DatabaseHelper(SMSChangesmsCenter.this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = newCenterInput.getText().toString();
                // The empty check comes first so a blank field gets its own message. Only the
                // length is checked here: "98765" fails the 10-character test, while any 10
                // characters pass.
                if (s.length() == 0) {
                    showMessageDialog(SMSChangesmsCenter.this, getResources().getString(R.string.plsentermobileno));
                    newCenterInput.requestFocus();
                    return;
                }
                if (s.length() != 10) {
                    showMessageDialog(SMSChangesmsCenter.this, getResources().getString(R.string.plsenterdigitmobno));
                    newCenterInput.requestFocus();
                    return;
                }

                // Persist the new SMS center number
                helperLib.updateSetting(DatabaseHelper.SETTINGS_TABLE, "", "", "CellNo", s);
                // The static is updated after the database write, so SMSCommonActivity and
                // SMSComplaintRegstr send to the new number right away without reading the setting
                // again.
                BaseActivity.smsCenterNumber = s;
                oldCenterView.setText(s);
                newCenterInput.setText("");
                Toast.makeText(getBaseContext(), "New SMS Center Updated Successfully..", Toast.LENGTH_SHORT).show();

            }
        });
    }


    @Override
    protected void onDestroy() {
        // helperLib is null if onCreate failed before assigning it, so the check avoids a
        // NullPointerException during teardown.
        if (helperLib != null) {
            helperLib.close();
        }
        super.onDestroy();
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

        // The recharge-status helper is called on a fresh BaseActivity object and is given this
        // screen as the context it should work in.
        if (id == R.id.action_recharge_status) {
            new BaseActivity().showRechargeStatus(SMSChangesmsCenter.this);
        } else if (id == R.id.action_signout) {
            returnToLogin(SMSChangesmsCenter.this);
        }

        // Returns true for every item, including ids not matched above, so the click is treated as
        // consumed either way.
        return true;
    }
}
