/*
 * Collects a from and to date, checks the range and fetches the member's ledger for a wallet, then
 * opens MyLedgerReport to show the rows. The date views open pickers that write the static date
 * parts; submit validates them and either fetches at once with wallet 1 or, for account type 2,
 * shows a wallet chooser, while the RetryListener callback onWalletSelected also starts a fetch.
 * fetchLedger posts a SOAP envelope through the Volley queue, cuts the JSON out of the reply and,
 * when STCODE is "0", hands the parsed rows to the next screen through the static LedgerEntry
 * list.
 */
package com.obnoria;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.ResponseHandler;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Load Ledger Report of User
 */
public class MyLedger extends BaseActivity implements RetryListener {
	 /**
	  * The date parts are static and shared with the views. Months are stored 1-based
	  * (January is 1), while DatePickerDialog works 0-based.
	  */
	 private static int fromYear;
	 private static int fromMonth;
	 private static int fromDay;
	 private static int toYear;
	 private static int toMonth;
	 private static int toDay;

	/**
	 * Their displayed text, trimmed, is what gets sent as fromDate and toDate, in day/month/year
	 * form without zero padding, so day 5 of month 3 reads 5/3/ followed by the year.
	 */
	TextView fromDateView;
	TextView toDateView;
    Button submitButton;
    Calendar calendar;
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;
	String fromDate;
	String toDate;
	String currentDate;
	Boolean isReady = true;

