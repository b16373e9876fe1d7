/*
 * Runs an express recharge screen for mobile and DTH services. The user picks an operator from a
 * spinner, enters a number or customer id and an amount, confirms in a dialog, and the recharge is
 * handed to inherited recharge helpers. Picking an operator copies its key, name, code, service id
 * and type into fields. The submit handler, the offer lookup and the DTH info lookup all read
 * those fields later. Both lookups wrap an XML request in a SOAP envelope, post it, and cut a JSON
 * object out of the reply. Submit stays unclickable from the moment a confirmation is built until
 * CANCEL, resetForm or onWalletSelected turns it back on.
 */
package com.obnoria;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeInfoDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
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
 * Calls helpers it does not declare, such as showErrorDialog, loadServiceList, doRecharge and
 * buildSoapEnvelope, and fields such as rechargeTypeEnabled and confirmMessage. These come from
 * BaseActivity or its ancestors.
 */
public class ExpressRecharge  extends BaseActivity implements RetryListener {
	
	/**
	 * Filled from amountField at submit time. Text that fails Integer parsing, such as "12a",
	 * becomes 0, and the amount <= 0 check then rejects it.
	 */
	int amount;
	EditText mobileNumberField;
	LinearLayout rechargeTypeLayout;
	/**
	 * Recharge mode sent with the request: "0" for topup and "1" for scheme. It is set on every
	 * submit, just before the confirmation dialog is built.
	 */
	String rechargeType;
	OperatorSpinnerAdapter operatorAdapter;
	AlertDialog.Builder confirmDialogBuilder,infoDialogBuilder;
	EditText amountField, pinField;
	Button rofferButton,infoButton, submitButton;
	DatabaseHelper helper;
	RadioButton topupRadio, schemeRadio;
	TextInputLayout pinLayout;
	Spinner operatorSpinner;
	String operatorName;
	String prepaidServiceId;
	/**
	 * Starts empty, is overwritten on each operator selection, and resetForm empties it again.
	 */
	String operatorCode = "";
	String operatorServiceId;
	/**
	 * Used both as the Log tag for network errors and as a prefix in the permission-path error
	 * message.
	 */
	String logTag = "555";
	String serviceKey;
	
	/**
	 * Operator type ids for which the topup/scheme choice is hidden and only topup is offered. For
	 * example, an operator whose type id is "4" sets topupOnly, while one with "2" does not.
	 */
	public static String[] operatorTypeIds = new String[] { "1","4","3","5","6","9","17","18" };
	/**
	 * True when the selected operator's type id is in operatorTypeIds. The submit handler then
	 * forces rechargeType to "0" even when recharge types are enabled.
	 */
	boolean topupOnly;
	ArrayList<ServiceItem2> operatorList;
	
	/**
	 * Checks membership through List.contains, which compares with equals.
	 * containsItem(operatorTypeIds, "17") is true and containsItem(operatorTypeIds, "2") is false.
	 */
	public static boolean containsItem(String[] items, String item) {
        List list = Arrays.asList(items);
        return list.contains(item);
    }
	
