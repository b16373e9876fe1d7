/*
 * Collects a new money-transfer recipient's bank, account number, IFSC, name and mobile, can check
 * the account with the server first, and then submits it. The bank dropdown is filled from the
 * local bank table when that table has rows, and from a server fetch otherwise. Picking a bank
 * stores its id and transfer type in fields that both the submit and verify handlers require.
 * Editing the bank text resets those fields, so a bank must be picked from the list after the last
 * edit. Both requests report through callbacks that read the shared ResponseHandler code, where
 * "0" means success.
 */
package com.prinefen;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.OperatorChoiceListener;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.BankDetail;
import com.norvalia.model.ResponseHandler;
import com.prinefen.adapters.BankListAdapter;
import com.prinefen.listener.ReportListener;
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;
import com.prinefen.requests.AccountVerifier;
import com.prinefen.requests.BankListFetcher;
import com.prinefen.requests.RecipientUpdater;

import java.util.ArrayList;

/**
 * Screen for adding a money-transfer recipient. A bank must be picked from the dropdown, and the
 * account can be verified before submitting. When it closes it returns 100 if the recipient was
 * added without the OTP step, RESULT_OK for any other result passed to onOperatorChosen, and
 * RESULT_CANCELED on back.
 */
public class MoneyTransferAddRecepient
extends MoneyTransferHome
implements OperatorChoiceListener {

    /**
     * Autocomplete bank picker. Its typed text alone never counts as a choice; only an item click
     * fills bankId.
     */
    AutoCompleteTextView bankInput;
    EditText accountNumber;
    EditText ifscCode;
    EditText recipientName;
    EditText recipientMobile;
    /**
     * Created in onCreate and used only there, to check whether the local bank table has rows.
     */
    DatabaseHelper dbHelper;

    Button submitButton;
    Button verifyButton;
    /**
     * When checked at submit time, postAddAction becomes 1 and a successful add is followed by the
     * OTP dialog.
     */
    CheckBox hvtCheckBox;
    TextView verifyChargeText;
    TextView updateBankText;

    /**
     * Copied from the chosen bank. When it is false, the name and mobile fields are shown so they
     * can be typed. The verify success path also sets it to false.
     */
    boolean verified = false;
    /**
     * Id of the picked bank. Empty means there is no valid pick, which blocks both submit and
     * verify.
     */
    String bankId = "";
    /**
     * 1 when the checkbox was ticked at submit time, else 0. It is sent with the add request and
     * read again in the success dialog's OK handler.
     */
    int postAddAction = 0;
    /**
     * Transfer type of the chosen bank, reset to 0 after any text edit. The value 4 makes the IFSC
     * code mandatory in both submit and verify.
     */
    int transferType;

    /**
     * List behind bankAdapter. Each load of the bank list replaces it rather than appending to it.
     */
    ArrayList<BankDetail> bankList;
    BankListAdapter bankAdapter;
    ArrayList<BankDetail> bankOptions;
    TextInputLayout ifscLayout;
    TextInputLayout nameLayout;
    TextInputLayout mobileLayout;

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        setContentView(R.layout.moneytransfer_addrecepients);

        bankInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteBank);
        bankInput.requestFocus();
        accountNumber = (EditText) findViewById(R.id.acno);
        ifscCode = (EditText) findViewById(R.id.ifsc);
        recipientName = (EditText) findViewById(R.id.rec_name);
        recipientMobile = (EditText) findViewById(R.id.rec_mobno);
        verifyButton = (Button) findViewById(R.id.btnVerify);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        verifyChargeText = (TextView) findViewById(R.id.txt_verifycharge);
        updateBankText = (TextView) findViewById(R.id.updateBank);
        ifscLayout = (TextInputLayout) findViewById(R.id.intIFSC);
        nameLayout = (TextInputLayout) findViewById(R.id.intName);
        mobileLayout = (TextInputLayout) findViewById(R.id.intMobNo);
        hvtCheckBox = (CheckBox) findViewById(R.id.chkbx_hvt);

        // Prefills the recipient mobile with the number held by ResponseHandler; the user can
        // still change it.
        recipientMobile.setText(ResponseHandler.getMobileNo());
        bankList = new ArrayList<>();
        bankOptions = new ArrayList<>();
        dbHelper = new DatabaseHelper(this);
        // The charge text is read from TransferSession once, at creation.
        verifyChargeText.setText("A/c Verify Charge Rs. " + TransferSession.getVerifyCharge());

        // Only the row count matters here. The cursor is closed straight away, and the list itself
        // is built by getBankList. A null cursor or zero rows counts as having no cached banks.
        Cursor cursor = dbHelper.getTableData(DatabaseHelper.BANK_TABLE);
        boolean hasBanks = cursor != null && cursor.getCount() > 0;
        if (cursor != null)
            cursor.close();
        // With cached banks the adapter is attached at once. Otherwise the dropdown has no adapter
        // until the fetch in loadBankList succeeds.
        if(hasBanks) {
            bankList = getBankList((Context) this);
            bankAdapter = new BankListAdapter(this, R.layout.listview_raw, bankList);
            bankInput.setAdapter(bankAdapter);
        } else {
            loadBankList();
        }

        // Any change to the bank text drops the earlier pick; picking again sets it after the text.
        bankInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                bankId = "";
                transferType = 0;
            }
        });

        bankInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the adapter has no items, the pick is skipped entirely and bankId stays
                // empty.
                if(bankAdapter.getCount() > 0) {
                    BankDetail bank = bankAdapter.getBank(position);
                    assert bank != null;
                    verified = bank.isVerified();
                    // A bank that does no account check takes the name and mobile as typed.
                    if (!verified) {
                        nameLayout.setVisibility(View.VISIBLE);
                        recipientName.setVisibility(View.VISIBLE);
                        recipientMobile.setVisibility(View.VISIBLE);
                        mobileLayout.setVisibility(View.VISIBLE);
                    }
                    transferType = bank.getTransferType();
                    bankId = bank.getBankId();
                    // The IFSC field is filled from the bank record, overwriting anything typed.
                    // For type 4 the hint says required, matching the check in both buttons.
                    ifscCode.setText(bank.getIfscCode());
                    if(transferType == 4)
                        ifscLayout.setHint("IFSC Code Required");
                    else
                        ifscLayout.setHint("IFSC Code Optional");
                }
            }
        });

        // Lets the user refetch the bank list from the server even when the cached table was used.
        updateBankText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBankList();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The checks run in order and stop at the first failure, focusing the field at
                // fault: bank text, picked bank id, account number, mobile length, then IFSC for
                // type 4.
                String acno = accountNumber.getText().toString();
                String ific = ifscCode.getText().toString();
                String rname = recipientName.getText().toString();
                String mobno = recipientMobile.getText().toString();

                if (bankInput.getText().toString().isEmpty()) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, getResources().getString(R.string.plsselectbank), R.drawable.error);
                    bankInput.requestFocus();
                    return;
                }

                // Non-empty bank text with an empty bankId means the text was typed or edited
                // after a pick, so it is rejected the same way as no bank at all.
                if (bankId.isEmpty()) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, getResources().getString(R.string.plsselectbank), R.drawable.error);
                    bankInput.requestFocus();
                    return;
                }

                if (acno.length() <= 0) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, "Please Enter Account No", R.drawable.error);
                    accountNumber.requestFocus();
                    return;
                }

                // An empty or one-character mobile passes; any other length must be exactly 10.
                // For example "" and "9" pass, while "98765" fails with this message.
                if (mobno.length() > 1 && (mobno.length() != 10)) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, "Please Enter Recepient Mobile No", R.drawable.error);
                    recipientMobile.requestFocus();
                    return;
                }

                if (transferType == 4 && ific.length() <= 0) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, "Please Enter IFSC Code", R.drawable.error);
                    ifscCode.requestFocus();
                    return;
                }

                // Captured before the async request, so the OK handler later acts on the checkbox
                // state as it was at submit time.
                postAddAction = (hvtCheckBox.isChecked())? 1 : 0;
                try {

                    if (BasePage.isNetworkConnected(MoneyTransferAddRecepient.this)) {

                        // Sends name, mobile, bank id, account, IFSC and the OTP flag under the
                        // action "EKO_AddRecipient". The listener then runs with the returned
                        // beneficiary list.
                        new RecipientUpdater(MoneyTransferAddRecepient.this, new ReportListener() {
                            @Override
                            public void onReportLoaded(ArrayList<Beneficiary> reportItemArrayList) {

                                if (ResponseHandler.getResponseCode().equals("0")) {

                                    // On success, the returned list replaces the one stored on
                                    // Beneficiary and the server message is shown. Nothing further
                                    // happens until OK is pressed.
                                    Beneficiary.setBeneficiaryList(reportItemArrayList);
                                    AlertDialog.Builder altdial = new AlertDialog.Builder(MoneyTransferAddRecepient.this);
                                    altdial.setTitle(ApiConfig.getAppTitle());
                                    altdial.setIcon(R.drawable.success);
                                    altdial.setMessage(ResponseHandler.getResponseMessage());
                                    altdial.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();
                                            // With the flag set, a non-cancellable OTP dialog with
                                            // origin "rec_add" is shown and this screen stays
                                            // open. Otherwise the screen finishes with result 100
                                            // through onOperatorChosen.
                                            if (postAddAction == 1) {
                                                Bundle bundle = new Bundle();
                                                FragmentManager fm = getFragmentManager();
                                                AddRecipientOtpDialog addRecipientOtpDialog = new AddRecipientOtpDialog();
                                                addRecipientOtpDialog.setCancelable(false);
                                                bundle.putString("origin", "rec_add");
                                                addRecipientOtpDialog.setArguments(bundle);
                                                addRecipientOtpDialog.show(fm, "dialog");
                                            } else {
                                                onOperatorChosen(100);
                                            }

                                        }
                                    });
                                    altdial.show();

                                } else {
                                    // Any code other than "0" shows the server message and leaves
                                    // the form as it is for another try.
                                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                }

                            }
                        }, //RecipientUpdater ends here
                                rname,
                                mobno,
                                bankId,
                                acno,
                                ific,
                                postAddAction
                        ).execute("EKO_AddRecipient");
                    } else {
                        BasePage.showErrorDialog(MoneyTransferAddRecepient.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e) {
                    // Exceptions while starting the request are logged to Crashlytics, and the
                    // screen stays open.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }

            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Verify repeats the submit checks for bank, account and IFSC but ignores name and
                // mobile.
                String acno = accountNumber.getText().toString();
                String ific = ifscCode.getText().toString();

                if (bankInput.getText().toString().isEmpty()) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, getResources().getString(R.string.plsselectbank), R.drawable.error);
                    bankInput.requestFocus();
                    return;
                }

                if (bankId.isEmpty()) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, getResources().getString(R.string.plsselectbank), R.drawable.error);
                    bankInput.requestFocus();
                    return;
                }

                if (acno.length() <= 0) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, "Please Enter Account No", R.drawable.error);
                    accountNumber.requestFocus();
                    return;
                }

                if (transferType == 4 && ific.length() <= 0) {
                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, "Please Enter IFSC Code", R.drawable.error);
                    ifscCode.requestFocus();
                    return;
                }

                try {

                    if (BasePage.isNetworkConnected(MoneyTransferAddRecepient.this)) {

                        // Asks the server to verify bank id, account and IFSC under
                        // "EKO_VerifyRecipient". The callback's string argument carries an IFSC
                        // value.
                        new AccountVerifier(MoneyTransferAddRecepient.this, new ComplaintListener() {
                            @Override
                            public void onResponse(String desc) {

                                if (ResponseHandler.getResponseCode().equals("0")) {
                                    //Verify successful
                                    recipientName.setText(Beneficiary.getRecipientName());

                                    // An empty desc keeps the IFSC already entered by the user or
                                    // by the bank pick.
                                    if (!desc.isEmpty())
                                        ifscCode.setText(desc);

                                    // Reveals the name and mobile fields so the verified name can
                                    // be checked or edited before submit.
                                    nameLayout.setVisibility(View.VISIBLE);
                                    recipientName.setVisibility(View.VISIBLE);
                                    recipientMobile.setVisibility(View.VISIBLE);
                                    mobileLayout.setVisibility(View.VISIBLE);
                                    verified = false;
                                } else {
                                    //Verify failed
                                    BasePage.showErrorDialog(MoneyTransferAddRecepient.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                }

                            }
                        }, bankId, acno, ific
                        ).execute("EKO_VerifyRecipient");

                    } else {
                        BasePage.showErrorDialog(MoneyTransferAddRecepient.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other handlers, a failure here is rethrown as an unchecked
                    // exception carrying the error_occured text instead of being logged.
                    throw new RuntimeException(getResources().getString(R.string.error_occured));
                }
            }
        });

    }

    /**
     * Fetches the bank list under "EKO_GetBankList" when online. On code "0" the old list and
     * adapter are emptied, a fresh list is read through getBankList, and a new adapter is
     * attached. Any other code shows the server message and keeps the current dropdown. Offline,
     * only an error dialog appears.
     */
    public void loadBankList() {

        try {

            if (BasePage.isNetworkConnected(this)) {

                new BankListFetcher(this, new ComplaintListener() {
                    @Override
                    public void onResponse(String optCode) {

                        if (ResponseHandler.getResponseCode().equals("0")) {

                            if(bankList.size() > 0) {
                                bankList.clear();
                            }

                            if(bankAdapter != null) {
                                bankAdapter.clear();
                            }

                            bankList = getBankList(MoneyTransferAddRecepient.this);
                            bankAdapter = new BankListAdapter(MoneyTransferAddRecepient.this, R.layout.listview_raw, bankList);
                            bankInput.setAdapter(bankAdapter);

                        } else {
                            BasePage.showErrorDialog(MoneyTransferAddRecepient.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                        }
                    }
                }).execute("EKO_GetBankList");

            } else {
                BasePage.showErrorDialog(this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onBackPressed() {

        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onOperatorChosen(int result_conf) {
        if (result_conf == 100)
            setResult(100);
        else
            setResult(RESULT_OK);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sign-out is not handled here. A local broadcast with the action "drawer_menu" carries
        // the logout label as menu_name to whichever receiver is registered for it.
        if (id == R.id.action_signout) {
            Intent local = new Intent("drawer_menu");
            local.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            LocalBroadcastManager.getInstance(this).sendBroadcast(local);
        } else if (id == R.id.action_recharge_status) {

            // A new BasePage instance is used only to call loadLastRecharge with this activity as
            // the context.
            BasePage bp = new BasePage();
            bp.loadLastRecharge(this);

        }

        // Returns true for every item, including ones matched by neither branch.
        return true;
    }

}
