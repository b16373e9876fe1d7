/*
 * Shows the member's outstanding entries in a list whose adapter is fed from the static
 * MemberOutstandingRequest.outstandingList, so that list has to be filled before this screen
 * starts. Back navigation closes an open drawer first and otherwise finishes and returns to
 * ReportList. The options menu is picked by comparing AppGlobals.currentLevel with requiredLevel,
 * and its items go to the inherited recharge-status and sign-out handlers.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.request.MemberOutstandingRequest;
import com.obnoria.adapter.OutstandingAdapter;
import com.obnoria.crash.CrashHandler;
import com.crashlytics.android.Crashlytics;

/**
 * This activity displays Outstanding details.
 */
public class MemberOutstanding extends BaseActivity {
	ListView listView;

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Finishes first, then starts ReportList with FLAG_ACTIVITY_CLEAR_TOP, so an existing
            // ReportList in the task is brought forward with the screens above it cleared instead
            // of a second copy being stacked on top.
            finish();
            Intent intent = new Intent(this, ReportList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	 setContentView(R.layout.memberoutstanding);
	 
	 // Installs CrashHandler only when the default handler is not one already, so opening this
	 // screen again does not swap in a fresh handler each time.
	 if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
     }
	 
	 android.support.v7.app.ActionBar actionBar = getSupportActionBar();
         assert actionBar != null;
         actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
         actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.moutstanding) + "</font>"));

	 listView = (ListView) findViewById(R.id.listMoutstanding);
	 try
	 {
         // Reads the static MemberOutstandingRequest.outstandingList as it stands when the screen opens; if
         // the adapter cannot be built, the error is logged and the list stays empty.
         OutstandingAdapter adapter = new OutstandingAdapter(this, R.layout.moutstanding_custom_layout, MemberOutstandingRequest.outstandingList);
         listView.setAdapter(adapter);
	 } catch (Exception e) {
		 e.printStackTrace();
           Crashlytics.logException(e);
	 }
	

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
        dismissProgressDialog();
    }


}
