/*
 * Collects the one-time code that confirms adding a recipient, submits it, and reports the result
 * to the hosting activity. onCreateView inflates the shared OTP layout, stores the views in fields
 * and reads the "origin" argument. onActivityCreated then wires the verify, cancel and resend
 * views, so it relies on those fields already being set. Verify sends the typed code with the
 * action "EKO_SubmitAROTP", and resend requests a new code with "EKO_ResendAROTP". Both callbacks
 * read the outcome from ResponseHandler's static code and message and ignore the string passed to
 * onResponse.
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
import com.norvalia.listener.OperatorChoiceListener;
import com.prinefen.requests.OtpRequest;
import com.prinefen.listener.ReportFlagListener;
import com.prinefen.model.Beneficiary;

public class AddRecipientOtpDialog extends DialogFragment
{
	EditText otpEditText;
	Button verifyButton;
    Button cancelButton;
    TextView resendOtpText;
	/**
	 * otp holds the text read at the last verify tap; origin picks which host callback runs and
	 * comes only from the "origin" argument.
	 */
	String otp="", origin = "";
	TextView headText;
	
	/**
	 * Kept public and empty so the framework can recreate the fragment; the origin travels in the
	 * arguments bundle instead.
	 */
	public AddRecipientOtpDialog() {}
	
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
		headText.setText("Recepient OTP");
        // With no arguments, getArguments() is null, the NullPointerException is caught and
        // logged, and origin keeps its empty default. A successful verify then notifies no host,
        // and cancel takes the ReportFlagListener branch.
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
        // The listeners are attached here rather than in onCreateView and use the view fields
        // assigned there.
        verifyButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	// The text is read at tap time, so a code corrected after a failed attempt is used
            	// on the next tap.
            	otp = otpEditText.getText().toString();
            	// Empty input shows an error and sends nothing, and the dialog stays open.
            	if(otp.isEmpty() || otp.equalsIgnoreCase(""))
            	{
            		BasePage.showMessage(getActivity(), "Please Enter OTP", R.drawable.error);
            	}
            	else
            	{
            		try {
						// When offline, only the check-internet message is shown and no request is
						// made.
						if (BasePage.isInternetAvailable(getActivity())) {

						    // OtpRequest receives the activity, this callback and the typed code;
						    // the string passed to execute names the action.
						    new OtpRequest(getActivity(), new ComplaintListener() {

						        @Override
						        public void onResponse(String resultString) {
						            // Code "0" is success. "rec_add" shows a long toast and calls
						            // onOperatorChosen(0), so the host must implement
						            // OperatorChoiceListener. "rec_adapter" shows a success
						            // message, and "rec_list_delete" shows none. Both pass the
						            // beneficiary list to a ReportFlagListener host. Any other
						            // origin does nothing beyond dismissing.
						            if (ResponseHandler.getResponseCode().equals("0")) {

						                if (origin.equalsIgnoreCase("rec_add")) {  // On Success
						                    Toast.makeText(getActivity(), ResponseHandler.getResponseMessage(), Toast.LENGTH_LONG).show();
						                    OperatorChoiceListener activity = (OperatorChoiceListener) getActivity();
						                    activity.onOperatorChosen(0);
						                } else if (origin.equalsIgnoreCase("rec_adapter")) {  // On Success
						                    BasePage.showMessage(getActivity(), ResponseHandler.getResponseMessage(), R.drawable.success);
						                    ReportFlagListener activity = (ReportFlagListener) getActivity();
						                    activity.onReportLoadedWithFlag(Beneficiary.getBeneficiaryList(), false);
						                } else if (origin.equalsIgnoreCase("rec_list_delete")) {
						                    ReportFlagListener activity = (ReportFlagListener) getActivity();
						                    activity.onReportLoadedWithFlag(Beneficiary.getBeneficiaryList(), false);
						                }
						            }
						            else {  // Failure
						                BasePage.showMessage(getActivity(), ResponseHandler.getResponseMessage(), R.drawable.error);
						            }
						            // This runs after success and failure alike, so a wrong code
						            // also closes the dialog.
						            getDialog().dismiss();
						        }
						    }, otp).execute("EKO_SubmitAROTP");
						}
						else {
						    BasePage.showMessage(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
						}
					}catch(Exception ex)
					{
						// Any exception while starting the request is printed and logged, and the
						// dialog stays open.
						ex.printStackTrace();
						Crashlytics.logException(ex);
					}
            	}
            }
        });
      
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel closes the dialog and notifies the host: the add-recipient screen (origin
                // "rec_add") as an OperatorChoiceListener, the recipient list's host with a null
                // list and flag true as a ReportFlagListener.
                getDialog().dismiss();
                getDialog().dismiss();
                // Returning early keeps the "rec_add" host from being cast to ReportFlagListener;
                // any other origin, including an empty one, takes the list path.
                if (origin.equalsIgnoreCase("rec_add")) {
                    ((OperatorChoiceListener) getActivity()).onOperatorChosen(0);
                    return;
                }
                ReportFlagListener activity = (ReportFlagListener) getActivity();
                activity.onReportLoadedWithFlag(null, true);
            }
        });
        
        // Resend leaves the dialog open and the typed text untouched, and only reports the
        // outcome.
        resendOtpText.setOnClickListener(new View.OnClickListener() {
        	
        	
            @Override
            public void onClick(View v) {

				try {

                    if (BasePage.isInternetAvailable(getActivity())) {
                        // An empty string fills the code slot because no code is being submitted
                        // here.
                        new OtpRequest(getActivity(), new ComplaintListener() {
                            @Override
                            public void onResponse(String resultString) {
                                // Success shows the server message as a short toast, and failure
                                // shows it as an error message.
                                if (ResponseHandler.getResponseCode().equals("0")) {
                                    Toast.makeText(getActivity(), ResponseHandler.getResponseMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    // Failure
                                    BasePage.showMessage(getActivity(), ResponseHandler.getResponseMessage(), R.drawable.error);
                                }
                            }
                        }, "").execute("EKO_ResendAROTP");
                    } else {
                        BasePage.showMessage(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
                    }
                } catch (Exception e)
                {
                    // Unlike the verify path, a failure here is only logged, not printed.
                    Crashlytics.logException(e);
                }
            }
        });
    
    }
}
