/*
 * Runs the prepaid mobile recharge screen. It loads the operator list into a spinner, either at
 * once or after storage permission is granted. It lets the user pick a contact's number and can
 * fetch R-offer plans through a SOAP POST, so a plan's amount can be chosen from a dialog. On
 * submit it validates the form, shows a confirmation, and then calls the inherited performRecharge
 * or performRechargeRequest. The spinner listener fills operatorName, operatorCode, serviceId and
 * serviceCode, which the submit handler and requestRecharge read later. Disabling submitButton
 * blocks double submission, and several callbacks re-enable it.
 */
package com.obnoria;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.ROfferPlan;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.OperatorSpinnerAdapter;
import com.obnoria.adapter.RofferPlanAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on inherited members such as loadServiceList, buildSoapRequest, performRecharge,
 * validateSmsPin, showRechargeType, serviceCode, confirmMessage and drawerLayout. resetForm and
 * onWalletSelected are overrides called from outside this class.
 */
public class Prepaid extends BaseActivity  implements RetryListener {


    /**
     * Set by the spinner listener when the selected operator's service type is in
     * specialServiceIds. While true, the submit handler ignores the radio buttons and sends
     * recharge type "0".
     */
    boolean rechargeTypeHidden;

    EditText amountInput, mobileInput,pinInput;
    RadioButton topupRadio,schemeRadio;
    LinearLayout rechargeTypeLayout;
    Spinner operatorSpinner;
    Button submitButton,rofferButton;
    String operatorName, rechargeType;
    /**
     * Parsed from amountInput on each submit. Non-numeric text such as "12a" becomes 0 and is then
     * rejected by the amount <= 0 check.
     */
    int amount;

    /**
     * Both builders are created once in onCreate and reused on every submit; title, message and
     * buttons are set again each time before show().
     */
    AlertDialog.Builder confirmDialogBuilder;
    AlertDialog.Builder alertDialogBuilder;

    /**
     * Stays empty until the spinner listener sets it from the selected operator; resetForm clears
     * it again.
     */
    String operatorCode = "";

