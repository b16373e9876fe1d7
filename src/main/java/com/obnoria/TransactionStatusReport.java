package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.request.TransactionStatusRequest;
import com.obnoria.adapter.ReportAdapter;
import com.obnoria.crash.CrashHandler;

/**
 * The <code>TransactionStatusReport</code> class or activity is initiated from
 * {@link TransactionStatus} to show transaction report for selected transaction no
 * or customer mobile no.
 */
public class TransactionStatusReport extends BaseActivity {
	
	ListView reportListView;
	@Override
	/** Called when the activity is finished and backed
	 * Navigate to {@link TransactionStatus} */ 
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else {
			// TransactionStatus finished itself, so back starts it afresh. CLEAR_TOP drops
			// anything above an existing copy.
			Intent i = new Intent(TransactionStatusReport.this,TransactionStatus.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	ReportAdapter reportAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transactionreport);


		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		// set color to status bar and action bar
		ActionBar ab = getSupportActionBar();
		assert ab != null;
		ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		ab.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.trnstatus) + "</font>"));

		reportListView = (ListView) findViewById(R.id.listTrnReport);
		// The rows come from the static list filled by the last status request. This screen is
		// only opened after that request returns status "0".
		reportAdapter = new ReportAdapter(TransactionStatusReport.this,R.layout.trnreport_custom_row,TransactionStatusRequest.statusList);
		reportListView.setAdapter(reportAdapter);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();

		// This relies on levels already parsed into AppGlobals, for example by
		// TransactionStatus.onCreateOptionsMenu; nothing is re-read here.
		if(AppGlobals.memberLevel >= AppGlobals.retailerLevel){
			menuInflater.inflate(R.menu.menu_rt, menu);
		}else{
			menuInflater.inflate(R.menu.menu_signout, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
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
		// This closes any progress dialog still showing when the screen pauses.
		dismissProgressDialog();
	}
}