	@Override
	public void onWalletSelected(int retryType) {
		// Starts the fetch with the walletType field as it stands; exceptions while starting it
		// are only printed.
		try {
			fetchLedger(walletType);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {

        finish();
        Intent intent = new Intent(this,ReportList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        }
    }


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myledger);
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_myledger) + "</font>"));
		// Every new screen starts on wallet 1; the response handler in fetchLedger also sets it
		// back to 1 after each parsed reply.
		walletType=1;
		fromDateView = (TextView) findViewById(R.id.setLedgerFromdate);
		toDateView = (TextView) findViewById(R.id.setLedgerTodate);
		submitButton = (Button) findViewById(R.id.btn_ledgerSubmit);
        calendar = Calendar.getInstance();
        // Both ends of the range start at today, with the month shifted to 1-based: Calendar.MONTH
        // gives 0 for January, stored here as 1.
        fromYear = calendar.get(Calendar.YEAR);
        fromMonth = calendar.get(Calendar.MONTH) + 1;
        fromDay = calendar.get(Calendar.DAY_OF_MONTH);
        toYear = fromYear;
        toMonth = fromMonth;
        toDay = fromDay;
		// Prefilling both views with today means a submit without touching the pickers asks for a
		// single-day range.
		currentDate = fromDay + "/" + (fromMonth)
				+"/" + fromYear;

		fromDateView.setText(currentDate);
		toDateView.setText(currentDate);

		fromDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, seeded from the stored parts; the month goes
				// back to 0-based, so a stored 12 opens the picker on index 11, December.
				fromDatePicker = new DatePickerDialog(MyLedger.this, new DatePickerDialog.OnDateSetListener() {
                    // when dialog box is closed, below method will be called.
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                        fromDay = selectedDay;
                        fromMonth = selectedMonth + 1;
                        fromYear = selectedYear;
                        // The trailing space written here is removed by trim() on submit before
                        // the text is sent.
                        fromDateView.setText(fromDay + "/" + fromMonth + "/" + fromYear + " ");

                    }
				}, fromYear, fromMonth -1, fromDay);
                fromDatePicker.show();
			}
		});

		toDateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDatePicker = new DatePickerDialog(MyLedger.this, new DatePickerDialog.OnDateSetListener() {
                    // when dialog box is closed, below method will be called.
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

                        toDay = selectedDay;
                        toMonth = selectedMonth + 1;
                        toYear = selectedYear;
                        toDateView.setText(toDay + "/" + toMonth + "/" + toYear + " ");

                    }
				}, toYear, toMonth -1, toDay);
                toDatePicker.show();
			}
		});

		// On Button click
		submitButton.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
               // The views start filled with today's date, so this error only appears if their
               // text has been emptied.
               if (((fromDateView.getText().toString().length() == 0) || (toDateView.getText().toString().length() == 0))) {
                    BasePage.showErrorDialog(MyLedger.this, getResources().getString(R.string.plsenterdate), R.drawable.error);
                } else {
                    fromDate = fromDateView.getText().toString().trim();
                    toDate = toDateView.getText().toString().trim();
                    // The range check works on the static int parts, not on the view text; only a
                    // true result continues toward the fetch.
                    if (validateDateRange(MyLedger.this, fromMonth, fromYear, fromDay, toMonth, toYear, toDay, "validatebothFromToDate")) {

					try {
						// For account type 2 nothing is fetched here; a chooser with two wallet
						// labels is shown instead, and onWalletSelected is the method in this
						// class that then starts a fetch. Other accounts fetch wallet 1 at once.
						if ((ResponseHandler.getAccountType() == 2)) {

							CharSequence[] accountArray = {"Regular Wallet", "EPC Wallet"};
							showWalletChooser(MyLedger.this, accountArray);

						} else {
							walletType = 1;
                            fetchLedger(walletType);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
                    }
                }
				}
		});

	}

	/**
	 * Load Ledger Data Webservice call and parse the JSON response
	 * @param accountType Type of Account
	 */
	private void fetchLedger (int accountType) {

			try {
                // The progress dialog goes up before the request is built; the success,
                // parse-failure and network-error paths below each dismiss it.
                showProgressDialog(MyLedger.this);
                // The ledger request is built from the trimmed date strings, an empty third
                // argument and the wallet, wrapped for the GetMemberLedger operation; it is final
                // so getBody can return it.
                final String soapEnvelope = buildSoapEnvelope(
                        RequestBuilder.buildLedgerRequest(fromDate, toDate, "", accountType), "GetMemberLedger");
                // Method 1 is Volley's POST, which is what makes the body from getBody below get
                // sent.
                StringRequest request = new StringRequest(1, "https://www.service.example/mRechargeWSA/service.asmx",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("MyLedger", response.toString());
                                // Cancels any other request still queued under the same tag, so
                                // repeated submits do not each deliver a reply after this one.
                                AppController.getInstance().getRequestQueue().cancelAll("MyLedger_Req");
                                try {
                                    // The JSON sits inside the SOAP reply, so the text from the
                                    // first "{" to the last "}" is parsed, e.g.
                                    // <r>{"MRRESP":{...}}</r> yields the inner object. With no
                                    // brace, indexOf gives -1 and substring throws, which lands in
                                    // the generic catch below.
                                    JSONObject jsonObject = new JSONObject(response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1));
                                    Log.d("jsonObject", "" + jsonObject);
                                    JSONObject jsonObj = jsonObject.getJSONObject("MRRESP");
                                    ResponseHandler.setStatusCode(jsonObj.getString("STCODE"));

                                    // STCODE "0" is success; any other code shows STMSG as the
                                    // error and stays on this screen.
                                    if (ResponseHandler.getStatusCode().equals("0")) {
                                        ArrayList<LedgerEntry> entries = new ArrayList<LedgerEntry>();
                                        // STMSG arrives as an array for several rows, a single
                                        // object for one row, or a plain value such as a message;
                                        // the last case leaves the list empty and still opens the
                                        // report.
                                        Object check = jsonObj.get("STMSG");
                                        if (check instanceof JSONArray) {
                                            JSONArray jsonArray = jsonObj.getJSONArray("STMSG");

                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonEntry = jsonArray.getJSONObject(i);
                                                LedgerEntry entry = new LedgerEntry();
                                                // All five keys are required; a missing one makes
                                                // getString throw JSONException, which abandons the
                                                // whole list and shows the error dialog instead of a
                                                // partial report.
                                                entry.setTrnDate(jsonEntry.getString("TRNDATE"));
                                                entry.setParticulars(jsonEntry.getString("PARTICULARS"));
                                                entry.setCrAmount(jsonEntry.getString("CRAMT"));
                                                entry.setDrAmount(jsonEntry.getString("DRAMT"));
                                                entry.setBalance(jsonEntry.getString("BALANCE"));
                                                entries.add(entry);
                                            }
                                        } else if (check instanceof JSONObject) {
                                            JSONObject jsonEntry = jsonObj.getJSONObject("STMSG");
                                            LedgerEntry entry = new LedgerEntry();
                                            entry.setTrnDate(jsonEntry.getString("TRNDATE"));
                                            entry.setParticulars(jsonEntry.getString("PARTICULARS"));
                                            entry.setCrAmount(jsonEntry.getString("CRAMT"));
                                            entry.setDrAmount(jsonEntry.getString("DRAMT"));
                                            entry.setBalance(jsonEntry.getString("BALANCE"));
                                            entries.add(entry);
                                        } else {
                                            ResponseHandler.setStatusMessage(jsonObj.getString("STMSG"));

                                        }
                                        // The rows must be stored before the start, because
                                        // MyLedgerReport reads LedgerEntry.getEntries() in its
                                        // onCreate.
                                        LedgerEntry.setEntries(entries);
                                        BasePage.dismissProgressDialog();
                                        Intent intent = new Intent(MyLedger.this, MyLedgerReport.class);
                                        // Request code 23; MyLedgerReport sets RESULT_OK when it
                                        // is left with back.
                                        startActivityForResult(intent, 23);
                                        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    } else {
                                        ResponseHandler.setStatusMessage(jsonObj.getString("STMSG"));
                                        BasePage.showErrorDialog(MyLedger.this, ResponseHandler.getStatusMessage(), R.drawable.error);
                                    }
                                    // Reached after both the success and the error-status
                                    // branches, but not after an exception or a network failure.
                                    walletType = 1;
                                } catch (JSONException jEx) {
                                    BasePage.dismissProgressDialog();
                                    jEx.printStackTrace();
                                    BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " Sorry for the inconvenience. \n" + " Please Try Later", R.drawable.error);
                                    Crashlytics.logException(jEx);
                                } catch (Exception e) {
                                    BasePage.dismissProgressDialog();
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                    BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " Sorry for the inconvenience. \n" + " Please Try Later", R.drawable.error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        VolleyLog.d("MyLedger", "Error: " + volleyError.getMessage());
                        Crashlytics.logException(volleyError);
                        BasePage.dismissProgressDialog();
                        // Order matters: in Volley NoConnectionError is a subclass of
                        // NetworkError, so it is checked first to get its own message; anything
                        // unmatched gets the generic error text.
                        if (volleyError instanceof TimeoutError) {
                            BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " " + getResources().getString(R.string.timeout) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                        } else if (volleyError instanceof NoConnectionError) {
                            BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " " + getResources().getString(R.string.checkinternet), R.drawable.error);
                        } else if (volleyError instanceof AuthFailureError) {
                            BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " " + getResources().getString(R.string.networkAuth) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                        } else if (volleyError instanceof ServerError) {
                            BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " " + getResources().getString(R.string.serverError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                        } else if (volleyError instanceof NetworkError) {
                            BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " " + getResources().getString(R.string.networkError) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                        } else {
                            BasePage.showErrorDialog(MyLedger.this, "MyLedger " + " " + getResources().getString(R.string.error_occured) + " " + getResources().getString(R.string.tryAgain), R.drawable.error);
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() {

                        // String.getBytes() with no charset uses the platform default, which on
                        // Android is UTF-8.
                        return soapEnvelope.getBytes();

                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/soap+xml";
                    }

                };
                // One retry with a backoff multiplier of 1.0: Volley adds the current timeout
                // times the multiplier, so if requestTimeoutMs were 30000 the first try waits
                // 30000 ms and the retry 60000 ms.
                request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 1, 1.0f));
                // The tag here is the one the response handler passes to cancelAll.
                AppController.getInstance().addToRequestQueue(request, "MyLedger_Req");

            } catch (Exception e) {
                // Failures while building or queueing the request are only printed and logged; no
                // error dialog is shown.
                e.printStackTrace();
                Crashlytics.logException(e);
            }
		}

    @Override
    public void resetForm() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AppGlobals.currentLevel >= AppGlobals.requiredLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(this);
                break;

            case R.id.action_signout:
                signOut(this);
                break;

        }


        // Returning true marks every item as handled, including ids not in the switch, so none
        // reach the superclass.
        return true;
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps a progress dialog from outliving the screen when a request is
        // still running as it leaves the foreground.
        dismissProgressDialog();
    }



}