    OperatorSpinnerAdapter operatorAdapter;
    String prepaidServiceId;
    /**
     * Service types for which the top-up/scheme choice is hidden; isInArray compares them against
     * ServiceItem2.getServiceType() with String equality.
     */
    public static String[] specialServiceIds={"1","4","3","5","6","9","17","18"};
    ArrayList<ServiceItem2> operatorList;
    String serviceId;
    DatabaseHelper helperLib;
    /**
     * Serves as the Log tag and as a prefix of the error message shown when adapter setup fails
     * after permission is granted.
     */
    String logTag = "555";
    TextInputLayout pinLayout;
    @Override
    public void resetForm() {
        submitButton.setClickable(true);
        sendBalanceBroadcast((Context) this);
        operatorSpinner.setAdapter(operatorAdapter);
        mobileInput.setText("");
        amountInput.setText("");
        operatorCode = "";
        pinInput.setText("");
        mobileInput.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the requestPermissions call in onCreate; any other code is
        // ignored.
        switch (requestCode) {
            case 1: {
                // Only the first result is checked. An empty grantResults array, which happens
                // when the request is interrupted, takes the else branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {

                        // operatorList was already loaded in onCreate before the permission
                        // request, so the adapter can be built straight from it.
                        operatorAdapter = new OperatorSpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "pr");
                        operatorSpinner.setAdapter(operatorAdapter);
                        // The intent's "position" is 0-based into the operator list, and +1 skips
                        // spinner row 0, which both validations reject. For example, position 2
                        // selects row 3.
                        operatorSpinner.setSelection(getIntent().getIntExtra("position", 0) + 1);

                    } catch (Exception ex) {

                        BasePage.showMessage((Context) this, logTag + " - " + getResources().getString(R.string.error_occured), R.drawable.error);
                        ex.printStackTrace();
                    }
                } else {

                    BasePage.showMessage((Context) this, "Permission Compulsary for Image Save",R.drawable.error);

                }
                return;
            }
        }
    }

    @Override
    public void onWalletSelected(int ButtonID) {

        // Only re-enables the button that the submit handler disabled before showing the
        // confirmation.
        submitButton.setClickable(true);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Request code 3 is the contact picker started from mobileInput's touch listener. A
        // resultCode of -1 is Activity.RESULT_OK, so a cancelled pick leaves the field unchanged.
        if (reqCode == 3) {
            if (resultCode == -1) {
                String contactNumber = getContactNumber(data);
                mobileInput.setText(contactNumber);
            }
        }
    }

    /**
     * Fetches R-offer plans rather than performing a recharge. It validates the number and
     * operator, builds an XML request, wraps it with buildSoapRequest and posts it asynchronously.
     * On success it hands the parsed plans to showRofferPlans, and every path through both
     * callbacks closes the progress dialog.
     */
    private void requestRecharge() {
        String soapResponse;

        try {


            // validate mobile number
            if (mobileInput.getText().toString().length() == 0 || !mobileInput.getText().toString().matches("^[6-9][0-9]{9}$")) {

                // Reached when the text is not exactly ten digits starting with 6 to 9. For
                // example, 9876543210 passes, while 5876543210 and 987654321 fail.
                mobileInput.requestFocus();
                BasePage.showMessage((Context) this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                return;
            }

            // Row 0 counts as no operator; until a real row is selected, serviceId may still be
            // unset.
            if (operatorSpinner.getSelectedItemPosition() <= 0) {
                BasePage.showMessage((Context) this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                return;
            }


            if (!isInternetAvailable((Context) this)) {


                BasePage.showMessage((Context) this, getResources().getString(R.string.checkinternet), R.drawable.error);
                return;
            }


            // Opened before the request; each callback branch closes it, and onPause closes it
            // too.
            showProgressDialog(this);

            // The request carries the logged-in account's number and SMS password from
            // ResponseHandler, the selected operator's serviceId and the customer number typed in
            // the form.
            String rRequest = "<MRREQ><REQTYPE>GPROD</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO>";
            rRequest += "<SMSPWD>" + ResponseHandler.getSmsPassword().trim() + "</SMSPWD>";
            rRequest += "<SERID>"+serviceId+"</SERID>";
            rRequest += "<MOBILE>" + mobileInput.getText().toString() + "</MOBILE>";
            rRequest += "</MRREQ>";

            // Holds the complete SOAP envelope sent as the POST body, built for the
            // GetPrepaidROffer_Dynamic operation.
            soapResponse=buildSoapRequest(rRequest,"GetPrepaidROffer_Dynamic");

            // The request tag equals the operation name, so AndroidNetworking can identify or
            // cancel it by that tag.
            AndroidNetworking.post("https://www.rechargeportal.example/mRechargeWSA/OtherService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(soapResponse.getBytes())
                    .setTag((Object) "GetPrepaidROffer_Dynamic")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // An error code of 0 means no HTTP response arrived, for example on a
                            // connection failure, so only the detail is logged; otherwise the code
                            // and body are logged as well.
                            if (anError.getErrorCode() != 0) {

                                Log.d(logTag, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
                            } else {

                                Log.d(logTag, anError.getErrorDetail());
                            }

                            // The user sees the same generic error whatever the cause; the details
                            // go only to the log.
                            BasePage.closeProgressDialog();
                            BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);

                        }

                        @Override
                        public void onResponse(String response) {

                            // An empty body is handled here because the brace search below needs
                            // text to work on.
                            if (!response.isEmpty()) {
                                try {

                                    // If the body contains no braces, indexOf returns -1 and
                                    // substring throws, which the catch turns into the generic
                                    // error message.
                                    response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1); // extract the JSON object from the SOAP response
                                    JSONObject resObject=new JSONObject(response);
                                    JSONObject STAUSCHECK=resObject.getJSONObject("MRRESP");
                                    // STCODE 0 means success, and STMSG then carries the plans.
                                    // Any other code shows STMSG itself as the error text.
                                    int code=STAUSCHECK.getInt("STCODE");
                                    String STMSG=STAUSCHECK.getString("STMSG");

                                    if (code==0){
                                        // The runtime type of STMSG picks the branch: a JSONArray
                                        // for several plans, otherwise a single JSONObject.
                                        Object rPlanCheck=STAUSCHECK.get("STMSG");
                                        ArrayList<ROfferPlan> rofferPlans=new ArrayList<>();

                                        if(rPlanCheck instanceof JSONArray){
                                            JSONArray rPlansJsonArray=STAUSCHECK.getJSONArray("STMSG");
                                            for(int i=0;i<rPlansJsonArray.length();i++){
                                                JSONObject planDetail=rPlansJsonArray.getJSONObject(i);
                                                ROfferPlan rofferPlanItem=new ROfferPlan();
                                                // Each plan must contain RS and DESC. A missing key
                                                // throws JSONException, the whole list is dropped,
                                                // and the catch shows the generic error.
                                                rofferPlanItem.setAmount(planDetail.getString("RS"));
                                                rofferPlanItem.setDescription(planDetail.getString("DESC"));
                                                rofferPlans.add(rofferPlanItem);
                                            }
                                        }
                                        else{
                                            /*
                                            In case only one plan is received
                                             */
                                            JSONObject planDetail=STAUSCHECK.getJSONObject("STMSG");
                                            ROfferPlan rofferPlanItem=new ROfferPlan();
                                            rofferPlanItem.setAmount(planDetail.getString("RS"));
                                            rofferPlanItem.setDescription(planDetail.getString("DESC"));
                                            rofferPlans.add(rofferPlanItem);
                                        }
                                        // An empty plans array still opens the dialog, with an
                                        // empty list.
                                        showRofferPlans(rofferPlans);
                                    }
                                    else{
                                        BasePage.showMessage((Context) Prepaid.this,STMSG, R.drawable.error);
                                    }
                                    // Closed only after parsing and the dialog or message are
                                    // done, so the spinner covers the whole handling.
                                    BasePage.closeProgressDialog();
                                } catch (Exception ex) {
                                    BasePage.closeProgressDialog();
                                    ex.printStackTrace();
                                    BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }
                            } else {
                                BasePage.closeProgressDialog();
                                BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                            }
                        }
                    });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Linear membership test through List.contains, which uses equals. Arrays.asList wraps the
     * array without copying it.
     */
    public static boolean isInArray(String[] list, String str) {
        List<String> arrlist=Arrays.asList(list);
        boolean flag = arrlist.contains(str);
        return flag;

    }
    /**
     * Shows the plans in a titleless, cancelable dialog. Tapping a row copies that plan's amount
     * into amountInput and dismisses the dialog, leaving submission to the user.
     */
    void showRofferPlans(final ArrayList<ROfferPlan> rPlans){
        final Dialog dialog = new Dialog(this,R.style.DialogSlideAnim);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            (dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        else{
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.product_fragment_layout);

        dialog.setCancelable(true);

        ListView product_listview=(ListView)dialog.findViewById(R.id.product_listview);

        product_listview.setDividerHeight(1);

        RofferPlanAdapter dataAdapter = new RofferPlanAdapter(this, R.layout.roffer_plan_row,rPlans);

        product_listview.setAdapter(dataAdapter);
        product_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rPlans directly because the adapter was built from the same
                // list. The RS text is copied as it is, so a non-numeric amount is later parsed to
                // 0 and rejected on submit.
                amountInput.setText(rPlans.get(position).getAmount());
                dialog.dismiss();
            }
        });

        product_listview.setTextFilterEnabled(true);

        dialog.show();
    }
    @Override
    public void onBackPressed() {

        // A back press while the navigation drawer is open only closes the drawer.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {

            drawerLayout.closeDrawer(GravityCompat.START);
        } else {

            // Otherwise navigates to OperatorGrid with TAG "prepaid". CLEAR_TOP reuses an existing
            // OperatorGrid in the task and removes activities above it, and finish() drops this
            // screen.
            Intent rt = new Intent(this, OperatorGrid.class);
            rt.putExtra("TAG", "prepaid");
            rt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(rt);
            finish();
        }
    }
    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(R.layout.prepaid);


        // A CrashHandler is installed only when the current default is not already one, so
        // recreating this screen keeps the existing handler in place.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {

            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        assert ab != null;

            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
            // The title is turned white through an HTML font tag parsed by Html.fromHtml.
            ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_prepaidrecharge) + "</font>"));

            helperLib = new DatabaseHelper(this);

            // The resource value is passed to loadServiceList to choose which services fill the
            // operator list.
            prepaidServiceId=getResources().getString(R.string.prepaidserviceid);
            //radio buttons
            topupRadio=(RadioButton)findViewById(R.id.radio0);
            schemeRadio=(RadioButton)findViewById(R.id.radio1);
            mobileInput=(EditText)findViewById(R.id.pCustomermobile);
            amountInput=(EditText)findViewById(R.id.pAmount);
            pinInput=(EditText)findViewById(R.id.pPin);
            pinLayout=(TextInputLayout)findViewById(R.id.pin);

            operatorSpinner = (Spinner) findViewById(R.id.oprList);
            rechargeTypeLayout=(LinearLayout)findViewById(R.id.rtypeRadio);
            rofferButton=(Button)findViewById(R.id.roffer_btn);
        int operatorPosition = getIntent().getIntExtra("position", 0);


            // hide the operator spinner for this host
            if ("https://www.rechargeportal.example/mRechargeWSA/".toLowerCase().contains("www.walletpartner.example")) {
                operatorSpinner.setVisibility(View.GONE);
            }


            operatorList=new ArrayList<ServiceItem2>();
            // Replaces the empty list created just above with the inherited helper's result.
            operatorList = loadServiceList((Context) this, prepaidServiceId, "pr", logTag, 1, false);

            // storage permissions
            String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            // Without both storage permissions the adapter is not set here;
            // onRequestPermissionsResult sets it after a grant, and until then operatorAdapter
            // stays null.
            if (!hasPermissions(Prepaid.this, PERMISSIONS)) {

                ActivityCompat.requestPermissions(Prepaid.this, PERMISSIONS, 1);
            } else {
                operatorAdapter = new OperatorSpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "pr");
                operatorSpinner.setAdapter(operatorAdapter);
            }

            try {

                // Both strings must be non-empty. If the second fails to parse, userLevel is
                // already updated while levelLimit keeps its old value, and the exception is only
                // logged.
                if (!ResponseHandler.getUserLevel().equalsIgnoreCase("") && !ResponseHandler.getLevelLimit().equalsIgnoreCase("")) {
                    AppGlobals.userLevel = Integer.parseInt(ResponseHandler.getUserLevel());
                    AppGlobals.levelLimit = Integer.parseInt(ResponseHandler.getLevelLimit());
                }

            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }

            confirmDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder = new AlertDialog.Builder(this);

            // The inherited showRechargeType flag sets the initial visibility; the spinner
            // listener may hide or show the layout again for each operator.
            if(showRechargeType){
                rechargeTypeLayout.setVisibility(View.VISIBLE);
            }
            else{
                rechargeTypeLayout.setVisibility(View.GONE);
            }

            // Spinner selection events are delivered on layout, so the listener attached next
            // still receives this initial selection and fills the operator fields.
            operatorSpinner.setSelection(operatorPosition + 1);
            operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The four fields set here are what submit and requestRecharge read later. The
                    // listener also runs for row 0.
                    ServiceItem2 selectedItem = operatorAdapter.getOperator(position);

                    serviceCode = selectedItem.getServiceCode();
                    operatorName = selectedItem.getOperatorName();
                    operatorCode = selectedItem.getOperatorCode();
                    serviceId = selectedItem.getServiceId();
                    // Per-operator hiding applies only when the recharge type choice is enabled at
                    // all.
                    if (showRechargeType){
                    if (isInArray(specialServiceIds,selectedItem.getServiceType())){
                        rechargeTypeHidden=true;
                        rechargeTypeLayout.setVisibility(View.GONE);
                    }
                    else{
                        rechargeTypeHidden=false;
                        rechargeTypeLayout.setVisibility(View.VISIBLE);
                    }
                    }

                }

                public void onNothingSelected(AdapterView<?> parent) {
                }


            });


            // pick a contact when the right-hand drawable is tapped
            mobileInput.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // Action 1 is ACTION_UP. Compound drawable index 2 is the right-hand one, so a
                    // tap counts only when raw X reaches the view's right edge minus that
                    // drawable's width. For example, with right edge 1000 and a 60-pixel drawable,
                    // taps at 940 or more open the picker.
                    if (event.getAction() == 1 && event.getRawX() >= (mobileInput.getRight() - mobileInput.getCompoundDrawables()[2].getBounds().width())) {

                        Intent iContact = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
                        // The phone_v2 type makes the picker return a phone row, which
                        // onActivityResult reads under request code 3.
                        iContact.setType("vnd.android.cursor.dir/phone_v2");
                        startActivityForResult(iContact, 3);
                        return true;
                    }
                    return false;
                }

            });

            // Show pin option only when a pin is required
            if (ResponseHandler.isPinRequired()) {
                pinLayout.setVisibility(View.VISIBLE);
                pinInput.setVisibility(View.VISIBLE);
            }
            else{
                pinLayout.setVisibility(View.GONE);
                pinInput.setVisibility(View.GONE);
            }

            rofferButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    // Only fetches and shows plans; it never submits a recharge.
                    requestRecharge();
                }
            });

            submitButton = (Button) findViewById(R.id.button4);
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {

                    // amount changes only for non-empty text; an empty field is rejected below
                    // before amount is used.
                    if (amountInput.getText().toString().length() != 0) {
                        try {
                            amount = Integer.parseInt(amountInput.getText().toString());
                        } catch (NumberFormatException nfe) {
                            amount = 0;
                        }
                    }

                    // Checks run in order: operator, empty number, exactly 10 characters, empty
                    // amount, positive amount, then PIN. The first failure shows its message and
                    // stops.
                    if (operatorSpinner.getSelectedItemPosition() <= 0) {

                        BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
                        return;
                    }

                    if (mobileInput.getText().toString().length() == 0) {


                        BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
                        mobileInput.requestFocus(0);
                        return;
                    }

                    if (mobileInput.getText().toString().length() != 10) {

                        BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
                        return;
                    }

                    if (amountInput.getText().toString().length() == 0) {

                        BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                        return;
                    }

                    if (amount <= 0) {
                        BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                        return;
                    }

                    // Sms Pin validation
                    if (ResponseHandler.isPinRequired()) {
                        String pin=pinInput.getText().toString();
                        // validateSmsPin is inherited, and its failure text comes from
                        // BasePage.pinErrorMessage.
                        if (!validateSmsPin(Prepaid.this, pin)) {
                            BasePage.showMessage(Prepaid.this, BasePage.pinErrorMessage, R.drawable.error);
                            pinInput.requestFocus();
                            return;
                        }
                    }


                    // Blocks a second submission while the confirmation is pending. The cancel
                    // button, resetForm and onWalletSelected make it clickable again.
                    submitButton.setClickable(false);
                    String extrainfo = null;

                    // rechargeType "0" with the top-up label means a top-up and "1" with the
                    // scheme label means a scheme. Hidden or disabled type choices always send a
                    // top-up.
                    if(showRechargeType&&!rechargeTypeHidden){
                        if (topupRadio.isChecked()) {
                            rechargeType = "0";
                            extrainfo = getResources().getString(R.string.lbl_topup);
                        }

                        if (schemeRadio.isChecked()) {
                            rechargeType = "1";
                            extrainfo = getResources().getString(R.string.lbl_scheme);
                        }

                    } else {
                        rechargeType = "0";
                        extrainfo = getResources().getString(R.string.lbl_topup);
                    }



                    try {
                        // The inherited confirmMessage summarises operator, type, number and
                        // amount for the dialog below.
                        confirmMessage = "Operator : " + operatorName + "\n" +
                                "Type : " + extrainfo + "\n" +
                                "Mobile No : " + mobileInput.getText().toString() + "\n" +
                                "Amount : " + amountInput.getText().toString();
                    } catch (NullPointerException ne) {

                        ne.printStackTrace();
                        Crashlytics.logException(ne);

                        BasePage.showMessage((Context) Prepaid.this, getResources().getString(R.string.error_occured), R.drawable.error);
                        submitButton.setClickable(true);
                    }

                    confirmDialogBuilder.setTitle(R.string.app_name);
                    confirmDialogBuilder.setIcon(R.drawable.confirmation);
                    confirmDialogBuilder.setMessage(confirmMessage);
                    confirmDialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            ((AlertDialog) dialog).getButton(-1).setClickable(false);
                            dialog.dismiss();

                            // For example, userLevel 3, levelLimit 2 and recharge flag "1" go to
                            // performRechargeRequest, and every other combination goes to
                            // performRecharge. The amount text already parsed as an int, so
                            // parseDouble succeeds.
                            if (AppGlobals.userLevel > AppGlobals.levelLimit && ResponseHandler.getRechargeFlag().equals("1")) {

                                performRechargeRequest(Prepaid.this, mobileInput.getText().toString(),Double.parseDouble( amountInput.getText().toString()), rechargeType, "MobileRecharge", serviceCode);
                            } else {

                                performRecharge(Prepaid.this, mobileInput.getText().toString(),Double.parseDouble( amountInput.getText().toString()), rechargeType, "MobileRecharge", serviceCode);
                            }
                        }
                    });
                    confirmDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Cancelling re-enables the submit button that was disabled before the
                            // dialog opened.
                            submitButton.setClickable(true);
                            dialog.dismiss();
                        }
                    });

                    // The dialog cannot be dismissed by back or an outside tap, so only CONFIRM or
                    // CANCEL close it.
                    confirmDialogBuilder.setCancelable(false);
                    confirmDialogBuilder.show();
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses >=, while the confirm handler uses >, so equal levels get menu_rt but still go
        // through performRecharge.
        getMenuInflater().inflate(AppGlobals.userLevel >= AppGlobals.levelLimit ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unmatched items fall through, and the method still returns true, so every item is
        // reported as handled.
        switch(item.getItemId()) {
            case R.id.action_recharge_status:
                showRechargeStatus(this);
                break;
            case R.id.action_signout:
                signOut(this);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog left open by a pending R-offer request when the screen loses
        // focus. The request keeps running, and its callbacks close the dialog again.
        BasePage.closeProgressDialog();
    }

}
