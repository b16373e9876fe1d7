/*
 * Tab host screen with two tabs: the first runs LoginActivity, the second runs Enquiry, and the
 * login tab is selected on start. Its own LocalActivityManager is kept in step with this
 * activity's create, pause and resume.
 */
package com.obnoria;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.obnoria.crash.CrashHandler;

public class LoginEnquiryTab extends TabActivity implements TabHost.OnTabChangeListener {

    TabHost.TabSpec loginTab, enquiryTab;
    Intent intent;
    LocalActivityManager localActivityManager;
    TabHost tabHost;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(LoginEnquiryTab.this));
        }

        // Single-activity mode is off, so the manager may keep several activities running at once;
        // it receives the saved state straight away.
        localActivityManager = new LocalActivityManager(this, false);
        localActivityManager.dispatchCreate(savedInstanceState);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        loginTab = tabHost.newTabSpec("tab1");
        enquiryTab = tabHost.newTabSpec("tab2");

        // One Intent field is reused: it is reassigned for the second tab only after the first tab
        // has been given its content.
        intent = new Intent().setClass(this, LoginActivity.class);
        loginTab.setIndicator(getResources().getString(R.string.btn_login));
        loginTab.setContent(intent);
        tabHost.addTab(loginTab);

        intent = new Intent().setClass(this, Enquiry.class);
        enquiryTab.setIndicator(getResources().getString(R.string.enquiry));
        enquiryTab.setContent(intent);
        tabHost.addTab(enquiryTab);

        tabHost.setCurrentTab(0);
    }

    protected void onPause() {
        super.onPause();
        // isFinishing tells the manager whether its activities are being finished along with this
        // one.
        localActivityManager.dispatchPause(isFinishing());
    }

    protected void onResume() {
        super.onResume();
        localActivityManager.dispatchResume();
    }

    public void onTabChanged(String tabId) {
        // Prints the tag of the selected tab, tab1 or tab2, to standard output.
        System.out.println(tabId);
    }

}
