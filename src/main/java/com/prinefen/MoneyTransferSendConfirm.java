/*
 * Shows the last confirmation screen for a money transfer and submits the transfer once a device
 * location is known. onCreate fills the labels from the static Beneficiary and TransferSession
 * state and from the "charges" extra sent by the detail screen. It then starts location updates,
 * and their callback stores latitude, longitude and accuracy in fields. The send button passes
 * those fields and the schedule check box state to a TransferSendRequest. The request's listener
 * reads the shared ResponseHandler status: on success a dialog leads to MoneyTransferSendSuccess,
 * otherwise an error dialog is shown.
 */
package com.prinefen;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.akhgupta.easylocation.EasyLocationAppCompatActivity;
import com.akhgupta.easylocation.EasyLocationRequest;
import com.akhgupta.easylocation.EasyLocationRequestBuilder;
import com.norvalia.BasePage;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.ComplaintListener;
import com.google.android.gms.location.LocationRequest;
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;
import com.prinefen.requests.TransferSendRequest;

public class MoneyTransferSendConfirm extends EasyLocationAppCompatActivity {

    /**
     * Schedule option. Its checked state is sent with the transfer even when the box is hidden.
     */
    private CheckBox impsCheckBox;
    private EasyLocationRequest locationHelper;
    /**
     * Kept as strings because they are passed straight to the request. All three stay empty until
     * the first location arrives, and the send button uses that as its "no location yet" test.
     */
    private String latitude = "", longitude = "", accuracy = "";

    /**
     * Called by the location library for each fix. The three fields are overwritten together, so a
     * send uses the latest fix received. Example: a fix at 12.5, 77.25 with accuracy 20.0 is
     * stored as "12.5", "77.25" and "20.0".
     */
    @Override
    public void onLocationReceived(Location location) {
        latitude = ""+location.getLatitude();
        longitude = ""+location.getLongitude();
        accuracy = ""+location.getAccuracy();
    }

