/*
 * Shows the logged-in customer's details and beneficiaries, fetched through EkoLoginFetcher when
 * the screen is created. In loadCustomer, code "0" either opens an OtpDialog when TransferSession
 * requires an OTP, or fills the labels from TransferSession and the list from Beneficiary's static
 * list. Code "2" sends the user to MoneyTransferRegistration, and any other code shows the error
 * and finishes. The add-recipient result either triggers a fresh fetch through
 * onReportLoadedWithFlag or redisplays the static beneficiary list. A local "goBack" broadcast
 * refreshes the two limit labels while the screen exists.
 */
package com.prinefen;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.prinefen.adapter.RecipientListAdapter;
import com.prinefen.listener.ReportFlagListener;
import com.prinefen.listener.ReportListener;
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;
import com.prinefen.requests.EkoLoginFetcher;

import java.util.ArrayList;

public class MoneyTransferSend extends MoneyTransferHome implements ReportFlagListener {

    /**
     * This stays null until the first successful load. showRecipients passes this exact list to a
     * new adapter.
     */
    ArrayList<Beneficiary> recipients = null;
    RecipientListAdapter recipientAdapter;

    TextView customerNameView, customerMobileView, limitView, currencyView, statusView, bcLimitView, emptyView;
    ImageView addRecipientButton;
    Button kycButton;
    ListView recipientListView;
    BasePage basePage;

    /**
     * The receiver is registered for "goBack" in onCreate and unregistered in onDestroy. It only
     * re-reads the limit and BC limit from TransferSession.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            bcLimitView.setText(TransferSession.getBcLimit());
            limitView.setText(TransferSession.getLimit());
        }
    };

    /**
     * Each call builds a new adapter, discarding the old one. The list is shown even when it is
     * empty, so callers must switch to the empty view themselves.
     */
    private void showRecipients(){
        recipientAdapter = new RecipientListAdapter(MoneyTransferSend.this, R.layout.recepient_list_row, recipients);
        recipientListView.setAdapter(recipientAdapter);
        emptyView.setVisibility(View.GONE);
        recipientListView.setVisibility(View.VISIBLE);
    }

