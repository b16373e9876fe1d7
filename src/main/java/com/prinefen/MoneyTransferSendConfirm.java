package com.prinefen;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.akhgupta.easylocation.e;
import com.norvalia.BasePage;
import com.norvalia.data.ApiConfig;
import com.norvalia.data.ResponseHandler;
import com.norvalia.listeners.ComplaintListener;
import com.google.android.gms.location.LocationRequest;
import com.prinefen.data.Beneficiary;
import com.prinefen.data.TransferSession;
import com.prinefen.requests.TransferSendRequest;

public class MoneyTransferSendConfirm extends com.akhgupta.easylocation.b_2 {

    private CheckBox impsCheckBox;
    private e locationHelper;
    private String latitude = "", longitude = "", accuracy = "";

    @Override
    public void a(Location location) {
        latitude = ""+location.getLatitude();
        longitude = ""+location.getLongitude();
        accuracy = ""+location.getAccuracy();
    }

    @Override
    public void c() {
        Toast.makeText(this, "Provider Enabled", Toast.LENGTH_LONG).show();
    }

    @Override
    public void d() {
        Toast.makeText(this, "Provider Disabled", Toast.LENGTH_LONG).show();
    }

    @Override
    public void e_() {
        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
    }

    @Override
    public void f_() {
        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
        a(locationHelper);
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransfer_send_confirm);

        String intentcharges = getIntent().getStringExtra("charges");
        TextView tv_amt = (TextView) findViewById(R.id.txt_amount);
        TextView tv_name = (TextView) findViewById(R.id.txt_name);
        TextView tv_senderbank = (TextView) findViewById(R.id.txt_senderbank);
        TextView tv_trnmode = (TextView) findViewById(R.id.txt_trnmode);
        TextView tv_senname = (TextView) findViewById(R.id.txt_senname);
        TextView tv_charges = (TextView) findViewById(R.id.trn_charge);
        TextView btn_send = (TextView) findViewById(R.id.btn_send);
        impsCheckBox = (CheckBox) findViewById(R.id.impsSchedule);

        tv_amt.setText(Beneficiary.getAmount());
        tv_name.setText(Beneficiary.getBeneficiaryList().get(0).getName());
        tv_senderbank.setText(Beneficiary.getBeneficiaryList().get(0).getAccountNo()+" - "+Beneficiary.getBeneficiaryList().get(0).getBankName());
        tv_trnmode.setText(Beneficiary.getTransferMode());
        tv_senname.setText(TransferSession.getSenderName());
        tv_charges.setText(intentcharges);

        if (Beneficiary.getBeneficiaryList().get(0).getImpsSchedule() == 1)
            {
                impsCheckBox.setVisibility(View.VISIBLE);
            }
        else
            {
                impsCheckBox.setVisibility(View.GONE);
        }

        LocationRequest locationRequest = new LocationRequest()
                .a(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .b(6 * 1000);

        locationHelper = new com.akhgupta.easylocation.f()
                .a(locationRequest)
                .a(3000)
                .c(getString(R.string.location_permission_dialog_title))
                .d("For The Transaction This permission Needed")
                .f("Cancel")
                .e("Go")
                .a(getString(R.string.location_services_off))
                .b(getString(R.string.open_location_settings))
                .a();

        a(locationHelper);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if(longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty())
                        {
                            BasePage.showErrorDialog(MoneyTransferSendConfirm.this,"Location detail not found", R.drawable.error);
                    }

                    else
                        {
                            if (BasePage.isNetworkConnected(MoneyTransferSendConfirm.this))
                                {
                                    TransferSendRequest sendTxn =  new TransferSendRequest(MoneyTransferSendConfirm.this, new ComplaintListener() {
                                        @Override
                                        public void onResponse(String response)
                                            {
                                                if (ResponseHandler.getStatusCode().equalsIgnoreCase("0"))
                                                    {
                                                        BasePage.dismissProgressDialog();
                                                        new android.support.v7.app.d.a_2(MoneyTransferSendConfirm.this)
                                                                .a(ApiConfig.getTitle())
                                                                .a(false)
                                                                .b(R.drawable.success)
                                                                .b(ResponseHandler.getStatusMessage())
                                                                .a(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which)
                                                                        {
                                                                            dialog.dismiss();
                                                                            BasePage.sendBalanceBroadcast(MoneyTransferSendConfirm.this);
                                                                            Intent goBack = new Intent("goBack");
                                                                            android.support.v4.content.c_2.a(MoneyTransferSendConfirm.this).a(goBack);
                                                                            finish();
                                                                        }
                                                                })
                                                                .b().show();

                                                    }

                                                else
                                                    {
                                                        BasePage.dismissProgressDialog();
                                                        BasePage.showErrorDialog(MoneyTransferSendConfirm.this, ResponseHandler.getStatusMessage(),R.drawable.error);
                                                    }
                                        }
                                    }, impsCheckBox.isChecked(), latitude, longitude, accuracy);
                                    sendTxn.start("EKO_TransactionRequest");

                            }
                        else
                            {
                                BasePage.showErrorDialog(MoneyTransferSendConfirm.this,getResources().getString(R.string.checkinternet),R.drawable.error);
                            }
                    }
                }
                catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
            }
        });
    }
}
