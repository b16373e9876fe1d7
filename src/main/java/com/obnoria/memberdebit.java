/*
 * Debits money from a member picked by firm name. The firm box suggests members from a list loaded
 * at start. Picking one stores the member's name, mobile and code, chooses a wallet and fetches
 * that member's balance and outstanding amount, which fills the details panel and sets
 * outstandingLoaded. Editing the firm text clears the member code and that flag, so submit only
 * goes ahead for a member whose figures were fetched after the last edit. Submit validates the
 * form, checks the SMS PIN when one is required, asks for confirmation and sends a MemberDebit
 * request; on success a result dialog resets the form.
 */
package com.obnoria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.request.BalanceRequest;
import com.norvalia.request.MemberOutstandingRequest;
import com.norvalia.data.OutstandingItem;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.MemberOutstandingListener;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.FirmMemberItem;
import com.obnoria.adapter.FirmSuggestionAdapter;
import com.obnoria.listener.RetryListener;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;

public class memberdebit extends BaseActivity implements RetryListener {
	
	com.norvalia.HelperLib.DatabaseHelper helper;
	AutoCompleteTextView firmInput;
	EditText smspinInput;
	EditText amountInput;
    EditText reasonInput;
	/**
	 * Last value parsed from the amount box; text that is not a number becomes 0.0, which the
	 * positive-amount check then rejects.
	 */
	double amount;
	AlertDialog.Builder resultDialog;
	AlertDialog.Builder confirmDialog;
	FirmSuggestionAdapter firmAdapter;
    ArrayList<FirmMemberItem> firms = null;
	LinearLayout detailsLayout;
	TextView nameText;
	TextView mobileText;
	TextView balanceText;
	TextView memberCodeText;
    TextView outstandingText;
	Button submitButton;

    TextView balanceLabel;
    /**
     * Label for the balance row, chosen by wallet type in onWalletSelected; it is shown both in
     * the panel and in the confirmation text.
     */
    String balanceLabelText;
	/**
	 * Code of the member picked from the suggestions; the empty string means no member is picked,
	 * and submit refuses to continue then.
	 */
	String memberCode = "";
	String memberName;
	String memberMobile;
    /**
     * True only after an outstanding request succeeded for the current member; while it is false,
     * submit shows the select-wallet message instead of confirming.
     */
    boolean outstandingLoaded = false;
    TextInputLayout smspinLayout;

    public void resetForm() {
	}