    /**
     * With an existing adapter, its own item list is cleared and refilled in place. Otherwise the
     * given list is adopted as recipients and a first adapter is built. The empty check runs last
     * so it can override the visibility set above.
     */
    public void updateRecipients(ArrayList<Beneficiary> transferItems){
        if(recipientAdapter != null){
            recipientAdapter.getItems().clear();
            recipientAdapter.getItems().addAll(transferItems);
            recipientAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            recipientListView.setVisibility(View.VISIBLE);
        } else {
            recipients = transferItems;
            showRecipients();
        }

        // For example, a refetch that returns 0 beneficiaries leaves the list empty and shows the
        // "nofound" view instead.
        if(transferItems == null || transferItems.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recipientListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, paired with the registration in
        // onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onReportLoadedWithFlag(final ArrayList<Beneficiary> response, boolean shouldCallOtherAPI) {

        // When the flag is true, the given list is ignored and a new customer login fetch runs.
        // Its result goes straight to updateRecipients without a response-code check. When the
        // flag is false, the given list is shown as it is.
        if(shouldCallOtherAPI){
            try {
                if (BasePage.isNetworkAvailable(MoneyTransferSend.this)) {
                    EkoLoginFetcher loginFetcher = new EkoLoginFetcher(this, new ReportListener() {
                        @Override
                        public void onReportLoaded(ArrayList<Beneficiary> transferItems) {
                            updateRecipients(transferItems);
                        }
                    });
                    loginFetcher.execute("EKO_CustomerLogin");
                } else {
                    BasePage.showMessage(MoneyTransferSend.this, getResources().getString(R.string.checkinternet), R.drawable.error);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            updateRecipients(response);
        }
    }

    public void loadCustomer() {
        try {
            if (BasePage.isNetworkAvailable(MoneyTransferSend.this)) {
                EkoLoginFetcher loginFetcher = new EkoLoginFetcher(this, new ReportListener() {
                    @Override
                    public void onReportLoaded(ArrayList<Beneficiary> response) {
                        // The progress dialog is closed first, whatever the response code.
                        BasePage.closeProgressDialog();
                        if (ResponseHandler.getResponseCode().equals("0")) {
                            // When an OTP is required, the non-cancelable OTP dialog is shown and
                            // the method returns before any label or list is filled.
                            if(TransferSession.getOtpRequired().equalsIgnoreCase("1")){
                                FragmentManager fm = getFragmentManager();
                                OtpDialog otpDialog = new OtpDialog();
                                otpDialog.setCancelable(false);
                                otpDialog.show(fm, "dialog");
                                return;
                            }

                            // The list is stored in Beneficiary's static holder and read back from
                            // it. onActivityResult relies on the same holder.
                            Beneficiary.setBeneficiaryList(response);
                            recipients = Beneficiary.getBeneficiaryList();
                            customerNameView.setText(TransferSession.getCustomerName());
                            customerMobileView.setText(TransferSession.getCustomerMobile());
                            limitView.setText(TransferSession.getLimit());
                            currencyView.setText(TransferSession.getCurrency());
                            statusView.setText(TransferSession.getCustomerStatus());
                            bcLimitView.setText(TransferSession.getBcLimit());

                            // A non-empty list is shown, and a null or empty one switches to the
                            // empty view.
                            if (recipients != null && recipients.size() > 0) {
                                showRecipients();
                            } else{
                                emptyView.setVisibility(View.VISIBLE);
                                recipientListView.setVisibility(View.GONE);
                            }

                        } else if(ResponseHandler.getResponseCode().equals("2")){
                            // Code "2" shows the server message, and OK opens registration and
                            // finishes this screen.
                            BasePage.closeProgressDialog();
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MoneyTransferSend.this);
                            builder.setTitle(ApiConfig.getAppName());
                            builder.setIcon(R.drawable.error);
                            builder.setMessage(ResponseHandler.getResponseMessage());
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                             int which) {
                                            dialog.dismiss();
                                            Intent regIntent = new Intent(MoneyTransferSend.this, MoneyTransferRegistration.class);
                                            startActivity(regIntent);
                                            finish();
                                        }
                                    });
                            builder.show();
                        } else {
                            // Any other code shows the message, and OK returns RESULT_OK and
                            // finishes.
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MoneyTransferSend.this);
                            builder.setTitle(ApiConfig.getAppName());
                            builder.setIcon(R.drawable.error);
                            builder.setMessage(ResponseHandler.getResponseMessage());
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                             int which) {
                                            dialog.dismiss();
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    });
                            builder.show();

                            // An existing list from an earlier load is left as it is. Only a null
                            // or empty one switches to the empty view.
                            if (recipients != null && recipients.size() > 0) {

                            } else{
                                emptyView.setVisibility(View.VISIBLE);
                                recipientListView.setVisibility(View.GONE);
                            }
                        }

                    }
                });

                // The fetch starts with the customer login action name, and the result arrives in
                // the listener above.
                loginFetcher.execute("EKO_CustomerLogin");

            } else {
                BasePage.showMessage(MoneyTransferSend.this, getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add-recipient request is handled. Result code 100 triggers a full refetch with
        // no list of its own. Any other code redisplays Beneficiary's static list when it is
        // non-empty, and otherwise changes nothing.
        if(requestCode == com.norvalia.AppGlobals.REQUEST_ADD_RECIPIENT) {
            if(resultCode == 100) {
                this.onReportLoadedWithFlag(null, true);
            } else if(Beneficiary.getBeneficiaryList() != null && !Beneficiary.getBeneficiaryList().isEmpty()){
                recipientListView.setVisibility(View.VISIBLE);
                recipients = Beneficiary.getBeneficiaryList();
                showRecipients();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransfer_send);

        // The fetch starts before the view fields below are bound. Its callback writes to those
        // fields, so it depends on running after onCreate finishes binding them.
        loadCustomer();
        basePage = new BasePage();

        customerNameView = (TextView)findViewById(R.id.cust_name);
        customerMobileView = (TextView)findViewById(R.id.cust_mobile);
        limitView = (TextView)findViewById(R.id.valLimit);
        currencyView = (TextView)findViewById(R.id.valCurrency);
        statusView = (TextView)findViewById(R.id.valStatus);
        bcLimitView = (TextView)findViewById(R.id.valBcLimit);
        addRecipientButton = (ImageView)findViewById(R.id.add_recepient);
        kycButton = (Button)findViewById(R.id.btn_kyc);
        recipientListView = (ListView)findViewById(R.id.list_recepients);
        emptyView = (TextView)findViewById(R.id.nofound);

        // The refresh receiver is registered through BasePage for the "goBack" action.
        BasePage.registerReceiver(MoneyTransferSend.this, refreshReceiver, "goBack");

        addRecipientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addRecepientIntent = new Intent(MoneyTransferSend.this, MoneyTransferAddRecepient.class);
                startActivityForResult(addRecepientIntent, AppGlobals.REQUEST_ADD_RECIPIENT);
            }
        });

        kycButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The KYC screen is opened through the inherited openAddKyc, with no result
                // handled here.
                openAddKyc(MoneyTransferSend.this);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_rt, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sign-out broadcasts the logout label on "drawer_menu" and also finishes this screen.
        if (id == R.id.action_signout) {
            Intent intent = new Intent("drawer_menu");
            intent.putExtra("menu_name", getResources().getString(R.string.btn_logout));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        } else if (id == R.id.action_recharge_status) {
            basePage.loadLastRecharge(MoneyTransferSend.this);
        }
        return true;
    }
}
