/*
 * Shows a list of report entries that depends on the member's level, and opens the matching report
 * screen when a row is tapped. onCreate copies the member level and maximum level from
 * ResponseHandler into AppGlobals, picks one of three OperatorItem arrays, and binds it through
 * MenuAdapter. The click listener then dispatches on the row's displayed title text. Most entries
 * start another activity and finish this one, while the last-recharge and member-outstanding
 * entries first run a network request and navigate only when its callback reports status "0". The
 * discount matrix is opened for a result, so this activity stays alive to show an error when it
 * comes back canceled.
 */
package com.obnoria;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.listener.MemberOutstandingListener;
import com.norvalia.callback.RechargeCallback;
import com.norvalia.model.MemberInfo;
import com.norvalia.data.OutstandingItem;
import com.norvalia.data.RechargeRecord;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.MemberOutstandingRequest;
import com.norvalia.request.OnlineDetailLoader;
import com.crashlytics.android.Crashlytics;
import com.ecommerce.modulelib.ECommerceLauncher;
import com.obnoria.adapter.MenuAdapter;
import com.obnoria.crash.CrashHandler;
import com.obnoria.listener.RetryListener;
import com.obnoria.model.OperatorItem;

import java.util.ArrayList;

public class ReportList extends BaseActivity implements RetryListener {
	ListView listReport;
	OperatorItem[] items;
	/**
	 * Refilled by loadMemberList when the member-list row is tapped; only whether it is null or
	 * empty decides if MemberList opens, and it is not passed along.
	 */
	ArrayList<MemberInfo> memberList;
	/**
	 * Shared by the click branches and the outstanding callback; each one overwrites it just
	 * before starting its activity.
	 */
	Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reportlist);
		
		// Installs the crash handler only when the current default is not already a CrashHandler,
		// so reopening this screen doesn't replace it.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)){
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}
		
		ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.statusBarColor)));

		// The title is wrapped in a white font tag and rendered through Html.fromHtml, so the
		// action bar shows a styled CharSequence.
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +getResources().getString(R.string.txt_reports) + "</font>"));
		
		listReport = (ListView) findViewById(R.id.list_report);
		memberList = new ArrayList<MemberInfo>();
		String ledger = getResources().getString(R.string.lbl_myledger);
		String reportmemberledger =getResources().getString(R.string.lbl_memberledger);
		String mlist = getResources().getString(R.string.topuprcv);
		String topuplist = getResources().getString(R.string.topuplist);
		String memberlist = getResources().getString(R.string.lbl_memberlst);
		String trnrpt = getResources().getString(R.string.trnreport);
		String lastrecharge = getResources().getString(R.string.ministatement);
		String moutstanding = getResources().getString(R.string.moutstanding);
		String discountMatrix = getResources().getString(R.string.discount_matrix);
		String offlineservices = getResources().getString(R.string.offlineservices);
		String ProdOrdStatus = getResources().getString(R.string.prod_ord_status);
		String MemberDiscLdgr = getResources().getString(R.string.lbl_memberdiscledger);
		
		try
		{
			// Both strings must be non-empty before either is parsed; otherwise the AppGlobals
			// values already set are kept. If the first parse succeeds and the second throws,
			// memberLevel is already updated while maxMemberLevel keeps its old value.
			if((!ResponseHandler.getMemberLevel().equalsIgnoreCase("")) && (!ResponseHandler.getMaxMemberLevel().equalsIgnoreCase(""))) {
				AppGlobals.memberLevel = Integer.parseInt(ResponseHandler.getMemberLevel());
				AppGlobals.maxMemberLevel = Integer.parseInt(ResponseHandler.getMaxMemberLevel());
			}
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		// The report entries offered depend on the member's level
		if (AppGlobals.memberLevel >= AppGlobals.maxMemberLevel){
			// With maxMemberLevel 4: level 4 or higher takes this eight-entry list, level 3 takes
			// the next one, and lower levels take the seven-entry list. Equal values land here
			// because this test comes first.
			items = new OperatorItem[] { new OperatorItem(R.drawable.trnreport, trnrpt),
					new OperatorItem(R.drawable.ministatement, lastrecharge), 
					new OperatorItem(R.drawable.mlist, mlist),
					new OperatorItem(R.drawable.myledger, ledger),
					new OperatorItem(R.drawable.discount, discountMatrix),
					new OperatorItem(R.drawable.offlineservices, offlineservices),
					new OperatorItem(R.drawable.ecommerce_report, ProdOrdStatus),
					new OperatorItem(R.drawable.disc_ledger, MemberDiscLdgr)};
		}
		else if (AppGlobals.memberLevel == AppGlobals.maxMemberLevel-1)
		{
			// Same entries as the final list plus the discount matrix, offered only exactly one
			// level below the maximum.
			items = new OperatorItem[] { new OperatorItem(R.drawable.myledger, ledger),
					new OperatorItem(R.drawable.topuprecive, mlist), 
					new OperatorItem(R.drawable.myledger, reportmemberledger),
					new OperatorItem(R.drawable.mlist, memberlist),
					new OperatorItem(R.drawable.moutstanding, moutstanding),
					new OperatorItem(R.drawable.topuprecive, topuplist), 
					new OperatorItem(R.drawable.discount, discountMatrix),
					new OperatorItem(R.drawable.disc_ledger, MemberDiscLdgr)};
		}
		else {
			items = new OperatorItem[] { new OperatorItem(R.drawable.myledger, ledger),
					new OperatorItem(R.drawable.topuprecive, mlist), 
					new OperatorItem(R.drawable.myledger, reportmemberledger),
					new OperatorItem(R.drawable.mlist, memberlist),
					new OperatorItem(R.drawable.moutstanding, moutstanding),
					new OperatorItem(R.drawable.topuprecive, topuplist), 
					new OperatorItem(R.drawable.disc_ledger, MemberDiscLdgr)};
		}
		// The click handler below relies on each listview_item_row being a LinearLayout that holds
		// a txtTitle TextView.
		MenuAdapter adapter = new MenuAdapter(ReportList.this,
				R.layout.listview_item_row, items);
		listReport.setAdapter(adapter);
		listReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dispatch goes by the visible label, not by position, so each check must compare
				// against the same string resource the entry was built with. The checks are
				// separate ifs rather than else-if, so two entries sharing a label would both
				// fire.
				String item_value = ((TextView) (((LinearLayout) view)
						.findViewById(R.id.txtTitle))).getText().toString();
				if (item_value.equals(getResources().getString(R.string.lbl_myledger))) {
					
					
					Log.d("in ledger ", "" + item_value);
					intent = new Intent(ReportList.this, MyLedger.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					// Calling finish() after startActivity means backing out of MyLedger does not
					// return to this instance.
					finish();
				}
				if (item_value.equals(getResources().getString(R.string.lbl_memberdiscledger))) {
					
					
					intent = new Intent(ReportList.this, MemberDiscLedgerReportInput.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}
				if (item_value.equals(getResources().getString(R.string.lbl_memberledger))) {
					
					
					intent = new Intent(ReportList.this, MemberLedger.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}
				if (item_value.equals(getResources().getString(R.string.ministatement))) {
					try
					{
						if (isNetworkConnected(ReportList.this)) {
							// The callback ignores the list it receives and decides only from
							// ResponseHandler's status: "0" opens LastRecharge, and anything else
							// shows the server's message.
							OnlineDetailLoader task = new OnlineDetailLoader(ReportList.this, new RechargeCallback() {
								@Override
								public void onDetailsLoaded(
										ArrayList<RechargeRecord> dealerInfos) {
									if (ResponseHandler.getResponseStatus()
											.equals("0")) {
										intent = new Intent(ReportList.this, LastRecharge.class);
										intent.putExtra("returnPage", "report");
										startActivity(intent);
										overridePendingTransition(R.anim.pull_in_right,
												R.anim.push_out_left);
										finish();
									} else {
										BasePage.showErrorDialog(ReportList.this,ResponseHandler.getResponseMessage(),R.drawable.error);
									}
								}
							},"TRNNO", "SERNAME", "CUSTNO", "AMT", "STATUS", "TRNDATE", "OPRID", "STATUSMSG", "SERID", "SERTYPE");
							// Starts the request by method name; its outcome is handled only in
							// onDetailsLoaded above.
							task.execute("GetLastRecharge");
						}
						else
						{
							BasePage.showErrorDialog(ReportList.this,getResources().getString(R.string.checkinternet),R.drawable.error);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						Crashlytics.logException(e);
						// On failure the exception is logged and a fresh CrashHandler is installed
						// as the default handler again.
						Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(ReportList.this));
					}
				}
				if (item_value.equals(getResources().getString(R.string.trnreport))) {
					intent = new Intent(ReportList.this, TransactionReportInput.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}
				if (item_value.equals(getResources().getString(R.string.lbl_memberlst))) {
					// A null or empty result shows membernotfound and keeps this list open instead
					// of opening MemberList.
					memberList = loadMemberList();
					
					if (memberList != null && memberList.size() > 0) {
						intent = new Intent(ReportList.this, MemberList.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
						finish();
					} else {
						
						BasePage.showErrorDialog(ReportList.this,getResources().getString(R.string.membernotfound),R.drawable.error);
					}

				}
				if (item_value.equals(getResources().getString(R.string.discount_matrix))) {
					intent = new Intent(ReportList.this, DiscountMatrix.class);
					// Opened for a result with request code 20 and without finish(), so this
					// activity survives to receive onActivityResult.
					startActivityForResult(intent, 20);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
				}
				if (item_value.equals(getResources().getString(R.string.topuprcv))) {
					intent = new Intent(ReportList.this, TopupReceiveList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}
				if (item_value.equals(getResources().getString(R.string.topuplist))) {
					intent = new Intent(ReportList.this, TopupList.class);
					startActivity(intent);
					overridePendingTransition(R.anim.pull_in_right,
							R.anim.push_out_left);
					finish();
				}
				if (item_value.equals(getResources().getString(R.string.moutstanding))) {
					try {
				    	// Wallet mode 2 first asks the user to pick between two wallets. Any other
				    	// mode requests the outstanding directly for wallet index 1.
				    	if((ResponseHandler.getWalletMode() == 2)) {
				    		// This local array shadows the items field inside the listener; the
				    		// menu entries in the field are untouched.
				    		CharSequence[] items = {"Regular Wallet","EPC Wallet"};
				    		showWalletChooser(ReportList.this, items);
				    	}
				    	else
				    	{
				    		requestMemberOutstanding(ReportList.this, 1);
				    	}
				    } catch (Exception e) {
				           e.printStackTrace();
						Crashlytics.logException(e);
				      }
				}
				if (item_value.equals(getResources().getString(R.string.offlineservices))) {
					try {
						// ActivityNotFoundException is caught so that, if OSerRptInput can't be
						// started, an error dialog appears instead of a crash.
						intent = new Intent(ReportList.this, OSerRptInput.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,
								R.anim.push_out_left);
						finish();
				    } catch (ActivityNotFoundException e) {
				      e.printStackTrace();
						Crashlytics.logException(e);
				      BasePage.showErrorDialog(ReportList.this, getResources().getString(R.string.error_occured),
								R.drawable.error);
				    }
				}
				if (item_value.equals(getResources().getString(R.string.prod_ord_status))) {
					// Unlike most branches, this one does not finish the list.
					ECommerceLauncher.openOrderStatus(ReportList.this);
				}

			}
		});
		
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Members whose level is at or above maxMemberLevel get menu_rt; everyone else gets
		// menu_signout.
		int menuid = R.menu.menu_signout;
		if (AppGlobals.memberLevel >= AppGlobals.maxMemberLevel)
			menuid = R.menu.menu_rt;
		getMenuInflater().inflate(menuid, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        case R.id.action_recharge_status:
	        	loadLastRecharge(ReportList.this);
	            return true;
	        case R.id.action_signout:
	        	signOut(ReportList.this);
	            return true;
	        // Every id returns true, including unhandled ones, so presses never reach the
	        // superclass handler.
	        default:
	            return true;
	    }
	}

	@Override
	public void resetForm() {

	}

	@Override
	public void onWalletSelected(int selectedIndex) {
		try {
		    	   // Forwards the chosen wallet index unchanged; exceptions are logged instead of
		    	   // propagated.
		    	   requestMemberOutstanding(ReportList.this,selectedIndex);
		       	   
		    } catch (Exception e) {
		      e.printStackTrace();
				Crashlytics.logException(e);
		    }
		
	}
	
	private void requestMemberOutstanding(final ReportList activity, int selectedIndex)
	{
		// A network connection is required first; without one, only the checkinternet error is
		// shown.
		if (isNetworkConnected(activity)) {
			MemberOutstandingRequest task  = new MemberOutstandingRequest(activity, new MemberOutstandingListener() {
				
				@Override
				public void onOutstandingLoaded(ArrayList<OutstandingItem> memberinfo) {

					// Only ResponseHandler's status is checked; the loaded OutstandingItem list is
					// not used here. On "0" MemberOutstanding opens and this list finishes.
					if (ResponseHandler.getResponseStatus().equals("0")) {
						intent = new Intent(activity,MemberOutstanding.class);
						startActivity(intent);
						overridePendingTransition(R.anim.pull_in_right,R.anim.push_out_left);
						finish();
					} else {
						BasePage.showErrorDialog(activity, ResponseHandler.getResponseMessage(), R.drawable.error);
					}
				}
			}, "", selectedIndex, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING");
			task.fetchOutstanding("GetMemberOutstanding");
		} else {
			BasePage.showErrorDialog(activity,getResources().getString(R.string.checkinternet),R.drawable.error);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any progress dialog so it doesn't stay up over a paused screen.
		dismissProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is Activity.RESULT_CANCELED, so only a canceled return from the discount
		// matrix (request 20) shows ResponseHandler's current message.
		if((requestCode == 20) && (resultCode == 0))
		{
			BasePage.showErrorDialog(ReportList.this,ResponseHandler.getResponseMessage(), R.drawable.error);
		}
	}

	@Override
	public void onBackPressed()
	{
		// drawerLayout may be null here; if the drawer is open, back only closes it.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			// Otherwise finishes and returns to HomePage; FLAG_ACTIVITY_CLEAR_TOP brings an
			// existing HomePage forward and drops the activities above it.
			finish();
			Intent intent = new Intent(ReportList.this, HomePage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