	/**
	 * Picks the DMR balance label when BaseActivity.walletType is 2 and the plain balance label
	 * otherwise, then fetches the figures for that wallet. Both steps read the shared walletType
	 * rather than the acType argument, so the caller sets walletType first, as the single-wallet
	 * branch of the suggestion handler does.
	 */
	public void onWalletSelected(int acType)
	{
		try {
	    	
			balanceLabelText = walletType == 2 ? getResources().getString(R.string.dmr_bal): getResources().getString(R.string.balance);
	    	loadOutstanding(this,BaseActivity.walletType);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Sends GetMemberOutstanding for memberCode and the given wallet type, along with a fixed list
	 * of field names. On status "0" the first item of the returned list supplies the balance and
	 * outstanding texts, and the name, mobile and code come from the picked suggestion; the panel
	 * is then made visible. Any other status shows the server message and leaves outstandingLoaded
	 * false.
	 */
	private void loadOutstanding(Context context,final int acType)
	{
	    if (isInternetAvailable(memberdebit.this)) {
	        MemberOutstandingRequest memberDebitOutstanding = new MemberOutstandingRequest(this, new MemberOutstandingListener() {
	            @Override
	            public void onOutstandingLoaded(ArrayList<OutstandingItem> arrayList) {
                    if (ResponseHandler.getResponseStatus().equals("0")) {
                        outstandingLoaded = true;
                        balanceLabel.setText(balanceLabelText);
                        nameText.setText(memberName);
                        mobileText.setText(memberMobile);
                        balanceText.setText(arrayList.get(0).getBalance());
                        memberCodeText.setText(memberCode);
                        outstandingText.setText(arrayList.get(0).getOutstanding());
                        detailsLayout.setVisibility(View.VISIBLE);
                    } else {
                        BasePage.showMessage(memberdebit.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                    }
	            }
	        }, memberCode, acType, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING");

	        memberDebitOutstanding.startRequest("GetMemberOutstanding");
	    }
	    else {
	        BasePage.showMessage(memberdebit.this, getResources().getString(R.string.checkinternet), R.drawable.error);
	    }

	}

	/**
	 * An open navigation drawer is closed first and the activity stays. Otherwise it finishes and
	 * starts HomePage with FLAG_ACTIVITY_CLEAR_TOP, which closes any activities above an existing
	 * HomePage in the task.
	 */
	public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        finish();
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
	
	 
	 protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		super.onCreate(savedInstanceState);					     
		setContentView(R.layout.memberdebit);
		
		 // The default handler is only replaced when it is not already a CrashHandler, so opening
		 // this screen again does not install a second one.
		 if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
	  		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		  }
        ActionBar supportActionBar = getSupportActionBar();
        assert supportActionBar != null;
        supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        supportActionBar.setTitle(Html.fromHtml(new StringBuilder().append("<font color='#FFFFFF'>").append(getResources().getString(R.string.txt_mdebit)).append("</font>").toString()));
      
        detailsLayout = (LinearLayout) findViewById(R.id.topup_layout2);
        // Hidden until the member's figures load; INVISIBLE keeps its space in the layout, unlike
        // the GONE that is set after a successful debit.
        detailsLayout.setVisibility(View.INVISIBLE);

        submitButton = (Button) findViewById(R.id.button);
        firmInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
        smspinInput = (EditText) findViewById(R.id.smspin);
        amountInput = (EditText) findViewById(R.id.topup_amnt);
        reasonInput = (EditText) findViewById(R.id.reason);

        smspinLayout=(TextInputLayout) findViewById(R.id.memberdebit_smspin);
        firms = new ArrayList();
        helper = new DatabaseHelper(this);

        nameText = (TextView) findViewById(R.id.topup_name);
        mobileText = (TextView) findViewById(R.id.topup_mob);
        balanceText = (TextView) findViewById(R.id.topup_bal);
        outstandingText = (TextView) findViewById(R.id.topup_outstanding);
        memberCodeText = (TextView) findViewById(R.id.topup_mcode);
        balanceLabel = (TextView) findViewById(R.id.txt_bal);

        firmInput.requestFocus();
        confirmDialog = new AlertDialog.Builder(this);
        resultDialog = new AlertDialog.Builder(this);

        // The SMS PIN field is shown only when the session requires a PIN, and submit checks the
        // PIN under the same condition.
        if(ResponseHandler.isSmsPinRequired())
        {
            smspinLayout.setVisibility(View.VISIBLE);
            smspinInput.setVisibility(View.VISIBLE);
        }
        else
        {
            smspinLayout.setVisibility(View.GONE);
            smspinInput.setVisibility(View.GONE);
        }

        // Members are read once with an empty filter; if the list is null the box gets no adapter
        // and offers no suggestions.
        firms = loadDistributors(this, "");
        if(firms != null) {
            firmAdapter = new FirmSuggestionAdapter(this, R.layout.autocompletetextview_layout, firms);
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
                outstandingLoaded = false;
            }
        });

        firmInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Guards against a click when the adapter holds no items.
                if(firmAdapter.getCount() > 0) {
                    sendBalanceBroadcast(memberdebit.this);
                    FirmMemberItem firm = firmAdapter.getMember(position);
                    memberName = firm.getName();
                    memberMobile = firm.getMobile();
                    memberCode = firm.getMemberCode();
                    outstandingLoaded = false;
                    try {
                    // Wallet mode 2 lets the user choose between two wallets. Otherwise the
                    // regular wallet, type 1, is used directly and its figures are fetched at
                    // once.
                    if (ResponseHandler.getWalletMode() == 2) {
                        CharSequence[] items = new CharSequence[]{"Regular Wallet", "EPC Wallet"};
                        showWalletChooser(memberdebit.this, items);
                    }
                    else
                    {
                        BaseActivity.walletType=1;
                        onWalletSelected(walletType);
                    }

                    }
                    catch (Exception e)
                    {
                        // On failure the CrashHandler is installed as the default handler again;
                        // the exception is neither shown nor logged here.
                        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(memberdebit.this));
                    }

                }
            }
        });
        
        submitButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
          
                // The amount is parsed before validation so the positive check below sees this
                // click's value. Example: "250" gives 250.0 and passes, while "abc" gives 0.0 and
                // fails that check. An empty box leaves the old value, but the empty-amount check
                // stops first.
                if (amountInput.getText().toString().length() != 0) {
                    try {
                        amount = Double.parseDouble(amountInput.getText().toString());
                    } catch (NumberFormatException e) {
                        amount = 0.0d;
                    }
                }
          
                // Checks run in a fixed order: firm, amount, reason, positive amount, then a
                // picked member code. Only the first failure is shown, with focus moved to its
                // field.
                if (firmInput.getText().toString().length() == 0) {
                    BasePage.showMessage(memberdebit.this, getResources().getString(R.string.plsenterfirm), R.drawable.error);
                    firmInput.requestFocus();
                } else if (amountInput.getText().toString().length() == 0) {
                    BasePage.showMessage(memberdebit.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (reasonInput.getText().toString().length() == 0) {
                    BasePage.showMessage(memberdebit.this, getResources().getString(R.string.plsenterreason), R.drawable.error);
                    reasonInput.requestFocus();
                } else if (amount <= 0.0d) {
                    BasePage.showMessage(memberdebit.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
                    amountInput.requestFocus();
                } else if (memberCode == null || memberCode.isEmpty()) {
                    BasePage.showMessage(memberdebit.this, "Firm name is not Valid", R.drawable.error);
                    firmInput.requestFocus();
                }
                else {


                    if (ResponseHandler.isSmsPinRequired()) {
                        String smsPin = smspinInput.getText().toString();
                        // validateSmsPin decides the check; on failure BasePage.pinErrorMessage is
                        // shown and nothing is sent.
                        if (!validateSmsPin(memberdebit.this, smsPin)) {
                            BasePage.showMessage(memberdebit.this, BasePage.pinErrorMessage, R.drawable.error);
                            smspinInput.requestFocus();
                            return;
                        }
                    }

                    final String remarks = reasonInput.getText().toString();

                    // The debit is only offered once the figures are loaded, so the confirmation
                    // can quote the current balance.
                    if (outstandingLoaded) {
                        // The amount is a double, so 250 appears as 250.0 in this text.
                        String confirmMessage = "Are you sure you want transfer money? \n" +
                                "MCode : " + memberCode + "\n" +
                                "Firm : " + firmInput.getText() + "\n" +
                                "Amount : " + amount + "\n" +
                                balanceLabelText + " : " + balanceText.getText();

                        confirmDialog.setTitle(R.string.app_name);
                        confirmDialog.setIcon(R.drawable.confirmation);
                        confirmDialog.setMessage(confirmMessage);

                        confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    if (BasePage.isInternetAvailable(memberdebit.this)) {
                                    // Sends the member code, amount, wallet type and the reason as
                                    // remarks, plus one empty string and three fixed values, under
                                    // the MemberDebit action. The outcome is read from
                                    // ResponseHandler's shared status and message.
                                    BalanceRequest transferBalanceRequest = new BalanceRequest(memberdebit.this, new ComplaintListener() {
                                        @Override
                                        public void onResponse(String d) {
                                            if (ResponseHandler.getResponseStatus().equals("0")) {
                                                resultDialog.setTitle(R.string.app_name);
                                                resultDialog.setMessage(ResponseHandler.getResponseMessage());
                                                // The builder is shared across debits; each success
                                                // replaces its OK listener before showing the
                                                // dialog.
                                                resultDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        // Clearing the firm text also clears memberCode
                                                        // through the text watcher, so a new member must be
                                                        // picked for the next debit; the wallet type goes
                                                        // back to 1.
                                                        ResponseHandler.setLastResponse("");
                                                        firmInput.setText("");
                                                        amountInput.setText("");
                                                        reasonInput.setText("");
                                                        if (ResponseHandler.isSmsPinRequired()) {
                                                            smspinInput.setText("");
                                                        }
                                                        detailsLayout.setVisibility(View.GONE);
                                                        BaseActivity.walletType =1;
                                                        firmInput.requestFocus();
                                                        outstandingLoaded = false;
                                                    }
                                                });

                                                sendBalanceBroadcast(memberdebit.this);

                                                // Not cancelable, so the form is only reset through
                                                // the OK button.
                                                resultDialog.setCancelable(false);
                                                resultDialog.show();
                                            } else {
                                                BasePage.showMessage(memberdebit.this, ResponseHandler.getResponseMessage(), R.drawable.error);
                                            }
                                        }
                                    }, memberCode, amount, BaseActivity.walletType, remarks, "", "BALANCE", "DISCOUNT", "TRUE");

                                    transferBalanceRequest.execute("MemberDebit");
                                }
                                else
                                    {
                                        BasePage.showMessage(memberdebit.this, getResources().getString(R.string.checkinternet),  R.drawable.error);
                                    }
                                } catch (Exception e) {
                                    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(memberdebit.this));
                                }
                            }
                        });

                        confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                firmInput.requestFocus();
                                dialog.dismiss();
                            }
                        });

                        confirmDialog.show();
                    } else {
                        BasePage.showMessage(memberdebit.this, getResources().getString(R.string.selectWallet), R.drawable.error);
                    }
                }
            }
        });
	}
	 
	 public boolean onCreateOptionsMenu(Menu menu) {
	        // Users at or above the minimum level get menu_rt; others get menu_signout.
	        getMenuInflater().inflate(AppGlobals.currentLevel >= AppGlobals.minimumLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
	        return true;
	    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_signout:
                signOut(this);
                break;
            case R.id.action_recharge_status:
                showRechargeStatus(this);
                break;

        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    protected void onPause() {
		 
		    super.onPause();	
	        // Closes the inherited progress dialog when the screen is paused.
	        dismissProgressDialog();
	}


	
}
