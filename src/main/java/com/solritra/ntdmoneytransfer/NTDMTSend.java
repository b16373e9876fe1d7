/*
 * Runs the money-transfer send screen: the user looks up a sender by mobile number, registers a
 * new sender or verifies one by OTP when the server asks, then picks a beneficiary from the loaded
 * list and sends an IMPS or NEFT transfer after confirming the server-quoted charge. Every server
 * call wraps a request body in a SOAP envelope and posts it through AndroidNetworking to
 * DMRService.asmx. Each handler cuts the JSON out of the reply, reads MRRESP.STCODE and takes 0 as
 * its success path. The flow is tied together by shared fields: otpStep decides what the submit
 * button does, dialogMode decides which OTP calls the shared OTP dialog makes, pendingRequestRef
 * carries a delete request into that dialog, and selectedBeneficiary is read by the charge and
 * transfer requests. A login must succeed first, because it saves the sender record to prefs and
 * creates the beneficiary adapter that the add, delete and OTP callbacks use.
 */
package com.solritra.ntdmoneytransfer;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import com.akhgupta.easylocation.EasyLocationAppCompatActivity;
import com.akhgupta.easylocation.EasyLocationRequest;
import com.akhgupta.easylocation.EasyLocationRequestBuilder;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.adapter.StateAdapter;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.StateItem;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.dx.dxloadingbutton.lib.LoadingButton;
import com.google.android.gms.location.LocationRequest;
import com.solritra.ntdmoneytransfer.beneficiary.BeneficiaryAdapter;
import com.solritra.ntdmoneytransfer.listener.BeneficiaryListener;
import com.solritra.ntdmoneytransfer.model.Beneficiary;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NTD Money Transfer Send Money Activity.
 */
public class NTDMTSend extends EasyLocationAppCompatActivity implements BeneficiaryListener {

    //Layout
    private LoadingButton submitButton;
    /**
     * Both fields live in the inflated send-money view, not the activity layout. The send button
     * reads them, and a successful transfer or the cancel button empties them.
     */
    private EditText amountEdit, smsPinEdit;
    /**
     * senderMobileEdit is read again at each call time by login retries, sender OTP verification
     * and customer OTP resend, so editing it between steps changes which number later requests
     * carry. senderOtpEdit stays hidden until a login returns status 3.
     */
    private EditText senderMobileEdit, senderOtpEdit;
    /**
     * The two layouts take turns. The input layout shows while no sender is loaded, and the detail
     * layout shows after a status-0 login. Statuses other than 0, 2 and 3 switch back to the input
     * layout.
     */
    private LinearLayout senderInputLayout, senderDetailLayout;
    /**
     * Bound in onCreate and bound again to the same view id in setupBeneficiaryList. It is hidden
     * whenever the beneficiary list turns out empty, and noRecordText is shown in its place.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView senderNameText, senderMobileText, senderLimitText, noRecordText;
    /**
     * These radio buttons belong to the send view. When the send button builds the charge request,
     * a checked impsRadio maps to mode 1 and anything else to mode 2. Their visibility is reset
     * from the stored IMPS and NEFT flags each time a beneficiary is chosen.
     */
    private RadioButton neftRadio, impsRadio;
    /**
     * The two summary texts describe the chosen beneficiary inside the send view. resendDbOtpText
     * belongs to the OTP dialog view and resendOtpText to the main layout, and sendOtpRequest
     * disables both after a successful resend.
     */
    private TextView summaryRecipientNameText, summaryRecipientAccountText, resendDbOtpText, resendOtpText;

    //Registration Dialog
    private EditText registerMobileEdit, senderFirstNameEdit, senderLastNameEdit, senderAddress1Edit, senderAddress2Edit,
            senderAddress3Edit, senderPincodeEdit, senderCityEdit;
    /**
     * Spinner positions index straight into states, so the list given to its adapter must be the
     * same list the enroll request reads the state name from.
     */
    private Spinner stateSpinner;

    //OTP Dialog
    private EditText beneficiaryOtpEdit;

    /**
     * Only setupBeneficiaryList creates it. onDeleteResult, onBeneficiariesLoaded and the
     * delete-OTP submit call it directly, so they depend on an earlier login having built the
     * list.
     */
    private BeneficiaryAdapter beneficiaryAdapter;

    //Dialog
    private BottomDialog otpDialog, registrationDialog;
    /**
     * basePage builds the SOAP envelopes and loads the state list. ntdPage shows the success and
     * error dialogs used throughout the screen.
     */
    private BasePage basePage;
    private NTDBasePage ntdPage;

    /**
     * Holds the sender record saved after a status-0 login. The charge, transfer, delete-OTP and
     * recipient-resend requests take the sender mobile from here rather than from
     * senderMobileEdit. The send checks and location handling read the IMPS, NEFT and location
     * flags from here.
     */
    private SenderPreferences prefs;

    //Dialog
    private View registrationView, otpView, sendDetailView;
    /**
     * Rebuilt on every beneficiary tap around the same sendDetailView. performTransfer dismisses
     * it on success, and the cancel button dismisses it after clearing the form.
     */
    private BottomDialog sendDialog;

    /**
     * Only the submit button reads this value. customerLogin sets it to 1 on status 0, to 2 on
     * status 3, and back to 0 on a network or parse error.
     */
    private int otpStep = 0; //otpStep 0 - Login, 1 - Logged in, 2 - Sender OTP pending;

    //Location
    private EasyLocationRequest locationHelper;
    /**
     * Kept as strings and empty until onLocationReceived fills all three together. performTransfer
     * sends them as they are, and when the sender's location flag is 1 it refuses to send while
     * they are still empty.
     */
    private String latitude = "", longitude = "", accuracy = "";
    /**
     * String Tag for Logcat.
     */
    private String tag = NTDMTSend.class.getSimpleName();


    /**
     * ArrayList of Beneficiary.
     */
    private ArrayList<Beneficiary> beneficiaries;
    /**
     * The empty list assigned at declaration is replaced in onCreate by the rows loaded from the
     * local state table. The registration spinner and the enroll request both index into that
     * loaded list.
     */
    private ArrayList<StateItem> states;
    /**
     * Incremented on each pull-to-refresh to pick the adapter's view mode. The refresh runnable
     * keeps it cycling through 1 to 5.
     */
    private int pageIndex = 0; //Current Page Index
    /**
     * Set by onDeleteResult. The delete-OTP submit and the recipient OTP resend both send it back,
     * so it must come from the latest delete attempt.
     */
    private String pendingRequestRef; //pending request ref for resend OTP

    /**
     * The OTP dialog's submit and resend handlers branch on this value. 1 selects the customer OTP
     * calls, and any other value selects the beneficiary-delete OTP calls.
     */
    private int dialogMode = 0; //0- No, 1- Customer Registration, 2- Delete Beneficiary

    /**
     * Selected Beneficiary.
     */
    private Beneficiary selectedBeneficiary;
    /**
     * Hide option menu.
     */
    private boolean hideMenu = true;
    /**
     * Holds the STMSG of a status-0 charge reply and is shown in the confirmation message. A
     * charge reply with any other status empties it.
     */
    private String charge = "";

