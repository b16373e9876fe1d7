/*
 * Shows the member list returned by loadMemberList in a ListView, one memberlist_custom_row per
 * MemberInfo, through MemberRowAdapter. Loading and binding happen once in onCreate inside a try
 * block. The other methods handle back navigation to ReportList, the menu chosen by member level
 * and closing the progress dialog on pause.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.model.MemberInfo;
import com.crashlytics.android.Crashlytics;
import com.obnoria.adapter.MemberRowAdapter;
import com.obnoria.crash.CrashHandler;

import java.util.ArrayList;

public class MemberList extends BaseActivity {


    ListView memberList;

    @Override
    public void onBackPressed() {

        // An open drawer closes first; otherwise this screen finishes and ReportList is started
        // with FLAG_ACTIVITY_CLEAR_TOP, bringing an existing ReportList forward.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
            Intent myIntent = new Intent(MemberList.this, ReportList.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memberlist);

        // Installed only if the default handler is not already a CrashHandler, so reopening the
        // screen does not replace it.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.lbl_memberlst) + "</font>"));

        // Starts as an empty list and is replaced by loadMemberList's result before the adapter is
        // built.
        ArrayList<MemberInfo> memberInfoList = new ArrayList<MemberInfo>();
        memberList = (ListView) findViewById(R.id.listMemberlist);

        // If loading or binding throws, the exception is printed and logged with Crashlytics. No
        // adapter is set, so the list stays empty and the screen still opens.
        try {

            memberInfoList=loadMemberList();
            MemberRowAdapter memberRowAdapter = new MemberRowAdapter(this,R.layout.memberlist_custom_row, memberInfoList);
            (MemberList.this.memberList).setAdapter(memberRowAdapter);

        } catch (Exception ex) {ex.printStackTrace();
            Crashlytics.logException(ex);
        }
}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();

        // Members below rechargeMenuLevel get only the sign-out menu; all others get menu_rt.
        inflater.inflate(((AppGlobals.memberLevel < AppGlobals.rechargeMenuLevel) ? R.menu.menu_signout : R.menu.menu_rt), menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for every item, including ones matched by neither branch.
        if (id == R.id.action_recharge_status) {
            loadLastRecharge(this);
        } else {
            if (id == R.id.action_signout) {
                signOut(this);
            }
        }

        return true;
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the base activity's progress dialog so it is not left open while paused.
        dismissProgressDialog();
    }
}
