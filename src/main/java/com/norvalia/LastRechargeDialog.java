/*
 * Dialog listing recent recharges. onCreateView binds a TrnReportAdapter to the shared
 * OnlineDetailLoader.detailList, and the Refresh button calls loadLastRecharge, which runs the
 * GetLastRecharge request and replaces the adapter contents when the shared status code is "0".
 * Cancel dismisses the dialog.
 */
package com.norvalia;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norvalia.adapter.TrnReportAdapter;
import com.norvalia.request.OnlineDetailLoader;
import com.norvalia.data.RechargeRecord;
import com.norvalia.model.ResponseHandler;
import com.norvalia.callback.RechargeCallback;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class LastRechargeDialog extends DialogFragment
{

	ListView listView;
	TrnReportAdapter adapter;
	Button  cancelButton, refreshButton;


	public void loadLastRecharge()
	{
		// Without a connection only an error dialog appears; exceptions are printed and logged to
		// Crashlytics.
		try
		{
			if (BasePage.isNetworkConnected(getActivity()))
			{
				OnlineDetailLoader olt = new OnlineDetailLoader(getActivity(), new RechargeCallback()
				{

					@Override
					public void onDetailsLoaded(ArrayList<RechargeRecord> olist)
					{
						 // Success is judged by the shared ResponseHandler status, not by the list
						 // passed in; on any other code the server message is toasted, and the
						 // toast is skipped if the dialog is no longer attached to an activity.
						 if (ResponseHandler.getStatusCode().equals("0"))
						 {
							 // Clearing first makes a refresh replace the old rows instead of
							 // appending to them.
							 adapter.clear();
							 adapter.addAll(olist);
						 } else if (getActivity() != null)
						 {
							 Toast.makeText(getActivity(), ResponseHandler.getStatusMessage(), Toast.LENGTH_LONG).show();
						 }

					}
				}, "TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE");

				olt.execute("GetLastRecharge");
			}
			else
			{
				BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);

			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Listeners are set here because the buttons are looked up in onCreateView, which runs
		// earlier.
		refreshButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				loadLastRecharge();

			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getDialog().dismiss();
			}
		});

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.lastrecharge_report, null, false);

		listView = (ListView) v.findViewById(R.id.listLastRecharge);

		// Until Refresh is tapped, the list shows whatever detailList already holds.
		adapter = new TrnReportAdapter(getActivity(), R.layout.trnreport_custom_row, OnlineDetailLoader.detailList);
		listView.setAdapter(adapter);

		getDialog().setTitle("Recharges");

		cancelButton = (Button) v.findViewById(R.id.btnCancel);
		refreshButton = (Button) v.findViewById(R.id.btnReferesh);

		return v;
	}

}
