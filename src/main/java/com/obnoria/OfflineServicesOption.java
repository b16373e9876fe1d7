/*
 * Shows a three-row list of offline bill services and, when a row is tapped, opens OServicesInput
 * with that service's id in the "ServiceId" extra, then finishes. onCreate builds the rows and the
 * click handler, which finds the service from the row's title text rather than from its position.
 * Back, the options menu and onPause follow the pattern of the other BaseActivity screens: back
 * returns to HomePage, the menu depends on the global recharge levels, and pausing dismisses any
 * progress dialog.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.obnoria.model.OperatorItem;
import com.obnoria.adapter.MenuAdapter;
import com.obnoria.crash.CrashHandler;

public class OfflineServicesOption extends BaseActivity {
    ListView reportList;
    OperatorItem[] serviceItems;
    String gasName, electricityName, internetName;

    //This code is used to handle the Artificial back button
    @Override
    public void onBackPressed() {
        // An open navigation drawer takes the first back press; only a later press leaves the
        // screen for HomePage, with CLEAR_TOP closing activities stacked above an existing
        // HomePage.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else {
            Intent i = new Intent(OfflineServicesOption.this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reportlist);
        // The default handler is process-wide, so the instanceof check installs CrashHandler once
        // rather than wrapping a new one on every creation.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler))
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        //noinspection deprecation
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        // The title is wrapped in a font tag so it renders white on the status-bar-colored bar.
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" +
                getResources().getString(R.string.offlineservices) + "</font>"));

        gasName = getResources().getString(R.string.gas);
        electricityName = getResources().getString(R.string.electricity);
        internetName = getResources().getString(R.string.internet);

        reportList = (ListView) findViewById(R.id.list_report);
        // Rows appear as electricity, gas, internet; the click handler does not rely on this order
        // because it matches titles.
        serviceItems = new OperatorItem[]{
                new OperatorItem(R.drawable.electricity, electricityName),
                new OperatorItem(R.drawable.gas, gasName),
                new OperatorItem(R.drawable.internet, internetName),
        };

        MenuAdapter adapter = new MenuAdapter(this,
                R.layout.listview_item_row, serviceItems);
        reportList.setAdapter(adapter);
        reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The cast requires each row to be a LinearLayout holding a txtTitle view. Its
                // text is the same string resource used for serviceItems, so equals() identifies
                // the service: the row titled R.string.gas sends R.string.gasserviceid.
                LinearLayout Li = (LinearLayout) view;
                TextView serviceTxt = (TextView) Li.findViewById(R.id.txtTitle);
                String serviceName = serviceTxt.getText().toString();

                Intent i;
                if (serviceName.equals(getResources().getString(R.string.gas))) {
                    i = new Intent(OfflineServicesOption.this, OServicesInput.class);
                    i.putExtra("ServiceId", getResources().getString(R.string.gasserviceid));
                    startActivity(i);
                    // The slide animation must follow startActivity to apply to this transition;
                    // finish() takes the list off the back stack.
                    OfflineServicesOption.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    finish();

                } else if (serviceName.equals(getResources().getString(R.string.electricity))) {
                    i = new Intent(OfflineServicesOption.this, OServicesInput.class);
                    i.putExtra("ServiceId", getResources().getString(R.string.electricityserviceid));
                    startActivity(i);
                    OfflineServicesOption.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    finish();


                } else if (serviceName.equals(getResources().getString(R.string.internet))) {
                    i = new Intent(OfflineServicesOption.this, OServicesInput.class);
                    i.putExtra("ServiceId", getResources().getString(R.string.internetserviceid));
                    startActivity(i);
                    OfflineServicesOption.this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    finish();
                }


            }
        });
    }

    /**
     * Users whose rechargeLevel is at or above requiredLevel get menu_rt, others menu_signout;
     * onOptionsItemSelected handles items from either.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (AppGlobals.rechargeLevel >= AppGlobals.requiredLevel) {
            getMenuInflater().inflate(R.menu.menu_rt, menu);

        } else {

            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Any other id falls through, and the event is still reported as handled.
        switch (id){
            case R.id.action_recharge_status:
                loadLastRecharge(OfflineServicesOption.this);
                break;
            case R.id.action_signout:
                signOut(OfflineServicesOption.this);
                break;
        }

        return true;
    }



    //This method is used to dismiss the dialogs
    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing here keeps a progress dialog from outliving the window when the activity goes
        // to the background or finishes.
        dismissProgressDialog();
    }
}
