/*
 * Offers SMS-based actions (balance, recharges, transaction status, PIN and centre changes,
 * complaints) as a list and opens the matching screen on tap. Before building the list, onCreate
 * syncs the SMS centre number between the local SMS_TABLE and the static
 * BaseActivity.smsCenterNumber. Taps are dispatched on the row's displayed title. Three entries
 * share SMSCommonActivity and are told apart by the "smsreq" extra. Every tap branch finishes this
 * list after starting its target.
 */
package com.obnoria;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.HelperLib.DatabaseHelper;
import com.obnoria.adapter.MenuAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.model.OperatorItem;

public class SMSActivityList extends AppCompatActivity {
	ListView listReport;
	OperatorItem[] items;
	DatabaseHelper dbHelper;

	/**
	 * Public and static, so it outlives this activity; onCreate reassigns it on every launch and
	 * closes it after reading.
	 */
	public static Cursor cursor = null;


	/**
	 * Finishes the given activity before starting LoginActivity; CLEAR_TOP drops any activities
	 * above an existing LoginActivity.
	 */
	public static void redirectToLogin(Activity act) {
		Intent i = new Intent(act, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		act.finish();
		act.startActivity(i);
	}

	@Override
	public void onBackPressed()
	{
		// Back always leaves this list for LoginEnquiryTab rather than the previous screen.
		finish();
			Intent intent = new Intent(SMSActivityList.this, LoginEnquiryTab.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportlist);

		// Installs the crash handler only when one isn't already the default.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.statusBarColor)));


		dbHelper = new DatabaseHelper(this);

		// Only the first row of the returned cursor is read below.
		cursor = dbHelper.getTableData(DatabaseHelper.SMS_TABLE);


		// Load the stored cell number, or store the current one if none is saved yet
		if (cursor != null) {

			// A saved row wins: its CellNo overwrites BaseActivity.smsCenterNumber. An empty table
			// instead stores the current number, so the next launch finds it. A null cursor skips
			// both.
			if (cursor.moveToFirst()) {
				BaseActivity.smsCenterNumber = cursor.getString(cursor
						.getColumnIndex("CellNo"));
			} else {

				dbHelper.insertValue(DatabaseHelper.SMS_TABLE, "CellNo",
						BaseActivity.smsCenterNumber);

			}

			// The cursor is closed inside the null check, and the helper is closed right after in
			// either case, so later code in onCreate can use neither.
			cursor.close();
		}

		dbHelper.close();


		listReport = (ListView) findViewById(R.id.list_report);
		String balance = getResources().getString(R.string.balance);
		String prepaidrecharge = getResources().getString(R.string.lbl_prepaidrecharge);
		String dthrechare =getResources().getString(R.string.lbl_dthrecharge);
		String postpaidrechare = getResources().getString(R.string.lbl_postpaidrecharge);
		String trnstatus = getResources().getString(R.string.trnstatus);
		String lastrecharge = getResources().getString(R.string.last_recharge);
		String changepin = getResources().getString(R.string.txt_changesmspin);
		String complaint = getResources().getString(R.string.txt_complaint);
		String changecenter = getResources().getString(R.string.chngesmscenter);


		// Nine entries shown in this order; dispatch below matches on label text, not position.
		items = new OperatorItem[] {
				new OperatorItem(R.drawable.wallet, balance),
				new OperatorItem(R.drawable.prepaid, prepaidrecharge),
				new OperatorItem(R.drawable.postpaid, postpaidrechare),
				new OperatorItem(R.drawable.dth, dthrechare),
				new OperatorItem(R.drawable.trnstatus, trnstatus),
				new OperatorItem(R.drawable.changesmspin, changepin),
				new OperatorItem(R.drawable.ministatement, lastrecharge),
				new OperatorItem(R.drawable.changesmspin, changecenter),
				new OperatorItem(R.drawable.myledger, complaint)};

		MenuAdapter adapter = new MenuAdapter(SMSActivityList.this,
				R.layout.listview_item_row, items);
		listReport.setAdapter(adapter);
		listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Each check must use the same string resource the entry was built with, or its
				// tap does nothing.
				String item_value = ((TextView) (((LinearLayout) view)
						.findViewById(R.id.txtTitle))).getText().toString();
				if (item_value.equals(getResources().getString(R.string.balance))) {
					Intent intent = new Intent(SMSActivityList.this, SMSCommonActivity.class);
					// SMSCommonActivity serves three entries; smsreq selects "balance" here, and
					// "lrecharge" and "chpin" below.
					intent.putExtra("smsreq", "balance");
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.lbl_prepaidrecharge))) {

					Intent intent = new Intent(SMSActivityList.this, SMSPrepaid.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.lbl_postpaidrecharge))) {

					Intent intent = new Intent(SMSActivityList.this, SMSPostpaid.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.lbl_dthrecharge))) {

					Intent intent = new Intent(SMSActivityList.this, SMSDTH.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.last_recharge))) {

					Intent intent = new Intent(SMSActivityList.this, SMSCommonActivity.class);
					intent.putExtra("smsreq", "lrecharge");
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.txt_changesmspin))) {

					Intent intent = new Intent(SMSActivityList.this, SMSCommonActivity.class);
					intent.putExtra("smsreq", "chpin");
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.trnstatus))) {

					Intent intent = new Intent(SMSActivityList.this, SMSTrnStatus.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.chngesmscenter))) {

					Intent intent = new Intent(SMSActivityList.this, SMSChangesmsCenter.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

				if (item_value.equals(getResources().getString(R.string.txt_complaint))) {

					Intent intent = new Intent(SMSActivityList.this, SMSComplaintRegstr.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}

			}
		});
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This screen always uses menu_signout, whatever the member level.
		int menuid = R.menu.menu_signout;
		getMenuInflater().inflate(menuid, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case R.id.action_recharge_status:
				// This class is not a BaseActivity, so loadLastRecharge is reached through a
				// BaseActivity created here with new, and this activity is passed in.
				BaseActivity baseActivity = new BaseActivity();
				baseActivity.loadLastRecharge(SMSActivityList.this);
				return true;
			case R.id.action_signout:
				// Sign-out goes straight to LoginActivity through redirectToLogin.
				redirectToLogin(SMSActivityList.this);
				return true;
			default:
				// Unhandled ids still return true, so they never reach the superclass.
				return true;
		}
	}

}
