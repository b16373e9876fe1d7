/*
 * Runs the same OTP flow as the add dialog, but to confirm deleting a recipient, using the actions
 * "EKO_SubmitDROTP" and "EKO_ResendDROTP". Views are stored in onCreateView and wired in
 * onActivityCreated. The dialog closes only when the server returns code "0", so a failed attempt
 * keeps it open for another try. Only the "rec_list_delete" origin gets a callback, which passes
 * the beneficiary list to a ReportFlagListener host. Cancel just closes the dialog without telling
 * the host.
 */
package com.prinefen;

import android.app.DialogFragment;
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
import com.prinefen.listener.ReportFlagListener;
import com.prinefen.model.Beneficiary;

public class DeleteRecipientOtpDialog extends DialogFragment
{
	EditText otpEditText;
	Button verifyButton;
    Button cancelButton;
    TextView resendOtpText;
	/**
	 * origin is read from the arguments, and only the value "rec_list_delete" leads to a host
	 * callback.
	 */
	String otp="", origin = "";
	TextView headText;
	
	public DeleteRecipientOtpDialog() {}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
    	View rootView = null;
    	try {
        rootView = inflater.inflate(R.layout.customdilog_otp, null, false);

        otpEditText = (EditText) rootView.findViewById(R.id.otp);

        verifyButton = (Button) rootView.findViewById(R.id.btnVerify);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        resendOtpText = (TextView) rootView.findViewById(R.id.resend_otp);
        headText = (TextView) rootView.findViewById(R.id.head_text);
		headText.setText("Delete Recepient OTP");
        // If the arguments are missing, the exception is logged and origin stays empty. A
        // successful verify then still dismisses the dialog but notifies no host.
        origin = getArguments().getString("origin");
    	}
 		catch(final NullPointerException e){
 			e.printStackTrace();
 		   Crashlytics.logException(e);
 	 	}  
        
        return rootView;
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        verifyButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	otp = otpEditText.getText().toString();
            	// Empty input shows an error and sends nothing.
            	if(otp.isEmpty() || otp.equalsIgnoreCase(""))
            	{
            		BasePage.showMessage(getActivity(), "Please Enter OTP", R.drawable.error);
            	}
            	else
            	{
            		try {
						// When offline, only the check-internet message appears and the dialog
						// stays open.
						if (BasePage.isInternetAvailable(getActivity())) {
						    new OtpRequest(getActivity(), new ComplaintListener() {
						        @Override
						        public void onResponse(String resultString) {
						            if (ResponseHandler.getResponseCode().equals("0")) {

						                // These null checks let a response that arrives after the
						                // dialog or the activity is gone pass without a crash.
						                if (getDialog() != null) {
						                    getDialog().dismiss();
						                }

						                // The host must implement ReportFlagListener; it receives
						                // Beneficiary's list with the flag false.
						                if (origin.equalsIgnoreCase("rec_list_delete") && getActivity() != null) {
						                    ReportFlagListener activity = (ReportFlagListener) getActivity();
						                    activity.onReportLoadedWithFlag(Beneficiary.getBeneficiaryList(), false);
						                }
						            }
						            else {
						                // On failure, the dialog and the typed code remain, so the
						                // user can correct the code and tap verify again.
						                BasePage.showMessage(getActivity(), ResponseHandler.getResponseMessage(), R.drawable.error);
						            }
						        }
						    }, otp).execute("EKO_SubmitDROTP");
						}
						else {
						    BasePage.showMessage(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
						}

					}catch(Exception ex)
					{
						ex.printStackTrace();
						Crashlytics.logException(ex);
					}
            	}
            }
        });
      
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closing here sends no callback, so the host's list is left as it was.
                getDialog().dismiss();
            }
        });
        
        resendOtpText.setOnClickListener(new View.OnClickListener() {
        	
        	
            @Override
            public void onClick(View v) {

				try {
                    if (BasePage.isInternetAvailable(getActivity())) {
                        // An empty string fills the code slot because only a new code is
                        // requested.
                        new OtpRequest(getActivity(), new ComplaintListener() {
                            @Override
                            public void onResponse(String resultString) {
                                if (ResponseHandler.getResponseCode().equals("0")) {
                                    Toast.makeText(getActivity(), ResponseHandler.getResponseMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Failure
                                    BasePage.showMessage(getActivity(), ResponseHandler.getResponseMessage(), R.drawable.error);
                                }
                            }
                        }, "").execute("EKO_ResendDROTP");
                    } else {
                        // When offline, no resend request is made.
                        BasePage.showMessage(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
                    }

                } catch (Exception e) { Crashlytics.logException(e); }
            }
        });
    }
}
