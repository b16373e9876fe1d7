/*
 * Shows the company's mobile number, customer care email, site and postal address, all read from
 * ResponseHandler getters when the screen is created. A "tag" extra in the launching intent
 * decides whether the card view is hidden. The options menu chooses between the recharge-status
 * menu and the sign-out menu from the levels already stored in AppGlobals. Back closes an open
 * drawer, and otherwise returns to HomePage.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.model.ResponseHandler;
import com.obnoria.crash.CrashHandler;

/**
 * Class for show the contact us of the company
 */
public class ContactUs extends BaseActivity {
    /**
     * This screen shows the contact details held in ResponseHandler.
     */
    CardView cardView;
    /**
     * These views are filled once in onCreate and never updated afterwards.
     */
    TextView mobileView, emailView, siteView, addressView;
    /**
     * The strings are copies of the ResponseHandler values taken at creation. fullAddress is built
     * from the four address lines and the pin code.
     */
    String tag, mobile, email, siteUrl, addressLine1, addressLine2, addressLine3, addressLine4, pinCode, fullAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contactus);
        // setup the exception handler
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        // check current handler, if it was not this one, then set this one
        if (!(currentHandler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(
                getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.contactus) + "</font>"));

        Intent tagIntent = getIntent();
        // The launching intent must carry a "tag" extra, because the equals call below runs on it
        // with no null check.
        tag = tagIntent.getStringExtra("tag");

        mobileView = (TextView) findViewById(R.id.cumobile);
        emailView = (TextView) findViewById(R.id.cuemail);
        siteView = (TextView) findViewById(R.id.cusite);
        addressView = (TextView) findViewById(R.id.cuaddress);
        cardView = (CardView) findViewById(R.id.card_view);
        // Only the exact value "support" hides the card. Any other tag leaves it visible.
        if (tag.equals("support")) {
            cardView.setVisibility(View.GONE);
        }
        mobile = ResponseHandler.getMobile();

        email = ResponseHandler.getCustomerCareEmail();

        siteUrl = ResponseHandler.getSiteUrl();

        addressLine1 = ResponseHandler.getAddressLine1();

        addressLine2 = ResponseHandler.getAddressLine2();

        addressLine3 = ResponseHandler.getAddressLine3();

        addressLine4 = ResponseHandler.getAddressLine4();

        pinCode = ResponseHandler.getPinCode();

        mobileView.setText(mobile);
        emailView.setText(email);
        siteView.setText(siteUrl);

        // The address lines are joined with newlines and the pin code follows a comma. Lines "A",
        // "B", "C", "D" with pin "123" give "A\nB\nC\nD,123". A null part appears as the text
        // "null".
        fullAddress = addressLine1 + "\n" + addressLine2 + "\n" + addressLine3 + "\n" + addressLine4 + "," + pinCode;
        addressView.setText(fullAddress);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reads the levels already stored in AppGlobals and does not refresh them from
        // ResponseHandler.
        int LL = AppGlobals.userLevel;
        int RL = AppGlobals.rtLevel;
        // The user's level must be at least the limit to get menu_rt; otherwise only sign-out is
        // offered.
        if (LL >= RL) {
            getMenuInflater().inflate(R.menu.menu_rt, menu); //Inflating the Menu XML File
        } else {
            getMenuInflater().inflate(R.menu.menu_signout, menu);
        }
        return true;
    }//! onCreateOptionsMenu(Menu menu)

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Unmatched item ids fall through, and the method still returns true.
        switch (id) {
            case R.id.action_recharge_status:
                loadLastRecharge(ContactUs.this);
                break;
            case R.id.action_signout:
                signOut(ContactUs.this);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // This screen finishes first, then HomePage is opened with CLEAR_TOP, which brings
            // forward an existing HomePage and removes the activities above it.
            finish();
            Intent intent = new Intent(ContactUs.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The inherited dismissProgressDialog runs on each pause.
        dismissProgressDialog();

    }
}
