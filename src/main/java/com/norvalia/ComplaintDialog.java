/*
 * Dialog for filing a complaint about one transaction. onCreateView inflates the layout and fills
 * the remark spinner. onActivityCreated restores the transaction and mobile numbers from the
 * arguments and wires the controls. The submit button passes the chosen remark to submitComplaint,
 * which sends a ComplaintRegister request through BillPaymentTask and reads the outcome from the
 * shared ResponseHandler status fields.
 */
package com.norvalia;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.request.BillPaymentTask;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;
import com.crashlytics.android.Crashlytics;
import com.piotrek.customspinner.CustomSpinner;

public class ComplaintDialog extends DialogFragment {

	TextView trnNoView, mobileNoView;
	Button submitButton;
	CustomSpinner remarkSpinner;
	/**
	 * Stays empty until a real remark is picked; selecting the placeholder afterwards keeps the
	 * last real choice.
	 */
	String remark="";
	Context context;
	BasePage basePage;
	String trnNo, mobileNo;

	public ComplaintDialog() {
	}

	/**
	 * The values are also kept in the fragment arguments, so a fragment the system recreates
	 * through the no-argument constructor gets them back in onActivityCreated.
	 */
	public ComplaintDialog(Context context, String trnNo, String mobileNo){
		this.context = context;
		this.trnNo = trnNo;
		this.mobileNo = mobileNo;
		Bundle args = new Bundle();
		args.putString("trnNo", trnNo);
		args.putString("mobileNo", mobileNo);
		setArguments(args);
	}

	/**
	 * The second argument is the remark, and the request text is that remark plus " Trn No.: " and
	 * the number, e.g. "Late Recharge Success Trn No.: 123"; with no remark chosen the text starts
	 * with the space. Without a connection only an error dialog is shown, and any exception is
	 * printed and sent to Crashlytics.
	 */
	public void submitComplaint(String trnNo, String string){
		try {
			if (BasePage.isNetworkConnected(getActivity())) {
				BillPaymentTask mrt = new BillPaymentTask(getActivity(), new ComplaintListener() {
					@Override
					public void onResponse(final String result) {
						// Only status "0" closes the dialog, unless the user closed it before the
						// reply came. The server message is toasted for both success and failure.
						if (ResponseHandler.getStatusCode().equals("0") && getDialog() != null) {
							getDialog().dismiss();
						}
						Toast.makeText(context, ResponseHandler.getStatusMessage(), Toast.LENGTH_LONG).show();

					}
				}, "1", string + " Trn No.: " + trnNo);
				mrt.execute("ComplaintRegister");

			} else {
				BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		// Runs after onCreateView, so the views used below already exist; the values are read from
		// the arguments rather than the fields so a recreated fragment also gets them.
		context = getActivity();
		trnNo = getArguments().getString("trnNo");
		mobileNo = getArguments().getString("mobileNo");

		trnNoView.setText(trnNo);
		mobileNoView.setText(mobileNo);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComplaint(trnNo, remark);
			}
		});

		remarkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {


				// This text must match the placeholder passed to initializeStringValues in
				// onCreateView, or the placeholder would be stored as a remark.
				if (!parent.getSelectedItem().equals("--- Select Remark ---")) {
					remark =  parent.getSelectedItem().toString();

				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.custom_complaint_dialog, null, false);

		trnNoView = (TextView) v.findViewById(R.id.trnno);
		mobileNoView = (TextView) v.findViewById(R.id.mobileno);
		submitButton = (Button) v.findViewById(R.id.btnSubmit);
		remarkSpinner = (CustomSpinner) v.findViewById(R.id.number_spinner);
		basePage = new BasePage();
		getDialog().setTitle("Complaint");
		String[] remarkArray = {"Customer Not Get Balance", "Wrong Operator Recharge", "Late Recharge Success"};
		// The second argument is the placeholder shown first; the selection listener checks for
		// its exact text.
		remarkSpinner.initializeStringValues(remarkArray, "--- Select Remark ---");


		return v;
	}
}
