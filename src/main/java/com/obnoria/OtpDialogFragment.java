/*
 * Collects a one-time code in a dialog, posts it to a remote validation service with Volley and,
 * on success, records the phone number locally and opens the home screen. onCreateView binds the
 * views, onActivityCreated wires the buttons, and the submit button passes the typed text to
 * validateOtp. The request callbacks share the static progress dialog and ResponseHandler, which
 * holds the parsed status code and message and supplies the mobile number used for the local
 * record.
 */
package com.obnoria;

import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norvalia.AppController;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.model.ResponseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtpDialogFragment extends DialogFragment {
    String otp;

    EditText otpEdit;
    Button cancelButton, submitButton;
    TextInputLayout otpInputLayout;

    BaseActivity baseActivity;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is taken exactly as typed, so any leading or trailing spaces are sent
                // along.
                otp = otpEdit.getText().toString();

                // An empty field only shows an inline error and returns focus to the field; no
                // request is made.
                if (otp.length() <= 0 ){
                    otpInputLayout.setErrorEnabled(true);
                    otpInputLayout.setError("Enter OTP");
                    otpEdit.requestFocus();
                }else {
                    validateOtp(otp);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

    }

    /**
     * Builds a POST request with a single form field under AppGlobals.requestParamKey, whose value
     * is built from the code; the result is handled in Volley's response or error callback.
     */
    public void validateOtp(final String toString) {
        // The dialog shown here is dismissed on the success path, the status-error path, the
        // parse-failure path, the empty-body path and the network-error path.
        BasePage.showProgressDialog(getActivity());

        try {
        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://www.recharge-portal.example/mRechargeWSA/service.asmx/ValidateOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                // Once this response arrives, any other queued requests carrying the same
                // "Send_Login" tag are cancelled.
                AppController.getInstance().getRequestQueue().cancelAll("Send_Login");
                String responseStringFinal;
                if (response != null && !response.isEmpty()) {
                    try {

                        // The JSON is cut from the first "{" to the last "}", so a body like
                        // <string>{"MRRESP":{...}}</string> becomes {"MRRESP":{...}}. With no
                        // brace both indexes are -1, substring throws, and the catch below shows
                        // the generic message.
                        int first = response.indexOf("{");
                        int last = response.lastIndexOf("}");
                        responseStringFinal = response.substring(first, last + 1);

                        JSONObject jsonObject = new JSONObject(responseStringFinal);
                        Log.d("jsonObject", "" + jsonObject);
                        JSONObject jResult = jsonObject.getJSONObject("MRRESP");

                        // The message and code are stored before the test, so other code can read
                        // both from ResponseHandler afterwards.
                        ResponseHandler.setStatusMessage(jResult.getString("STMSG"));
                        ResponseHandler.setStatusCode(jResult.getString("STCODE"));
                        // "0" is the only success code; any other value shows the server's STMSG
                        // text to the user.
                        if (ResponseHandler.getStatusCode().equals("0")) {
                            BasePage.dismissProgressDialog();
                            DatabaseHelper db = new DatabaseHelper(getActivity());
                            // A row with status "0" is inserted only when none exists yet for this
                            // number, so repeated logins add no duplicates.
                            Cursor cursor = db.getRowsWhere(DatabaseHelper.mobileNumberTable, "MobileNumber", ResponseHandler.getMobileNumber());
                            if (cursor != null && cursor.getCount() <= 0) {
                                db.insertMobileNumber(DatabaseHelper.mobileNumberTable, ResponseHandler.getMobileNumber(), "0");
                            }
                            assert cursor != null;
                            cursor.close();
                            Intent mIntent = new Intent(getActivity(), HomePage.class);
                            getActivity().startActivity(mIntent);

                        } else {
                            BaseActivity.dismissProgressDialog();
                            BaseActivity.showErrorDialog(getActivity(), ResponseHandler.getStatusMessage(), R.drawable.error);
                        }


                    } catch (Exception e) {
                        // A missing MRRESP, STMSG or STCODE field ends up here as a JSON
                        // exception, which is logged before the inconvenience message is shown.
                        e.printStackTrace();Crashlytics.logException(e);
                        BaseActivity.dismissProgressDialog();
                        BaseActivity.showErrorDialog(getActivity(), getActivity().getResources().getString(R.string.inconvinience), R.drawable.error);
                    }
                } else {
                    BaseActivity.dismissProgressDialog();
                    BaseActivity.showErrorDialog(getActivity(), getActivity().getResources().getString(R.string.inconvinience), R.drawable.error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts that remain after the retry show a different
                // string, error_occured.
                Crashlytics.logException(error);
                BaseActivity.dismissProgressDialog();
                BaseActivity.showErrorDialog(getActivity(), getActivity().getResources().getString(R.string.error_occured), R.drawable.error);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppGlobals.requestParamKey, RequestBuilder.buildValidateOtpRequest(toString));
                return params;
            }
        };

        // The timeout comes from AppGlobals.requestTimeout, with one retry. Volley adds the
        // timeout times the multiplier of 1 before retrying, so the second attempt gets twice as
        // long.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(AppGlobals.requestTimeout, 1, 1f));
        // This tag is the one that onResponse cancels.
        AppController.getInstance().addToRequestQueue(mRequest, "Send_Login");
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_otp_layout, null, false);
        otpEdit = (EditText) v.findViewById(R.id.otp);
        cancelButton = (Button) v.findViewById(R.id.btnReject);
        submitButton = (Button) v.findViewById(R.id.btnAccept);
        otpInputLayout = (TextInputLayout) v.findViewById(R.id.otpInputLayout);
        baseActivity = new BaseActivity();

        return v;
    }
}
