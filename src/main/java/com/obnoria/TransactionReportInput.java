/*
 * Collects a from date, a to date, a status and an operator, then requests a transaction report
 * and, when the response status code is "0", opens TransactionReport with a tag extra. onCreate
 * builds the whole screen: it maps each status label to its ID, fills the two spinners, seeds both
 * dates with today and attaches click listeners to the date views and the submit button. The date
 * pickers write day, month and year into static fields, so those values are shared across
 * instances of this activity and are reset to today on each onCreate. Submission validates the
 * inputs, the date range and the network, then runs the request, whose callback decides which
 * screen follows.
 */
package com.obnoria;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.callback.TransactionReportCallback;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.norvalia.model.StatusItem;
import com.norvalia.request.TransactionReportRequest;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.ServiceItemAdapter;
import com.obnoria.adapter.StatusOptionAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The <code>TransactionReportInput</code> activity shows a transaction enquiry form
 * based on selected from and to date, status and operator.
 */
public class TransactionReportInput extends BaseActivity {
	
	Button submitButton;
	ArrayList<ServiceItem2> operators;
	Spinner statusSpinner,operatorSpinner;
	/**
	 * Maps each displayed status label to the ID sent with the request, filled in onCreate from
	 * two parallel string arrays.
	 */
	HashMap<String, String> statusIdMap;
	Calendar cal;
	String todayDate;
	
	private DatePickerDialog fromDatePicker;
	private DatePickerDialog toDatePicker;

	/**
	 * Request values captured at submit time: the dates are the displayed texts, while operatorId
	 * and statusId come from the current spinner selections.
	 */
	String fromDate,toDate,operatorId,statusId;

	/**
	 * These belong to each instance of this activity and are set to today on each onCreate.
	 */
	TextView fromDateView,toDateView;
	/**
	 * Months here are 1-based (January is 1), while Calendar and DatePickerDialog use 0-based
	 * months, so every conversion adds or subtracts 1.
	 */
	static int fromYear,fromMonth,fromDay,toYear,toMonth,toDay;


