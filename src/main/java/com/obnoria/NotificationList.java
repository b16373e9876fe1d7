/*
 * Fetches notification texts from the server with NotificationListRequest and shows them through
 * NewsTickerAdapter, reusing the news row layout. The request is sent only when a network is
 * connected, and the list is filled when the StringListListener callback delivers the strings.
 * Menu and Back behave as on the news screen.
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

import com.norvalia.listener.StringListListener;
import com.norvalia.request.NotificationListRequest;
import com.obnoria.adapter.NewsTickerAdapter;
import com.obnoria.crash.CrashHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class NotificationList extends BaseActivity {

    ListView notificationList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportlist);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.notification_txt) + "</font>"));


        notificationList = (ListView) findViewById(R.id.list_report);

        try {
            // When offline, nothing is requested and the list simply stays empty, with no message
            // to the user.
            if (isNetworkConnected(NotificationList.this)) {
                NotificationListRequest cd = new NotificationListRequest(NotificationList.this, new StringListListener() {
                    @Override
                    public void onResult(ArrayList<String> noti_lst) {

                        NewsTickerAdapter recAdapter = new NewsTickerAdapter(NotificationList.this, R.layout.newsticker_list_item, noti_lst);
                        notificationList.setAdapter(recAdapter);

                    }
                });
                // The argument is the server operation name for the notifications request.
                cd.send("GetNotificationsList");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The recharge-status menu is offered only when the user level reaches the threshold.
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
                signOut(NotificationList.this);
                break;
            case R.id.action_recharge_status:
                loadLastRecharge(NotificationList.this);
                break;
            default:
                break;
        }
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
            Intent intent = new Intent(NotificationList.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
