package com.obnoria;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.callback.TopupListCallback;
import com.norvalia.listener.PullTopupListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.model.TopupDetail;
import com.norvalia.model.TopupItem;
import com.norvalia.request.TopupRequest2;

import java.util.ArrayList;

/**
 * The pending topup requests of the member's downline (TopupRequest2.topupList, loaded by the home
 * tile). A row opens TopupDialog to accept or reject it; after either the list is loaded again.
 * The home tile asks for FIRMNAME, ORDERID, ORDERAMT, MEMBERCODE, TOPUPAMT, BANKNAME, PAYMENTMODE,
 * DISCPER, DISCRS, ORDERDATE, WT, WTN, so a row holds the firm as transaction date, the order id as
 * transaction id, the member code as status, the topup amount as message, the bank as reference, the
 * payment mode as balance, the order date as operator code and the wallet name as product code.
 */
public class TopupRequestList extends BaseActivity implements PullTopupListener {

    ListView requestList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topuprequestlist);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(Html.fromHtml("<font color='#FFFFFF'>" + getResources().getString(R.string.topuprequestlist) + "</font>"));

        requestList = (ListView) findViewById(R.id.listTopupRequest);
        requestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopupDetail detail = TopupRequest2.topupList.get(position).getDetailList().get(0);
                new TopupDialog(TopupRequestList.this, detail.getMessage(), detail.getTransactionId(), detail.getStatus())
                        .show(getFragmentManager(), "topup");
            }
        });
        showRequests();
    }

    void showRequests() {
        ArrayList<String> rows = new ArrayList<String>();
        for (TopupItem item : TopupRequest2.topupList) {
            TopupDetail detail = item.getDetailList().get(0);
            rows.add(item.getTransactionDate() + " (" + detail.getStatus() + ")\nOrder " + detail.getTransactionId()
                    + ": Rs. " + detail.getMessage() + " by " + detail.getBalance() + " " + detail.getReference()
                    + "\n" + detail.getProductCode() + ", " + detail.getOperatorCode());
        }
        requestList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void refreshTopupList() {
        if (BasePage.isInternetAvailable(this)) {
            new TopupRequest2(this, new TopupListCallback() {
                @Override
                public void onResult(ArrayList<TopupItem> items) {
                    // With no request left the server answers with a message and the list is empty.
                    showRequests();
                }
            }, "FIRMNAME", "ORDERID", "ORDERAMT", "MEMBERCODE", "TOPUPAMT", "BANKNAME", "PAYMENTMODE", "DISCPER",
                    "DISCRS", "ORDERDATE", "WT", "WTN").execute("GetTopupRequestList");
        } else {
            BasePage.showMessage(this, getResources().getString(R.string.checkinternet), R.drawable.error);
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            finish();
            Intent intent = new Intent(this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppGlobals.userLevel >= AppGlobals.retailerLevel ? R.menu.menu_rt : R.menu.menu_signout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_recharge_status) {
            showRechargeStatus(this);
        } else if (item.getItemId() == R.id.action_signout) {
            signOut(this);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }
}
