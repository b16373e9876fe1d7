/*
 * Asks for the sender's mobile number, stores it in TransferSession and opens the money-send
 * screen. onCreateView inflates the layout, stores the input and buttons in fields and sets the
 * dialog title. onActivityCreated attaches the listeners that use those fields. Invalid input
 * keeps the dialog open with an error message.
 */
package com.prinefen;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvalia.BasePage;
import com.prinefen.model.TransferSession;

public class MobileNumberDialog extends DialogFragment
{
	EditText mobileEditText;
	Button submitButton;
    Button cancelButton;
	String mobileNumber="";
	
	public MobileNumberDialog() {}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.customdilogmtransfer, null, false);
        mobileEditText = (EditText) rootView.findViewById(R.id.m_mobileno);
 
        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        // The title is set through getDialog(), so this fragment is meant to be shown as a dialog,
        // not embedded in a layout.
        getDialog().setTitle(getResources().getString(R.string.mtransfer));
        
        return rootView;
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        submitButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	mobileNumber = mobileEditText.getText().toString();
            	// Empty input shows the enter-mobile message and stops there.
            	if(mobileNumber.isEmpty() || mobileNumber.equalsIgnoreCase(""))
            	{
            		BasePage.showMessage(getActivity(), getResources().getString(R.string.plsentermobno), R.drawable.error);
            	}
            	else
            	{
            		// Only the character count is checked: "98765" has length 5 and shows the
            		// length message, while exactly 10 characters pass.
            		if(mobileNumber.length() != 10)
            		{
            			BasePage.showMessage(getActivity(), getResources().getString(R.string.mobilelength), R.drawable.error);
            		}
            		else
            		{
	                	// The number is stored before the dialog closes and before the send screen
	                	// is started.
	                	TransferSession.setMobileNumber(mobileNumber);
	            		getDialog().dismiss();
	            		// openSend starts the send screen for a result with request code 400, from
	            		// the activity hosting this dialog.
	            		MoneyTransferHome.openSend(getActivity());
            		}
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
}
