/*
 * Shows the settings menu as a list and opens the chosen screen. The user's current and minimum
 * level are first parsed from the session into AppGlobals, since both the row list and the action
 * bar menu compare them. A tapped row is matched by its visible title against the string
 * resources. The theme row opens a dialog and keeps this screen. The profile, mobile, password and
 * SMS PIN rows start their own screen and close this one.
 */
package com.obnoria;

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
import com.norvalia.model.ResponseHandler;
import com.crashlytics.android.Crashlytics;
import com.obnoria.model.OperatorItem;
import com.obnoria.adapter.MenuAdapter;
import com.obnoria.crash.CrashHandler;

public class settingList extends BaseActivity {

    OperatorItem[] Item;
    ListView listview;
    String mobileLabel;
    String profileLabel;
    String pwdLabel;
    String smspinLabel;
    String themeLabel;

    /**
     * An open drawer is closed and the activity stays; otherwise it finishes and returns to
     * HomePage, clearing any activities above an existing one in the task.
     */
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        finish();
        Intent intent = new Intent(this, HomePage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        // The crash handler is only installed when the default one is not already a CrashHandler.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml(new StringBuilder().append("<font color='#FFFFFF'>").append(getResources().getString(R.string.setting)).append("</font>").toString()));
        try {
            // Both levels are overwritten only when both strings are non-empty, so an empty value
            // keeps the earlier AppGlobals values. A non-numeric value is logged and also keeps
            // them, though if only the minimum fails to parse, the current level has already been
            // changed.
            if (!ResponseHandler.getCurrentLevel().equalsIgnoreCase("")) {
                if (!ResponseHandler.getMinimumLevel().equalsIgnoreCase("")) {
                    AppGlobals.currentLevel = Integer.parseInt(ResponseHandler.getCurrentLevel());
                    AppGlobals.minimumLevel = Integer.parseInt(ResponseHandler.getMinimumLevel());
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        smspinLabel = getResources().getString(R.string.txt_changesmspin);
        pwdLabel = getResources().getString(R.string.txt_changepwd);
        mobileLabel = getResources().getString(R.string.changemobileno);
        themeLabel = getResources().getString(R.string.changetheme);
        profileLabel = getResources().getString(R.string.mydetails);
        listview = (ListView) findViewById(R.id.list_report);
        // Four rows: profile, mobile number, password and SMS PIN. Users at or above the minimum
        // level also get a theme row.
        Item = AppGlobals.currentLevel >= AppGlobals.minimumLevel ? new OperatorItem[]{new OperatorItem(R.drawable.mydetails, this.profileLabel), new OperatorItem(R.drawable.changemoborange, this.mobileLabel), new OperatorItem(R.drawable.changepassword, this.pwdLabel), new OperatorItem(R.drawable.changesmspin, this.smspinLabel), new OperatorItem(R.drawable.changesmspin, this.themeLabel)} : new OperatorItem[]{new OperatorItem(R.drawable.mydetails, this.profileLabel), new OperatorItem(R.drawable.changemoborange, this.mobileLabel), new OperatorItem(R.drawable.changepassword, this.pwdLabel), new OperatorItem(R.drawable.changesmspin, this.smspinLabel)};
        // MenuAdapter draws each OperatorItem in listview_item_row, and the click handler reads
        // the row's txtTitle view back.
        listview.setAdapter(new MenuAdapter(this, R.layout.listview_item_row, Item));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The row is identified by its title text, not its position, so one handler serves
                // both the four-row and five-row lists. It relies on each title matching its
                // string resource exactly.
                String menuText = ((TextView) ((LinearLayout) v).findViewById(R.id.txtTitle)).getText().toString();
                Intent i = null;
                if (menuText.equals(settingList.this.getResources().getString(R.string.txt_changepwd))) {
                    StringBuilder append = new StringBuilder().append("");
                    Log.d("Item3 ", append.append(menuText).toString());
                    i = new Intent(settingList.this, ChangePwd.class);
                } else if (menuText.equals(settingList.this.getResources().getString(R.string.txt_changesmspin))) {
                    StringBuilder append2 = new StringBuilder().append("");
                    Log.d("Item2 ", append2.append(menuText).toString());
                    i = new Intent(settingList.this, ChangeSmspin.class);
                } else if (menuText.equals(settingList.this.getResources().getString(R.string.changemobileno))) {
                    i = new Intent(settingList.this, ChangeMobNo.class);
                } else if (menuText.equals(settingList.this.getResources().getString(R.string.changetheme))) {
                    // The theme choice opens as a dialog over this screen and returns without
                    // finishing it.
                    ThemeDialogFragment themeDialogFragment = new ThemeDialogFragment();
                    themeDialogFragment.show(settingList.this.getFragmentManager(), "dialog");
                    return;
                } else if (menuText.equals(settingList.this.getResources().getString(R.string.mydetails))) {
                    i = new Intent(settingList.this, MyProfile.class);
                } else {
                    // A title that matches no branch does nothing.
                    return;
                }
                // The chosen screen opens with the slide animation and this list finishes, so it
                // leaves the back stack.
                startActivity(i);
                settingList.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                settingList.this.finish();
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is chosen using the levels parsed in onCreate.
        getMenuInflater().inflate(AppGlobals.currentLevel >= AppGlobals.minimumLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_signout:
                signOut(this);
                break;
            case R.id.action_recharge_status:
                showRechargeStatus(this);
                break;

        }
        // Every item is reported as consumed, handled or not.
        return true;
    }
}
