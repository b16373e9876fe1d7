/*
 * Screen for sending a top-up amount to a member firm. When the screen opens, it loads firm
 * suggestions. Picking one stores the firm's name, mobile and member code, and then a wallet is
 * chosen (a chooser appears only when ResponseHandler reports two wallets). onWalletSelected runs
 * an outstanding lookup that fills the detail panel and sets memberFetched. Submit checks the
 * inputs in a fixed order, asks for confirmation and sends a TopupTransfer request. Both requests
 * report through the shared ResponseHandler status, where "0" means success, and any edit of the
 * firm text drops the picked member.
 */
package com.obnoria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.request.BalanceRequest;
import com.norvalia.request.MemberOutstandingRequest;
import com.norvalia.model.FirmMemberItem;
import com.norvalia.data.OutstandingItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.MemberOutstandingListener;
import com.norvalia.listener.ComplaintListener;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.FirmSuggestionAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TopupTransfer extends BaseActivity implements RetryListener  {

    /**
     * Sent with the transfer as "1" when the voucher box is checked and "0" otherwise; it is
     * recomputed on each submit.
     */
    String voucherFlag = "";
    EditText amountInput, smsPinInput;
    /**
     * Parsed from the amount field on each submit, and it keeps its last value while the field is
     * empty; the empty check rejects that case before amount is used.
     */
    double amount;
    AlertDialog.Builder resultDialog, confirmDialog;
    HashMap<String, String> pendingValues;

    TextView balanceLabelText, nameText, mobileText, balanceText, mcodeText, outstandingText;
    LinearLayout outstandingLayout;
    Button submitButton;
    AutoCompleteTextView firmInput;
    String firmName, firmMobile, balanceLabel;
    /**
     * Filled only by picking a suggestion and cleared by every firm text change, so a typed name
     * that was never picked leaves it empty and fails validation.
     */
    String memberCode = "";
    CheckBox voucherCheck;
    /**
     * Set to true only when the outstanding lookup succeeds, and set back to false when a new
     * lookup starts, when the firm text changes and from the OK button after a successful
     * transfer. Submit refuses to confirm while it is false.
     */
    boolean memberFetched = false;
    TextInputLayout smsPinLayout;
    /**
     * Replaced by loadDistributors in onCreate; when that returns null, no adapter is set and no
     * suggestions appear.
     */
    ArrayList<FirmMemberItem> firms = null;
    FirmSuggestionAdapter firmAdapter;
    DatabaseHelper helperLib;


    /**
     * Clears memberFetched first so an older success does not vouch for the new member, then runs
     * the GetMemberOutstanding request for memberCode and the given wallet; without a connection
     * it only shows the check-internet message.
     */
    private void loadMemberOutstanding(final Context ctx, int walletType) {
        memberFetched = false;
        if (isInternetAvailable(this)) {
            new MemberOutstandingRequest(this, new MemberOutstandingListener() {
                @Override
                public void onOutstandingLoaded(ArrayList<OutstandingItem> outstandingReportList) {


                    // On status "0", the panel is filled from the fields stored at pick time plus
                    // the balance and outstanding of the first returned item, and is made visible;
                    // any other status shows the server message and leaves memberFetched false.
                    if (ResponseHandler.getResponseStatus().equals("0")) {
                        memberFetched = true;
                        balanceLabelText.setText(balanceLabel);
                        nameText.setText(firmName);
                        mobileText.setText(firmMobile);
                        balanceText.setText(outstandingReportList.get(0).getBalance());
                        mcodeText.setText(memberCode);
                        outstandingText.setText(outstandingReportList.get(0).getOutstanding());
                        outstandingLayout.setVisibility(View.VISIBLE);
                    } else {
                        BasePage.showMessage(TopupTransfer.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                    }
                }
            }, memberCode, walletType,
                    "MEMBERID",
                    "MEMBERCODE",
                    "FIRMNAME",
                    "REFILL",
                    "RECEIVED",
                    "DEBIT",
                    "OUTSTANDING").execute("GetMemberOutstanding");

        } else {
            BasePage.showMessage(TopupTransfer.this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    /**
     * Both the balance label and the lookup use the selectedWallet field: wallet 2 gets the
     * dmr_bal label and any other value gets the plain balance label, which also heads the balance
     * line of the confirmation text.
     */
    @Override
    public void onWalletSelected(int ID) {
        try {
            Log.d("Selected Wallet", "" + selectedWallet);

            if (selectedWallet == 2) {
                balanceLabel =  getResources().getString(R.string.dmr_bal);
            } else {
                balanceLabel =  getResources().getString(R.string.balance);
            }

            loadMemberOutstanding(this, selectedWallet);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // An open side drawer is closed first; only a second back press leaves for HomePage, with
        // CLEAR_TOP and this activity finished.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            Intent intent = new Intent(TopupTransfer.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topuptransfer);

        // Installs CrashHandler as the process-wide default only when one is not already there, so
        // reopening the screen does not stack handlers.
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.txt_topup) + "</font>"));

        helperLib = new DatabaseHelper(this);

        outstandingLayout = (LinearLayout) findViewById(R.id.topup_layout2);
        outstandingLayout.setVisibility(View.INVISIBLE);

        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        firmInput.requestFocus();

        firms = new ArrayList<>();

        pendingValues = new HashMap<>();
        amountInput = (EditText) findViewById(R.id.topup_amnt);
        submitButton = (Button) findViewById(R.id.button);
        smsPinInput = (EditText) findViewById(R.id.smspin);
        smsPinLayout = (TextInputLayout) findViewById(R.id.topuptransfer_smspin);
        confirmDialog = new AlertDialog.Builder(TopupTransfer.this);
        resultDialog = new AlertDialog.Builder(TopupTransfer.this);

        nameText = (TextView) findViewById(R.id.topup_name);
        mobileText = (TextView) findViewById(R.id.topup_mob);
        balanceText = (TextView) findViewById(R.id.topup_bal);
        mcodeText = (TextView) findViewById(R.id.topup_mcode);
        outstandingText = (TextView) findViewById(R.id.topup_outstanding);
        balanceLabelText = (TextView) findViewById(R.id.txt_bal);
        voucherCheck = (CheckBox) findViewById(R.id.generate_voucher);

        // The field and its layout are shown or hidden together, and submit checks the PIN under
        // the same ResponseHandler flag.
        smsPinLayout.setVisibility(ResponseHandler.isSmsPinRequired() ? View.VISIBLE : View.GONE);
        smsPinInput.setVisibility(ResponseHandler.isSmsPinRequired() ? View.VISIBLE : View.GONE);


        firms = loadDistributors(TopupTransfer.this, "");

        if (firms != null) {
            firmAdapter = new FirmSuggestionAdapter(this, R.layout.autocompletetextview_layout, firms);
            // Suggestions start after three typed characters.
            firmInput.setThreshold(3);
            firmInput.setAdapter(firmAdapter);
        }



        // Any edit of the firm text drops the picked member; picking a suggestion sets it again
        // after the text is replaced.
        firmInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                memberCode = "";
                memberFetched = false;
            }
        });

        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked firm is read from the adapter at the clicked position, because the
                // text field holds only the display text.
                if (firmAdapter.getCount() > 0) {

                    hideKeyboard(TopupTransfer.this);

                    FirmMemberItem selected = firmAdapter.getFirmAt(position);
                    firmName = selected.getFirmName();
                    firmMobile = selected.getMobile();
                    memberCode = selected.getMemberCode();


                    try {

                        // With exactly two wallets, the user picks one from the chooser; otherwise
                        // wallet 1 is set and the lookup starts at once.
                        if (ResponseHandler.getWalletCount() == 2) {
                            final CharSequence[] index = {"Regular Wallet", "EPC Wallet"};
                            showWalletChooser(TopupTransfer.this, index);
                        } else {
                            selectedWallet = 1;
                            onWalletSelected(selectedWallet);
                        }
                    } catch (Exception ex) {
                        // A failure here only reinstalls the crash handler; the stored firm fields
                        // stay as set above.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupTransfer.this));
                    }


                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A non-numeric entry such as "abc" throws, becomes 0.0 and is then rejected by
                // the amount <= 0 check, as is "-5", which parses to -5.0.
                if (!amountInput.getText().toString().isEmpty()) {
                    try {
                        amount = Double.parseDouble(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0.0d;
                    }
                }

                /*** User Validation start **/
                if (firmInput.getText().toString().isEmpty()) {
                    BasePage.showMessage(TopupTransfer.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmInput.requestFocus();
                    return;
                } else if (amountInput.getText().toString().isEmpty()) {
                    BasePage.showMessage(TopupTransfer.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                    return;
                } else if (amount <= 0) {
                    BasePage.showMessage(TopupTransfer.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                    return;
                } else if (memberCode == null || memberCode.isEmpty()) {
                    BasePage.showMessage(TopupTransfer.this, "Firm Name Not Valid", R.drawable.error);
                    firmInput.requestFocus();
                    return;
                }
                else if (ResponseHandler.isSmsPinRequired()) {
                    // Without a PIN requirement, this branch is skipped and the flow goes straight
                    // on to the voucher flag.
                    if (!(validateSmsPin(TopupTransfer.this,smsPinInput.getText().toString()))) {
                        BasePage.showMessage(TopupTransfer.this, BasePage.pinErrorMessage, R.drawable.error);
                        smsPinInput.requestFocus();
                        return;
                    }
                }

                voucherFlag = voucherCheck.isChecked() ? "1" : "0";

                /*** Confirmation Dialog **/

								if (memberFetched) {
									// The amount appears as a double, so an entry of 100 shows as
									// "100.0"; the balance is whatever the lookup last put in the
									// panel.
									String message = "Are you sure you want to transfer money? \n" + "MCode : " + memberCode + "\n"
											+ "Firm : " + firmName + "\n" + "Amount : " + amount + "\n" + balanceLabel + " : "
											+ balanceText.getText();

									confirmDialog.setTitle(R.string.app_name);
									confirmDialog.setIcon(R.drawable.confirmation);
									confirmDialog.setMessage(message);
									confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, final int which) {

											try {
												if (BasePage.isInternetAvailable(TopupTransfer.this)) {

													new BalanceRequest(TopupTransfer.this, new ComplaintListener() {
															@Override
															public void onResponse(String message) {

																// The result dialog is built on the shared builder,
																// and its OK button clears the form; the balance
																// broadcast is sent before that dialog is shown.
																if ("0".equals(ResponseHandler.getResponseStatus())) {

																	resultDialog.setTitle(R.string.app_name);
																	resultDialog.setMessage(ResponseHandler.getResponseMessage());
																	resultDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
																	{
																		public void onClick(DialogInterface dialog, int which)
																		{
																			ResponseHandler.setStatusText("");
																			// Clearing the firm text also fires the text
																			// watcher, which empties memberCode, so the next
																			// submit needs a fresh pick.
																			firmInput.setText("");
																			amountInput.setText("");

																			if (ResponseHandler.isSmsPinRequired()) {
																				smsPinInput.setText("");
																			}
																			selectedWallet = 1;
																			voucherCheck.setChecked(false);
																			outstandingLayout.setVisibility(View.GONE);
																			firmInput.requestFocus();
																			memberFetched = false;
																		}
																	});
																	// Other screens holding a balance are told to
																	// refresh after a successful transfer.
																	BasePage.sendBalanceBroadcast(TopupTransfer.this);
																	resultDialog.setCancelable(false);
																	resultDialog.show();
																	// Reset to 1 after a successful transfer.
																	selectedWallet = 1;
																}
																else
                                                                {
                                                                    BasePage.showMessage(TopupTransfer.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                                                }
                                                            }
                                                    }, memberCode,  //MemberCode
																amount, //Amount
                                                                selectedWallet, // Wallet ID
																voucherFlag, //Voucher flag
																"", // P1
																"BALANCE", // P2
                                                                "DISCOUNT", // P3
                                                                "TRUE").execute("TopupTransfer");
                                                } else {
                                                    BasePage.showMessage(TopupTransfer.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                                                }
                                            } catch (Exception ex) {
                                                // A failure while sending is printed and reinstalls
                                                // the crash handler; no message is shown to the
                                                // user.
                                                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(TopupTransfer.this));
                                                ex.printStackTrace();

                                            }

                                        }
                                    });
                                    // Cancel only closes the dialog and returns focus to the firm
                                    // field; the picked member and lookup stay valid.
                                    confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, final int which) {
                                            firmInput.requestFocus();
                                            dialog.dismiss();
                                        }
                                    });
                                    confirmDialog.setCancelable(false);
                                    confirmDialog.show();
                                }
                                else {
                                    // Reached when all inputs pass but no outstanding lookup has
                                    // succeeded for the current member, for example when the
                                    // wallet chooser was dismissed or the lookup failed.
                                    BasePage.showMessage(TopupTransfer.this, getResources().getString(R.string.selectWallet), R.drawable.error);
                                }
                            }
                        });
		
            }

    /**
     * Members whose level is at or above the required level get the menu_rt menu; all others get
     * only the sign-out menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        try
        {
            MenuInflater menuInflater = getMenuInflater();
            if (AppGlobals.memberLevel >= AppGlobals.requiredLevel)
                menuInflater.inflate(R.menu.menu_rt, menu);
            else
                menuInflater.inflate(R.menu.menu_signout, menu);
        }
        catch (NumberFormatException e)
        {
            Crashlytics.logException(e);
        }
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem menu_item)
    {
        // Every item returns true, including ones neither branch handles.
        final int i = menu_item.getItemId();

        if (i == R.id.action_recharge_status)
            loadLastRecharge(TopupTransfer.this);
        else if (i == R.id.action_signout)
            signOut(TopupTransfer.this);

        return true;
    }

    protected void onPause()
    {
        super.onPause();
        // Closes any progress dialog still showing when the screen pauses.
        dismissProgressDialog();
    }

    /**
     * Inherited hook with no action here; the form is cleared only by the OK button of the success
     * dialog.
     */
    @Override
    public void resetForm()
    {
    }

}
