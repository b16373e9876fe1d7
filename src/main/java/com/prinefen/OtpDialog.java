/*
 * Dialog where a sender enters and submits a one-time password or asks for it to be sent again.
 * onCreateView inflates the layout and prefills the code given to the constructor.
 * onActivityCreated runs after it and wires the buttons to the views it found. Both server calls
 * go through OtpRequest and read their outcome from the shared ResponseHandler. A successful
 * submit opens MoneyTransferSend and finishes the host activity; a successful resend puts the
 * returned text into the input box.
 */
package com.prinefen;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;
import com.prinefen.requests.OtpRequest;

// Sender OTP dialog
@SuppressLint("ValidFragment")
public class OtpDialog extends DialogFragment {

    /**
     * Views are assigned in onCreateView and used by the listeners set in onActivityCreated.
     */
    EditText otpEdit;
    TextView headTextView, resendOtpView;
    Button verifyButton, cancelButton;
    /**
     * Holds the prefilled code, then the typed code on verify, or the server's response after a
     * resend.
     */
    String otp = "";

    public OtpDialog()
        {
            super();
        }

    /**
     * Prefills the box with the given code. The lint suppression on the class covers this
     * non-default constructor.
     */
    OtpDialog(String otpStr)
        {
            super();
            otp = otpStr;
        }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The typed text replaces any stored code, so the value submitted is what the box
                // shows.
                otp = otpEdit.getText().toString();

                // An empty code only shows an error, and no request is sent.
                if (otp.isEmpty() || otp.equalsIgnoreCase(""))
                {
                    BasePage.showErrorDialog(getActivity(), "Please Enter OTP",R.drawable.error);
                }
                else
                    {

                        try {

                            if (BasePage.isNetworkConnected(getActivity()))
                                {
                                    // Submits the typed code. On status "0" the dialog closes,
                                    // MoneyTransferSend opens and the host activity finishes.
                                    // Otherwise the server's message is shown and the dialog stays
                                    // open for another try.
                                    new OtpRequest(getActivity(), new ComplaintListener() {
                                        @Override
                                        public void onResponse(String response)
                                            {
                                                if (ResponseHandler.getStatusCode().equals("0"))
                                                    {
                                                        OtpDialog.this.getDialog().dismiss();
                                                        Intent i = new Intent(getActivity(), MoneyTransferSend.class);
                                                        getActivity().startActivity(i);
                                                        getActivity().finish();
                                                    }
                                                else
                                                    {
                                                        BasePage.showErrorDialog(getActivity(), ResponseHandler.getStatusMessage(),R.drawable.error);
                                                    }
                                        }
                                    }, otp).start("EKO_SubmitCOTP");
                            }
                        else
                            {
                                BasePage.showErrorDialog(getActivity(),getResources().getString(R.string.checkinternet),R.drawable.error);
                            }
                    }
                    catch (Exception ex)
                        {
                            // Exceptions are printed and reported to Crashlytics, with no dialog
                            // shown.
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending any request.
                OtpDialog.this.getDialog().dismiss();
            }
        });


        resendOtpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (BasePage.isNetworkConnected(getActivity()))
                        {
                            // Resend passes an empty code. On status "0" the response string is
                            // stored and copied into the box.
                            new OtpRequest(getActivity(), new ComplaintListener() {
                                @Override
                                public void onResponse(String response)
                                    {
                                        if (ResponseHandler.getStatusCode().equals("0"))
                                            {
                                                Toast.makeText(getActivity(), "OTP Sent Successfully", Toast.LENGTH_SHORT).show();
                                                otp = response;
                                                if (!otp.equalsIgnoreCase("") || otp != null)
                                                    {
                                                        otpEdit.setText(otp);
                                                    }
                                            }
                                        else
                                            {
                                                BasePage.showErrorDialog(getActivity(), ResponseHandler.getStatusMessage(),R.drawable.error);
                                            }
                                }
                            },"").start("EKO_ResendCOTP");
                        }
                    else
                        {
                            BasePage.showErrorDialog(getActivity(),getResources().getString(R.string.checkinternet),R.drawable.error);
                        }
                }
                catch (Exception ex)
                    {
                        // Failures here are only reported to Crashlytics.
                        Crashlytics.logException(ex);
                    }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the dialog window supplies the layout parameters.
        View v = inflater.inflate(R.layout.customdilog_otp, null, false);
        otpEdit = (EditText)v.findViewById(R.id.otp);
        verifyButton = (Button) v.findViewById(R.id.btnVerify);
        cancelButton = (Button) v.findViewById(R.id.btnCancel);
        resendOtpView = (TextView) v.findViewById(R.id.resend_otp);
        headTextView = (TextView) v.findViewById(R.id.head_text);
        // The heading is set in code, not taken from the layout.
        headTextView.setText("Sender OTP");
        // Prefills the box with the constructor's code. The no-argument constructor leaves it
        // empty.
        if (!otp.equalsIgnoreCase("") || otp != null)
            {
                otpEdit.setText(otp);
            }
        return v;
    }
}
