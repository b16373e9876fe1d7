/*
 * Builds one row per Beneficiary with name, mobile and bank details, and wires three buttons. Each
 * button first reorders the stored list through chooseRecipient. Send starts
 * MoneyTransferSendDetail. Delete runs RecipientUpdater, then shows an error, opens the delete OTP
 * dialog or passes the new list to the host. Verify opens the add-recipient OTP dialog. The
 * context must be an Activity that implements ReportFlagListener.
 */
package com.prinefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.prinefen.AddRecipientOtpDialog;
import com.prinefen.DeleteRecipientOtpDialog;
import com.prinefen.MoneyTransferSendDetail;
import com.prinefen.R;
import com.prinefen.listener.ReportFlagListener;
import com.prinefen.listener.ReportListener;
import com.prinefen.model.Beneficiary;
import com.prinefen.requests.RecipientUpdater;

import java.util.ArrayList;

/**
 * Recipient rows of the send screen. Each row sends money to its recipient, deletes it (with an
 * OTP when the server asks for one) or, while unverified, confirms it with the OTP. The host
 * activity implements ReportFlagListener to get the changed list.
 */
public class RecipientListAdapter extends ArrayAdapter<Beneficiary> {

    private Context context;
    private int resource;
    /**
     * The same list the superclass holds. chooseRecipient copies it rather than reordering it, so
     * the rows keep their order.
     */
    private ArrayList<Beneficiary> items;

    public RecipientListAdapter(Context context, int resource, ArrayList<Beneficiary> items) {
        super(context, resource, items);
        this.context = context;
        this.resource = resource;
        this.items = items;
    }

    public ArrayList<Beneficiary> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(resource, parent, false);
        // The IFSC is appended in brackets only when it is non-empty: bank "X Bank", account "123"
        // and IFSC "ABCD0" give "X Bank - 123 (ABCD0)", while an empty IFSC gives "X Bank - 123".
        final Beneficiary recipient = getItem(position);
        ((TextView) row.findViewById(R.id.rec_name)).setText(recipient.getName());
        ((TextView) row.findViewById(R.id.rec_mobile)).setText(recipient.getMobileNo());
        ((TextView) row.findViewById(R.id.rec_account)).setText(recipient.getBankName() + " - " + recipient.getAccountNo()
                + (recipient.getIfscCode().isEmpty() ? "" : " (" + recipient.getIfscCode() + ")"));

        row.findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRecipient(recipient);
                // The stored list is reordered before the screen starts, so the screen opens with
                // this recipient already first.
                context.startActivity(new Intent(context, MoneyTransferSendDetail.class));
            }
        });

        row.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRecipient(recipient);
                new RecipientUpdater(context, new ReportListener() {
                    @Override
                    public void onReportLoaded(ArrayList<Beneficiary> data) {
                        // Status code "0" is success; any other code shows the server's message
                        // and goes no further.
                        if (!ResponseHandler.getStatusCode().equals("0")) {
                            BasePage.showErrorDialog(context, ResponseHandler.getStatusMessage(), R.drawable.error);
                        } else if (Beneficiary.getOtpFlag() == 1) {
                            // When the reply set the OTP flag to 1, deletion waits for the OTP
                            // dialog, tagged with origin rec_list_delete. Otherwise the host gets
                            // the updated list with its flag false.
                            openOtpDialog(new DeleteRecipientOtpDialog(), "rec_list_delete");
                        } else {
                            ((ReportFlagListener) context).onReportLoadedWithFlag(data, false);
                        }
                    }
                }, recipient.getRecipientId()).execute("EKO_DeleteRecipient");
            }
        });

        View verifyButton = row.findViewById(R.id.btnVerifyRec);
        // A verified recipient (OVS 1) hides the button; any other value shows it.
        verifyButton.setVisibility(recipient.getOvs() == 1 ? View.GONE : View.VISIBLE);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseRecipient(recipient);
                openOtpDialog(new AddRecipientOtpDialog(), "rec_adapter");
            }
        });
        return row;
    }

    /**
     * The send, OTP and delete calls act on element 0 of the stored list: a copy of this list with
     * the chosen recipient first is stored.
     */
    private void chooseRecipient(Beneficiary recipient) {
        // Example: items [A, B, C] with C chosen stores [C, A, B]. remove acts on the same object
        // getItem returned, so C is not duplicated.
        ArrayList<Beneficiary> chosenFirst = new ArrayList<>(items);
        chosenFirst.remove(recipient);
        chosenFirst.add(0, recipient);
        Beneficiary.setBeneficiaryList(chosenFirst);
    }

    /**
     * The dialog cannot be dismissed by the back key or outside taps, and it gets the origin
     * string in its arguments.
     */
    private void openOtpDialog(android.app.DialogFragment dialog, String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", origin);
        dialog.setArguments(bundle);
        dialog.setCancelable(false);
        // Casting context to Activity means the adapter must be built with an Activity for its
        // dialogs to show.
        dialog.show(((Activity) context).getFragmentManager(), "dialog");
    }
}
