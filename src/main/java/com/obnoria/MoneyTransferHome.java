/*
 * Money transfer home screen: a grid of feature tiles whose names and icons come from static
 * arrays in com.prinefen.MoneyTransferHome, with the wallet balance shown as the collapsing
 * toolbar title. A tap is routed by grid position to an opener in that class or to a mobile-number
 * dialog. The balance is redrawn from ResponseHandler when a child screen returns with one of
 * three request codes, and back always leads to HomePage.
 */
package com.obnoria;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.norvalia.AppGlobals;
import com.norvalia.model.ResponseHandler;
import com.obnoria.adapter.MoneyTransferAdapter;

/**
 * Money Transfer Home Screen
 */
public class MoneyTransferHome extends BaseActivity {

	GridView gridView;
	CoordinatorLayout coordinatorLayout;
	CollapsingToolbarLayout toolbarLayout;
	LinearLayout linearLayout;



	/**
	 * Shows the part of the balance text after the first "|", so "100|250" becomes "Bal : 250".
	 * With no "|", indexOf gives -1 and substring(0) keeps the whole text, so "250" also shows
	 * "Bal : 250"; account type 2 and the other types therefore end up with the same title.
	 */
	private void showBalance(){
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.android_coordinator_layout);
		toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_android_layout);
		toolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);

		String balance = ResponseHandler.getBalanceText();
		if ((ResponseHandler.getAccountType() == 2)) {
			toolbarLayout.setTitle("Bal : " + balance.substring(balance.indexOf("|") + 1));
		} else {
			if (!balance.contains("|")) {
				toolbarLayout.setTitle("Bal : " + balance);
			} else {
				toolbarLayout.setTitle("Bal : " + balance.substring(balance.indexOf("|") + 1));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The three checks are separate ifs and ignore resultCode, so the balance is refreshed
		// whether the child screen succeeded or was cancelled, and twice if refreshRequestCode
		// equals 300 or 400.
		if (requestCode == 400) {
			showBalance();
		}
		if (requestCode == AppGlobals.refreshRequestCode) {
			showBalance();
		}
		if (requestCode == 300) {
			showBalance();
		}

		super.onActivityResult(requestCode, resultCode, data);
			}

	@Override
	public void onBackPressed() {
        // A new HomePage is started and this screen finished, with the slide animation applied
        // right after startActivity; no clear-top flag is used here, unlike the report screens.
        Intent intent = new Intent(MoneyTransferHome.this,HomePage.class);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moneytransferhome);
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		assert actionBar != null;
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
		actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.mtransfer) + "</font>"));

		linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
		gridView = (GridView) findViewById(R.id.grid);
		MoneyTransferAdapter adapter = new MoneyTransferAdapter(this,
				com.prinefen.MoneyTransferHome.moduleNames,
				com.prinefen.MoneyTransferHome.moduleIcons);

		gridView.setAdapter(adapter);
			showBalance();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

				// The action depends only on the tapped position, not on the tile's content;
				// positions outside 0 to 5 do nothing.
				if (position == 0) {
					com.prinefen.MoneyTransferHome.openRegistration(MoneyTransferHome.this);
				}

				if (position == 1) {
					com.prinefen.MoneyTransferHome.openAddKyc(MoneyTransferHome.this);
				}

				if (position == 2) {
					FragmentManager ft = getFragmentManager();
					com.prinefen.MobileNumberDialog dialog = new com.prinefen.MobileNumberDialog();
					// Not cancelable, so a back press or an outside touch leaves the dialog open
					// until its own controls close it.
					dialog.setCancelable(false);
					dialog.show(ft, "dialog");
				}
				if (position == 3) {
					com.prinefen.MoneyTransferHome.openReport(MoneyTransferHome.this, "inquiry");
				}
				if (position == 4) {
					com.prinefen.MoneyTransferHome.openRefund(MoneyTransferHome.this);
				}
				if (position == 5) {
					com.prinefen.MoneyTransferHome.openReport(MoneyTransferHome.this, "report");
				}
					}
				});

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(AppGlobals.currentLevel >= AppGlobals.requiredLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(this);
                break;

            case R.id.action_signout:
                signOut(this);
                break;

        }


        return true;
    }

}