	@Override
	/** Called when the activity is finished and backed
	 * Navigate to {@link ReportList} */ 
	public void onBackPressed() {
		// An open navigation drawer is closed first; only a back press with the drawer closed
		// leaves the screen.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else {
			finish();
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing ReportList in the task and drops the
			// activities above it, instead of stacking a new copy.
			Intent intent = new Intent(this, ReportList.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactionreportinput);
		
		// The instanceof check installs CrashHandler as the default handler only when one isn't
		// already installed, so reopening screens doesn't replace it each time.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		ActionBar ab = getSupportActionBar();
		assert ab != null;
		// color set to status bar and action bar
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnreport) + "</font>"));

		submitButton = (Button) findViewById(R.id.btn_trnreport);
		statusIdMap = new HashMap<String, String>();

		fromDateView = (TextView) findViewById(R.id.setTrnFromdate);
		toDateView = (TextView) findViewById(R.id.setTrnTodate);

		statusSpinner = (Spinner) findViewById(R.id.trn_status);
		operatorSpinner = (Spinner) findViewById(R.id.trn_operator);

		String[] statusOption = getResources().getStringArray(R.array.statusOption);
		String[] statusID = getResources().getStringArray(R.array.statusID);

		ArrayList<String> statusList = new ArrayList<String>(Arrays.asList(statusOption));

		// Labels and IDs are paired by index, so statusID needs at least as many entries as
		// statusOption; a repeated label keeps the ID of its last occurrence.
		for(int i = 0; i < statusOption.length; i++){

			statusIdMap.put(statusOption[i], statusID[i]);
		}

		StatusOptionAdapter statusAdapter = new StatusOptionAdapter(this,
				R.layout.listview_raw,R.id.desc,statusList);
		statusSpinner.setAdapter(statusAdapter);

		operators = new ArrayList<>();
		// Submit later uses the operator spinner position as an index into this same list, so the
		// adapter has to show the items in list order.
		operators = loadOperatorList(this);
		ServiceItemAdapter operatorAdapter = new ServiceItemAdapter(this,
				R.layout.listview_raw,operators);
		operatorSpinner.setAdapter(operatorAdapter);
		cal = Calendar.getInstance();
		fromYear = cal.get(Calendar.YEAR);
		fromMonth = cal.get(Calendar.MONTH);
		// Calendar.MONTH is 0-based: a value of 2 (March) becomes 3 here.
		fromMonth = fromMonth + 1;
		fromDay = cal.get(Calendar.DAY_OF_MONTH);
		toYear = fromYear;
		toMonth = fromMonth;
		toDay = fromDay;

		// Day/month/year without zero padding, e.g. day 5 of month 3 gives "5/3/" followed by the
		// year.
		todayDate = fromDay + "/" + fromMonth + "/" + fromYear;
		
		// fromDateView and toDateView showing today date by default
		fromDateView.setText(todayDate);
		toDateView.setText(todayDate);

		fromDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A new dialog is built on every click and opened at the stored from date;
				// fromMonth-1 turns the 1-based month back into the picker's 0-based one.
				fromDatePicker = new DatePickerDialog(TransactionReportInput.this, 
			        new DatePickerDialog.OnDateSetListener() {
			            @Override
			            public void onDateSet(DatePicker view, int year, 
			                                  int monthOfYear, int dayOfMonth) {
			            	fromDay = dayOfMonth;
		        			fromMonth = monthOfYear + 1;
		        			fromYear = year;
		        			// Text set after a pick ends with a space, unlike the initial text,
		        			// and this text is what submit sends as fromDate.
		        			fromDateView.setText(fromDay + "/" + fromMonth
		        					+ "/" + fromYear + " ");
			            }
			        }, fromYear, fromMonth-1, fromDay);
				
				fromDatePicker.show();
			}

		});
	
		toDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same as the from picker but for the to date, opening at the stored to values.
				toDatePicker = new DatePickerDialog(TransactionReportInput.this, 
				        new DatePickerDialog.OnDateSetListener() {
				            @Override
				            public void onDateSet(DatePicker view, int year, 
				                                  int monthOfYear, int dayOfMonth) {
				            	toDay = dayOfMonth;
			        			toMonth = monthOfYear + 1;
			        			toYear = year;
			        			toDateView.setText(toDay + "/" + toMonth
			        					+ "/" + toYear + " ");
				            }
				        }, toYear, toMonth-1, toDay);
					
					toDatePicker.show();
			}

		});
		
		
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Checks run in order and stop at the first failure, which shows its message and
				// focuses that view; the spinner checks catch position -1, reported when nothing
				// is selected, for example with an empty operator list.
				if(fromDateView.getText().toString().length()== 0){
					BasePage.showErrorDialog(TransactionReportInput.this,getResources().getString(R.string.selectdate),R.drawable.error);
					fromDateView.requestFocus();
					return;
				}else if(toDateView.getText().toString().length()== 0){
					BasePage.showErrorDialog(TransactionReportInput.this,getResources().getString(R.string.selectdate),R.drawable.error);
					toDateView.requestFocus();
					return;
				}else if(statusSpinner.getSelectedItemPosition() < 0){
					BasePage.showErrorDialog(TransactionReportInput.this,getResources().getString(R.string.plsselectstatusoption),R.drawable.error);
					statusSpinner.requestFocus();
					return;
				}else if(operatorSpinner.getSelectedItemPosition() < 0){
					BasePage.showErrorDialog(TransactionReportInput.this,getResources().getString(R.string.plsselectoperatoroption),R.drawable.error);
					operatorSpinner.requestFocus();
					return;
				}else{
					String status = statusSpinner.getSelectedItem().toString();
					// statusId is looked up by the selected item's text; text that isn't one of
					// the statusOption labels gives null.
					statusId = statusIdMap.get(status);
					ServiceItem2 objOperatorDTCL = operators.get(operatorSpinner.getSelectedItemPosition());
					operatorId = objOperatorDTCL.getServiceId();

					fromDate = fromDateView.getText().toString();
					toDate = toDateView.getText().toString();

					// The range check gets the stored integer parts, not the view texts, and the
					// request runs only when validateDateRange returns true for the
					// validatebothFromToDate mode.
					if (validateDateRange(TransactionReportInput.this,fromMonth,fromYear,fromDay,toMonth,toYear,toDay,"validatebothFromToDate")) {

						try {
							if (BasePage.isNetworkConnected(TransactionReportInput.this)) {
								// Passes the dates, operator ID, status ID and a fixed list of
								// field keys, and hands the string GetTransactionReport to
								// execute.
								new TransactionReportRequest(TransactionReportInput.this, new TransactionReportCallback() {

									@Override
									public void onResult(ArrayList<StatusItem> ReportList) {

										// status "0" means the report was found
										if(ResponseHandler.getStatusCode().equals("0")){
											// On success this screen finishes after starting
											// TransactionReport with the trnreport title as the
											// tag extra; any other code keeps the form open with
											// an error dialog.
											Intent i = new Intent(TransactionReportInput.this, TransactionReport.class);
											i.putExtra("tag", getResources().getString(R.string.trnreport));
											startActivity(i);
											overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
											finish();
										}else{
											BasePage.showErrorDialog(TransactionReportInput.this,getResources().getString(R.string.trnnotfound),R.drawable.error);
										}

									}

								},fromDate,toDate,operatorId,statusId,"TRNNO","TRNDATE","CUSTOMERMOBILE","AMOUNT","STATUSTEXT","SERVICENAME","SERVICEID","SERVICETYPE","OPRID","STATUSMSG").execute("GetTransactionReport");

							}
							else {
								BasePage.showErrorDialog(TransactionReportInput.this,getResources().getString(R.string.checkinternet),R.drawable.error);
							}

						} 
						catch (Exception e) {
							// An exception from building or starting the request is printed and
							// sent to Crashlytics, and the user sees no dialog.
							e.printStackTrace();
							Crashlytics.logException(e);
						}

					}

				}	

			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		try {
			MenuInflater menuInflater = getMenuInflater();
			// Users whose member level is at least the retailer level get menu_rt, others only the
			// sign-out menu; this screen reads the global levels without refreshing them.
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
		// Only the recharge status and sign-out items trigger an action, but every item is
		// reported as handled.
		if (id == R.id.action_recharge_status) {
			loadLastRecharge(this);
		} else if (id == R.id.action_signout) {
			signOut(this);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs the inherited dismissProgressDialog on every pause, including the pause that
		// follows starting TransactionReport.
		dismissProgressDialog();
	}

}
