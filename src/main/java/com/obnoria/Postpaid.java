/*
 * Collects a postpaid bill payment (operator, mobile number, amount and, when the server requires
 * it, a PIN), confirms it in a dialog and passes it to the base payment calls. onCreate loads the
 * postpaid operators for the spinner, ties a contact picker to the mobile field's right-hand icon,
 * and wires the pay button's validation chain. The pay button stays disabled while a confirmation
 * or payment is pending; CANCEL, resetForm or onWalletSelected make it clickable again. The
 * spinner adapter is built in onCreate when storage permissions are already held, and otherwise in
 * onRequestPermissionsResult once they are granted.
 */
package com.obnoria;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.OperatorSpinnerAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;

/**
 * Postpaid bill payment form. resetForm and onWalletSelected are the RetryListener callbacks that make
 * the pay button usable again.
 */
public class Postpaid extends BaseActivity implements RetryListener
{
	EditText pinInput, mobileInput, amountInput;
	Button payButton;
	AlertDialog.Builder confirmDialog, alertBuilder;
	String operatorName, serviceId;
	/**
	 * Passed as the caller code to loadServiceList and used as the prefix of the error shown if
	 * building the spinner fails.
	 */
	String postpaidCode = "756";
	DatabaseHelper helperLib;
	/**
	 * Amount parsed on the last pay tap; 0 when the text is not a whole number.
	 */
	int amount;
	/**
	 * Postpaid operators loaded in onCreate; index 0 of the spinner is the entry validation
	 * rejects.
	 */
	ArrayList<ServiceItem2> operators;
	@SuppressWarnings("FieldCanBeLocal")
	Spinner operatorSpinner;
	@SuppressWarnings("FieldCanBeLocal")
	OperatorSpinnerAdapter operatorAdapter;
	TextInputLayout pinLayout;

	/**
	 * Runs after a payment finishes: it refreshes the balance via broadcast, re-applies the
	 * adapter so the spinner goes back to its first entry, and clears the inputs, clearing the PIN
	 * only when the PIN field is in use.
	 */
	@Override
	public void resetForm() {
		payButton.setClickable(true);

		sendBalanceBroadcast(this);
		operatorSpinner.setAdapter(operatorAdapter);
		mobileInput.setText("");
		amountInput.setText("");
		if (ResponseHandler.isPinRequired())
		{
			pinInput.setText("");
		}
		mobileInput.requestFocus();
	}

	/**
	 * Whatever isUserCancelled holds, only the pay button is re-enabled, and the typed values stay
	 * for another try.
	 */
	@Override
	public void onWalletSelected(int isUserCancelled)
	{
		payButton.setClickable(true);
	}

