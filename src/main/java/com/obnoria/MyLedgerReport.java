/*
 * Lists the ledger rows that MyLedger stored with LedgerEntry.setEntries before starting this
 * screen; they are read once when the adapter is built in onCreate. Back closes an open drawer
 * first, otherwise it returns RESULT_OK to the caller and finishes, and the menu follows the same
 * level rule as the other screens.
 */
package com.obnoria;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.model.LedgerEntry;
import com.obnoria.adapter.LedgerAdapter;
import com.obnoria.crash.CrashHandler;

/**
 * This activity is used to display ledger details of a user.
 */
public class MyLedgerReport extends BaseActivity {
	ListView listView;
	
	@Override
	public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
		// The result is set before super.onBackPressed finishes the activity, since a result set
		// after finishing is not delivered to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
        }
	}
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.myledger_report);
	if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
     }
	android.support.v7.app.ActionBar actionBar = getSupportActionBar();
  	assert actionBar != null;
  	actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
      actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_myledger) + "</font>"));

	listView=(ListView)findViewById(R.id.listLedger);
	// Shown as LedgerEntry holds it when this screen is created; MyLedger stores it just before
	// starting this activity.
	LedgerAdapter adapter=new LedgerAdapter(this,R.layout.ledger_custom_row,LedgerEntry.getEntries());
	listView.setAdapter(adapter);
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



	@Override
	protected void onPause() {

		super.onPause();
		// Closes any progress dialog when this screen leaves the foreground.
		dismissProgressDialog();
	}


}
