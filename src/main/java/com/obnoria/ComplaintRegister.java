/*
 * A form for registering a complaint. A spinner is filled from the complaintType string array, and
 * each entry's text maps to its array index as a string id. On submit the checks run in this
 * order: a type other than "Select", non-empty details, then a valid SMS PIN when ResponseHandler
 * requires one. After that a BillPaymentTask with action "ComplaintRegister" sends the type id and
 * details. A response code of "0" shows a success dialog that resets the form; any other code
 * shows the response message as an error. The options menu depends on the member level.
 */
package com.obnoria;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.request.BillPaymentTask;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.StatusOptionAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @description: Register Complaint
 */

public class ComplaintRegister extends BaseActivity {


    /**
     * Maps entry text to its index, e.g. the third entry maps to "2". If two entries share a text,
     * the later index wins in the map while both still appear in the list.
     */
    private HashMap<String, String> typeIdMap = new HashMap<String, String>();

    /**
     * Holds the entries in array order as the spinner's data.
     */
    ArrayList<String> arraylist = new ArrayList<String>();
    String selectedType = null;
    String complaintDetails;
    String complaintTypeId;
    StatusOptionAdapter MSAdapter;
    TextInputLayout smsPinLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.complaintregister);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // Html.fromHtml wraps the title in a white font tag so it shows white on the colored
        // action bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_complaint) + "</font>"));
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        // Clearing before the fill loop keeps an earlier onCreate run from leaving entries behind.
        typeIdMap.clear();

        final Spinner spinner = (Spinner) findViewById(R.id.compspinner);

        final EditText edittext1 = (EditText) findViewById(R.id.compdtls);
        final EditText pintxt3 = (EditText) findViewById(R.id.ePin);
        smsPinLayout = (TextInputLayout) findViewById(R.id.complaintregstr_smspin);

        // Visibility is decided once here; the click handler checks isSmsPinRequired again before
        // validating the PIN.
        if(ResponseHandler.isSmsPinRequired()) {
            smsPinLayout.setVisibility(View.VISIBLE);
            pintxt3.setVisibility(View.VISIBLE);
        }
        else {
            smsPinLayout.setVisibility(View.GONE);
            pintxt3.setVisibility(View.GONE);
        }

        String[] ct = getResources().getStringArray(R.array.complaintType);

        for (int i = 0; i < ct.length; i++) {
            typeIdMap.put(ct[i], String.valueOf(i));
            arraylist.add(ct[i]);
        }

        MSAdapter = new StatusOptionAdapter(ComplaintRegister.this, R.layout.listview_raw, R.id.desc, arraylist);
        spinner.setAdapter(MSAdapter);
        spinner.setClickable(true);

        final Button button = (Button) findViewById(R.id.button1);

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The placeholder is matched as "Select" ignoring case, so this check needs an
                // entry with that text in the array.
                if (spinner.getSelectedItem().toString().equalsIgnoreCase("Select")) {
                    showErrorDialog(ComplaintRegister.this, getResources().getString(R.string.plsslctcmplnttype),
                            R.drawable.error);
                    spinner.requestFocus(0);
                } else if (edittext1.getText().toString().length() == 0) {
                    showErrorDialog(ComplaintRegister.this, getResources().getString(R.string.plsslctcmplnt),
                            R.drawable.error);
                    edittext1.requestFocus();
                } else {

                    if (ResponseHandler.isSmsPinRequired()){
                        String ePin1 = pintxt3.getText().toString();
                        // On a failed PIN check it shows BasePage.pinErrorMessage and returns
                        // before any request is built.
                        if (!validateSmsPin(ComplaintRegister.this, ePin1)) {
                            showErrorDialog(ComplaintRegister.this, BasePage.pinErrorMessage, R.drawable.error);
                            pintxt3.requestFocus();
                            return;
                        }
                    }

                    complaintDetails = edittext1.getText().toString();

                    String SelectedItem = spinner.getSelectedItem().toString();

                    // The id is looked up by the displayed text, so it is the position of that
                    // text in complaintType.
                    complaintTypeId = typeIdMap.get(SelectedItem);


                    try {
                        if (isNetworkConnected(ComplaintRegister.this)) {
                            new BillPaymentTask(ComplaintRegister.this, new ComplaintListener() {

                                @Override
                                public void onResponse(String iRecharge) {

                                    // Only the code "0" counts as success; any other code shows
                                    // the server message as an error.
                                    if (ResponseHandler.getResponseCode().equals("0")) {

                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                                ComplaintRegister.this);
                                        dialogBuilder.setTitle(R.string.app_name);
                                        dialogBuilder
                                                .setMessage(ResponseHandler.getResponseMessage());
                                        dialogBuilder.setPositiveButton("OK",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // Setting the same adapter again puts the spinner
                                                        // back on its first entry before the text fields are
                                                        // cleared.
                                                        spinner.setAdapter(MSAdapter);
                                                        edittext1.setText("");
                                                        if(ResponseHandler.isSmsPinRequired())
                                                            pintxt3.setText("");

                                                        edittext1.requestFocus();

                                                    }
                                                });
                                        dialogBuilder.show();


                                    } else {
                                        showErrorDialog(ComplaintRegister.this, ResponseHandler.getResponseMessage(),
                                                R.drawable.error);
                                    }
                                }

                            }, complaintTypeId, complaintDetails).execute("ComplaintRegister");
                        } else {
                            showErrorDialog(ComplaintRegister.this, getResources().getString(R.string.checkinternet),
                                    R.drawable.error);
                        }
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }

                }


            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if(AppGlobals.memberLevel >= AppGlobals.statusMenuLevel)
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        else
            getMenuInflater().inflate(R.menu.menu_signout, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_recharge_status:
                showRechargeStatus(this);
                break;
            case R.id.action_signout:
                signOut(this);
                break;
        }

        // Returns true even for item ids that none of the cases match.
        return true;
    }

    @Override
    public void onBackPressed() {

        // drawerLayout comes from BaseActivity; an open drawer is closed first, and only a second
        // back press leaves for HomePage.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent homeScreen = new Intent(this, HomePage.class);
            homeScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeScreen);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses any progress dialog the base class shows, so it does not stay up while the
        // screen is paused.
        dismissProgressDialog();
    }

}
