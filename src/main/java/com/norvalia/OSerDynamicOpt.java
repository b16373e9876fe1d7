/*
 * Activity showing bill-payment categories as swipeable tabs. setupViewPager adds one
 * BillFragments page for each entry of billNames, setupWithViewPager then creates the tabs from
 * the page titles, and addTabIcons sets each tab's icon by the same index, so billNames and
 * billIcons must stay in the same order. The action bar menu broadcasts a logout request or opens
 * the last-recharge view, and Back returns to the home screen unless the drawer is open.
 */
package com.norvalia;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class OSerDynamicOpt extends BasePage {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Entry i is the title of tab i and the argument passed to BillFragments.create; seven entries
     * give seven pages.
     */
    private static final String[] billNames = new String[] {
            "Electricity Bill", "Gas Bill", "Loan Installment",
            "Internet Bill", "Insurance", "Water", "Landline"
    };

    /**
     * Kept in the same order as billNames; an icon beyond the number of tabs is skipped because
     * getTabAt returns null.
     */
    private static final Integer[] billIcons={
            R.drawable.ic_light_bulb,
            R.drawable.ic_gas,
            R.drawable.ic_credit_card_black_24dp,
            R.drawable.ic_wireless_internet,
            R.drawable.ic_insurance,
            R.drawable.ic_water,
            R.drawable.ic_landline
    };

    @Override
    public void onBackPressed() {
        // An open navigation drawer is closed first, and only a second Back leaves the screen.
        if(drawerLayout!=null && drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }else{
            // Home is opened by an implicit intent whose action is built from the package name;
            // CLEAR_TOP brings back an existing home activity and removes those above it, and this
            // activity is finished.
            Intent i = new Intent(getPackageName() + ".HomePage");
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            OSerDynamicOpt.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utilityservices);
        ActionBar bar = getSupportActionBar();
        assert bar != null;
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        bar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + "Utility Services" + "</font>"));
        new com.readystatesoftware.systembartint.SystemBarTintManager(this).setStatusBarTintEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager must have its adapter before setupWithViewPager, which creates one tab per
        // page using the adapter's titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager already keeps tab and page in step; this listener sets the page again
        // and logs positions 0 to 2.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        Log.e("TAG", "TAB1");
                        break;
                    case 1:
                        Log.e("TAG", "TAB2");
                        break;
                    case 2:
                        Log.e("TAG", "TAB3");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Must run after setupWithViewPager, because the tabs only exist from that point.
        addTabIcons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_signout) {
            // Logout is not performed here: a local broadcast with action drawer_menu and the
            // logout label as menu_name is sent for whichever receiver listens to that action.
            Intent mIntent = new Intent("drawer_menu");
            mIntent.putExtra("menu_name", this.getResources().getString(R.string.btn_logout));
            LocalBroadcastManager.getInstance(this).sendBroadcast(mIntent);
            return true;
        } else if (id == R.id.action_recharge_status) {
            loadLastRecharge(OSerDynamicOpt.this);
            return true;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }


    private void addTabIcons() {

        for(int i=0;i<billIcons.length;i++) {
            TabLayout.Tab tabOne = tabLayout.getTabAt(i);
            if(tabOne != null)
                tabOne.setIcon(billIcons[i]);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem is
        // called only for positions the manager does not yet hold.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        for(int i=0;i<billNames.length;i++)
            adapter.addFragment(BillFragments.create(i), billNames[i]);

        viewPager.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a progress dialog from outliving the visible activity.
        dismissProgressDialog();
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * addFragment fills fragments and titles together, so one position indexes both lists.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