	/**
	 * Service type of the selected operator. "1" drives the mobile path (offer button, 10-digit
	 * check, "MobileRecharge") and "2" drives the DTH path (info button, "DTHRecharge"). With any
	 * other value, CONFIRM dismisses without recharging.
	 */
	String serviceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressrecharge);
		
		// Installs CrashHandler only when the current default handler is not already one, so
		// recreating the activity does not replace it again.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		 // The label is wrapped in a font tag and rendered through Html.fromHtml so the action bar
		 // title shows in white.
		 actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_express) + "</font>"));

		helper = new DatabaseHelper(this);

		prepaidServiceId = getResources().getString(R.string.prepaidserviceid);
			
		topupRadio = (RadioButton) findViewById(R.id.radio0);
		schemeRadio = (RadioButton) findViewById(R.id.radio1);
		mobileNumberField = (EditText) findViewById(R.id.pCustomermobile);
		amountField = (EditText) findViewById(R.id.pAmount);
		pinField = (EditText) findViewById(R.id.pPin);
		pinLayout = (TextInputLayout)findViewById(R.id.pin);
		operatorSpinner = (Spinner) findViewById(R.id.oprList);
		rechargeTypeLayout = (LinearLayout) findViewById(R.id.rtypeRadio);
		rofferButton = (Button) findViewById(R.id.roffer_btn);
		infoButton = (Button) findViewById(R.id.info);

		Intent intent = getIntent();
        // Index chosen on the previous screen. The spinner is later set to selectedIndex + 1
        // because position 0 is treated everywhere as "no operator chosen"; for example, an index
        // of 2 selects spinner item 3.
        int selectedIndex = intent.getIntExtra("position",0);

        if(("https://www.service-host.example/mRechargeWSA/").toLowerCase().contains("www.partner-host.example")){
			operatorSpinner.setVisibility(View.GONE);
        }

        operatorList = new ArrayList<>();
        // Mode-2 services of the two types this screen recharges (mobile and DTH), not the utility services of that mode.
        operatorList = loadServiceList(this,prepaidServiceId + "," + getResources().getString(R.string.dthserviceid),"ex",logTag,2, false);

		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

		// The spinner adapter is only built once both storage permissions are granted. Otherwise
		// the permissions are requested with code 1, and onRequestPermissionsResult builds the
		// adapter instead.
		if (!hasPermissions(this, permissions)) {
			ActivityCompat.requestPermissions(this, permissions, 1);
		} else {
			operatorAdapter = new OperatorSpinnerAdapter(this, R.layout.spinner_item_row, operatorList, "ex");
			operatorSpinner.setAdapter(operatorAdapter);

		}

		try {
			// The parsing branch runs only when both the user level and the level limit strings
			// are non-empty; otherwise the AppGlobals values keep what they held before. If the
			// limit is not numeric, userLevel has already been assigned when the exception is
			// thrown; if the level itself fails, neither value changes.
			if (!(!ResponseHandler.getUserLevel().equalsIgnoreCase("") && !ResponseHandler.getLevelLimit().equalsIgnoreCase(""))) {
			} else {
				AppGlobals.userLevel = Integer
						.parseInt(ResponseHandler.getUserLevel());
				AppGlobals.levelLimit = Integer
						.parseInt(ResponseHandler.getLevelLimit());

			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		
		
		confirmDialogBuilder = new AlertDialog.Builder(this);
		infoDialogBuilder = new AlertDialog.Builder(this);

		// rechargeTypeEnabled shows the topup/scheme radio group up front. The per-operator check
		// in the selection listener can hide it again.
		if (rechargeTypeEnabled == true) {
		rechargeTypeLayout.setVisibility(View.VISIBLE);
		}else{
		rechargeTypeLayout.setVisibility(View.GONE);
		}

		operatorSpinner.setSelection(selectedIndex + 1);

		operatorSpinner.setOnItemSelectedListener(
		        new AdapterView.OnItemSelectedListener() {

		            @Override
		            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		                // Every field read by submit, confirm and the two lookups comes from this
		                // selection, so they always refer to the operator currently shown in the
		                // spinner.
		                ServiceItem2 so = operatorAdapter.getOperator(pos);
		                serviceKey = so.getServiceKey();
						operatorName = so.getServiceName();
						operatorCode = so.getOperatorCode();
		                operatorServiceId = so.getServiceId();
		                serviceType = so.getServiceType();

		                // The DTH branch hides the recharge type group. The rechargeTypeEnabled
		                // check below runs after it, so for a DTH operator whose type id is not in
		                // operatorTypeIds the group becomes visible again.
		                if(serviceType.equals("1")){
       					    infoButton.setVisibility(View.GONE);
							rofferButton.setVisibility(View.VISIBLE);
							mobileNumberField.setHint(getResources().getString(R.string.txt_customermob));
       					}else if(serviceType.equals("2")){
       					    infoButton.setVisibility(View.VISIBLE);
							rofferButton.setVisibility(View.GONE);
							mobileNumberField.setHint(getResources().getString(R.string.txt_customerid));
							rechargeTypeLayout.setVisibility(View.GONE);
       					}

		                if (rechargeTypeEnabled == true) {
      					 // Hides the topup/scheme choice and marks the operator topup-only when
      					 // its type id is listed. Otherwise the choice is shown and topupOnly is
      					 // cleared.
      					 if(containsItem(operatorTypeIds,so.getOperatorTypeId())){
       					     topupOnly = true;
       					rechargeTypeLayout.setVisibility(View.GONE);
       					 }else{
       					     topupOnly = false;
							 rechargeTypeLayout.setVisibility(View.VISIBLE);
       					 }
       				 }


		            }
		            @Override
		            public void onNothingSelected(AdapterView<?> parent) {
		            }
		       });
		
		mobileNumberField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable (the order is left,
                // top, right, bottom). A release whose x position lies within that drawable's
                // width of the field's right edge opens the contact picker; for example, with a
                // right edge of 1000 and a 60-pixel icon, x >= 940 qualifies.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getRawX() >= (mobileNumberField.getRight() - mobileNumberField.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        Intent contactPicker = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        contactPicker.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                        // Request code 3 is the one onActivityResult checks before copying the
                        // picked contact number into the field.
                        startActivityForResult(contactPicker, 3);
                        return true;
                    }
                }
                // Returning false for other touches lets the EditText keep its normal focus and
                // cursor handling.
                return false;
            }

        });

         // PIN input is shown only when the server session requires a PIN. The submit handler
         // checks the same flag before validating the PIN.
         if(ResponseHandler.isPinRequired())
		    {
			 pinLayout.setVisibility(View.VISIBLE
			 		);
			 pinField.setVisibility(View.VISIBLE
				 		);
		    }
		    else
		    {
		    	pinLayout.setVisibility(View.GONE);
		    	pinField.setVisibility(View.GONE);
		    }

		rofferButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				fetchRechargeOffers();
			}
		});
		
		
		submitButton = (Button) findViewById(R.id.button4);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Parsing happens before the operator check, but an empty amount field is rejected
				// further down, so a stale amount is never used.
				if (amountField.getText().toString().length() != 0) {
					try {
						amount = Integer.parseInt(amountField.getText().toString());
					} catch (NumberFormatException e) {
						amount = 0;
					}
				}

				// Position 0 and below count as no operator. That covers the first spinner row and
				// the -1 position reported when the spinner has no adapter.
				if (operatorSpinner.getSelectedItemPosition()<=0) {
					showErrorDialog(ExpressRecharge.this,
							getResources().getString(R.string.plsselectoperatoroption),
							R.drawable.error);
					return;
				}	

				if (mobileNumberField.getText().toString().length() == 0) {
					showErrorDialog(ExpressRecharge.this,
							getResources().getString(R.string.plsentermobileno),
							R.drawable.error);
					mobileNumberField.requestFocus(0);
					return;
				} if (mobileNumberField.getText().toString().length() != 10 && serviceType.equals("1")) {
					showErrorDialog(ExpressRecharge.this,
							getResources().getString(R.string.plsenterdigitmobno),
							R.drawable.error);
					return;
				}if (amountField.getText().toString().length() == 0) {
					showErrorDialog(ExpressRecharge.this,
							getResources().getString(R.string.plsenteramnt),
							R.drawable.error);
					return;
				} else if (amount <= 0) {
					showErrorDialog(ExpressRecharge.this,
							getResources().getString(R.string.plsentercrectamnt),
							R.drawable.error);
					return;
				}
				if(ResponseHandler.isPinRequired())
			    {
				   String enterPin = pinField.getText().toString();
					// On a failed check the message shown comes from BasePage.pinErrorMessage, and
					// focus returns to the PIN field so the user can retype.
					boolean isPinValid = validateSmsPin(ExpressRecharge.this, enterPin);
					if (!isPinValid) {
						showErrorDialog(ExpressRecharge.this, BasePage.pinErrorMessage, R.drawable.error);
						pinField.requestFocus();
						return;
					}
			    }
				// Submit stays disabled from here until CANCEL, resetForm or onWalletSelected
				// turns it back on. This keeps one confirmation in flight at a time.
				submitButton.setClickable(false);

				// Label for the confirmation text, chosen alongside rechargeType so that the
				// dialog and the request agree.
				String type = null;

				// The radio buttons decide only when recharge types are enabled and the operator
				// is not topup-only; every other case is sent as topup "0".
				if (rechargeTypeEnabled == true && (!topupOnly)) {
					if (topupRadio.isChecked()) {
						rechargeType = "0";
						type = getResources().getString(R.string.lbl_topup);
					}

					if (schemeRadio.isChecked()) {
						rechargeType = "1";
						type = getResources().getString(R.string.lbl_scheme);
					}
				} else {
					rechargeType = "0";
					type = getResources().getString(R.string.lbl_topup);
				}
				
				try {
					// confirmMessage is an inherited field. It is rebuilt on every submit, so the
					// dialog always reflects the current operator, number and amount.
					confirmMessage = "Operator : " + operatorName + "\n"
							+ "Type : " + type + "\n"
							+ "Mobile No : " + mobileNumberField.getText().toString()
							+ "\n" + "Amount : "
							+ amountField.getText().toString();
				} catch (NullPointerException e) {
					e.printStackTrace();
					Crashlytics.logException(e);
					showErrorDialog(ExpressRecharge.this,
							getResources().getString(R.string.error_occured),
							R.drawable.error);
					submitButton.setClickable(true);
				}

				confirmDialogBuilder.setTitle(R.string.app_name);
				confirmDialogBuilder.setIcon(R.drawable.confirmation);
				confirmDialogBuilder.setMessage(confirmMessage);
				// Clicking CONFIRM first makes its own button unclickable, so a second tap before
				// the dismiss finishes cannot start a second recharge.
				confirmDialogBuilder.setPositiveButton("CONFIRM",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((AlertDialog) dialog).getButton(
										AlertDialog.BUTTON_POSITIVE).setClickable(false);
								dialog.dismiss();
									if(serviceType.equals("1")){
										// Users whose level is above the limit, and whose account
										// has recharge flag "1", go through startRechargeRequest;
										// all others go straight to doRecharge. For example, level
										// 3 with limit 2 and flag "1" uses startRechargeRequest,
										// while level 2 with limit 2 uses doRecharge.
										if ((AppGlobals.userLevel > AppGlobals.levelLimit)&& ResponseHandler.getRechargeFlag().equals("1")){
											// Double.parseDouble does not fail here, because the
											// same text already passed Integer parsing with a
											// result above zero.
											startRechargeRequest(ExpressRecharge.this, mobileNumberField.getText().toString(), Double.parseDouble(amountField
												.getText().toString()), rechargeType, "MobileRecharge", serviceKey);
      										return;
        									}

      									doRecharge(ExpressRecharge.this, mobileNumberField.getText().toString(), Double.parseDouble(amountField
										.getText().toString()), rechargeType, "MobileRecharge", serviceKey);
									} else if(serviceType.equals("2")){
										if ((AppGlobals.userLevel > AppGlobals.levelLimit)&& ResponseHandler.getRechargeFlag().equals("1")){
											startRechargeRequest(ExpressRecharge.this, mobileNumberField.getText().toString(), Double.parseDouble(amountField
												.getText().toString()), rechargeType, "DTHRecharge", serviceKey);
      										return;
        									}

      									doRecharge(ExpressRecharge.this, mobileNumberField.getText().toString(), Double.parseDouble(amountField
										.getText().toString()), rechargeType, "DTHRecharge", serviceKey);
									}

							}
						});
				// Cancelling is one of the paths that re-enables submit after it was made
				// unclickable for this confirmation.
				confirmDialogBuilder.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								submitButton.setClickable(true);
								dialog.dismiss();
							}
						});
				// The dialog cannot be cancelled, so the user must pick CONFIRM or CANCEL. A
				// back-press dismissal would skip the CANCEL handler and leave submit unclickable.
				confirmDialogBuilder.setCancelable(false);
				confirmDialogBuilder.show();

			}
			
			
		});

		infoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				fetchDthInfo();
			}
		});

	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data)
	{
	    if (reqCode == 3) {
	        if (resultCode == Activity.RESULT_OK) {
				// getContactNumber is inherited and turns the picker result into the number
				// written into the field.
				String contactNumber = getContactNumber(data);
			    mobileNumberField.setText(contactNumber);

	        }
	    }
	}
	
	/**
	 * Looks up recharge offers for the entered mobile number and the selected operator's service
	 * id. Offers are shown in a list dialog, and picking one fills the amount field.
	 */
	private void fetchRechargeOffers() {
		
		try {

			// The number must be 10 digits starting with 6 to 9: "9876543210" passes and
			// "5876543210" does not. Because of this check the raw text can go straight into the
			// XML below.
			if (mobileNumberField.getText().toString().length() == 0 || !mobileNumberField
					.getText().toString().matches("^[6-9][0-9]{9}$")) {

				mobileNumberField.requestFocus();
				showErrorDialog(this, getResources()
						.getString(R.string.plsentermobileno),
						R.drawable.error);
				return;
			} if (operatorSpinner.getSelectedItemPosition()<=0) {
				showErrorDialog(ExpressRecharge.this,
						getResources().getString(R.string.plsselectoperatoroption),
						R.drawable.error);
				return;
			}

			if (isNetworkConnected(this)) {

				showProgressDialog(this);

				String apiName = "GetPrepaidROffer_Dynamic";

				// The request carries the logged-in account's mobile number and SMS password from
				// ResponseHandler, trimmed, together with the operator service id and the customer
				// number.
				String params = "<MRREQ><REQTYPE>GPROD</REQTYPE><MOBILENO>"
						+ ResponseHandler.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
						+ ResponseHandler.getSmsPwd().trim() + "</SMSPWD><SERID>" + operatorServiceId
						+ "</SERID><MOBILE>" + mobileNumberField.getText().toString() + "</MOBILE></MRREQ>";

				String soapEnvelope = buildSoapEnvelope(params, apiName);

                AndroidNetworking.post("https://www.service-host.example/mRechargeWSA/OtherService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapEnvelope.getBytes())
                        .setTag(apiName)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {

                                if (!response.isEmpty()) {

                                    try {
										// The JSON sits inside the SOAP reply, so only the text
										// from the first "{" to the last "}" is parsed. A reply
										// without braces makes substring throw, and the catch
										// below shows the generic error.
										response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObj = new JSONObject(
                                                response)
                                                .getJSONObject("MRRESP");

                                        // STCODE 0 means success, and STMSG then holds the plans;
                                        // any other code means STMSG is the error text shown to
                                        // the user.
                                        int status = jsonObj.getInt("STCODE");
                                        String msg = jsonObj.getString("STMSG");
                                        if (status == 0) {
                                            // STMSG arrives either as an array of plans or as a
                                            // single plan object, so its runtime type picks the
                                            // branch. Each plan supplies RS as the amount and DESC
                                            // as the description.
                                            Object checkObj = jsonObj.get("STMSG");

                                            final ArrayList<ROfferPlan> RofferArrayList = new ArrayList<>();

                                            if (checkObj instanceof JSONArray) {
                                                JSONArray jsonarray = jsonObj
                                                        .getJSONArray("STMSG");
                                                for (int i = 0; i < jsonarray.length(); i++) {
                                                    JSONObject jsonobj = jsonarray
                                                            .getJSONObject(i);

                                                    ROfferPlan roWorld = new ROfferPlan();
                                                    roWorld.setAmount(jsonobj.getString("RS"));
                                                    roWorld.setDescription(jsonobj.getString("DESC"));
                                                    RofferArrayList.add(roWorld);

                                                }

                                            } else {
                                                JSONObject jsonobj = jsonObj
                                                        .getJSONObject("STMSG");

                                                ROfferPlan roWorld = new ROfferPlan();
                                                roWorld.setAmount(jsonobj.getString("RS"));
                                                roWorld.setDescription(jsonobj.getString("DESC"));
                                                RofferArrayList.add(roWorld);

                                            }

                                            // Even an empty plan list opens the dialog, since the
                                            // list is shown whatever its size.
                                            showPlanDialog(RofferArrayList);

                                        } else {

                                            showErrorDialog(ExpressRecharge.this, msg,
                                                    R.drawable.error);
                                        }


                                        // The progress dialog is dismissed on both the success and
                                        // the error-code paths of a parsed reply.
                                        dismissProgressDialog();
                                    } catch (Exception e) {
                                        dismissProgressDialog();

                                        e.printStackTrace();
                                        showErrorDialog(ExpressRecharge.this, getResources()
                                                        .getString(R.string.error_occured),
                                                R.drawable.error);
                                    }
                                } else {
                                    showErrorDialog(ExpressRecharge.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }

                            }

                            @Override
                            public void onError(ANError error) {
								String errorMessage;
								// An error code of 0 carries no HTTP status, so only the body is
								// logged. Otherwise the code, detail and body are joined with
								// dashes, for example "500-responseFromServerError-<body>".
								if (error.getErrorCode() != 0) {
									errorMessage = error.getErrorCode() + "-" + error.getErrorDetail() + "-" + error.getErrorBody();
								} else {
									errorMessage = error.getErrorBody();
								}

								Log.d(logTag, errorMessage);

								dismissProgressDialog();
								showErrorDialog(ExpressRecharge.this, getResources()
												.getString(R.string.error_occured),
										R.drawable.error);
                            }
                        });


			} else {

				showErrorDialog(this, getResources()
						.getString(R.string.checkinternet),
						R.drawable.error);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Fetches DTH account details for the entered customer id. It fills the amount field from the
	 * reply and shows the details in an info dialog.
	 */
	private void fetchDthInfo() {
		
		try {

			// Only emptiness is checked, because DTH ids have no fixed format. For that reason the
			// id is HTML-escaped before it is placed inside the XML.
			if (mobileNumberField.getText().toString().length() == 0 ) {

				mobileNumberField.requestFocus();
				showErrorDialog(this, getResources()
						.getString(R.string.plsentermobileno),
						R.drawable.error);
				return;
			} if (operatorSpinner.getSelectedItemPosition()<=0) {
				showErrorDialog(ExpressRecharge.this,
						getResources().getString(R.string.plsselectoperatoroption),
						R.drawable.error);
				return;
			}

			if (isNetworkConnected(this)) {

				showProgressDialog(this);

				String apiName = "GetDTHInfo_Dynamic";

				String params = "<MRREQ><REQTYPE>GDID</REQTYPE><MOBILENO>"
						+ ResponseHandler.getMobileNo().trim() + "</MOBILENO><SMSPWD>"
						+ ResponseHandler.getSmsPwd().trim()  + "</SMSPWD><SERID>" + operatorServiceId
						+ "</SERID><MOBILE>" + TextUtils.htmlEncode(mobileNumberField.getText().toString()) + "</MOBILE></MRREQ>";

				String soapEnvelope = buildSoapEnvelope(params, apiName);

                AndroidNetworking.post("https://www.service-host.example/mRechargeWSA/OtherService.asmx")
                        .setContentType("application/soap+xml")
                        .addByteBody(soapEnvelope.getBytes())
                        .setTag(apiName)
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                if (!response.isEmpty()) {
                                    try {
										response = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                                        JSONObject jsonObj = new JSONObject(
                                                response)
                                                .getJSONObject("MRRESP");

                                        int status = jsonObj.getInt("STCODE");

                                        if (status == 0) {

                                            JSONObject jsonobj = jsonObj
                                                    .getJSONObject("STMSG");

                                            // AMT pre-fills the amount field. F1 to F6 are joined
                                            // with line breaks into the message, and a missing key
                                            // throws into the generic error path.
                                            amountField.setText(jsonobj.getString("AMT"));

                                            String stmsg = jsonobj.getString("F1")
                                                    + "\n" + jsonobj.getString("F2")
                                                    + "\n" + jsonobj.getString("F3")
                                                    + "\n" + jsonobj.getString("F4")
                                                    + "\n" + jsonobj.getString("F5")
                                                    + "\n" + jsonobj.getString("F6");

                                            new AwesomeInfoDialog(ExpressRecharge.this)
                                                    .setTitle(R.string.app_name)
                                                    .setMessage(stmsg)
                                                    .setColoredCircle(R.color.dialogInfoBackgroundColor)
                                                    .setDialogIconAndColor(R.drawable.ic_dialog_info, R.color.white)
                                                    .setCancelable(true)
                                                    .setPositiveButtonText(getString(R.string.dialog_ok_button))
                                                    .setPositiveButtonbackgroundColor(R.color.dialogInfoBackgroundColor)
                                                    .setPositiveButtonTextColor(R.color.white)
                                                    .setPositiveButtonClick(new Closure() {
                                                        @Override
                                                        public void exec() {
                                                        }
                                                    })
                                                    .show();

                                        } else {

											// STMSG is read only on failure, where it holds the
											// server's error text.
											String msg = jsonObj.getString("STMSG");

                                            showErrorDialog(ExpressRecharge.this, msg,
                                                    R.drawable.error);
                                        }

                                        dismissProgressDialog();
                                    } catch (Exception e) {
                                        dismissProgressDialog();

                                        e.printStackTrace();
                                        showErrorDialog(ExpressRecharge.this, getResources()
                                                        .getString(R.string.error_occured),
                                                R.drawable.error);
                                        // Returning here ends the callback once the error dialog
                                        // is up.
                                        return;
                                    }
                                } else {
                                    showErrorDialog(ExpressRecharge.this, getResources().getString(R.string.error_occured), R.drawable.error);
                                }

                            }

                            @Override
                            public void onError(ANError error) {
								String errorMessage;
								if (error.getErrorCode() != 0) {
									errorMessage = error.getErrorCode() + "-" + error.getErrorDetail() + "-" + error.getErrorBody();
								} else {
									errorMessage = error.getErrorBody();
								}

								Log.d(logTag, errorMessage);

								dismissProgressDialog();
								showErrorDialog(ExpressRecharge.this, getResources()
												.getString(R.string.error_occured),
										R.drawable.error);
                            }
                        });


			} else {
				showErrorDialog(this, getResources()
						.getString(R.string.checkinternet),
						R.drawable.error);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the offers in a list dialog. Tapping a row copies that plan's amount into the amount
	 * field and closes the dialog; the recharge itself still waits for submit.
	 */
	void showPlanDialog(final ArrayList<ROfferPlan> rofferarray) {
		final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
		if (Build.VERSION.SDK_INT >= 19) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
		}

		// Android requires window features to be requested before setContentView; requesting them
		// afterwards throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.product_fragment_layout);
		dialog.setCancelable(true);

		ListView lv = (ListView) dialog.findViewById(R.id.product_listview);
		lv.setDividerHeight(1);
		RofferPlanAdapter AccountsAdapter = new RofferPlanAdapter(ExpressRecharge.this, R.layout.roffer_plan_row,
				rofferarray);

		lv.setAdapter(AccountsAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The amount is copied as text, and the submit handler later parses and validates
				// it like typed input.
				amountField.setText(rofferarray.get(position).getAmount());
				dialog.dismiss();
			}
		});

		lv.setTextFilterEnabled(true);
		dialog.show();
	}


	/**
	 * Runs after a recharge completes. It re-enables submit, broadcasts a balance refresh, and
	 * re-sets the same adapter so the spinner returns to its first row, which counts as no
	 * operator. It also clears the number, amount, operator code and PIN.
	 */
	@Override
	public void resetForm() {
		submitButton.setClickable(true);

		sendBalanceBroadcast(this);

		operatorSpinner.setAdapter(operatorAdapter);

		mobileNumberField.setText("");
		amountField.setText("");
		operatorCode = "";
		pinField.setText("");
		mobileNumberField.requestFocus();

	}

	@Override
	public void onWalletSelected(int value) {
		// Re-enables submit after the wallet choice callback, ending the lock set when the
		// confirmation was built.
		submitButton.setClickable(true);
		
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed first. Otherwise the user returns to OperatorGrid with
		// CLEAR_TOP and the express label as TAG, and this activity finishes.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			Intent intent = new Intent(this, OperatorGrid.class);
			intent.putExtra("TAG", getResources().getString(R.string.lbl_express));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
		// Uses >= while the recharge routing uses >. At level 2 with limit 2, menu_rt is shown but
		// recharges still go through doRecharge.
		inflater.inflate((AppGlobals.userLevel >= AppGlobals.levelLimit ? R.menu.menu_rt : R.menu.menu_signout), menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
		switch (item.getItemId()) {
			case R.id.action_recharge_status:
				loadLastRecharge(this);
				break;

			case R.id.action_signout:
				signOut(this);
				break;

			default:
				break;
		}
        // Returns true for every item, including unhandled ids, so no menu click is passed on to
        // the superclass.
        return true;
    }


	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps a progress dialog from outliving the activity's window while a
		// request is still pending.
		dismissProgressDialog();
	}

    @Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					try {
						operatorAdapter = new OperatorSpinnerAdapter(this, R.layout.spinner_item_row, operatorList,"ex");
						operatorSpinner.setAdapter(operatorAdapter);
						operatorSpinner.setSelection(getIntent().getIntExtra("position", 0) + 1);

					} catch (Exception e) {
						showErrorDialog(this, (logTag + " - " + getResources().getString(R.string.error_occured)), R.drawable.error);
						e.printStackTrace();
					}
				} else {
					showErrorDialog(this, "Permission Compulsary for Image Save", R.drawable.error);
				}
				return;
			}
		}
	}
}
