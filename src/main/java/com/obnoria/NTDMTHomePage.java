/*
 * Money-transfer home screen. It sets the action bar title and fills frame_container with a new
 * HorizontalPagerFragment, which supplies all of the content. Back closes the drawer if it is
 * open; otherwise it finishes and returns to HomePage.
 */
package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;

import com.solritra.ntdmoneytransfer.HorizontalPagerFragment;

public class NTDMTHomePage extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ntd_mt_homepage);


        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.mtransfer) + "</font>"));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // replace is used rather than add, so when onCreate runs again, for example after
        // rotation, the restored fragment is swapped for a fresh one and not stacked on top.
        transaction.replace(R.id.frame_container, new HorizontalPagerFragment());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(GravityCompat.START))) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(NTDMTHomePage.this, HomePage.class);
            // CLEAR_TOP reuses an existing HomePage and drops the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

}