    //Sender login, followed by registration or OTP verification when required
    private void customerLogin(final String mobile) {
        // The body carries only the mobile and is wrapped for the NTD_CustomerLogin operation. The
        // reply arrives later on the listener, and each handled outcome there ends the submit
        // button's loading animation with loadingSuccessful or loadingFailed.
        String xml = RequestBuilder.buildMobileRequest("NCSL", mobile);
        xml = basePage.buildSoapEnvelope(xml, "NTD_CustomerLogin");

        AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                .setContentType("application/soap+xml")
                .addByteBody(xml.getBytes())
                .setTag((Object) "NTD_CustomerLogin")
                .setPriority(Priority.HIGH)
                .build().getAsString(new StringRequestListener() {
            @Override
            public void onError(ANError anError) {
                // A non-zero code means the server actually answered, so its status and body are
                // worth logging. The error detail is logged in either case.
                if (anError.getErrorCode() != 0) {
                    Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                    Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                }
                Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                submitButton.loadingFailed();
                ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                // Going back to 0 makes the next submit tap run the login again instead of OTP
                // verification.
                otpStep = 0;
            }

            @Override
            public void onResponse(String response) {
                if (!response.isEmpty()) {
                    try {
                        // The SOAP reply carries JSON inside XML, and taking everything from the
                        // first "{" to the last "}" inclusive isolates it. For example,
                        // "<r>{"MRRESP":{"STCODE":0}}</r>" yields "{"MRRESP":{"STCODE":0}}". A
                        // reply with no "{" makes indexOf return -1, so substring throws and
                        // control lands in the catch below with the generic error.
                        String xmlString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                        JSONObject responseObj = new JSONObject(xmlString);
                        Log.d(tag, responseObj + "");
                        JSONObject msgObj = responseObj.getJSONObject("MRRESP");
                        int statusCode = msgObj.getInt("STCODE");
                        // Status 0 is the logged-in path. The button shows success, and the
                        // delayed reset after 2000 ms returns it to a tappable state.
                        if (statusCode == 0) {
                            submitButton.loadingSuccessful();
                            submitButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    submitButton.reset();
                                }
                            }, 2000L);
                            // Marks the sender as loaded, so later submit taps no longer run login
                            // or OTP verification.
                            otpStep = 1;
                            //Hide Keyboard if open
                            View view = NTDMTSend.this.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) NTDMTSend.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                                assert imm != null;
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }

                            JSONObject recp = msgObj.getJSONObject("STMSG");
                            // Here STMSG is an object holding the sender record, whereas the other
                            // statuses carry a message string in it. The values are saved to
                            // prefs, and later checks in this class read the sender mobile,
                            // service flags and location flag back from there instead of from this
                            // reply.
                            prefs.saveSenderDetails(recp.getInt("CNO"),
                                    recp.getString("CMNO"),
                                    recp.getString("CNM"),
                                    recp.getString("LIMIT"),
                                    recp.getString("RVC"),
                                    recp.getInt("IMPS"),
                                    recp.getInt("NEFT"),
                                    recp.getInt("LOCATION"));
                            senderNameText.setText(recp.getString("CNM"));
                            senderMobileText.setText(recp.getString("CMNO"));
                            senderLimitText.setText(recp.getString("LIMIT"));

                            // RECP can be missing, a single object or an array. When it is
                            // missing, neither the list nor the no-record text is touched.
                            if (recp.has("RECP")) {
                                Object checkObj = recp.get("RECP");
                                // A sender with several accounts arrives as a JSONArray, and a
                                // sender with one arrives as a bare JSONObject. Each entry is
                                // mapped field by field the same way, and a missing key throws
                                // into the catch.
                                if (checkObj instanceof JSONArray) { //If multiple bank account
                                    JSONArray rcpArray = recp.getJSONArray("RECP");
                                    for (int i = 0; i < rcpArray.length(); i++) {
                                        JSONObject rcpObj = rcpArray.getJSONObject(i);
                                        Beneficiary beneficiary = new Beneficiary();
                                        beneficiary.setRecipientNo(rcpObj.getString("RNO"));
                                        beneficiary.setRecipientId(rcpObj.getString("RID"));
                                        beneficiary.setRecipientName(rcpObj.getString("RNM"));
                                        beneficiary.setRecipientMobile(rcpObj.getString("RMNO"));
                                        beneficiary.setBankName(rcpObj.getString("RBNM"));
                                        beneficiary.setIfsc(rcpObj.getString("RIFSC"));
                                        beneficiary.setAccountNo(rcpObj.getString("RACNO"));
                                        beneficiary.setAccountStatus(rcpObj.getInt("ASTATUS"));
                                        // Entries are appended to the shared list, which is not
                                        // cleared here. onActivityResult clears it before calling
                                        // this method so that a reload does not duplicate entries.
                                        beneficiaries.add(beneficiary);
                                    }

                                } else if (checkObj instanceof JSONObject) { //If single bank account
                                    JSONObject rcpObj = recp.getJSONObject("RECP");
                                    Beneficiary beneficiary = new Beneficiary();
                                    beneficiary.setRecipientNo(rcpObj.getString("RNO"));
                                    beneficiary.setRecipientId(rcpObj.getString("RID"));
                                    beneficiary.setRecipientName(rcpObj.getString("RNM"));
                                    beneficiary.setRecipientMobile(rcpObj.getString("RMNO"));
                                    beneficiary.setBankName(rcpObj.getString("RBNM"));
                                    beneficiary.setIfsc(rcpObj.getString("RIFSC"));
                                    beneficiary.setAccountNo(rcpObj.getString("RACNO"));
                                    beneficiary.setAccountStatus(rcpObj.getInt("ASTATUS"));
                                    beneficiaries.add(beneficiary);
                                }
                                // beneficiaries is created in onCreate, so in practice only the
                                // size check matters. For example, an empty RECP array adds
                                // nothing and takes the no-record branch.
                                if (beneficiaries != null && beneficiaries.size() > 0) {
                                    setupBeneficiaryList();
                                } else {
                                    noRecordText.setVisibility(View.VISIBLE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                }
                            }
                            // Unhides the add-beneficiary menu. invalidateOptionsMenu makes
                            // Android call onCreateOptionsMenu again, and with hideMenu now false
                            // the items stay visible.
                            hideMenu = false;
                            invalidateOptionsMenu();
                            senderInputLayout.setVisibility(View.GONE);
                            senderDetailLayout.setVisibility(View.VISIBLE);
                            // Location updates start only for senders whose stored location flag
                            // is 1. The fixes arrive in onLocationReceived, and performTransfer
                            // checks them before sending.
                            if (prefs.readInt(SenderPreferences.locationEnableKey, 0) == 1) {
                                NTDMTSend.this.requestLocationUpdates(locationHelper);
                            }
                        } else if (statusCode == 2) {
                            submitButton.loadingFailed();
                            new AwesomeErrorDialog(NTDMTSend.this)
                                    .setTitle(ApiConfig.getDialogTitle())
                                    .setMessage(msgObj.getString("STMSG"))
                                    .setColoredCircle(R.color.dialogErrorBackgroundColor)
                                    .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                                    .setCancelable(true)
                                    .setButtonText(getString(R.string.dialog_ok_button))
                                    .setButtonBackgroundColor(R.color.dialogErrorBackgroundColor)
                                    .setButtonText(getString(R.string.dialog_ok_button))
                                    .setErrorButtonClick(new Closure() {
                                        // A new sheet is built on every tap around the shared
                                        // registrationView. Because it is not cancelable, only its
                                        // register flow or its cancel button closes it.
                                        @Override
                                        public void exec() {
                                            // Register Sender
                                            registerMobileEdit.setText(mobile);
                                            //Show Dialog
                                            registrationDialog = new BottomDialog.Builder(NTDMTSend.this)
                                                    .setTitle(getResources().getString(R.string.ntd_registration))
                                                    .setIcon(ApiConfig.getDialogIcon())
                                                    .setCancelable(false)
                                                    .setCustomView(registrationView)
                                                    .build();

                                            registrationDialog.show();
                                        }
                                    })
                                    .show();

                        } else if (statusCode == 3) {
                            // Status 3 reveals the OTP field and the resend link, and switches
                            // otpStep to 2 so the next submit tap verifies instead of logging in.
                            // It then asks for an OTP at once.
                            senderOtpEdit.setVisibility(View.VISIBLE);
                            resendOtpText.setVisibility(View.VISIBLE);
                            otpStep = 2;
                            ntdPage.showErrorDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                            // The resend request reads the mobile from senderMobileEdit rather
                            // than from the mobile parameter. The two match when the login came
                            // from the submit button.
                            String xmlReq = basePage.buildSoapEnvelope(RequestBuilder.buildMobileRequest("NRCOTP", senderMobileEdit.getText().toString()), "NTD_ResendCOTP");
                            sendOtpRequest(xmlReq, "NTD_ResendCOTP");
                            submitButton.loadingFailed();
                        } else {
                            // Any other status shows the server message and brings back the input
                            // layout so another number can be entered.
                            submitButton.loadingFailed();
                            ntdPage.showErrorDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                            senderInputLayout.setVisibility(View.VISIBLE);
                            senderDetailLayout.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Parse or key errors, such as a missing MRRESP, STCODE or recipient
                        // field, end up here. They also reset otpStep so the next tap starts a
                        // fresh login.
                        submitButton.loadingFailed();
                        e.printStackTrace();
                        ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                        otpStep = 0;
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the fee on amount and mode (1 for IMPS, 2 for NEFT) before any money
     * moves. On status 0 it shows a confirmation dialog whose Yes button calls performTransfer
     * with the same amount and mode, so a transfer starts only after its charge has been shown.
     */
    private void getTransactionCharge(final String amount, final int mode) {
        try {
            BasePage.showProgressDialog(NTDMTSend.this);
            // The three location slots are sent empty for a charge query. selectedBeneficiary must
            // be set here; if it is null, the resulting exception is caught by the outer catch,
            // which hides the progress dialog.
            String xml = RequestBuilder.buildTransactionRequest("NGTC", amount, mode, prefs.readString(SenderPreferences.senderMobKey, ""), selectedBeneficiary.getRecipientId(), "", "", "");
            xml = basePage.buildSoapEnvelope(xml, "NTD_GetTransactionCharge");

            AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(xml.getBytes())
                    .setTag((Object) "NTD_GetTransactionCharge")
                    .setPriority(Priority.HIGH)
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    if (anError.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                        Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                    }
                    Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                    // The progress dialog opened at the start is closed on the error path, just as
                    // on the parsed-reply paths.
                    BasePage.hideProgressDialog();
                    ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        try {
                            String xmlString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject responseObj = new JSONObject(xmlString);
                            Log.d(tag, responseObj + "");
                            JSONObject msgObj = responseObj.getJSONObject("MRRESP");
                            int statusCode = msgObj.getInt("STCODE");

                            BasePage.hideProgressDialog();

                            if (statusCode == 0) {
                                // The label only feeds the message text. Mode 1 gives "IMPS", and
                                // 2 or any other value gives "NEFT".
                                String trnMode = mode == 1 ? "IMPS" : "NEFT";
                                charge = msgObj.getString("STMSG");

                                // Builds a seven-line summary, for example "Amount : 500",
                                // "TrnMode : IMPS" and "Charge : " followed by the server's STMSG.
                                // The user confirms against this summary.
                                String message = "Recpient Name : " + selectedBeneficiary.getRecipientName() + "\n" +
                                        "Bank Name : " + selectedBeneficiary.getBankName() + "\n" +
                                        "A/c no : " + selectedBeneficiary.getAccountNo() + "\n" +
                                        "Mobile No : " + selectedBeneficiary.getRecipientMobile() + "\n" +
                                        "Amount : " + amount + "\n" +
                                        "TrnMode : " + trnMode + "\n" +
                                        "Charge : " + charge;

                                new AwesomeInfoDialog(NTDMTSend.this)
                                        .setTitle(ApiConfig.getDialogTitle())
                                        .setMessage(message)
                                        .setColoredCircle(R.color.dialogInfoBackgroundColor)
                                        .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                                        .setCancelable(true)
                                        .setPositiveButtonText(getString(R.string.dialog_yes_button))
                                        .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                                        .setPositiveButtonTextColor(R.color.white)
                                        .setNegativeButtonText(getString(R.string.dialog_no_button))
                                        .setNegativeButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                                        .setNegativeButtonTextColor(R.color.white)
                                        .setPositiveButtonClick(new Closure() {
                                            @Override
                                            public void exec() {
                                                // The amount string is passed on unchanged, so the
                                                // transfer request carries exactly the figure the
                                                // user confirmed.
                                                performTransfer(amount, mode);
                                            }
                                        })
                                        .setNegativeButtonClick(new Closure() {
                                            // Choosing No does nothing further, and the send sheet
                                            // stays open with its inputs for another try.
                                            @Override
                                            public void exec() {
                                            }
                                        })
                                        .show();
                            } else {
                                ntdPage.showErrorDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                                // Empties the stored charge so that a failed quote leaves no
                                // earlier value behind.
                                charge = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.hideProgressDialog();
                            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Catches errors thrown before the request is queued, such as a null
            // selectedBeneficiary, and only hides the progress dialog.
            BasePage.hideProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Posts an already-built envelope and uses nodename as the request tag. It serves the sender
     * OTP resend (both automatic on status 3 and from the resend link) and the OTP dialog's resend
     * for customer or delete OTPs. It does not open a progress dialog itself.
     */
    private void sendOtpRequest(String xml, final String nodename) {
        try {
            AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(xml.getBytes())
                    .setTag((Object) nodename)
                    .setPriority(Priority.HIGH)
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    if (anError.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                        Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                    }
                    Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                    BasePage.hideProgressDialog();
                    ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        try {
                            BasePage.hideProgressDialog();
                            String xmlString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject responseObj = new JSONObject(xmlString);
                            JSONObject msgObj = responseObj.getJSONObject("MRRESP");
                            int statusCode = msgObj.getInt("STCODE");
                            if (statusCode == 0) {
                                // After a successful resend, both resend links are disabled so the
                                // same OTP is not requested again. resendDbOtpText is null-checked
                                // because it is assigned inside the OTP view's try block in
                                // onCreate. The OTP dialog's cancel button enables it again.
                                if (resendDbOtpText != null)
                                    resendDbOtpText.setEnabled(false);
                                resendOtpText.setEnabled(false);
                            }
                            (otpView.isShown() ? beneficiaryOtpEdit : senderOtpEdit).setText(msgObj.has("OTP") ? msgObj.getString("OTP") : "");
                            // The server message is shown as a toast whatever the status, so
                            // failures also reach the user.
                            Toast.makeText(NTDMTSend.this, msgObj.getString("STMSG"), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.hideProgressDialog();
                            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.hideProgressDialog();
            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
        }
    }

    /**
     * Called only from the Yes button of the charge confirmation. It sends the transfer with the
     * sender mobile from prefs, the selected recipient id and the current location strings.
     */
    private void performTransfer(String amount, int mode) {
        try {
            //Stop if location is mandatory but not yet known
            if (prefs.readInt(SenderPreferences.locationEnableKey, 0) == 1 && longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty()) {
                ntdPage.showErrorDialog(this, "Location detail not found");
                return;
            }
            BasePage.showProgressDialog(NTDMTSend.this);
            String xml = RequestBuilder.buildTransactionRequest("NTR", amount, mode, prefs.readString(SenderPreferences.senderMobKey, ""), selectedBeneficiary.getRecipientId(), longitude, latitude, accuracy);
            xml = basePage.buildSoapEnvelope(xml, "NTD_TransactionRequest");
            // The transfer call gets its own client with 3-minute connect, read and write
            // timeouts. The other calls on this screen use the library's default client.
            OkHttpClient client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(3L, TimeUnit.MINUTES)
                    .readTimeout(3L, TimeUnit.MINUTES)
                    .writeTimeout(3L, TimeUnit.MINUTES)
                    .build();
            AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(xml.getBytes())
                    .setTag((Object) "NTD_TransactionRequest")
                    .setPriority(Priority.HIGH)
                    .setOkHttpClient(client)
                    .build().getAsString(new StringRequestListener() {
                @Override
                public void onError(ANError anError) {
                    if (anError.getErrorCode() != 0) {
                        Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                        Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                    }
                    Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                    BasePage.hideProgressDialog();
                    ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                }

                @Override
                public void onResponse(String response) {
                    if (!response.isEmpty()) {
                        try {
                            String xmlString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                            JSONObject responseObj = new JSONObject(xmlString);
                            Log.d(tag, responseObj + "");
                            JSONObject msgObj = responseObj.getJSONObject("MRRESP");
                            int statusCode = msgObj.getInt("STCODE");
                            BasePage.hideProgressDialog();

                            if (statusCode == 0) {
                                // On success the send sheet closes, the new balance, discount and
                                // outstanding figures are stored in ResponseHandler, the sender
                                // limit is refreshed from the reply, and the form is reset.
                                sendDialog.dismiss();
                                ntdPage.showSuccessDialog(NTDMTSend.this, msgObj.getString("STMSG"));

                                ResponseHandler.setBalance(msgObj.getString("BALANCE"));
                                ResponseHandler.setDiscount(msgObj.getString("DISCOUNT"));
                                ResponseHandler.setOutstanding(msgObj.getString("OS"));

                                senderLimitText.setText(msgObj.getString("LIMIT"));
                                summaryRecipientNameText.setText("");
                                summaryRecipientAccountText.setText("");
                                // Returns the form to IMPS as the default. selectedBeneficiary is
                                // left as it is and is replaced on the next beneficiary tap.
                                impsRadio.setChecked(true);
                                amountEdit.setText("");
                                smsPinEdit.setText("");
                                // Called only after the new figures are stored in ResponseHandler.
                                BasePage.sendBalanceBroadcast(NTDMTSend.this);
                            } else {
                                // A failure status leaves the send sheet open with its inputs, so
                                // the user can adjust and try again.
                                ntdPage.showErrorDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            BasePage.hideProgressDialog();
                            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.hideProgressDialog();
            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
        }
    }

    /**
     * Setup Beneficary Recycler View Adpater.
     */
    private void setupBeneficiaryList() {
        noRecordText.setVisibility(View.GONE); // hidden by an earlier empty list (last one deleted)
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        // Run after each login that yields recipients. It builds a fresh adapter, so the add and
        // delete callbacks always work on the most recent one.
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_recycler_view);
        RecyclerView.LayoutManager screenSizeLayoutManager;
        // Columns follow the width in dp. For example, 1280 px at density 2.0 gives 640 dp and a
        // single list, while 2560 px at density 2.0 gives 1280 dp and three columns.
        if (getScreenWidthDp() >= 1200) {
            screenSizeLayoutManager = new GridLayoutManager(this, 3);
        } else if (getScreenWidthDp() >= 800) {
            screenSizeLayoutManager = new GridLayoutManager(this, 2);
        } else {
            screenSizeLayoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(screenSizeLayoutManager);
        beneficiaryAdapter = new BeneficiaryAdapter(this);
        recyclerView.setAdapter(beneficiaryAdapter);
        // The adapter is filled from the shared beneficiaries list. onSendBeneficiary later
        // indexes that same list by adapter position, so the two must keep the same order.
        beneficiaryAdapter.addBeneficiaries(beneficiaries);
        beneficiaryAdapter.notifyDataSetChanged();
        beneficiaryAdapter.notifyDataSetChanged();

        /**
         * Pull to refresh swipe listener
         */
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_recycler_view);
        swipeRefreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red, R.color.google_yellow);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh changes only the adapter's view mode, not the data. It runs after
                // 2000 ms and then stops the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the mode in 1 to 5. Starting from 0 the values are 1, 2, 3, 4, 5;
                        // at 5 the check resets to 0, and the increment gives 1 again.
                        if (pageIndex > 4) {
                            pageIndex = 0;
                        }
                        beneficiaryAdapter.setViewMode(++pageIndex);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2000L);
            }
        });
    }

    /**
     * Called with the tapped position. It sets up and opens the send sheet for that beneficiary
     * unless both services are switched off for the sender.
     */
    @Override
    public void onSendBeneficiary(int position) {
        // When both stored flags are 0, the radios are unchecked and no sheet opens.
        if (prefs.readInt(SenderPreferences.neftStatusKey, 0) == 0 && prefs.readInt(SenderPreferences.impsStatusKey, 0) == 0) {
            impsRadio.setChecked(false);
            neftRadio.setChecked(false);
            ntdPage.showErrorDialog(NTDMTSend.this, "Temporary Services Not Available");
            return;
        }

        // Each radio is hidden when its service flag is 0, so only the enabled modes can be
        // picked.
        if (prefs.readInt(SenderPreferences.impsStatusKey, 0) == 0) {
            impsRadio.setVisibility(View.GONE);
        } else {
            impsRadio.setVisibility(View.VISIBLE);
        }

        if (prefs.readInt(SenderPreferences.neftStatusKey, 0) == 0) {
            neftRadio.setVisibility(View.GONE);
        } else {
            neftRadio.setVisibility(View.VISIBLE);
        }

        // NEFT is preselected only when NEFT is on and IMPS is off; in every other allowed case
        // IMPS is preselected. For example, with both on, IMPS is checked.
        RadioButton radioButton = prefs.readInt(SenderPreferences.neftStatusKey, 0) != 0 && prefs.readInt(SenderPreferences.impsStatusKey, 0) == 0 ? neftRadio : impsRadio;
        radioButton.setChecked(true);
        // This is the beneficiary that getTransactionCharge and performTransfer later read. The
        // send sheet's cancel button sets it back to null.
        selectedBeneficiary = beneficiaries.get(position);
        summaryRecipientNameText.setText(selectedBeneficiary.getRecipientName() + " - " + selectedBeneficiary.getRecipientMobile());
        summaryRecipientAccountText.setText(selectedBeneficiary.getBankName() + " - " + selectedBeneficiary.getAccountNo());
        //Show Dialog
        sendDialog = new BottomDialog.Builder(NTDMTSend.this)
                .setTitle(getResources().getString(R.string.ntd_send_money))
                .setIcon(ApiConfig.getDialogIcon())
                .setCancelable(false)
                .setCustomView(sendDetailView)
                .build();

        sendDialog.show();
    }

    /**
     * Each fix overwrites all three strings by concatenation. Location reports accuracy in metres,
     * so a value such as "12.5" is a radius.
     */
    @Override
    public void onLocationReceived(Location location) {
        latitude = "" + location.getLatitude();
        longitude = "" + location.getLongitude();
        accuracy = "" + location.getAccuracy();
    }

    /**
     * resultCode 1 means the delete needs an OTP, and result is placed in the OTP field. Any other
     * code is treated as a finished delete with beneficiaryList as the new contents. Exceptions
     * here are caught and dropped.
     */
    @Override
    public void onDeleteResult(String requestRef, int resultCode, String result, ArrayList<Beneficiary> beneficiaryList) {
        try {
            // Stored before branching so that a following OTP submit or resend refers to this
            // delete.
            pendingRequestRef = requestRef;
            if (resultCode == 1) {
                // Switches the shared OTP dialog to the delete flow, so its submit calls
                // NTD_SubmitDBOTP and its resend calls NTD_ResendROTP.
                dialogMode = 2;
                beneficiaryOtpEdit.setText(result);
                otpDialog = new BottomDialog.Builder(this)
                        .setTitle("Delete Beneficiary OTP")
                        .setIcon(ApiConfig.getDialogIcon())
                        .setCancelable(false)
                        .setCustomView(otpView)
                        .build();

                otpDialog.show();
            } else {
                dialogMode = 0;
                ntdPage.showSuccessDialog(this, "Beneficiary Deleted Successfully");
                // A null or empty list shows the no-record view. In that branch the adapter's old
                // rows are left as they are and hidden along with the list.
                if (beneficiaryList != null && beneficiaryList.size() > 0) {
                    beneficiaries.clear();
                    beneficiaries.addAll(beneficiaryList);
                    beneficiaryAdapter.clearBeneficiaries();
                    beneficiaryAdapter.addBeneficiaries(beneficiaries);
                } else {
                    noRecordText.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the shown list with the one passed in and reports success. It uses
     * beneficiaryAdapter, so a list must already have been set up by a login.
     */
    @Override
    public void onBeneficiariesLoaded(ArrayList<Beneficiary> beneficiaryList) {
        ntdPage.showSuccessDialog(this, "Beneficiary Added Successfully");
        if (beneficiaryList != null && beneficiaryList.size() > 0) {
            beneficiaries.clear();
            beneficiaries.addAll(beneficiaryList);
            beneficiaryAdapter.clearBeneficiaries();
            beneficiaryAdapter.addBeneficiaries(beneficiaries);
        } else {
            noRecordText.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Only informs the user; location requests continue as configured.
     */
    @Override
    public void onLocationProviderEnabled() {
        Toast.makeText(this, "Provider Enabled", Toast.LENGTH_LONG).show();
    }

    /**
     * When the sender's location flag is 1, updates are requested again, since performTransfer
     * will not send without a fix.
     */
    @Override
    public void onLocationProviderDisabled() {
        Toast.makeText(this, "Provider Disabled", Toast.LENGTH_LONG).show();
        if (prefs.readInt(SenderPreferences.locationEnableKey, 0) == 1) {
            requestLocationUpdates(locationHelper);
        }
    }

    /**
     * Nothing to do here; fixes arrive through onLocationReceived once updates have been
     * requested.
     */
    @Override
    public void onLocationPermissionGranted() {
        // No action needed
    }

    /**
     * For senders whose location flag is 1, updates are requested again after a denial, because
     * transfers need coordinates.
     */
    @Override
    public void onLocationPermissionDenied() {
        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
        if (prefs.readInt(SenderPreferences.locationEnableKey, 0) == 1) {
            requestLocationUpdates(locationHelper);
        }
    }


    /**
     * Get Screen Width
     *
     * @return Width in Dp
     */
    int getScreenWidthDp() {
        // Divides pixels by density and truncates the result. For example, 1080 px at density
        // 2.625 gives 411.43, returned as 411.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (displayMetrics.widthPixels / displayMetrics.density);
    }

    /**
     * After a recipient is added successfully, the list is cleared and the sender is logged in
     * again. customerLogin appends recipients, so the clear prevents duplicates.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppGlobals.addRecipientRequestCode && resultCode == RESULT_OK) {
            beneficiaries.clear();
            customerLogin(senderMobileEdit.getText().toString());
        }
    }

    /**
     * Binds the main views and creates the helpers before any listener can fire. It then inflates
     * the send, registration and OTP views in separate try blocks, so a failure in one does not
     * stop the others from being set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntd_mt_sendmoney);

        submitButton = (LoadingButton) findViewById(R.id.btnSubmit);
        senderMobileEdit = (EditText) findViewById(R.id.senderMob);
        senderInputLayout = (LinearLayout) findViewById(R.id.senderInputLayout);
        senderDetailLayout = (LinearLayout) findViewById(R.id.senderDetailLayout);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_recycler_view);
        senderNameText = (TextView) findViewById(R.id.sender_name);
        senderMobileText = (TextView) findViewById(R.id.sender_mobile);
        senderLimitText = (TextView) findViewById(R.id.sender_limit);
        noRecordText = (TextView) findViewById(R.id.nofound);
        senderOtpEdit = (EditText) findViewById(R.id.senderOTP);
        resendOtpText = (TextView) findViewById(R.id.resendOTPTxt);

        basePage = new BasePage();
        prefs = new SenderPreferences(NTDMTSend.this);
        beneficiaries = new ArrayList<>();
        ntdPage = new NTDBasePage();
        states = new ArrayList<>();
        // The state rows loaded here are the ones the registration spinner shows and the enroll
        // request reads by position.
        states = basePage.loadStates(NTDMTSend.this, DatabaseHelper.stateTable);

        // The request asks for a fix every 6000 ms, and the builder below is set to fall back to
        // the last known location after 3000 ms. Updates only start when a logged-in sender's
        // location flag is 1.
        LocationRequest request = new LocationRequest()
                .setPriority(100)
                .setInterval(6000L);

        locationHelper = new EasyLocationRequestBuilder()
                .setLocationRequest(request)
                .setFallBackToLastLocationTime(3000L)
                .setLocationPermissionDialogTitle(getString(R.string.location_permission_dialog_title))
                .setLocationPermissionDialogMessage("For The Transaction This Permission Needed")
                .setLocationPermissionDialogNegativeButtonText("Cancel")
                .setLocationPermissionDialogPositiveButtonText("Go")
                .setLocationSettingsDialogTitle(getString(R.string.location_services_off))
                .setLocationSettingsDialogMessage(getString(R.string.open_location_settings))
                .build();


        // One button serves two steps: it logs in while otpStep is 0 and verifies the sender OTP
        // while otpStep is 2.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = senderMobileEdit.getText().toString();
                // A blank mobile stops the tap before the loading animation starts.
                if (mobile.isEmpty() || mobile.equals("")) {
                    ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Mobile No.");
                    return;
                }
                // The animation starts before branching. The login path and both verify outcomes
                // end it later in their callbacks.
                submitButton.startLoading();
                if (otpStep == 0) {
                    customerLogin(mobile);
                } else if (otpStep == 2) {
                    // An empty OTP fails the button at once and sends nothing.
                    if (senderOtpEdit.getText().toString().length() == 0) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide OTP");
                        submitButton.loadingFailed();
                        return;
                    }
                    //Verify OTP
                    String xml = RequestBuilder.buildVerifyRequest("NVC", senderMobileEdit.getText().toString(), senderOtpEdit.getText().toString());
                    // The verify body pairs the mobile field with the typed OTP, and the envelope
                    // is named for the NTD_VerifyCustomer operation.
                    xml = basePage.buildSoapEnvelope(xml, "NTD_VerifyCustomer");
                    AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                            .setContentType("application/soap+xml")
                            .addByteBody(xml.getBytes())
                            .setTag((Object) "NTD_VerifyCustomer")
                            .setPriority(Priority.HIGH)
                            .build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            if (anError.getErrorCode() != 0) {
                                Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                            }
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                            BasePage.hideProgressDialog();
                            submitButton.loadingFailed();
                            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(tag, response);
                            if (!response.isEmpty()) {
                                try {
                                    BasePage.hideProgressDialog();
                                    String xmlString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject responseObj = new JSONObject(xmlString);
                                    JSONObject msgObj = responseObj.getJSONObject("MRRESP");
                                    // On success the OTP inputs are hidden and the sender is
                                    // logged in again to load their details. otpStep remains 2
                                    // until that login returns status 0 and sets it to 1.
                                    if (msgObj.getInt("STCODE") == 0) {
                                        submitButton.loadingSuccessful();
                                        submitButton.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                submitButton.reset();
                                            }
                                        }, 2000L);
                                        ntdPage.showSuccessDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                                        senderOtpEdit.setVisibility(View.GONE);
                                        resendOtpText.setVisibility(View.GONE);
                                        customerLogin(senderMobileEdit.getText().toString());
                                    } else {
                                        // A failed verification keeps the OTP field visible, so
                                        // the user can correct the code or request another one.
                                        submitButton.loadingFailed();
                                        ntdPage.showErrorDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                                    }
                                } catch (Exception e) {
                                    submitButton.loadingFailed();
                                    e.printStackTrace();
                                    ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                                    BasePage.hideProgressDialog();
                                }
                            }
                        }
                    });
                }
            }
        });

        // Resends the sender OTP for whatever number is currently in the mobile field.
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String xml = RequestBuilder.buildMobileRequest("NRCOTP", senderMobileEdit.getText().toString());
                xml = basePage.buildSoapEnvelope(xml, "NTD_ResendCOTP");
                sendOtpRequest(xml, "NTD_ResendCOTP");
            }
        });

        // Prepares the send sheet's view once. Every beneficiary tap reuses these same fields
        // inside a newly built dialog.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            sendDetailView = layoutInflater.inflate(R.layout.ntd_send_detail_custom_view, null);
            Button btnCancel = (Button) sendDetailView.findViewById(R.id.bottomDialog_cancel);
            Button btnSend = (Button) sendDetailView.findViewById(R.id.bottomDialog_send);
            amountEdit = (EditText) sendDetailView.findViewById(R.id.send_amount);
            smsPinEdit = (EditText) sendDetailView.findViewById(R.id.smsPin);
            neftRadio = (RadioButton) sendDetailView.findViewById(R.id.radioNEFT);
            impsRadio = (RadioButton) sendDetailView.findViewById(R.id.radioIMPS);
            summaryRecipientNameText = (TextView) sendDetailView.findViewById(R.id.summary_recepient_name);
            summaryRecipientAccountText = (TextView) sendDetailView.findViewById(R.id.summary_recepient_acno);


            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The service flags are checked again at send time, so a sender with both
                    // services off cannot reach the charge request.
                    if (prefs.readInt(SenderPreferences.neftStatusKey, 0) == 0 && prefs.readInt(SenderPreferences.impsStatusKey, 0) == 0) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Temporary Services Not Available");
                        return;
                    }
                    String amount = amountEdit.getText().toString();
                    String smsPin = smsPinEdit.getText().toString();

                    // Only emptiness is checked here, and the amount string goes to the charge
                    // request exactly as typed.
                    if (amount.length() <= 0) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Enter Amount");
                        return;
                    }

                    // The SMS pin is compared locally with ResponseHandler's stored value. A
                    // mismatch stops before any request is made.
                    if (!smsPin.equals(ResponseHandler.getSmsPin())) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Check SMS Pin");
                        return;
                    }

                    // A checked IMPS radio gives mode 1 and anything else gives 2. The same mode
                    // is carried through the charge quote and the transfer.
                    int mode = impsRadio.isChecked() ? 1 : 2;
                    getTransactionCharge(amount, mode);

                }
            });

            // Clears the chosen beneficiary and the form and returns the radios to IMPS. A new tap
            // is then needed before another send.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedBeneficiary = null;
                    amountEdit.setText("");
                    smsPinEdit.setText("");
                    summaryRecipientNameText.setText("");
                    summaryRecipientAccountText.setText("");
                    impsRadio.setChecked(true);
                    sendDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
        }

        // Builds the registration view once. The registration sheet created for a status-2 login
        // shows this view, so values typed into it persist between openings until cancel clears
        // them.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            registrationView = layoutInflater.inflate(R.layout.ntd_registration_custom_layout, null);

            Button btnCancel = (Button) registrationView.findViewById(R.id.bottomDialog_cancel);
            Button btnRegister = (Button) registrationView.findViewById(R.id.bottomDialog_register);
            registerMobileEdit = (EditText) registrationView.findViewById(R.id.SenderMob);
            senderFirstNameEdit = (EditText) registrationView.findViewById(R.id.SenderFName);
            senderLastNameEdit = (EditText) registrationView.findViewById(R.id.SenderLName);
            senderAddress1Edit = (EditText) registrationView.findViewById(R.id.SenderAddr1);
            senderAddress2Edit = (EditText) registrationView.findViewById(R.id.SenderAddr2);
            senderAddress3Edit = (EditText) registrationView.findViewById(R.id.SenderAddr3);
            senderPincodeEdit = (EditText) registrationView.findViewById(R.id.SenderPincode);
            senderCityEdit = (EditText) registrationView.findViewById(R.id.SenderCity);
            stateSpinner = (Spinner) registrationView.findViewById(R.id.senderState);

            StateAdapter adapter = new StateAdapter(this, R.layout.listview_raw, states);
            adapter.notifyDataSetChanged();
            stateSpinner.setAdapter(adapter);

            // Preselects the state whose id matches ResponseHandler's, and also copies its name
            // into the third address line. The loop stops at the first match, and with no match
            // the spinner keeps its default selection.
            boolean found = false;
            for (int i = 0; i < states.size(); i++) {
                if (states.get(i).getStateId() == ResponseHandler.getStateId()) {
                    senderAddress3Edit.setText(states.get(i).getStateName());
                    stateSpinner.setSelection(i);
                    found = true;
                }
                if (found)
                    break;
            }

            // Both address lines are prefilled with the same stored address, and the city and
            // pincode also come from ResponseHandler.
            senderAddress1Edit.setText(ResponseHandler.getAddress());
            senderAddress2Edit.setText(ResponseHandler.getAddress());
            senderCityEdit.setText(ResponseHandler.getCity());
            senderPincodeEdit.setText(ResponseHandler.getPincode());

            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The fields are checked in order, and the first failing field gets the error
                    // and focus; nothing is sent until all of them pass.
                    final String mobile = registerMobileEdit.getText().toString();
                    String senderFName = senderFirstNameEdit.getText().toString();
                    String senderLName = senderLastNameEdit.getText().toString();
                    String senderAddress1 = senderAddress1Edit.getText().toString();
                    String senderAddress2 = senderAddress2Edit.getText().toString();
                    String senderAddress3 = senderAddress3Edit.getText().toString();
                    String senderPincode = senderPincodeEdit.getText().toString();
                    String senderCity = senderCityEdit.getText().toString();

                    if (mobile.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Mobile No.");
                        registerMobileEdit.requestFocus();
                        return;
                    }

                    // Only the length is checked. For example, a 9-character entry is rejected,
                    // while 10 characters of any kind pass.
                    if (mobile.length() != 10) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide 10 Digit Sender Mobile No.");
                        registerMobileEdit.requestFocus();
                        return;
                    }

                    if (senderFName.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Name");
                        senderFirstNameEdit.requestFocus();
                        return;
                    }

                    if (senderLName.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Name");
                        senderLastNameEdit.requestFocus();
                        return;
                    }

                    if (senderAddress1.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Address");
                        senderAddress1Edit.requestFocus();
                        return;
                    }

                    if (senderAddress2.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Address");
                        senderAddress2Edit.requestFocus();
                        return;
                    }

                    if (senderAddress3.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Address");
                        senderAddress3Edit.requestFocus();
                        return;
                    }

                    if (senderPincode.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender Pincode");
                        senderPincodeEdit.requestFocus();
                        return;
                    }

                    if (senderCity.isEmpty()) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Provide Sender City");
                        senderCityEdit.requestFocus();
                        return;
                    }

                    // getSelectedItemPosition returns -1 only when nothing is selected, such as
                    // when the state list is empty.
                    if (stateSpinner.getSelectedItemPosition() < 0) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Select Sender State");
                        stateSpinner.requestFocus();
                        return;
                    }

                    // The enroll request sends the selected state's name, taken from states at the
                    // spinner position.
                    String xml = RequestBuilder.buildEnrollRequest("NCENR", mobile, senderFName, senderLName, senderAddress1, senderAddress2, senderAddress3, senderPincode, senderCity, states.get(stateSpinner.getSelectedItemPosition()).getStateName());
                    xml = basePage.buildSoapEnvelope(xml, "NTD_CustomerEnroll");
                    BasePage.showProgressDialog(NTDMTSend.this);
                    AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                            .setContentType("application/soap+xml")
                            .addByteBody(xml.getBytes())
                            .setTag((Object) "NTD_CustomerEnroll")
                            .setPriority(Priority.HIGH)
                            .build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            BasePage.hideProgressDialog();
                            if (anError.getErrorCode() != 0) {
                                Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                            }
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(tag, response);
                            if (!response.isEmpty()) {
                                try {
                                    String xmlString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject responseObj = new JSONObject(xmlString);
                                    Log.d(tag, responseObj + "");
                                    JSONObject msgObj = responseObj.getJSONObject("MRRESP");
                                    int statusCode = msgObj.getInt("STCODE");
                                    BasePage.hideProgressDialog();
                                    // On status 0 the registration sheet closes. OTPREQ then
                                    // decides whether an OTP step is needed before the sender can
                                    // log in.
                                    if (statusCode == 0) {
                                        int otpRequired = msgObj.getInt("OTPREQ");
                                        dialogMode = 1;
                                        registerMobileEdit.setText("");
                                        registrationDialog.dismiss();
                                        // With OTPREQ 1, the mobile is copied into
                                        // senderMobileEdit because the OTP dialog's verify and
                                        // resend calls read it from there. dialogMode 1 points
                                        // that dialog at the customer flow.
                                        if (otpRequired == 1) {
                                            dialogMode = 1;
                                            senderMobileEdit.setText(mobile);
                                            otpDialog = new BottomDialog.Builder(NTDMTSend.this)
                                                    .setTitle("Add Customer OTP")
                                                    .setIcon(ApiConfig.getDialogIcon())
                                                    .setCancelable(false)
                                                    .setCustomView(otpView)
                                                    .build();

                                            otpDialog.show();
                                        } else {
                                            // When no OTP is required, the success dialog's OK
                                            // button starts the button animation and logs the new
                                            // sender in directly.
                                            dialogMode = 0;
                                            new AwesomeSuccessDialog(NTDMTSend.this)
                                                    .setTitle(ApiConfig.getDialogTitle())
                                                    .setMessage(msgObj.getString("STMSG"))
                                                    .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                                                    .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                                                    .setCancelable(false)
                                                    .setPositiveButtonText(getString(R.string.dialog_ok_button))
                                                    .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                                                    .setPositiveButtonTextColor(R.color.white)
                                                    .setPositiveButtonClick(new Closure() {
                                                        @Override
                                                        public void exec() {
                                                            submitButton.startLoading();
                                                            senderMobileEdit.setText(mobile);
                                                            customerLogin(mobile);
                                                        }
                                                    })
                                                    .show();
                                        }
                                    } else {
                                        // A failure status keeps the registration sheet open with
                                        // its inputs, so the user can correct them.
                                        ntdPage.showErrorDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                                    }
                                } catch (Exception e) {
                                    BasePage.hideProgressDialog();
                                    ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                                    e.printStackTrace();
                                }
                            }

                        }
                    });
                }
            });

            // Clears every registration field, resets the state to the first entry, and clears
            // dialogMode.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerMobileEdit.setText("");
                    senderFirstNameEdit.setText("");
                    senderLastNameEdit.setText("");
                    senderAddress1Edit.setText("");
                    senderAddress2Edit.setText("");
                    senderAddress3Edit.setText("");
                    senderPincodeEdit.setText("");
                    senderCityEdit.setText("");
                    stateSpinner.setSelection(0);
                    registrationDialog.dismiss();
                    dialogMode = 0;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }


        // A single OTP view serves both the new-customer OTP (dialogMode 1) and the
        // beneficiary-delete OTP. Its submit and resend handlers choose their calls at tap time.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            otpView = layoutInflater.inflate(R.layout.ntd_db_otp_custom_layout, null);
            Button btnCancel = (Button) otpView.findViewById(R.id.bottomDialog_cancel);
            Button btnSubmit = (Button) otpView.findViewById(R.id.bottomDialog_submit);
            beneficiaryOtpEdit = (EditText) otpView.findViewById(R.id.benOTP);
            resendDbOtpText = (TextView) otpView.findViewById(R.id.resendDBOTPTxt);

            // Enables the resend link again, since a successful resend had disabled it.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    beneficiaryOtpEdit.setText("");
                    resendDbOtpText.setEnabled(true);
                    otpDialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String otp = beneficiaryOtpEdit.getText().toString();

                    // An empty OTP is rejected before the progress dialog opens.
                    if (otp.isEmpty() || otp.equals("")) {
                        ntdPage.showErrorDialog(NTDMTSend.this, "Kindly Enter OTP");
                        return;
                    }

                    BasePage.showProgressDialog(NTDMTSend.this);

                    String nodeName;
                    String xml;
                    // In mode 1 the OTP is checked against the mobile in senderMobileEdit.
                    // Otherwise it is sent with the sender mobile from prefs and the
                    // pendingRequestRef of the last delete.
                    if (dialogMode == 1) {
                        nodeName = "NTD_VerifyCustomer";
                        xml = RequestBuilder.buildVerifyRequest("NVC", senderMobileEdit.getText().toString(), otp);
                    } else {
                        nodeName = "NTD_SubmitDBOTP";
                        xml = RequestBuilder.buildDbOtpRequest("NSDBOTP", prefs.readString(SenderPreferences.senderMobKey, ""), pendingRequestRef, otp);
                    }
                    xml = basePage.buildSoapEnvelope(xml, nodeName);
                    AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                            .setContentType("application/soap+xml")
                            .addByteBody(xml.getBytes())
                            .setTag((Object) nodeName)
                            .setPriority(Priority.HIGH)
                            .build().getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            if (anError.getErrorCode() != 0) {
                                Log.d(tag, "onError errorCode : " + anError.getErrorCode());
                                Log.d(tag, "onError errorBody : " + anError.getErrorBody());
                            }
                            Log.d(tag, "onError errorDetail : " + anError.getErrorDetail());
                            BasePage.hideProgressDialog();
                            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d(tag, response);
                            if (!response.isEmpty()) {
                                try {
                                    BasePage.hideProgressDialog();
                                    String xmlString = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                    JSONObject responseObj = new JSONObject(xmlString);
                                    Log.d(tag, responseObj + "");
                                    JSONObject msgObj = responseObj.getJSONObject("MRRESP");
                                    int statusCode = msgObj.getInt("STCODE");
                                    // On success the dialog closes first, and each mode then
                                    // handles its own follow-up.
                                    if (statusCode == 0) {
                                        otpDialog.dismiss();
                                        if (dialogMode == 1) {
                                            ntdPage.showSuccessDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                                            // For a new customer, a fresh login loads the sender
                                            // record and recipient list.
                                            customerLogin(senderMobileEdit.getText().toString());
                                        } else {

                                            // After a delete, the reply's STMSG carries the
                                            // remaining recipients, so the list is rebuilt from
                                            // it.
                                            beneficiaries.clear();
                                            Object checkObj = msgObj.get("STMSG");
                                            if (checkObj instanceof JSONArray) { //If multiple bank account
                                                JSONArray rcpArray = msgObj.getJSONArray("STMSG");
                                                for (int i = 0; i < rcpArray.length(); i++) {
                                                    JSONObject rcpObj = rcpArray.getJSONObject(i);
                                                    Beneficiary beneficiary = new Beneficiary();
                                                    beneficiary.setRecipientNo(rcpObj.getString("RNO"));
                                                    beneficiary.setRecipientId(rcpObj.getString("RID"));
                                                    beneficiary.setRecipientName(rcpObj.getString("RNM"));
                                                    beneficiary.setRecipientMobile(rcpObj.getString("RMNO"));
                                                    beneficiary.setBankName(rcpObj.getString("RBNM"));
                                                    beneficiary.setIfsc(rcpObj.getString("RIFSC"));
                                                    beneficiary.setAccountNo(rcpObj.getString("RACNO"));
                                                    beneficiary.setAccountStatus(rcpObj.getInt("ASTATUS"));
                                                    beneficiaries.add(beneficiary);
                                                }

                                            } else if (checkObj instanceof JSONObject) { //If single bank account
                                                JSONObject recp = msgObj.getJSONObject("STMSG");
                                                // A single object counts as a recipient only when it
                                                // has RNO. Without RNO it adds nothing, the list
                                                // stays empty, and the no-record view is shown.
                                                if (recp.has("RNO")) {
                                                    JSONObject rcpObj = recp;
                                                    Beneficiary beneficiary = new Beneficiary();
                                                    beneficiary.setRecipientNo(rcpObj.getString("RNO"));
                                                    beneficiary.setRecipientId(rcpObj.getString("RID"));
                                                    beneficiary.setRecipientName(rcpObj.getString("RNM"));
                                                    beneficiary.setRecipientMobile(rcpObj.getString("RMNO"));
                                                    beneficiary.setBankName(rcpObj.getString("RBNM"));
                                                    beneficiary.setIfsc(rcpObj.getString("RIFSC"));
                                                    beneficiary.setAccountNo(rcpObj.getString("RACNO"));
                                                    beneficiary.setAccountStatus(rcpObj.getInt("ASTATUS"));
                                                    beneficiaries.add(beneficiary);
                                                }
                                            }
                                            beneficiaryOtpEdit.setText("");
                                            ntdPage.showSuccessDialog(NTDMTSend.this, "Beneficiary Deleted Successfully");

                                            // With recipients left, the adapter is refilled. With
                                            // none, the list is hidden and the no-record text is
                                            // shown.
                                            if (beneficiaries != null && beneficiaries.size() > 0) {
                                                beneficiaryAdapter.clearBeneficiaries();
                                                beneficiaryAdapter.addBeneficiaries(beneficiaries);
                                                beneficiaryAdapter.notifyDataSetChanged();
                                            } else {
                                                noRecordText.setVisibility(View.VISIBLE);
                                                swipeRefreshLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        // A failure keeps the OTP dialog open, so the code can be
                                        // re-entered or resent.
                                        ntdPage.showErrorDialog(NTDMTSend.this, msgObj.getString("STMSG"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
                                    BasePage.hideProgressDialog();
                                }
                            }

                        }
                    });
                }
            });

            // Resends the OTP for the current mode: the customer OTP for the number in the mobile
            // field, or the recipient OTP for the last delete's pendingRequestRef.
            resendDbOtpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePage.showProgressDialog(NTDMTSend.this);
                    String nodeName;
                    String xml;
                    if (dialogMode == 1) {
                        nodeName = "NTD_ResendCOTP";
                        xml = RequestBuilder.buildMobileRequest("NRCOTP", senderMobileEdit.getText().toString());
                    } else {
                        nodeName = "NTD_ResendROTP";
                        xml = RequestBuilder.buildResendRecipientOtpRequest("NROTP", prefs.readString(SenderPreferences.senderMobKey, ""), pendingRequestRef);
                    }

                    xml = basePage.buildSoapEnvelope(xml, nodeName);
                    sendOtpRequest(xml, nodeName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            BasePage.hideProgressDialog();
            ntdPage.showErrorDialog(NTDMTSend.this, getResources().getString(R.string.common_error));
        }

    }

    /**
     * Until a login succeeds, hideMenu is true and every item is hidden. invalidateOptionsMenu
     * after login reruns this method with hideMenu false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_menu, menu);
        if (hideMenu) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        }
        return true;
    }

    /**
     * The add-beneficiary screen is started for a result, and onActivityResult reloads the list
     * when it returns RESULT_OK. Every other item is consumed without action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_beneficiary) {
            startActivityForResult(new Intent(NTDMTSend.this, NTDAddRecipient.class), AppGlobals.addRecipientRequestCode);
            return true;
        }
        return true;
    }
}
