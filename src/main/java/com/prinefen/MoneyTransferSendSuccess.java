/*
 * Shows the result of a completed transfer from the static Beneficiary state: transaction id,
 * time, amount, payee name and the payee's initials in a profile badge. Back closes only this
 * screen. Home also sends the local "goBack" broadcast, so screens listening for it close too.
 */
package com.prinefen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.prinefen.model.Beneficiary;

public class MoneyTransferSendSuccess extends AppCompatActivity {

    TextView successDetailView, successTimeView,  successAmountView, profileInitialsView, payeeNameView, backButton, homeButton;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moneytransfer_success);

        successDetailView = (TextView)findViewById(R.id.tv_PaySuccessDetail);
        successTimeView = (TextView) findViewById(R.id.tv_PaySuccessTime);
        successAmountView = (TextView) findViewById(R.id.tv_PaySuccessAmount);
        profileInitialsView = (TextView) findViewById(R.id.txt_profile);
        payeeNameView = (TextView) findViewById(R.id.tv_PaySuccessName);
        backButton = (TextView)findViewById(R.id.btn_PaySuccessBack);
        homeButton = (TextView)findViewById(R.id.btn_PaySuccessHome);

        successDetailView.setText(getResources().getString(R.string.paysuccess_txn_id) + ": " + Beneficiary.getTransactionId());
        successTimeView.setText(Beneficiary.getTransactionTime());
        successAmountView.setText(Beneficiary.getAmount());
        payeeNameView.setText(Beneficiary.getBeneficiaryList().get(0).getName());
        // Initials are the first character plus the character after each whitespace. Example: "ab
        // cd ef" gives "ace". A trailing space adds nothing because of the i + 1 bound. The name
        // must be non-empty, since charAt(0) is read in both branches.
        String strName = Beneficiary.getBeneficiaryList().get(0).getName();
        String strInitials = "";
        StringBuilder sb = new StringBuilder();
        // Only a space character leads into the loop. A name without a space yields just its first
        // character.
        if (strName.contains(" ")) {
            if (strName != null) {
                sb.append(strName.charAt(0));
                    for (int i = 0; i < strName.length(); i++) {
                        if (Character.isWhitespace(strName.charAt(i)) && i + 1 < strName.length()) {
                            sb.append(strName.charAt(i + 1));
                        }
                    }
                }
            }
        else
            {
                sb.append(strName.charAt(0));
        }

        strInitials = sb.toString();
        profileInitialsView.setText(strInitials);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same local broadcast that the confirmation screen sends on success.
                Intent goBack = new Intent("goBack");
                LocalBroadcastManager.getInstance(MoneyTransferSendSuccess.this).sendBroadcast(goBack);
                finish();
            }
        });
    }
}
