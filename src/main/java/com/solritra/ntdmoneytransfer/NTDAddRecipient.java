/*
 * Screen that collects a recipient's bank, account number, IFSC code, name and mobile number, and
 * registers that recipient for the sender whose mobile number is kept in SenderPreferences. Bank
 * choices come from a local bank table, or from the server when that table is empty or the user
 * taps the refresh link. A pick from the suggestion popup fills the IFSC field and records the
 * bank id that the verify and add requests send. Each server call posts a SOAP envelope to the
 * same DMRService endpoint, cuts the JSON object out of the reply and branches on MRRESP.STCODE,
 * where 0 means success. Adding a recipient either finishes at once or opens a bottom OTP dialog,
 * whose submit and resend actions reuse the reference number from the add reply.
 */
package com.solritra.ntdmoneytransfer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import cn.refactor.kmpautotextview.KMPAutoComplTextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.solritra.ntdmoneytransfer.db.BankDbHelper;
import com.solritra.ntdmoneytransfer.model.BankInfo;
import com.solritra.ntdmoneytransfer.model.Beneficiary;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose outcomes are all reported through the inherited showErrorDialog and
 * showSuccessDialog helpers. Every request callback here is an anonymous listener that reads and
 * writes this activity's fields directly, so those fields act as the shared state between the
 * form, the popup and the OTP dialog.
 */
public class NTDAddRecipient extends NTDBasePage {

    /**
     * Tag for every debug log line, including raw server replies and error bodies.
     */
    private String logTag = NTDAddRecipient.class.getSimpleName();
    /**
     * Instance kept only to call buildSoapEnvelope, which wraps a request string for the named
     * service method; the other BasePage helpers used here are static.
     */
    private BasePage basePage;
    /**
     * Recipient list parsed from the latest successful add or OTP reply. It is cleared before each
     * refill, and onBackPressed returns it to the caller only when it is non-empty.
     */
    private ArrayList<Beneficiary> beneficiaries;
    /**
     * Names shown in the bank suggestion popup. They are appended in step with bankInfoList, so
     * index i of both lists describes the same bank.
     */
    private ArrayList<String> bankNames;
    /**
     * Full bank records. The popup listener searches this list by name to find the id, master IFSC
     * and account-verify flag of a pick.
     */
    private ArrayList<BankInfo> bankInfoList;
    private KMPAutoComplTextView bankAutoComplete;
    private EditText accountNoInput, ifscInput, recipientNameInput, mobileInput, otpInput;
    private Button verifyButton, submitButton;
    /**
     * OTP layout inflated once in onCreate and reused as the custom view of every OTP dialog built
     * after an add reply asks for an OTP, so its text fields keep their contents between dialogs
     * unless cleared.
     */
    private View otpView;
    /**
     * Assigned only when an add reply has OTPREQ 1. The cancel and OTP submit handlers dismiss it,
     * and their buttons can only be clicked once this dialog shows otpView.
     */
    private BottomDialog otpDialog;
    private TextView verifyChargeText, updateBankLink, resendOtpText;
    /**
     * Id of the bank picked from the popup; 0 means no pick, which both the verify and the submit
     * buttons reject. Any edit to the bank text resets it to 0.
     */
    private int selectedBankId;
    /**
     * Reference number (RNO) from an add reply that needs an OTP, sent with the OTP submit and
     * resend requests; set to "0" when an add finished without an OTP.
     */
    private String referenceId;
     /**
      * Source of the sender mobile number sent with every request that needs one, and of the
      * verify charge shown on screen.
      */
     SenderPreferences prefs;


