/*
 * Runs the DTH recharge screen, which takes an operator, a customer ID, an amount and, when
 * required, a PIN, then confirms and hands the recharge to the base activity. onCreate loads the
 * operator list, attaches it to the spinner once storage permissions are granted, and wires three
 * listeners: the spinner, the info button and the submit button. The spinner listener fills
 * serviceCode, operatorName and selectedServiceType, which both the info lookup and the confirm
 * step read later. The info button posts a GDID SOAP request whose JSON reply fills the amount and
 * shows the account details. The submit button validates the form, shows a confirm dialog and
 * calls doRecharge or doLevelRecharge.
 */
package com.obnoria;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.OperatorSpinnerAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The base class supplies the shared flags and helpers used here, such as showRechargeType,
 * selectedServiceType, confirmMessage and the recharge calls; resetForm and onWalletSelected are
 * its callbacks.
 */
public class DTH extends BaseActivity implements RetryListener {

	Button infoButton;
	EditText customerMobile, amountField, pinField;
	TextInputLayout pinLayout;
	/**
	 * rechargeType holds "0" for topup or "1" for scheme and is sent with the recharge.
	 * serviceCode is the selected operator's service id.
	 */
	String logTag = "656", serviceId, rechargeType,operatorName, serviceCode;
	/**
	 * Set only by the submit handler; an unparsable amount becomes 0 so the amount check rejects
	 * it.
	 */
	int amount;
	Button submitButton;
	Spinner operatorSpinner;
	ArrayList<ServiceItem2> operatorList;
	OperatorSpinnerAdapter operatorAdapter;
	/**
	 * One builder serves every submit; each pass sets the title, message and both buttons again
	 * before show().
	 */
	AlertDialog.Builder confirmDialog;
	LinearLayout rechargeTypeLayout;
	DatabaseHelper helper;
	RadioButton topupRadio, schemeRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dth);
		// Installs the crash handler only once, so reopening the screen does not wrap a handler in
		// another of the same type.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_dthrecharge) + "</font>"));
		helper = new DatabaseHelper(this);
		serviceId = getResources().getString(R.string.dthserviceid);
		topupRadio = (RadioButton) findViewById(R.id.radio0);
		schemeRadio = (RadioButton) findViewById(R.id.radio1);
		customerMobile = (EditText) findViewById(R.id.pCustomermobile);
		amountField = (EditText) findViewById(R.id.pAmount);
		pinField = (EditText) findViewById(R.id.pPin);
		pinLayout = (TextInputLayout) findViewById(R.id.pin);
		operatorSpinner = (Spinner) findViewById(R.id.oprList);
		confirmDialog = new AlertDialog.Builder(DTH.this);
		rechargeTypeLayout = (LinearLayout) findViewById(R.id.rtypeRadio);

		// This list backs the spinner adapter; the adapter is built here when permission is
		// already held, or later in onRequestPermissionsResult.
		operatorList = loadServiceList(this, serviceId, "d", logTag, 1, false);

		infoButton = (Button) findViewById(R.id.info_btn);
        final int opPosition = getIntent().getIntExtra("position", 0);
        String getUrl = "https://www.rechargehub.example/mRechargeWSA/";
        if(getUrl.toLowerCase().contains("www.cashportal.example")){
            operatorSpinner.setVisibility(View.GONE);
        }

        String[] PERMISSION = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,

        };
        // With both storage permissions granted the adapter is attached now; otherwise the request
        // uses code 1, which onRequestPermissionsResult handles.
        if (!hasPermissions(DTH.this, PERMISSION)) {
            ActivityCompat.requestPermissions(DTH.this, PERMISSION, 1);
        } else {
			operatorAdapter = new OperatorSpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "d");
			operatorSpinner.setAdapter(operatorAdapter);
        }
		try {
			// Both values are parsed only when neither is empty; a non-numeric value is logged and
			// leaves the AppGlobals levels unchanged. These levels later pick the recharge call
			// and the menu.
			if (!ResponseHandler.getUserLevel().equalsIgnoreCase("") && !ResponseHandler.getLevelThreshold().equalsIgnoreCase("")) {
				AppGlobals.userLevel = Integer.parseInt(ResponseHandler.getUserLevel());
				AppGlobals.levelThreshold = Integer.parseInt(ResponseHandler.getLevelThreshold());
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
			Crashlytics.logException(e1);
		}

		// The same flag drives PIN validation on submit and the PIN clearing in resetForm.
		if (ResponseHandler.isPinRequired()) {
			pinLayout.setVisibility(View.VISIBLE);
			pinField.setVisibility(View.VISIBLE);
		} else {
			pinLayout.setVisibility(View.GONE);
			pinField.setVisibility(View.GONE);
		}

		if (showRechargeType)
			rechargeTypeLayout.setVisibility(View.VISIBLE);
		else
			rechargeTypeLayout.setVisibility(View.GONE);



			// The info button does not recharge; it runs the GDID account lookup in
			// submitRecharge.
			infoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submitRecharge();
				}
			});



		submitButton = (Button) findViewById(R.id.button4);

		// Row 0 of the spinner is treated as a placeholder, since both validations reject
		// positions of 0 or less; a "position" extra of 2 therefore selects row 3.
		operatorSpinner.setSelection(opPosition + 1);
		operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
				// These three fields are the only link between the spinner and the requests. The
				// GDID lookup and the confirm step send serviceCode.
				ServiceItem2 item = operatorAdapter.getOperator(position);
				selectedServiceType = item.getServiceType();
				operatorName = item.getOperatorName();
				serviceCode = item.getServiceId();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field leaves amount as it was, but the empty-text check below is
				// reached first in that case. A value such as "abc" becomes 0 and fails the amount
				// check.
				if (amountField.getText().toString().length() != 0) {
					try {
						amount = Integer.parseInt(amountField.getText().toString());
					} catch (NumberFormatException e) {
						amount = 0;
					}
				}

				// Checks run in a fixed order and stop at the first failure: operator, customer
				// ID, empty amount, amount of 0 or less, then PIN.
				if (operatorSpinner.getSelectedItemPosition() <= 0) {
					BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
				} else if (customerMobile.getText().toString().length() == 0) {
					BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsentercustid), R.drawable.error);
					customerMobile.requestFocus();
				} else if (amountField.getText().toString().length() == 0) {
					BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsenteramnt), R.drawable.error);
					amountField.requestFocus();
				} else if (amount <= 0) {
					BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.plsentercrectamnt), R.drawable.error);
					amountField.requestFocus();
				} else if (ResponseHandler.isPinRequired() && !validateSmsPin(DTH.this, pinField.getText().toString())) {
					BasePage.showErrorDialog(DTH.this, BasePage.pinErrorMessage, R.drawable.error);
					pinField.requestFocus();
				} else {
					// Submit stays unclickable from here until cancel, onWalletSelected, resetForm or the
					// catch below turns it back on. This stops a second confirm dialog from being
					// stacked.
					submitButton.setClickable(false);
					// Without the recharge-type radios the request is always a topup, "0". With
					// them, the checked radio sets both the sent code and the label shown in the
					// confirm dialog.
					String rType = null;
					if (showRechargeType) {
						if (topupRadio.isChecked()) {
							rechargeType = "0";
							rType = "Topup";
						}
						if (schemeRadio.isChecked()) {
							rechargeType = "1";
							rType = "Scheme";
						}
					} else {
						rechargeType = "0";
						rType = "Topup";
					}

					try {
						confirmMessage = "Operator : " + operatorName + "\n" +
								"Type : " + rType + "\n" +
								"Customer ID : " + customerMobile.getText().toString() + "\n" +
								"Amount : " + amountField.getText().toString();
					}catch (NullPointerException npe){
						npe.printStackTrace();
						Crashlytics.logException(npe);
						BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.error_occured), R.drawable.error);
						submitButton.setClickable(true);
					}
						confirmDialog.setTitle(R.string.app_name);
						confirmDialog.setIcon(R.drawable.confirmation);
						confirmDialog.setMessage(confirmMessage);
						// The positive button is made unclickable before dismissing so a quick
						// second tap cannot send a second recharge.
						confirmDialog.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setClickable(false);
										dialog.dismiss();
										// The level recharge is used only when the user level is
										// strictly above the threshold and the recharge mode is
										// "1". For example, level 3, threshold 2 and mode "1" call
										// doLevelRecharge, while level 2, threshold 2 calls
										// doRecharge. The amount text is parsed as a double, so
										// "150" is sent as 150.0.
										if(AppGlobals.userLevel > AppGlobals.levelThreshold && ResponseHandler.getRechargeMode().equals("1")) {
											doLevelRecharge(DTH.this, customerMobile.getText().toString(), Double.parseDouble(amountField.getText().toString()), rechargeType,"DTHRecharge", serviceCode);
										} else {
											doRecharge(DTH.this, customerMobile.getText().toString(), Double.parseDouble(amountField.getText().toString()), rechargeType,"DTHRecharge", serviceCode);
										}
									};
								});
						confirmDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										submitButton.setClickable(true);
										dialog.dismiss();
									};
								});
						// Because back and outside taps cannot close the dialog, submit is
						// re-enabled only by CANCEL or by the recharge callbacks.
						confirmDialog.setCancelable(false);
						confirmDialog.show();
				}

			}
		});

	}

	/**
	 * Validates the customer ID and operator, checks connectivity, then posts a GDID request for
	 * the selected serviceCode and customer ID. Every outcome dismisses the progress dialog that
	 * was shown before the post.
	 */
	private void submitRecharge() {
		try {
			if (customerMobile.getText().toString().length() == 0) {
				customerMobile.requestFocus();
				showErrorDialog(DTH.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);
			} else if (operatorSpinner.getSelectedItemPosition() <= 0) {
				showErrorDialog(DTH.this, getResources().getString(R.string.plsselectoperatoroption), R.drawable.error);
			} else {
				if (!isNetworkConnected(DTH.this)) {
					showErrorDialog(DTH.this, getResources().getString(R.string.checkinternet), R.drawable.error);
				} else {
					showProgressDialog(DTH.this);
					String YOUR_TAG = "GetDTHInfo_Dynamic";
					String gDURL = "https://www.rechargehub.example/mRechargeWSA/OtherService.asmx";


					// The request carries the logged-in user's mobile number and SMS password,
					// trimmed, with the service id and customer ID. buildSoapRequest wraps it in
					// the SOAP envelope named by the tag.
					String gDXRequest = "<MRREQ>"
							+ "<REQTYPE>" + "GDID" + "</REQTYPE>"
							+ "<MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO>"
							+ "<SMSPWD>" + ResponseHandler.getSmsPassword().trim() + "</SMSPWD>"
							+ "<SERID>"
							+ serviceCode
							+ "</SERID>" + "<MOBILE>"
							+ customerMobile.getText().toString() + "</MOBILE>"
							+ "</MRREQ>";
					String mXRequest = buildSoapRequest(gDXRequest, YOUR_TAG);
					AndroidNetworking.post(gDURL).setContentType("application/soap+xml")
							.addByteBody(mXRequest.getBytes()).setTag(YOUR_TAG).setPriority(Priority.HIGH).build()

							.getAsString(new StringRequestListener() {
								@Override
								public void onError(ANError anError) {
									// A non-zero code means the server returned an HTTP status, so
									// its body is logged too; with code 0 only the error detail is
									// available.
									if (anError.getErrorCode() != 0) {
										Log.d(logTag, anError.getErrorCode() + "-" + anError.getErrorBody() + "-" + anError.getErrorDetail());
									} else {
										Log.d(logTag, anError.getErrorDetail());
									}
									BasePage.dismissProgressDialog();
									BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.error_occured), R.drawable.error);
								}

								@Override
								public void onResponse(String response) {

									if (!response.isEmpty()) {
										try {
											// The JSON payload is embedded in the SOAP response
											String mel = response;
											// The reply is cut from the first '{' to the last '}',
											// so a reply like "<x>{"MRRESP":{...}}</x>" yields the
											// inner JSON. A reply with no braces makes substring
											// throw, and the catch shows the generic error.
											int startMel = mel.indexOf("{");
											int lastMel = mel.lastIndexOf("}");
											String correctedMel = mel.substring(startMel, lastMel + 1);
											JSONObject jsonObject = new JSONObject(correctedMel);
											JSONObject jsondata = jsonObject.getJSONObject("MRRESP");
											int Resp_ST = jsondata.getInt("STCODE");

											// STCODE 0 means success: AMT replaces the amount
											// field and F1 to F6 are shown one per line. Any other
											// code shows STMSG, read as plain text, as the error.
											if (Resp_ST == 0) {
												JSONObject jsonMsg = jsondata.getJSONObject("STMSG");
												String Amt = jsonMsg.getString("AMT");
												amountField.setText(Amt);
												String flds = jsonMsg.getString("F1") + "\n" +
														jsonMsg.getString("F2") + "\n" +
														jsonMsg.getString("F3") + "\n" +
														jsonMsg.getString("F4") + "\n" +
														jsonMsg.getString("F5") + "\n" +
														jsonMsg.getString("F6");

												new AwesomeInfoDialog(DTH.this)
														.setTitle(R.string.app_name)
														.setMessage(flds)
														.setColoredCircle(R.color.dialogInfoBackgroundColor)
														.setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
														.setCancelable(true)
														.setPositiveButtonText(getString(R.string.dialog_ok_button))
														.setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor).setPositiveButtonTextColor(R.color.white)
														.setPositiveButtonClick(new Closure() {
															@Override
															public void exec() {

															}
														})

														.show();

											} else {
												BasePage.showErrorDialog(DTH.this, jsondata.getString("STMSG"), R.drawable.error);
											}
											BasePage.dismissProgressDialog();
										} catch (Exception e) {
											BasePage.dismissProgressDialog();
											e.printStackTrace();
											BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.error_occured), R.drawable.error);
										}
									} else {
										BasePage.dismissProgressDialog();
										BasePage.showErrorDialog(DTH.this, getResources().getString(R.string.error_occured), R.drawable.error);
									}

								}
							});
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Re-enables submit, refreshes the balance, and clears the customer ID, the amount and, when
	 * shown, the PIN, leaving focus on the customer field.
	 */
	@Override
	public void resetForm() {
		submitButton.setClickable(true);

		// The adapter is set again after sendBalanceBroadcast so the spinner redraws its operator rows.
		sendBalanceBroadcast((Context) this);
		operatorSpinner.setAdapter(operatorAdapter);
		customerMobile.setText("");
		amountField.setText("");
		if(ResponseHandler.isPinRequired())
			pinField.setText("");
		customerMobile.requestFocus();
	}

	@Override
	public void onWalletSelected(int rType) {
		submitButton.setClickable(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first. Otherwise the activity finishes and returns to the
		// operator grid with TAG "dth"; CLEAR_TOP drops any activities stacked above an existing
		// grid.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			finish();
			Intent callHomeAct = new Intent(DTH.this, OperatorGrid.class);
			callHomeAct.putExtra("TAG", "dth");
			callHomeAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(callHomeAct);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses >=, unlike the strict > in the confirm step, so a user at exactly the threshold
		// gets menu_rt but still recharges through doRecharge.
		if (AppGlobals.userLevel >= AppGlobals.levelThreshold) {
			getMenuInflater().inflate(R.menu.menu_rt, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_signout, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unlisted item ids are ignored, but true is still returned for them.
		switch (item.getItemId()) {
			case R.id.action_recharge_status:
				showRechargeStatus(DTH.this);
				break;
			case R.id.action_signout:
				signOut(DTH.this);
				break;
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any progress dialog so it does not outlive the visible screen, for example
		// while a GDID request is pending.
		dismissProgressDialog();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Code 1 matches the storage request in onCreate, and only the first result, write
		// storage, is checked. On grant the adapter is built and the incoming position applied
		// again, because the earlier setSelection ran before any adapter was attached.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						operatorAdapter = new OperatorSpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "d");
						operatorSpinner.setAdapter(operatorAdapter);
						operatorSpinner.setSelection(getIntent().getIntExtra("position", 0) + 1);
					} catch (Exception e) {
						showErrorDialog(this, logTag + " - " + getResources().getString(R.string.error_occured), R.drawable.error);
						e.printStackTrace();
					}
				} else {
					showErrorDialog(this,"Permission Compulsary for Image Save", R.drawable.error);
				}
				return;
			}
		}
	}

}