    @Override
    public void onLocationProviderEnabled() {
        // The four provider and permission callbacks only show a toast and change no state. A
        // denied permission therefore leaves the location fields empty, and the send button keeps
        // showing its location error.
        Toast.makeText(this, "Provider Enabled", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationProviderDisabled() {
        Toast.makeText(this, "Provider Disabled", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationPermissionGranted() {
        Toast.makeText(this, "Permission Granted", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationPermissionDenied() {
        Toast.makeText(this, "Permission Denied", Toast.LENGTH_LONG).show();
    }
    @Override
    public void onBackPressed() {
        // Closes this screen without sending anything.
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransfer_send_confirm);

        // Charge text that the detail screen took from the server's status message.
        String intentcharges = getIntent().getStringExtra("charges");
        TextView tv_amt = (TextView) findViewById(R.id.txt_amount);
        TextView tv_name = (TextView) findViewById(R.id.txt_name);
        TextView tv_senderbank = (TextView) findViewById(R.id.txt_senderbank);
        TextView tv_trnmode = (TextView) findViewById(R.id.txt_trnmode);
        TextView tv_senname = (TextView) findViewById(R.id.txt_senname);
        TextView tv_charges = (TextView) findViewById(R.id.trn_charge);
        TextView btn_send = (TextView) findViewById(R.id.btn_send);
        impsCheckBox = (CheckBox) findViewById(R.id.impsSchedule);

        // Only the first entry of the beneficiary list is shown, so the list must hold at least
        // one entry before this screen starts.
        tv_amt.setText(Beneficiary.getAmount());
        tv_name.setText(Beneficiary.getBeneficiaryList().get(0).getName());
        tv_senderbank.setText(Beneficiary.getBeneficiaryList().get(0).getAccountNo()+" - "+Beneficiary.getBeneficiaryList().get(0).getBankName());
        tv_trnmode.setText(Beneficiary.getTransferMode());
        tv_senname.setText(TransferSession.getSenderName());
        tv_charges.setText(intentcharges);

        // A schedule flag of 1 shows the option, and any other value hides it.
        if (Beneficiary.getBeneficiaryList().get(0).getImpsSchedule() == 1)
            {
                impsCheckBox.setVisibility(View.VISIBLE);
            }
        else
            {
                impsCheckBox.setVisibility(View.GONE);
        }

        // Asks for high-accuracy updates every 6 * 1000 = 6000 ms.
        LocationRequest locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(6 * 1000);

        // If no fresh fix arrives within 3000 ms, the library falls back to the last known
        // location. The builder also supplies the texts for the permission and location-settings
        // dialogs.
        locationHelper = new EasyLocationRequestBuilder()
                .setLocationRequest(locationRequest)
                .setFallBackToLastLocationTime(3000)
                .setLocationPermissionDialogTitle(getString(R.string.location_permission_dialog_title))
                .setLocationPermissionDialogMessage("For The Transaction This permission Needed")
                .setLocationPermissionDialogNegativeButtonText("Cancel")
                .setLocationPermissionDialogPositiveButtonText("Go")
                .setLocationSettingsDialogTitle(getString(R.string.location_services_off))
                .setLocationSettingsDialogMessage(getString(R.string.open_location_settings))
                .build();

        // Starts the updates that feed onLocationReceived. A send can get past the location check
        // only after at least one callback.
        requestLocationUpdates(locationHelper);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The three fields are always set together, so checking all of them with &&
                    // means "no fix received yet".
                    if(longitude.isEmpty() && latitude.isEmpty() && accuracy.isEmpty())
                        {
                            BasePage.showErrorDialog(MoneyTransferSendConfirm.this,"Location detail not found", R.drawable.error);
                    }

                    else
                        {
                            // Without a connection, no request is built and only an error dialog
                            // is shown.
                            if (BasePage.isNetworkConnected(MoneyTransferSendConfirm.this))
                                {
                                    // This listener runs when the request completes. It reads the
                                    // outcome from ResponseHandler, not from the response string.
                                    TransferSendRequest sendTxn =  new TransferSendRequest(MoneyTransferSendConfirm.this, new ComplaintListener() {
                                        @Override
                                        public void onResponse(String response)
                                            {
                                                // Status "0" means success and is compared ignoring
                                                // case. The progress dialog is dismissed in both
                                                // branches.
                                                if (ResponseHandler.getStatusCode().equalsIgnoreCase("0"))
                                                    {
                                                        BasePage.dismissProgressDialog();
                                                        // The dialog cannot be cancelled, so the user must
                                                        // press the positive button to move on.
                                                        new AlertDialog.Builder(MoneyTransferSendConfirm.this)
                                                                .setTitle(ApiConfig.getTitle())
                                                                .setCancelable(false)
                                                                .setIcon(R.drawable.success)
                                                                .setMessage(ResponseHandler.getStatusMessage())
                                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which)
                                                                        {
                                                                            dialog.dismiss();
                                                                            // Steps in order: refresh the balance, tell
                                                                            // listening screens to close through the local
                                                                            // "goBack" broadcast, open the success screen, then
                                                                            // finish this one.
                                                                            BasePage.sendBalanceBroadcast(MoneyTransferSendConfirm.this);
                                                                            Intent goBack = new Intent("goBack");
                                                                            LocalBroadcastManager.getInstance(MoneyTransferSendConfirm.this).sendBroadcast(goBack);
                                                                            startActivity(new Intent(MoneyTransferSendConfirm.this, MoneyTransferSendSuccess.class));
                                                                            finish();
                                                                        }
                                                                })
                                                                .create().show();

                                                    }

                                                else
                                                    {
                                                        BasePage.dismissProgressDialog();
                                                        BasePage.showErrorDialog(MoneyTransferSendConfirm.this, ResponseHandler.getStatusMessage(),R.drawable.error);
                                                    }
                                        }
                                    }, impsCheckBox.isChecked(), latitude, longitude, accuracy);
                                    // The string names the server method that the request calls.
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
                        // Any exception while building or starting the request is only printed; no
                        // dialog is shown.
                        ex.printStackTrace();
                    }
            }
        });
    }
}