    // Method to load bank list from the server
    private void loadBankList() {
        // Fetches the bank list with the NGBL request, replaces the in-memory lists and the local
        // bank table with the reply, and refreshes the popup. The helper opened here is closed in
        // the response's finally block, after the table write, so it outlives this method call; it
        // is a separate helper from the one onCreate closes.
        BankDbHelper bankDb = new BankDbHelper(NTDAddRecipient.this);
        // When offline, no request is sent and no message is shown, so the popup keeps the names
        // it already has.
        if (BasePage.isNetworkConnected(NTDAddRecipient.this)) {
            BasePage.showProgressDialog(NTDAddRecipient.this);
            // RequestBuilder makes the request body for the given code and buildSoapEnvelope wraps
            // it for the named service method; every request in this class is built in these same
            // two steps.
            String requestString = RequestBuilder.buildRequest("NGBL");
            String requestData = basePage.buildSoapEnvelope(requestString, "NTD_GetBankList");
            // Posts the raw envelope bytes as SOAP content to DMRService.asmx. The reply is
            // handled later by the listener below, so this method returns before the lists or the
            // popup change.
            AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                    .setContentType("application/soap+xml")
                    .addByteBody(requestData.getBytes())
                    .setTag((Object) "NTD_GetBankList")
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onError(ANError anError) {
                            // Either branch ends the same way, with the progress dialog closed and
                            // the generic error shown; the error code only decides how much is
                            // logged.
                            if (anError.getErrorCode() != 0) {
                                Log.d(logTag, "onError errorCode : " + anError.getErrorCode());
                                Log.d(logTag, "onError errorBody : " + anError.getErrorBody());
                                Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                            } else {
                                Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                            }
                            BasePage.dismissProgressDialog();
                            showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                        }

                        @Override
                        public void onResponse(String response) {
                            if (!response.isEmpty()) {
                                try {
                                    // Closed before parsing so that a malformed reply, which the
                                    // catch below handles, does not leave the progress dialog on
                                    // screen.
                                    BasePage.dismissProgressDialog();
                                    // The JSON is cut from the first "{" to the last "}" so any
                                    // SOAP wrapper around it is dropped; for a reply like
                                    // <x>{"MRRESP":{...}}</x> the substring is exactly
                                    // {"MRRESP":{...}}. With no "{" at all, indexOf gives -1,
                                    // substring throws, and the catch shows the generic error.
                                    JSONObject envelopeObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d(logTag, "" + envelopeObject);
                                    // Every reply in this class keeps its fields inside an MRRESP
                                    // object; a reply without it throws here and reaches the
                                    // catch.
                                    JSONObject mrResponse = envelopeObject.getJSONObject("MRRESP");

                                    // STCODE 0 is success. Any other code shows STMSG, which on
                                    // that path holds the server's message text rather than data.
                                    int statusCode = mrResponse.getInt("STCODE");
                                    if (statusCode == 0) {
                                        // Both lists are cleared only on success, so a failed
                                        // refresh keeps the banks already offered in the popup.
                                        bankNames.clear();
                                        bankInfoList.clear();
                                        // STMSG may arrive as a JSON array or as a single JSON
                                        // object, so both shapes are read into the same four
                                        // BankInfo fields; any other type leaves both lists empty.
                                        Object beneficiaryObject = mrResponse.get("STMSG");
                                        if (beneficiaryObject instanceof JSONArray) {
                                            JSONArray beneficiaryArray = mrResponse.getJSONArray("STMSG");
                                            for (int i = 0; i < beneficiaryArray.length(); i++) {
                                                JSONObject beneficiaryData = beneficiaryArray.getJSONObject(i);
                                                BankInfo bankInfo = new BankInfo();
                                                // A missing or mistyped key makes getInt or
                                                // getString throw into the catch after the lists
                                                // were cleared; the table and popup are then left as
                                                // they were, because the save and setDatas below are
                                                // skipped.
                                                bankInfo.setBankId(beneficiaryData.getInt("BANKID"));
                                                bankInfo.setBankName(beneficiaryData.getString("BANKNAME"));
                                                bankInfo.setMasterIfsc(beneficiaryData.getString("MASTERIFSC"));
                                                bankInfo.setAccVerify(beneficiaryData.getInt("ACCVERIFY"));
                                                bankInfoList.add(bankInfo);
                                                bankNames.add(beneficiaryData.getString("BANKNAME"));
                                            }
                                        } else if (beneficiaryObject instanceof JSONObject) {
                                            // A single-object STMSG yields exactly one bank, so
                                            // the popup then offers just that name.
                                            JSONObject beneficiaryData = mrResponse.getJSONObject("STMSG");
                                            BankInfo bankInfo = new BankInfo();
                                            bankInfo.setBankId(beneficiaryData.getInt("BANKID"));
                                            bankInfo.setBankName(beneficiaryData.getString("BANKNAME"));
                                            bankInfo.setMasterIfsc(beneficiaryData.getString("MASTERIFSC"));
                                            bankInfo.setAccVerify(beneficiaryData.getInt("ACCVERIFY"));
                                            bankInfoList.add(bankInfo);
                                            bankNames.add(beneficiaryData.getString("BANKNAME"));
                                        }
                                        // Save bank list to the database
                                        bankDb.clearTable(DatabaseHelper.BANK_TABLE);
                                        // The table is emptied first so the saved rows match this
                                        // reply exactly; onCreate reads these rows on the next
                                        // launch instead of asking the server.
                                        bankDb.insertBanks(DatabaseHelper.BANK_TABLE, bankInfoList);
                                        // setDatas swaps the popup's suggestions for the freshly
                                        // parsed names.
                                        bankAutoComplete.setDatas(bankNames);

                                    } else {
                                        showErrorDialog(NTDAddRecipient.this, mrResponse.getString("STMSG"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                } finally {
                                    // Runs on success, on a non-zero status and on a parse error
                                    // alike, closing the helper opened before the request.
                                    bankDb.close();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty list means an add succeeded during this visit, so the caller receives it
        // under the Beneficiary extra; otherwise the result is RESULT_CANCELED.
        if (beneficiaries.size() > 0) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Beneficiary", beneficiaries);
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        // The result is set before finish so it is delivered with the closing activity.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below depend on these ids existing in the ntd_addrecepients layout.
        setContentView(R.layout.ntd_addrecepients);

        bankAutoComplete = findViewById(R.id.autoCompleteBank);
        bankAutoComplete.requestFocus();
        accountNoInput = findViewById(R.id.acno);
        ifscInput = findViewById(R.id.ifsc);
        recipientNameInput = findViewById(R.id.rec_name);
        mobileInput = findViewById(R.id.rec_mobno);
        verifyButton = findViewById(R.id.btnVerify);
        submitButton = findViewById(R.id.btnSubmit);
        verifyChargeText = findViewById(R.id.txt_verifycharge);
        updateBankLink = findViewById(R.id.updateBank);

        // Lists and helpers are created here, before the cached bank rows are read into them and
        // before any listener below can fire.
        bankInfoList = new ArrayList<>();
        basePage = new BasePage();
        beneficiaries = new ArrayList<>();
        bankNames = new ArrayList<>();
        prefs = new SenderPreferences(this);

        // Shows the per-verification charge read from the stored preferences.
        verifyChargeText.setText("A/c Verify Charge Rs. "+prefs.readString(SenderPreferences.verifyChargeKey,""));

        // Opened only for the cached read below and closed in the finally block. loadBankList
        // opens its own helper, so closing this one does not affect a server refresh still in
        // flight.
        BankDbHelper bankDb = new BankDbHelper(NTDAddRecipient.this);

        // Load sender mobile number from preferences
        mobileInput.setText(prefs.readString(SenderPreferences.senderMobKey, ""));
        try {
            // Columns map onto BankInfo as id, name, master IFSC (kept in the IFSCStatus column)
            // and account-verify flag, the same four fields loadBankList saves.
            String[] columns = {"BankID", "BankName", "IFSCStatus", "ACC_VER"};

            Cursor bankCursor = bankDb.queryTable(
                    DatabaseHelper.BANK_TABLE,
                    columns,
                    null, // No selection, retrieve all rows
                    null, // No selection arguments
                    "BankID ASC" // Sort by bank ID in ascending order
            );

            // Cached rows are used when present, so the server is asked only when the table is
            // empty or the refresh link is tapped; an empty table calls loadBankList, which fills
            // the popup when its reply arrives.
            if (bankCursor != null && bankCursor.getCount() > 0) {
                // Populate the bank list from cursor
                if (bankCursor.moveToFirst()) {
                    do {
                        // Retrieve bank details from cursor and create BankInfo objects
                        BankInfo bankInfo = new BankInfo();
                        // Each column index is looked up by name for every row, so the order of
                        // the requested columns does not matter.
                        bankInfo.setBankId(bankCursor.getInt(bankCursor.getColumnIndex("BankID")));
                        bankInfo.setBankName(bankCursor.getString(bankCursor.getColumnIndex("BankName")));
                        bankInfo.setMasterIfsc(bankCursor.getString(bankCursor.getColumnIndex("IFSCStatus")));
                        bankInfo.setAccVerify(bankCursor.getInt(bankCursor.getColumnIndex("ACC_VER")));
                        bankInfoList.add(bankInfo);

                        // The name is added together with its BankInfo so the two lists keep
                        // matching positions.
                        bankNames.add(bankCursor.getString(bankCursor.getColumnIndex("BankName")));
                    } while (bankCursor.moveToNext());
                }
                bankAutoComplete.setDatas(bankNames);
            } else {
                // If the bank list is empty, load it from the server
                loadBankList();
            }
            assert bankCursor != null;
            // The cursor is closed on both branches; the helper itself is closed in the finally
            // block.
            bankCursor.close();
        } catch (Exception e) {
            // A failed read is only logged, and the popup stays empty until the refresh link is
            // used.
            e.printStackTrace();
        } finally {
            // Close the database connection
            bankDb.close();
        }

        // Any change to the bank text drops the earlier pick; picking again sets it after the text.
        bankAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedBankId = 0;
            }
        });

        // Picking a suggestion sets the bank id, fills the IFSC field with that bank's master
        // IFSC, and turns the verify button on or off for that bank.
        bankAutoComplete.setOnPopupItemClickListener(new KMPAutoComplTextView.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(CharSequence text) {
                // Matching is by exact name and the loop does not stop at the first hit, so when
                // two banks share a name the last one in the list wins. A text with no matching
                // bank leaves the id at 0.
                if (bankInfoList.size() > 0) {
                    for (int i = 0; i < bankInfoList.size(); i++) {
                        if (bankInfoList.get(i).getBankName().equals(text)) {
                            // The id set here is what the verify and submit requests send; it
                            // stays until the bank text changes again.
                            selectedBankId = bankInfoList.get(i).getBankId();
                            ifscInput.setText(bankInfoList.get(i).getMasterIfsc());
                            // An ACCVERIFY of 0 disables the verify button and any other value
                            // enables it. For example, a bank saved with ACC_VER 1 leaves the
                            // button clickable.
                            if (bankInfoList.get(i).getAccVerify() == 0) {
                                verifyButton.setEnabled(false);
                            } else {
                                verifyButton.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

        // Everything for the OTP dialog is prepared once here; a failure while inflating or wiring
        // it shows the generic error, and the rest of onCreate still runs.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because it becomes a dialog's custom view later rather than
            // part of this screen's layout.
            otpView = inflater.inflate(R.layout.ntd_otp_custom_layout, null);

            Button cancelButton = otpView.findViewById(R.id.bottomDialog_cancel);
            // This local submitButton is the OTP dialog's own button and hides the field of the
            // same name inside this block; the form's submit button is wired further down through
            // the field.
            Button submitButton = otpView.findViewById(R.id.bottomDialog_submit);
            otpInput = otpView.findViewById(R.id.benOTP);
            resendOtpText = otpView.findViewById(R.id.resendOTPTxt);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The OTP text is cleared on cancel so a reopened dialog starts empty unless
                    // the next add reply prefills it.
                    otpInput.setText("");
                    // Cancelling leaves referenceId unchanged; only a new add reply replaces it.
                    otpDialog.dismiss();
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty OTP is refused with a prompt and no request is sent; any other text
                    // is sent as typed.
                    final String OTP = otpInput.getText().toString();
                    if (!OTP.isEmpty() && !OTP.equals("")) {
                        BasePage.showProgressDialog(NTDAddRecipient.this);
                        // NSABOTP sends the sender mobile, the referenceId saved from the add
                        // reply and the typed OTP, so this request only has a meaning after an add
                        // reply has asked for an OTP.
                        String requestString = RequestBuilder.buildOtpRequest("NSABOTP",  prefs.readString(SenderPreferences.senderMobKey, ""),referenceId, OTP);
                        String requestData = basePage.buildSoapEnvelope(requestString, "NTD_SubmitABOTP");
                        AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                                .setContentType("application/soap+xml")
                                .addByteBody(requestData.getBytes())
                                .setTag((Object) "NTD_SubmitABOTP")
                                .setPriority(Priority.HIGH)
                                .build()
                                .getAsString(new StringRequestListener() {
                                    @Override
                                    public void onError(ANError anError) {
                                        if (anError.getErrorCode() != 0) {
                                            Log.d(logTag, "onError errorCode : " + anError.getErrorCode());
                                            Log.d(logTag, "onError errorBody : " + anError.getErrorBody());
                                            Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                        } else {
                                            Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                        }
                                        BasePage.dismissProgressDialog();
                                        showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        Log.d(logTag,response);
                                        if (!response.isEmpty()) {
                                            try {
                                                // Closed before parsing so that a failed parse still
                                                // removes the progress dialog.
                                                BasePage.dismissProgressDialog();
                                                JSONObject envelopeObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                                Log.d(logTag, "" + envelopeObject);
                                                JSONObject mrResponse = envelopeObject.getJSONObject("MRRESP");

                                                int statusCode = mrResponse.getInt("STCODE");
                                                // On success the reply carries the recipient list in
                                                // STMSG; the list is cleared first so it holds only
                                                // this reply's entries.
                                                if (statusCode == 0) {
                                                    beneficiaries.clear();
                                                    Object beneficiaryObject = mrResponse.get("STMSG");
                                                    // Each STMSG entry, whether in an array or a single
                                                    // object, supplies the recipient number, id, name,
                                                    // mobile, bank name, IFSC, account number and an
                                                    // integer status for one Beneficiary.
                                                    if (beneficiaryObject instanceof JSONArray) {
                                                        JSONArray beneficiaryArray = mrResponse.getJSONArray("STMSG");
                                                        for (int i = 0; i < beneficiaryArray.length(); i++) {
                                                            JSONObject beneficiaryData = beneficiaryArray.getJSONObject(i);
                                                            Beneficiary beneficiary = new Beneficiary();
                                                            beneficiary.setRecipientNo(beneficiaryData.getString("RNO"));
                                                            beneficiary.setRecipientId(beneficiaryData.getString("RID"));
                                                            beneficiary.setRecipientName(beneficiaryData.getString("RNM"));
                                                            beneficiary.setRecipientMobile(beneficiaryData.getString("RMNO"));
                                                            beneficiary.setBankName(beneficiaryData.getString("RBNM"));
                                                            beneficiary.setIfsc(beneficiaryData.getString("RIFSC"));
                                                            beneficiary.setAccountNo(beneficiaryData.getString("RACNO"));
                                                            beneficiary.setStatus(beneficiaryData.getInt("ASTATUS"));
                                                            beneficiaries.add(beneficiary);
                                                        }
                                                    } else if (beneficiaryObject instanceof JSONObject) {
                                                        JSONObject beneficiaryData = mrResponse.getJSONObject("STMSG");
                                                        Beneficiary beneficiary = new Beneficiary();
                                                        beneficiary.setRecipientNo(beneficiaryData.getString("RNO"));
                                                        beneficiary.setRecipientId(beneficiaryData.getString("RID"));
                                                        beneficiary.setRecipientName(beneficiaryData.getString("RNM"));
                                                        beneficiary.setRecipientMobile(beneficiaryData.getString("RMNO"));
                                                        beneficiary.setBankName(beneficiaryData.getString("RBNM"));
                                                        beneficiary.setIfsc(beneficiaryData.getString("RIFSC"));
                                                        beneficiary.setAccountNo(beneficiaryData.getString("RACNO"));
                                                        beneficiary.setStatus(beneficiaryData.getInt("ASTATUS"));
                                                        beneficiaries.add(beneficiary);
                                                    }

                                                    // The form and the shared OTP field are cleared and
                                                    // the OTP dialog closed before the success dialog
                                                    // appears.
                                                    bankAutoComplete.setText("");
                                                    accountNoInput.setText("");
                                                    ifscInput.setText("");
                                                    mobileInput.setText("");
                                                    recipientNameInput.setText("");
                                                    otpInput.setText("");
                                                    otpDialog.dismiss();
                                                    // The success dialog cannot be dismissed without its
                                                    // button; that button sets RESULT_OK with no intent,
                                                    // so the Beneficiary extra from onBackPressed is not
                                                    // sent on this path.
                                                    new AwesomeSuccessDialog(NTDAddRecipient.this)
                                                            .setTitle(ApiConfig.getAppTitle())
                                                            .setMessage("Beneficiary added successfully")
                                                            .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                                                            .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                                                            .setCancelable(false)
                                                            .setPositiveButtonText(getString(R.string.dialog_ok_button))
                                                            .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                                                            .setPositiveButtonTextColor(R.color.white)
                                                            .setPositiveButtonClick(new Closure() {
                                                                @Override
                                                                public void exec() {
                                                                    setResult(RESULT_OK);
                                                                    finish();

                                                                }
                                                            })
                                                            .show();

                                                } else {
                                                    showErrorDialog(NTDAddRecipient.this, mrResponse.getString("STMSG"));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                            }
                                        }
                                    }
                                });
                    } else {
                        showErrorDialog(NTDAddRecipient.this, "Kindly Enter OTP");
                    }

                }
            });

            // Asks the server to send the OTP again for the same referenceId, with an empty OTP
            // value in the request.
            resendOtpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog opens above the OTP dialog and closes when the reply or
                    // an error arrives.
                    BasePage.showProgressDialog(NTDAddRecipient.this);
                    String requestString = RequestBuilder.buildOtpRequest("NROTP",  prefs.readString(SenderPreferences.senderMobKey, ""),referenceId, "");
                    String requestData = basePage.buildSoapEnvelope(requestString, "NTD_ResendROTP");
                    AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                            .setContentType("application/soap+xml")
                            .addByteBody(requestData.getBytes())
                            .setTag((Object) "NTD_ResendROTP")
                            .setPriority(Priority.HIGH)
                            .build()
                            .getAsString(new StringRequestListener() {
                                @Override
                                public void onError(ANError anError) {
                                    if (anError.getErrorCode() != 0) {
                                        Log.d(logTag, "onError errorCode : " + anError.getErrorCode());
                                        Log.d(logTag, "onError errorBody : " + anError.getErrorBody());
                                        Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                    } else {
                                        Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                    }
                                    BasePage.dismissProgressDialog();
                                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                }

                                @Override
                                public void onResponse(String response) {
                                    Log.d(logTag,response);
                                    if (!response.isEmpty()) {
                                        try {
                                            BasePage.dismissProgressDialog();
                                            JSONObject envelopeObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                            Log.d(logTag, "" + envelopeObject);
                                            JSONObject mrResponse = envelopeObject.getJSONObject("MRRESP");

                                            int statusCode = mrResponse.getInt("STCODE");
                                            if (statusCode == 0) {
                                                // A successful resend disables the link, and this
                                                // class never re-enables it, so at most one resend
                                                // succeeds while this activity lives, even across
                                                // several OTP dialogs sharing otpView.
                                                resendOtpText.setEnabled(false);
                                            }
                                            // STMSG is shown as a toast for success and failure
                                            // codes alike, so the user sees the server's message
                                            // either way.
                                            Toast.makeText(NTDAddRecipient.this, mrResponse.getString("STMSG"), Toast.LENGTH_LONG).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                        }
                                    }
                                }
                            });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
        }

        // Lets the user force a server refresh, which replaces both the popup names and the cached
        // table.
        updateBankLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBankList();
            }
        });

        // on below line adding on click listener for our verify button.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification needs the bank, account number and IFSC but not the name or the
                // mobile; the name is sent as typed and may be empty, and a successful reply
                // overwrites it.
                String accountNo = accountNoInput.getText().toString();
                String ifscCode = ifscInput.getText().toString();
                String recipientName = recipientNameInput.getText().toString();
                mobileInput.getText().toString();
                // Checks run in order and stop at the first failure, moving focus to the failing
                // field. Text typed without a popup pick leaves selectedBankId at 0, so it fails
                // the second check even when the name is spelled correctly.
                if (bankAutoComplete.getText().toString().isEmpty()) {
                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankAutoComplete.requestFocus();
                } else if (selectedBankId == 0) {
                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankAutoComplete.requestFocus();
                } else if (accountNo.length() <= 0) {
                    showErrorDialog(NTDAddRecipient.this, "Please Enter Account No");
                    accountNoInput.requestFocus();
                } else if (ifscCode.length() <= 0) {
                    showErrorDialog(NTDAddRecipient.this, "Please Enter IFSC Code");
                    ifscInput.requestFocus();
                } else {

                    try {
                        // When offline the click sends nothing and shows nothing.
                        if (BasePage.isNetworkConnected(NTDAddRecipient.this)) {
                            BasePage.showProgressDialog(NTDAddRecipient.this);
                            // NVB carries the sender mobile, the typed name, the picked bank id,
                            // the account number and the IFSC.
                            String requestString = RequestBuilder.buildVerifyBeneficiaryRequest("NVB",  prefs.readString(SenderPreferences.senderMobKey, ""),recipientName, selectedBankId, accountNo, ifscCode);
                            String requestData = basePage.buildSoapEnvelope(requestString, "NTD_VerifyBeneficiary");
                            // Only this request gets a dedicated client with three-minute connect,
                            // read and write timeouts; the other requests in this class use the
                            // library's default client.
                            OkHttpClient timeOutClient = new OkHttpClient().newBuilder()
                                    .connectTimeout(3, TimeUnit.MINUTES)
                                    .readTimeout(3, TimeUnit.MINUTES)
                                    .writeTimeout(3, TimeUnit.MINUTES)
                                    .build();
                            AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                                    .setContentType("application/soap+xml")
                                    .addByteBody(requestData.getBytes())
                                    .setTag((Object) "NTD_VerifyBeneficiary")
                                    .setOkHttpClient(timeOutClient)
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsString(new StringRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            if (anError.getErrorCode() != 0) {
                                                Log.d(logTag, "onError errorCode : " + anError.getErrorCode());
                                                Log.d(logTag, "onError errorBody : " + anError.getErrorBody());
                                                Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                            } else {
                                                Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                            }
                                            BasePage.dismissProgressDialog();
                                            showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            Log.d(logTag,response);
                                            if (!response.isEmpty()) {
                                                try {
                                                    BasePage.dismissProgressDialog();
                                                    JSONObject envelopeObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                                    Log.d(logTag, "" + envelopeObject);
                                                    JSONObject mrResponse = envelopeObject.getJSONObject("MRRESP");

                                                    int statusCode = mrResponse.getInt("STCODE");
                                                    if (statusCode == 0) {
                                                        // On success the server's message is shown and its
                                                        // RNM value replaces the typed name, so a later
                                                        // submit sends the name the server returned.
                                                        showSuccessDialog(NTDAddRecipient.this, mrResponse.getString("STMSG"));
                                                        recipientNameInput.setText(mrResponse.getString("RNM"));
                                                    } else {
                                                        showErrorDialog(NTDAddRecipient.this, mrResponse.getString("STMSG"));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    BasePage.dismissProgressDialog();
                                                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                                }
                                            }
                                        }
                                    });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });

        // on below line adding on click listener for our submit button.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit validates in this order: bank text, a popup pick, account number, name, a
                // mobile number of exactly 10 characters, then IFSC. For example, a mobile of
                // 98765 (5 characters) stops at the mobile check and moves focus to that field.
                String accountNo = accountNoInput.getText().toString();
                String ifscCode = ifscInput.getText().toString();
                String recipientName = recipientNameInput.getText().toString();
                String recipientMobile = mobileInput.getText().toString();
                if (bankAutoComplete.getText().toString().isEmpty()) {
                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankAutoComplete.requestFocus();
                } else if (selectedBankId == 0) {
                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.plsselectbank));
                    bankAutoComplete.requestFocus();
                } else if (accountNo.length() <= 0) {
                    showErrorDialog(NTDAddRecipient.this, "Please Enter Account No");
                    accountNoInput.requestFocus();
                } else if (recipientName.length() <= 0) {
                    showErrorDialog(NTDAddRecipient.this, "Please Enter Recepient Name");
                    recipientNameInput.requestFocus();
                } else if (recipientMobile.length() != 10) {
                    showErrorDialog(NTDAddRecipient.this, "Please Enter Recepient Mobile No");
                    mobileInput.requestFocus();
                } else if (ifscCode.length() <= 0) {
                    showErrorDialog(NTDAddRecipient.this, "Please Enter IFSC Code");
                    ifscInput.requestFocus();
                } else {
                    try {
                        if (BasePage.isNetworkConnected(NTDAddRecipient.this)) {
                            BasePage.showProgressDialog(NTDAddRecipient.this);
                            // NAB carries the sender mobile, every form value and the picked bank
                            // id; the reply's OTPREQ then decides whether an OTP step follows.
                            String requestString = RequestBuilder.buildAddBeneficiaryRequest("NAB", prefs.readString(SenderPreferences.senderMobKey, ""),recipientName,recipientMobile,accountNo,ifscCode,selectedBankId);
                            String requestData = basePage.buildSoapEnvelope(requestString, "NTD_AddBeneficiary");
                            AndroidNetworking.post(ApiConfig.getBaseUrl() + "DMRService.asmx")
                                    .setContentType("application/soap+xml")
                                    .addByteBody(requestData.getBytes())
                                    .setTag((Object) "NTD_AddBeneficiary")
                                    .setPriority(Priority.HIGH)
                                    .build()
                                    .getAsString(new StringRequestListener() {
                                        @Override
                                        public void onError(ANError anError) {
                                            if (anError.getErrorCode() != 0) {
                                                Log.d(logTag, "onError errorCode : " + anError.getErrorCode());
                                                Log.d(logTag, "onError errorBody : " + anError.getErrorBody());
                                                Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                            } else {
                                                Log.d(logTag, "onError errorDetail : " + anError.getErrorDetail());
                                            }
                                            BasePage.dismissProgressDialog();
                                            showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                        }

                                        @Override
                                        public void onResponse(String response) {
                                            Log.d(logTag,response);
                                            if (!response.isEmpty()) {
                                                try {
                                                    BasePage.dismissProgressDialog();
                                                    JSONObject envelopeObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                                    Log.d(logTag, "" + envelopeObject);
                                                    JSONObject mrResponse = envelopeObject.getJSONObject("MRRESP");

                                                    int statusCode = mrResponse.getInt("STCODE");
                                                    if (statusCode == 0) {
                                                        // OTPREQ 1 means the add waits for an OTP: the
                                                        // reply's RNO is kept as referenceId for the OTP
                                                        // submit and resend calls, and the OTP field is
                                                        // prefilled when the reply carries an OTP value. Any
                                                        // other value takes the branch that reads the
                                                        // recipient list from STMSG and shows the success
                                                        // dialog.
                                                        int otpRequired = mrResponse.getInt("OTPREQ");
                                                        if(otpRequired==1){
                                                            referenceId = mrResponse.getString("RNO");
                                                            otpInput.setText(mrResponse.has("OTP") ? mrResponse.getString("OTP") : "");
                                                            // A new dialog is built for each add that needs an
                                                            // OTP, reusing the same otpView; being
                                                            // non-cancelable, it closes only through its cancel
                                                            // button or a successful OTP submit.
                                                            otpDialog = new BottomDialog.Builder(NTDAddRecipient.this)
                                                                    .setTitle("Add Beneficiary OTP")
                                                                    .setIcon(ApiConfig.getAppIcon())
                                                                    .setCancelable(false)
                                                                    .setCustomView(otpView)
                                                                    .build();

                                                            otpDialog.show();
                                                        }else {
                                                            // A referenceId of "0" marks that no OTP step is
                                                            // pending for this add.
                                                            referenceId = "0";
                                                            beneficiaries.clear();
                                                            Object beneficiaryObject = mrResponse.get("STMSG");
                                                            if (beneficiaryObject instanceof JSONArray) {
                                                                JSONArray beneficiaryArray = mrResponse.getJSONArray("STMSG");
                                                                for (int i = 0; i < beneficiaryArray.length(); i++) {
                                                                    JSONObject beneficiaryData = beneficiaryArray.getJSONObject(i);
                                                                    Beneficiary beneficiary = new Beneficiary();
                                                                    beneficiary.setRecipientNo(beneficiaryData.getString("RNO"));
                                                                    beneficiary.setRecipientId(beneficiaryData.getString("RID"));
                                                                    beneficiary.setRecipientName(beneficiaryData.getString("RNM"));
                                                                    beneficiary.setRecipientMobile(beneficiaryData.getString("RMNO"));
                                                                    beneficiary.setBankName(beneficiaryData.getString("RBNM"));
                                                                    beneficiary.setIfsc(beneficiaryData.getString("RIFSC"));
                                                                    beneficiary.setAccountNo(beneficiaryData.getString("RACNO"));
                                                                    beneficiary.setStatus(beneficiaryData.getInt("ASTATUS"));
                                                                    beneficiaries.add(beneficiary);
                                                                }
                                                            } else if (beneficiaryObject instanceof JSONObject) {
                                                                JSONObject beneficiaryData = mrResponse.getJSONObject("STMSG");
                                                                Beneficiary beneficiary = new Beneficiary();
                                                                beneficiary.setRecipientNo(beneficiaryData.getString("RNO"));
                                                                beneficiary.setRecipientId(beneficiaryData.getString("RID"));
                                                                beneficiary.setRecipientName(beneficiaryData.getString("RNM"));
                                                                beneficiary.setRecipientMobile(beneficiaryData.getString("RMNO"));
                                                                beneficiary.setBankName(beneficiaryData.getString("RBNM"));
                                                                beneficiary.setIfsc(beneficiaryData.getString("RIFSC"));
                                                                beneficiary.setAccountNo(beneficiaryData.getString("RACNO"));
                                                                beneficiary.setStatus(beneficiaryData.getInt("ASTATUS"));
                                                                beneficiaries.add(beneficiary);
                                                            }

                                                            // The form is cleared before the success dialog,
                                                            // whose button ends the screen with RESULT_OK.
                                                            bankAutoComplete.setText("");
                                                            accountNoInput.setText("");
                                                            ifscInput.setText("");
                                                            mobileInput.setText("");
                                                            recipientNameInput.setText("");
                                                            // The OTP field is cleared as well, since otpView is
                                                            // shared with any later OTP dialog.
                                                            otpInput.setText("");
                                                            new AwesomeSuccessDialog(NTDAddRecipient.this)
                                                                    .setTitle(ApiConfig.getAppTitle())
                                                                    .setMessage("Beneficiary added successfully")
                                                                    .setColoredCircle(R.color.dialogSuccessBackgroundColor)
                                                                    .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                                                                    .setCancelable(false)
                                                                    .setPositiveButtonText(getString(R.string.dialog_ok_button))
                                                                    .setPositiveButtonbackgroundColor(R.color.dialogSuccessBackgroundColor)
                                                                    .setPositiveButtonTextColor(R.color.white)
                                                                    .setPositiveButtonClick(new Closure() {
                                                                        @Override
                                                                        public void exec() {
                                                                            setResult(RESULT_OK);
                                                                            finish();

                                                                        }
                                                                    })
                                                                    .show();
                                                        }

                                                    } else {
                                                        showErrorDialog(NTDAddRecipient.this, mrResponse.getString("STMSG"));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    showErrorDialog(NTDAddRecipient.this, getResources().getString(R.string.common_error));
                                                }
                                            }
                                        }
                                    });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }
        });
    }
}
