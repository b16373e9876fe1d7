/*
 * Collects a mobile number, an SMS PIN and an optional email, checks them on the device, then
 * posts them as one form field to the forgot-password web service through Volley. The click
 * listener builds the payload with RequestBuilder, shows a progress dialog through a BaseActivity
 * instance, and queues the request under the tag "ForgetPwd_Req". The response listener pulls the
 * JSON object out of the body and stores its status message and code in ResponseHandler. On code
 * "0" it shows a dialog whose OK button returns RESULT_OK. Parse and network failures show error
 * dialogs and are logged to Crashlytics.
 */
package com.obnoria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.AppController;
import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.model.ResponseHandler;
import com.obnoria.crash.CrashHandler;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPwd extends AppCompatActivity {
	/**
	 * Used here only to show the progress dialog; dismissal goes through the static
	 * BaseActivity.dismissProgressDialog.
	 */
	BaseActivity baseActivity;
	public String statusText = null;
	Button forgotButton;

	@Override
	public void onBackPressed() {

		// Reports RESULT_CANCELED to the caller, so a back press can be told apart from a
		// successful reset, which sets RESULT_OK.
		finish();
		setResult(RESULT_CANCELED);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpwd);

		// Installs a CrashHandler only when the current default handler is not already one, so
		// each new creation does not replace an existing CrashHandler.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		baseActivity = new BaseActivity();


		forgotButton = (Button) findViewById(R.id.btn_forgot);

		forgotButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// The fields are looked up on each click, so the values read are what the fields
				// hold at that moment.
				EditText mobileno = (EditText) findViewById(R.id.mobileno);
				EditText smspin  = (EditText) findViewById(R.id.smspin);
				EditText email = (EditText) findViewById(R.id.email);
				String str_email = "";


				// Checks run in a fixed order and stop at the first failure, focusing that field:
				// empty mobile, then empty PIN, then mobile length. For example, "98765" passes
				// the first check but fails the ten-character test.
				if (mobileno.getText().toString().length() == 0) {

					BasePage.showErrorDialog(ForgetPwd.this, getResources().getString(R.string.plsentermobileno), R.drawable.error);

					mobileno.requestFocus();
					return;
				}


				if (smspin.getText().toString().length() == 0) {

					BasePage.showErrorDialog(ForgetPwd.this, getResources().getString(R.string.plsentersmspin), R.drawable.error);

					smspin.requestFocus();
					return;
				}


				if (mobileno.getText().toString().length() != 10) {

					BasePage.showErrorDialog(ForgetPwd.this, getResources().getString(R.string.plsenterdigitmobno), R.drawable.error);
					mobileno.requestFocus();
					return;
				}
				// Email is optional: empty input sends an empty string, and any non-empty value
				// must pass BaseActivity.isValidEmail.
				if (email.getText().toString().length() == 0) {
					str_email = "";
				}else{
					str_email=email.getText().toString();
					if (!BaseActivity.isValidEmail(str_email)) {
						BasePage.showErrorDialog(ForgetPwd.this, getResources().getString(R.string.plsenteremailformat), R.drawable.error);
						email.requestFocus();
						return;
					}
				}


				try {
					baseActivity.showProgressDialog(ForgetPwd.this);
					// requestData is final so the anonymous getParams override below can read it
					// when Volley builds the request body.
					final String requestData = RequestBuilder.forgotPasswordRequest(mobileno.getText().toString(),smspin.getText().toString(),str_email);

					// Post params to be sent to the server
					StringRequest req = new StringRequest(Request.Method.POST,
							"https://www.rechargeportal.example/mRechargeWSA/service.asmx/ForgotPassword", new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.d("ForgetPwd", response
									.toString());
							// When this response arrives, cancels any other request still queued
							// under the same tag, such as one from a repeated tap.
							AppController.getInstance().getRequestQueue()
									.cancelAll("ForgetPwd_Req");
							try {

								// Keeps the text from the first "{" through the last "}", so text
								// around the JSON is dropped. If the body has no braces, substring
								// throws and the catch below shows the inconvenience dialog.
								JSONObject object = new JSONObject(response
										.substring(response.indexOf("{"),
												response.lastIndexOf("}") + 1));
								Log.d("jsonObject", "" + object);
								JSONObject jsonObject = object
										.getJSONObject("MRRESP");

								// The status is stored in the shared ResponseHandler before the
								// code is compared, so later readers see this response's values.
								ResponseHandler.setStatusMessage(jsonObject.getString("STMSG"));
								ResponseHandler.setStatusCode(jsonObject.getString("STCODE"));


								if (ResponseHandler.getStatusCode().equals("0"))
								{
									BaseActivity.dismissProgressDialog();
									final AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPwd.this);
									builder.setTitle(R.string.app_name);
									builder.setMessage(ResponseHandler.getStatusMessage());
									builder.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// RESULT_OK is set here, on OK, so the caller gets
													// it only after the user acknowledges the success
													// message.
													setResult(RESULT_OK);

													finish();
												}
											});

									builder.show();
								}else{
									BasePage.showErrorDialog(ForgetPwd.this,
											ResponseHandler.getStatusMessage(), R.drawable.error);

								}



							} catch (Exception e) {
								BaseActivity.dismissProgressDialog();
								e.printStackTrace();
								Crashlytics.logException(e);
								BasePage.showErrorDialog(ForgetPwd.this,"ForgetPwd "+ getResources().getString(R.string.inconvinience), R.drawable.error);

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("ForgetPwd", "Error: "
									+ error.getMessage());
							Crashlytics.logException(error);
							BaseActivity.dismissProgressDialog();
							// Error types are tested from specific to general. NoConnectionError
							// is a subclass of NetworkError, so it must be checked first, or its
							// message would never show.
							if (error instanceof TimeoutError) {

								BasePage.showErrorDialog(ForgetPwd.this,"ForgetPwd  "+ getResources().getString(R.string.timeout)+" "+ getResources().getString(R.string.tryAgain), R.drawable.error);
							} else if (error instanceof NoConnectionError) {


								BasePage.showErrorDialog(ForgetPwd.this,"ForgetPwd  "+ getResources().getString(R.string.checkinternet), R.drawable.error);
							} else if (error instanceof AuthFailureError) {
								BasePage.showErrorDialog(ForgetPwd.this,"ForgetPwd  "+ getResources().getString(R.string.networkAuth)+" "+ getResources().getString(R.string.tryAgain), R.drawable.error);
							} else if (error instanceof ServerError) {

								BasePage.showErrorDialog(ForgetPwd.this,"ForgetPwd  "+ getResources().getString(R.string.serverError)+" "+ getResources().getString(R.string.tryAgain), R.drawable.error);
							} else if (error instanceof NetworkError) {

								BasePage.showErrorDialog(ForgetPwd.this,"ForgetPwd  "+ getResources().getString(R.string.networkError)+" "+ getResources().getString(R.string.tryAgain), R.drawable.error);
							} else {

								BasePage.showErrorDialog(ForgetPwd.this,"ForgetPwd  "+ getResources().getString(R.string.error_occured)+" "+ getResources().getString(R.string.tryAgain), R.drawable.error);
							}
						}
					}) {

						@Override
						protected Map<String, String> getParams() {
							// The whole payload built by RequestBuilder travels in a single form
							// parameter named sRequest.
							Map<String, String> params = new HashMap<String, String>();
							params.put("sRequest", requestData);
							return params;
						}
					};
				// One retry with a backoff multiplier of 1.0: the request is tried at most twice,
				// and each attempt uses the same requestTimeoutMs timeout.
				req.setRetryPolicy(new DefaultRetryPolicy(
						BaseActivity.requestTimeoutMs,
						1, 1.0F));
				AppController.getInstance()
						.addToRequestQueue(req, "ForgetPwd_Req");
				} catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}
			}
		});

	}


	@Override
	protected void onPause() {
		super.onPause();

		// Dismisses the shared progress dialog when the screen leaves the foreground, so it is not
		// left showing after this screen is gone.
		BaseActivity.dismissProgressDialog();
	}

}
