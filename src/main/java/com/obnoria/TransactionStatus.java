/*
 * Looks up a transaction's status by either a transaction number or a 10-character customer mobile
 * number, never both. The SMS PIN field is shown or hidden at creation from
 * ResponseHandler.isSmsPinRequired, and the same flag decides at submit whether the PIN is
 * validated. A submit that passes builds a TransactionStatusRequest with a StatusListener; when
 * the response status code is "0", the listener opens TransactionStatusReport, which lists
 * TransactionStatusRequest.statusList, and this screen finishes.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listener.StatusListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.StatusItem;
import com.norvalia.request.TransactionStatusRequest;
import com.crashlytics.android.Crashlytics;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;

/**
 * The <code>TransactionStatus</code> activity shows a transaction status form
 * taking either a transaction no or a customer mobile no.
 */
public class TransactionStatus extends BaseActivity {
	EditText customerMobileField, trnNoField, smsPinField;
	Button submitButton;
	TextInputLayout smsPinLayout;

	@Override
	/** Called when the activity is finished and backed
	 * Navigate to {@link HomePage} */ 
	public void onBackPressed() {
		// An open drawer is closed first; otherwise back returns to HomePage, reusing an existing
		// one through FLAG_ACTIVITY_CLEAR_TOP.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else {
			Intent intent = new Intent(this, HomePage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactionstatus);


		// Installs CrashHandler only when the current default handler isn't already one.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		// set color to status bar and action bar
		ActionBar ab = getSupportActionBar();
		assert ab != null;
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnstatus) + "</font>"));

		smsPinField = (EditText) findViewById(R.id.trn_smspin);
		trnNoField = (EditText) findViewById(R.id.trnno);
		customerMobileField = (EditText) findViewById(R.id.trn_custMob);
		smsPinLayout = (TextInputLayout) findViewById(R.id.trnstatus_smspin);

		// The layout and the field are both toggled, and View.GONE makes the hidden PIN take no
		// space in the form.
		if (ResponseHandler.isSmsPinRequired()) {
			smsPinLayout.setVisibility(View.VISIBLE);
			smsPinField.setVisibility(View.VISIBLE);
		} else {
			smsPinLayout.setVisibility(View.GONE);
			smsPinField.setVisibility(View.GONE);
		}
		submitButton = (Button) findViewById(R.id.btn_trnstatus);


		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String trnNo = trnNoField.getText().toString();

				String customerMob = customerMobileField.getText().toString();

				// Exactly one input is accepted: both filled or both empty is rejected. A mobile
				// entry is checked only by length, so 9 characters fail while any 10 characters
				// pass.
				if (trnNo.length() > 0 && customerMob.length() > 0) {
					BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.plsenterone), R.drawable.error);
				} else if (trnNo.length() == 0 && customerMob.length() == 0) {
					BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.plsenteranyone), R.drawable.error);

				} else if (customerMob.length() > 0 && customerMob.length() != 10) {
					BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
				} else {
					// The PIN is checked with the inherited validateSmsPin only when required; on
					// failure the message comes from BasePage.pinErrorMessage and submit stops.
					if(ResponseHandler.isSmsPinRequired()) {
						String SMSPIN = smsPinField.getText().toString();
						if (!validateSmsPin(TransactionStatus.this, SMSPIN)) {
							BasePage.showErrorDialog(TransactionStatus.this, BasePage.pinErrorMessage, R.drawable.error);
							smsPinField.requestFocus();
							return;
						}
					}

					try {
						if (BasePage.isNetworkConnected(TransactionStatus.this)) {

							StatusListener AL;
							final TransactionStatusRequest tsb;
							AL = new StatusListener() {

								@Override
								public void onStatusReceived(ArrayList<StatusItem> statusList) {

									// status "0" means the transaction was found
									if(ResponseHandler.getStatusCode().equals("0")){
										Intent i = new Intent(TransactionStatus.this,TransactionStatusReport.class);
										startActivity(i);
										overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
										finish();
									}else{
										BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.trnnotfound), R.drawable.error);
									}

								}
							};
							// Both field texts are read again and passed as they are, so one of
							// them is empty after validation; the trailing strings are fixed field
							// keys.
							tsb = new TransactionStatusRequest(TransactionStatus.this,AL,trnNoField.getText().toString(),customerMobileField.getText().toString(),"TRNNO","TRNDATE","CUSTOMERMOBILE","AMOUNT","STATUSTEXT","SERVICENAME","SERVICEID","SERVICETYPE","OPRID");

							// The request is started with the string GetTransactionStatus, and the
							// listener above receives the result.
							tsb.fetchStatus("GetTransactionStatus");
						} else {
							BasePage.showErrorDialog(TransactionStatus.this, getResources().getString(R.string.checkinternet), R.drawable.error);
						}
					}catch (Exception e) {
						// Exceptions are printed and logged to Crashlytics without any dialog for
						// the user.
						e.printStackTrace();
						Crashlytics.logException(e);
					}

				}

			}

		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try {
			// Refreshes the global levels from ResponseHandler on every menu build. If either
			// value isn't an integer, the exception skips inflation and leaves no menu; if only
			// the retailer level fails, memberLevel has already been updated.
			AppGlobals.memberLevel = Integer.parseInt(ResponseHandler.getMemberLevel());
			AppGlobals.retailerLevel = Integer.parseInt(ResponseHandler.getRetailerLevel());
			MenuInflater menuInflater = getMenuInflater();
			if (AppGlobals.memberLevel >= AppGlobals.retailerLevel) {
				menuInflater.inflate(R.menu.menu_rt, menu);
			} else {
				menuInflater.inflate(R.menu.menu_signout, menu);
			}
		}catch(NumberFormatException ex){
			Crashlytics.logException(ex);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Only recharge status and sign-out trigger an action, but every item is reported as
		// handled.
		if (id == R.id.action_recharge_status) {
			loadLastRecharge(this);
		} else if (id == R.id.action_signout) {
			signOut(this);
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Closes the inherited progress dialog on every pause, including the one that follows
		// opening TransactionStatusReport.
		super.onPause();
		dismissProgressDialog();
	}
}
