/*
 * Home screen shown after login: the action bar carries the title and balance, and the screen
 * shows a banner slider, a news footer and a three-column grid of operators from
 * AppGlobals.operatorList. In onCreate, the member and retailer levels from ResponseHandler are
 * parsed into AppGlobals and compared. A member level at or above the retailer level takes the
 * retailer path, which uses the service list and its local table; any other level takes the
 * member-list path. The same comparison picks the options menu. Balance and news updates arrive
 * through a receiver for "home_bal_update", and onRequestComplete reports requests that change the
 * balance and sends a balance broadcast.
 */
package com.obnoria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.LoginHelper;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.MemberListCallback;
import com.norvalia.listener.BalanceRefreshListener;
import com.norvalia.listener.ServiceListCallback;
import com.norvalia.model.MemberInfo;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.MemberRequest;
import com.norvalia.request.NewsRequest;
import com.norvalia.request.ServiceListRequest;
import com.obnoria.adapter.OperatorGridAdapter;
import com.obnoria.crash.CrashHandler;
import com.crashlytics.android.Crashlytics;

import ir.apend.slider.model.Slide;
import ir.apend.slider.ui.Slider;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends BaseActivity implements BalanceRefreshListener {

	private GridView oprGridView;
	/**
	 * Static so updateBalance can refresh the subtitle from the receiver; updateBalance does
	 * nothing while it is null.
	 */
	static ActionBar actionBar;

	static TextView footerText;
	static String appVersion;

	/**
	 * Last balance read from ResponseHandler, refreshed both in onCreate and in updateBalance.
	 */
	static String balance;
	private Slider bannerSlider;
	RecyclerView recyclerView;
	DatabaseHelper dbHelper;
	RelativeLayout rootLayout;


	/**
	 * Rewrites the action bar subtitle as white HTML text of the form "label: balance", using the
	 * given context's resources. Any exception is printed and swallowed, so callers such as the
	 * receiver are not interrupted.
	 */
	public void updateBalance(Context activityContext) {
		try {
			if (actionBar != null) {
				balance = ResponseHandler.getBalance();

				actionBar.setSubtitle(Html.fromHtml("<font color='#FFFFFF'>" + activityContext.getResources().getString(R.string.bal) + ": " + balance + "</font>"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();

		}

	}


	@Override
	public void onBackPressed() {
		// A back press first closes an open navigation drawer. Only with the drawer closed does it
		// ask for confirmation, and Yes logs out rather than just finishing.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);

		} else {
			new AlertDialog.Builder(HomePage.this).setTitle(R.string.app_name)
					.setMessage("Do you want to exit?")
					.setNegativeButton(android.R.string.no, null)
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							overridePendingTransition(
									R.anim.pull_in_left,
									R.anim.push_out_right);

							logout(HomePage.this);
						}
					}).create().show();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);

		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		}

		actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));

		String StatusMessage = ResponseHandler.getHeaderTitle();
		balance = ResponseHandler.getBalance();
		actionBar.setTitle(Html
				.fromHtml("<font color='#FFFFFF'>" + StatusMessage + "</font>"));


		// Sets the subtitle from the balance just read, beneath the title set above.
		updateBalance(HomePage.this);


		prepareMenu(this);


		dbHelper = new DatabaseHelper(this);


		// Registers the receiver for the "home_bal_update" action; onResume registers it again and
		// onPause unregisters it.
		registerReceiver(this, updateReceiver, "home_bal_update");
		// Version string passed to checkAppVersion on the first load of either path below.
		appVersion = "1.16";

		recyclerView = (RecyclerView) findViewById(R.id.gridView1);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		bannerSlider = (Slider) findViewById(R.id.banner_slider1);
		oprGridView = (GridView) findViewById(R.id.oprgridView1);
		// This GridView is hidden; operators are shown in recyclerView instead.
		oprGridView.setVisibility(View.GONE);

		footerText = (TextView) findViewById(R.id.home_foter);
		footerText.setSelected(true);
		footerText.setSingleLine(true);
		footerText
				.setText(BaseActivity.newsText);

		// Six slides with ids 0 to 5, each given the same dimension resource as its third
		// argument.
		List<Slide> banners = new ArrayList<Slide>();
		banners.add(new Slide(0, "https://www.rechargeportal.example/web/Images/Front/slider/021.jpg",getResources().getDimensionPixelSize(R.dimen._3sdp)));
		banners.add(new Slide(1, "https://www.rechargeportal.example/web/Images/Front/slider/022.jpg",getResources().getDimensionPixelSize(R.dimen._3sdp)));
		banners.add(new Slide(2, "https://www.rechargeportal.example/web/Images/Front/slider/023.jpg",getResources().getDimensionPixelSize(R.dimen._3sdp)));
		banners.add(new Slide(3, "https://www.rechargeportal.example/web/Images/Front/slider/024.jpg",getResources().getDimensionPixelSize(R.dimen._3sdp)));
		banners.add(new Slide(4, "https://www.rechargeportal.example/web/Images/Front/slider/025.jpg",getResources().getDimensionPixelSize(R.dimen._3sdp)));
		banners.add(new Slide(5, "https://www.rechargeportal.example/web/Images/Front/slider/026.jpg",getResources().getDimensionPixelSize(R.dimen._3sdp)));
		bannerSlider.addSlides(banners);
		try {

			// Levels are parsed only when both strings are non-empty. Otherwise AppGlobals keeps
			// its previous levels for the comparison below. If the member value parses but the
			// retailer value throws, memberLevel is already updated.
			if (!ResponseHandler.getMemberLevel().equalsIgnoreCase("") && !ResponseHandler.getRetailerLevel().equalsIgnoreCase("")) {
				AppGlobals.memberLevel = Integer.parseInt(ResponseHandler
						.getMemberLevel());
				AppGlobals.retailerLevel = Integer
						.parseInt(ResponseHandler.getRetailerLevel());
			}


		} catch (NumberFormatException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			Toast.makeText(HomePage.this, getResources().getString(R.string.numberformaterror),
					Toast.LENGTH_LONG).show();
		}


		try {
			loadStateList(HomePage.this);
		}catch(Exception e){
			e.printStackTrace();
		}

		try {
			// Example: memberLevel 3 with retailerLevel 3 takes the retailer branch, while
			// memberLevel 2 with retailerLevel 3 takes the member branch.
			if (AppGlobals.memberLevel >= AppGlobals.retailerLevel) {
				// firstRetailerLoad gates the one-time setup. Clearing it at the end means later
				// onCreate calls skip these requests while the flag stays false.
				if (firstRetailerLoad) {
					loadInitialData(HomePage.this);
					dbHelper.prepareTable(DatabaseHelper.SERVICE_TABLE);
					Cursor cr = dbHelper
							.getData(DatabaseHelper.SERVICE_TABLE);
					// A non-empty service table means the list is already stored, so
					// GetServiceList is sent only when the cursor is null or has no rows.
					if (cr != null && cr.getCount() > 0)
					{

					}
					else
					{
						// The callback ignores the returned list; the column names and the true
						// flag are passed to ServiceListRequest as given.
						new ServiceListRequest(HomePage.this, new ServiceListCallback() {
							@Override
							public void onServiceList(ArrayList<ServiceItem2> service) {

							}
						}, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID",true).sendRequest("GetServiceList");
					}
					// The cursor is closed after the count check, whichever branch ran.
					if (cr != null) cr.close();
					checkAppVersion(HomePage.this, appVersion);
					firstRetailerLoad = false;
				}

				// In both branches the operator data is rebuilt when operatorList is null, before
				// the grid adapter below reads it.
				if (AppGlobals.operatorList == null) {
					LoginHelper.loadServiceMaps();
					LoginHelper.buildServiceMenu();
				}
			} else {
				if (firstMemberLoad) {
					loadInitialData(HomePage.this);

					try {

						// Its callback ignores the list. A failure here is logged, and execution
						// still reaches checkAppVersion and clears firstMemberLoad.
						new MemberRequest(HomePage.this, new MemberListCallback() {
							@Override
							public void onMemberList(ArrayList<MemberInfo> members) {

							}
						}, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").sendRequest("GetMemberList");
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					}

					checkAppVersion(HomePage.this, appVersion);
					firstMemberLoad = false;
				}

				if (AppGlobals.operatorList == null) {
					LoginHelper.loadServiceMaps();
					LoginHelper.buildServiceMenu();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		// The adapter gets whatever operatorList holds after the setup above, laid out three items
		// per row.
		OperatorGridAdapter operatorStringAdpt = new OperatorGridAdapter(HomePage.this, AppGlobals.operatorList);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.setAdapter(operatorStringAdpt);


		// footer strip click listener to load the news screen

		footerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Without a network connection the tap does nothing.
					if (BasePage
							.isNetworkConnected(HomePage.this)) {


						NewsRequest objInterface = new NewsRequest(HomePage.this, new ComplaintListener() {
							@Override
							public void onResponse(String Status) {

								BasePage.dismissProgressDialog();


								// On status "0" the returned text replaces BaseActivity.newsText,
								// and HomePage finishes after starting NewsTickerActivity.
								if (ResponseHandler.getStatusCode().equals("0")) {
									BaseActivity.newsText = Status;

									Intent homeintent = new Intent(HomePage.this, NewsTickerActivity.class);
									startActivity(homeintent);
									overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
									finish();
								} else {

									try {
										BasePage.showErrorDialog(HomePage.this,
												ResponseHandler.getStatusMessage(), R.drawable.error);
									} catch (NullPointerException e) {
										e.printStackTrace();

									} catch (Exception e) {
										e.printStackTrace();

									}

								}

							}
						});


						// The progress dialog is shown before sending, and the listener's first
						// step dismisses it.
						BasePage.showProgressDialog(HomePage.this);
						objInterface.sendRequest("GetNewsList");
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		if (AppGlobals.memberLevel >= AppGlobals.retailerLevel) {
			// Uses the same level comparison as onCreate to choose between the two menu resources.
			getMenuInflater().inflate(R.menu.menu_rt, menu);
		} else {
			getMenuInflater().inflate(R.menu.menu_signout, menu);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, including ids not matched here.
		switch (item.getItemId()) {


			case R.id.action_recharge_status:
				loadLastRecharge(HomePage.this);
				break;

			case R.id.action_signout:
				logout(HomePage.this);
				break;

		}
		return true;
	}


	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// One broadcast may carry news, a balance update or both, each gated by its own
			// boolean extra, which defaults to false.
			if (intent.getBooleanExtra("isNews", false)) {
				footerText.setText(intent.getStringExtra("news"));
			}
			if (intent.getBooleanExtra("isBal", false)) {
				// Passes the receiver's context to updateBalance for its resource lookups.
				updateBalance(context);
			}
		}
	};

	@Override
	protected void onResume() {
		registerReceiver(this, updateReceiver, "home_bal_update");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume. The progress dialog is also dismissed so it
		// does not outlast the screen.
		unregisterReceiver(this, updateReceiver);
		BasePage.dismissProgressDialog();
		super.onPause();

	}

	@Override
	public void onRequestComplete() {
		// Callback from BalanceRefreshListener. On status "0" it sends a balance broadcast through
		// sendBalanceBroadcast and then shows the status message; any other code shows it as an
		// error dialog.
		if (ResponseHandler.getStatusCode().equals("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(ResponseHandler.getStatusMessage());
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {
					dialog.dismiss();
				}
			});
			sendBalanceBroadcast(this);
			builder.show();


		} else {
			BasePage.showErrorDialog(HomePage.this,
					ResponseHandler.getStatusMessage(), R.drawable.error);

		}
	}
}
