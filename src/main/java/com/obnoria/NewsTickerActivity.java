/*
 * Lists the news items already held in NewsRequest.newsItems with NewsTickerAdapter, using one
 * newsticker_list_item row per item; this screen makes no request of its own. It installs
 * CrashHandler as the default uncaught-exception handler unless one is already set. The menu
 * depends on user level, and Back closes the drawer or returns to HomePage.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvalia.request.NewsRequest;
import com.obnoria.adapter.NewsTickerAdapter;
import com.obnoria.crash.CrashHandler;

public class NewsTickerActivity extends BaseActivity {

    ListView newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        // The instanceof check installs the handler only once, so reopening this screen does not
        // replace an existing CrashHandler with one bound to this activity.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.news) + "</font>"));


        newsList = (ListView) findViewById(R.id.list_report);

        // The adapter reads the shared static list. If it was never filled, the list is empty, and
        // later changes to it appear only after the adapter is notified.
        NewsTickerAdapter recAdapter = new NewsTickerAdapter(this, R.layout.newsticker_list_item, NewsRequest.newsItems);
        newsList.setAdapter(recAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recharge-status menu is offered only at or above the required user level; below it,
        // only sign-out is shown.
        if (com.norvalia.AppGlobals.userLevel >= com.norvalia.AppGlobals.rechargeStatusLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_signout:
                signOut(NewsTickerActivity.this);
                break;
            case R.id.action_recharge_status:
                loadLastRecharge(NewsTickerActivity.this);
                break;
            default:
                break;
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the screen finishes and HomePage is brought
        // forward with CLEAR_TOP.
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(GravityCompat.START))) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(NewsTickerActivity.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