	/**
	 * This code is used to handle the Artificial back button
	 */
	@Override
	public void onBackPressed()
	{
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else
		{
			// Back leads to the operator grid, where TAG "postpaid" selects its postpaid branch,
			// instead of HomePage.
			Intent i = new Intent(Postpaid.this, OperatorGrid.class);
			i.putExtra("TAG", "postpaid");
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.postpaid);

		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));


        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        //noinspection deprecation
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_postpaidrecharge) + "</font>"));

		Intent iin = getIntent();

		int position;
		// The launching screen's "position" extra; the spinner later selects position + 1 because
		// its index 0 is not an operator. For example, position 2 selects spinner index 3.
		position = iin.getIntExtra("position", 0);

		helperLib = new DatabaseHelper(this);

		serviceId = getResources().getString(R.string.postpaidserviceid);
		mobileInput = (EditText) findViewById(R.id.pCustomermobile);
		amountInput = (EditText) findViewById(R.id.pAmount);
		pinInput = (EditText) findViewById(R.id.pPin);
		pinLayout = (TextInputLayout) findViewById(R.id.pin);
		operatorSpinner = (Spinner) findViewById(R.id.oprList);

		confirmDialog = new AlertDialog.Builder(this);
		alertBuilder = new AlertDialog.Builder(this);

		// Both level strings must be non-empty before parsing. If a value is not numeric, the
		// exception is logged and parsing stops at that value: min "5" with max "x" sets
		// rechargeLevel to 5 and leaves requiredLevel unchanged. These levels choose the menu and,
		// on CONFIRM, the payment path.
		try {
            if(!ResponseHandler.getMinLevel().equalsIgnoreCase("") && !ResponseHandler.getMaxLevel().equalsIgnoreCase("")) {
                AppGlobals.rechargeLevel = Integer.parseInt(ResponseHandler.getMinLevel());
                AppGlobals.requiredLevel = Integer.parseInt(ResponseHandler.getMaxLevel());
            }
        } catch (NumberFormatException e) {

            e.printStackTrace();
            Crashlytics.logException(e);
        }

		operators = new ArrayList<>();

        // The empty list created above is replaced; "po" and mode 1 match the postpaid branch of
        // OperatorGrid.
        operators = loadServiceList(this, serviceId, "po", postpaidCode, 1, false);

        String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Without storage permission the spinner has no adapter until onRequestPermissionsResult
        // builds one with the same arguments.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        } else{
            operatorAdapter = new OperatorSpinnerAdapter(this,R.layout.spinner_item_row, operators, "po");
            operatorSpinner.setAdapter(operatorAdapter);
        }
        // The same isPinRequired flag also decides the pay flow below and whether resetForm clears
        // the PIN.
        if(ResponseHandler.isPinRequired()) {
            pinLayout.setVisibility(View.VISIBLE);
            pinInput.setVisibility(View.VISIBLE);
        } else{
            pinLayout.setVisibility(View.GONE);
            pinInput.setVisibility(View.GONE);
        }

		payButton = (Button) findViewById(R.id.button2);

		operatorSpinner.setSelection(position + 1);

		operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int selPosition, long id)
			{
				// Stores the chosen row's code and name. operatorCode is sent with the payment and
				// operatorName appears in the confirmation text. Index 0 sets them too, but
				// validation blocks paying at that index.
				ServiceItem2 item = operatorAdapter.getOperator(selPosition);
				operatorCode = item.getCode();
				operatorName = item.getName();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// select contact from phone
		mobileInput.setOnTouchListener(new View.OnTouchListener()
        {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// Index 2 of getCompoundDrawables() is the right drawable, in the order left, top,
				// right, bottom.
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// A lift counts as a tap on the icon when its x lies within the icon's width
					// of the field's right edge: with getRight() 1000 and an icon 60 wide, x of
					// 940 or more opens the picker. Returning true consumes that touch; other
					// touches return false and reach the EditText as usual.
					if (event.getRawX() >= (mobileInput.getRight() - mobileInput
							.getCompoundDrawables()[DRAWABLE_RIGHT]
							.getBounds().width()))
					{
						Intent intent = new Intent(Intent.ACTION_PICK,
								ContactsContract.Contacts.CONTENT_URI);
						intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
						// Request code 3 is the one onActivityResult checks before filling the
						// mobile field.
						startActivityForResult(intent, 3);
						return true;
					}

				}
				return false;
			}
		});

		payButton.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View arg0)
			{

				// amount is parsed again only when the field has text; an empty field is caught by
				// its own check before amount is used. Text such as "12.5" fails parseInt, sets 0
				// and leads to the correct-amount error.
				if (amountInput.getText().toString().length() != 0) {
					try {
						amount = Integer.parseInt(amountInput.getText().toString());
					} catch (NumberFormatException e) {
						amount = 0;
					}
				}

				// Validation check

				if (operatorSpinner.getSelectedItemPosition() <= 0)
				{
					// The checks run in order and show only the first failure: operator, mobile
					// number, amount present, amount positive, then the PIN when it is required.
					BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsselectoperatoroption),R.drawable.error);
				}
				else if (mobileInput.getText().toString().length() == 0)
				{

					BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsentermobileno),R.drawable.error);
					mobileInput.requestFocus();
				}
				else if (amountInput.getText().toString().length() == 0)
				{
                    BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsenteramnt),R.drawable.error);
					amountInput.requestFocus();
				}
				else if (amount <= 0)
				{
					BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.plsentercrectamnt),R.drawable.error);
					amountInput.requestFocus();
				}
				else if(ResponseHandler.isPinRequired()){
                    String pinuserinput = pinInput.getText().toString();
                    // validateSmsPin comes from the base class, and the error text shown comes
                    // from BasePage.pinErrorMessage.
                    if (!validateSmsPin(Postpaid.this, pinuserinput)) {
                        BasePage.showErrorDialog(Postpaid.this, BasePage.pinErrorMessage,R.drawable.error);
                        pinInput.requestFocus();
                    }else {
                        // The button is disabled before the dialog opens so repeated taps cannot
                        // queue a second payment; CANCEL, resetForm or onWalletSelected re-enable
                        // it.
                        payButton.setClickable(false);
                        try {

                            // The message is built from the texts as typed, so the dialog shows
                            // the same values that CONFIRM parses and sends.
                            confirmMessage = "Operator : " + operatorName + "\nMobile No : " + mobileInput.getText().toString() + "\nAmount : " + amountInput.getText().toString();


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured),R.drawable.error);
                            payButton.setClickable(true);
                        }
                        confirmDialog.setTitle(R.string.app_name);
                        confirmDialog.setIcon(R.drawable.confirmation);
                        confirmDialog.setMessage(confirmMessage);
                        confirmDialog.setPositiveButton("CONFIRM",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            android.content.DialogInterface dialog,
                                            int which) {


                                        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                                        // The positive button is disabled before dismiss so a
                                        // quick second tap cannot submit twice.
                                        dialog.dismiss();
                                        // The online path needs rechargeLevel strictly above
                                        // requiredLevel and payment mode "1". Equal levels, such
                                        // as 3 and 3, show menu_rt but still use submitPayment.
                                        // The amount text already passed the whole-number check,
                                        // so "250" is sent as 250.0.
                                        if (AppGlobals.rechargeLevel > AppGlobals.requiredLevel && ResponseHandler.getPaymentMode().equals("1")) {
                                            submitOnlinePayment(Postpaid.this, mobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), "", "PostPaidBillPay", operatorCode);

                                        } else {
                                            submitPayment(Postpaid.this, mobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), "", "PostPaidBillPay", operatorCode);
                                        }
                                    }
                                }
                        );
                        confirmDialog.setNegativeButton("CANCEL",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            android.content.DialogInterface dialog,
                                            int which) {
                                        payButton.setClickable(true);
                                        dialog.dismiss();
                                    }
                                });
                        // Because the dialog is not cancelable, back or an outside tap cannot
                        // close it and leave the pay button disabled; only CONFIRM or CANCEL close
                        // it.
                        confirmDialog.setCancelable(false);
                        confirmDialog.show();
                    }
                }
				else {
                    // This is the same confirmation flow as the PIN branch, used when no PIN is
                    // required.
                    payButton.setClickable(false);
                    try {

                        confirmMessage = "Operator : " + operatorName + "\nMobile No : " + mobileInput.getText().toString() + "\nAmount : " + amountInput.getText().toString();


                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        BasePage.showErrorDialog(Postpaid.this, getResources().getString(R.string.error_occured),R.drawable.error);
                        payButton.setClickable(true);
                    }
                    confirmDialog.setTitle(R.string.app_name);
                    confirmDialog.setIcon(R.drawable.confirmation);
                    confirmDialog.setMessage(confirmMessage);
                    confirmDialog.setPositiveButton("CONFIRM",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        android.content.DialogInterface dialog,
                                        int which) {


                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
                                    dialog.dismiss();
                                    // The payment is routed exactly as in the PIN branch.
                                    if (AppGlobals.rechargeLevel > AppGlobals.requiredLevel && ResponseHandler.getPaymentMode().equals("1")) {
                                        submitOnlinePayment(Postpaid.this, mobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), "", "PostPaidBillPay", operatorCode);

                                    } else {
                                        submitPayment(Postpaid.this, mobileInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()), "", "PostPaidBillPay", operatorCode);
                                    }
                                }
                            }
                    );
                    confirmDialog.setNegativeButton("CANCEL",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        android.content.DialogInterface dialog,
                                        int which) {
                                    payButton.setClickable(true);
                                    dialog.dismiss();
                                }
                            });
                    confirmDialog.setCancelable(false);
                    confirmDialog.show();
                }

			}
		});

	}



	/**
	 * The menu uses >= on the levels, while payment routing in CONFIRM uses >.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		if (AppGlobals.rechargeLevel >= AppGlobals.requiredLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);

        } else {

            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// Ids other than the two listed fall through, and true is still returned.
		switch (id){
			case R.id.action_recharge_status:
				loadLastRecharge(Postpaid.this);
				break;
			case R.id.action_signout:
                signOut(Postpaid.this);
				break;
		}

		return true;
	}


	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Request code 3 is the contact picker of the mobile field; a cancelled pick leaves the field unchanged.
		if (reqCode == 3 && resultCode == RESULT_OK) {
			mobileInput.setText(getContactNumber(data));
		}
	}

	//This method is used to dismiss the dialogs
	@Override
	protected void onPause()
	{
		super.onPause();
		// Dismissing here keeps a progress dialog from outliving the window when the activity
		// pauses or finishes.
		dismissProgressDialog();
	}
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the storage request from onCreate, is handled. A denial shows an
        // error and leaves the spinner without an adapter; a grant builds the adapter and restores
        // the same position + 1 selection that onCreate sets when permission is already held.
        switch (requestCode) {
            case 1: {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showErrorDialog(this, "Permission Compulsary for Image Save",R.drawable.error);
                } else {
                    try {
                        operatorAdapter = new OperatorSpinnerAdapter(this,R.layout.spinner_item_row, operators, "po");
                        operatorSpinner.setAdapter(operatorAdapter);
                        operatorSpinner.setSelection(getIntent().getIntExtra("position", 0) + 1);
                    } catch (Exception e) {
                        // A failure while building the spinner is reported with postpaidCode as
                        // the message prefix.
                        showErrorDialog(this, postpaidCode+" - " + getResources().getString(R.string.error_occured), R.drawable.error);
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
