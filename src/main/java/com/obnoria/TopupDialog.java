/*
 * Shows one top-up request, its amount and order id, in a dialog where the user types remarks and
 * then accepts or rejects it. onCreateView inflates the layout and finds the views first.
 * onActivityCreated, which runs after it, reads the values back from the fragment arguments, fills
 * the views and wires both buttons. Either button sends the request through submitTopup with its
 * own status code, and the reply closes the dialog. On success the host activity, which must
 * implement PullTopupListener, is asked to refresh its top-up list.
 */
package com.obnoria;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.norvalia.listener.PullTopupListener;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.request.BillPaymentTask;
import com.crashlytics.android.Crashlytics;

public class TopupDialog extends DialogFragment {

    /**
     * Points at the host activity once onActivityCreated has run; the reply handler uses it for
     * messages and casts it to PullTopupListener.
     */
    Context context;
    String orderId;
    String amount;
    String remarks,userId;
    TextInputLayout inputLayout;
    EditText remarksInput;
    TextView amountText,oidText;
    Button acceptButton, rejectButton;
    BaseActivity baseActivity;

    public TopupDialog() {
    }

    /**
     * Holds the displayed amount and order id, plus the user id that is sent with every accept or
     * reject request. They are also kept in the fragment arguments, so a fragment the system
     * recreates through the no-argument constructor gets them back in onActivityCreated.
     */
    public TopupDialog(Context context, String amount, String orderId,String userId) {
        this.context = context;
        this.amount = amount;
        this.orderId = orderId;
        this.userId=userId;
        Bundle args = new Bundle();
        args.putString("amount", amount);
        args.putString("orderId", orderId);
        args.putString("userId", userId);
        setArguments(args);
    }

    /**
     * Builds a BillPaymentTask with the order id, amount, status, user id and remarks, followed by
     * three empty strings, and starts it under the action name TopupRequestAction. The buttons
     * pass status "1" to accept and "9" to reject. The outcome is read from ResponseHandler's
     * shared status and message, not from the result string.
     */
    public void submitTopup(String amount,String orderId,String remarks,String status){
        try{
            if (BaseActivity.isInternetAvailable(getActivity())) {
                BillPaymentTask bpt = new BillPaymentTask(getActivity(), new ComplaintListener() {
                    @Override
                    public void onResponse(String result) {
                        // Only status "0" counts as success. Any other value closes the dialog and
                        // shows the server message as an error. The user may have closed the
                        // dialog before the reply came, so the host is the context.
                        if (ResponseHandler.getResponseStatus().equals("0")) {
                            Toast.makeText(context,ResponseHandler.getResponseMessage(),Toast.LENGTH_LONG).show();
                            if (getDialog() != null) getDialog().dismiss();
                            PullTopupListener pullTopup= (PullTopupListener) context;
                            pullTopup.refreshTopupList();
                        } else {
                            if (getDialog() != null) getDialog().dismiss();
                            BasePage.showMessage(context, ResponseHandler.getResponseMessage(), R.drawable.error);
                        }

                    }
                }, orderId, amount, status, userId, remarks, "", "", "");
                bpt.startRequest("TopupRequestAction");
            } else {
                // Offline, no request is made and the dialog stays open so the user can try again.
                BasePage.showMessage(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);

            }
        }
        catch (Exception ex) {
            // A failure while building or starting the request is only printed and sent to
            // Crashlytics; the dialog stays open and the user gets no message.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reassigned from the host so that a fragment recreated through the no-argument
        // constructor, where every field starts null, still has a context.
        context = getActivity();
        amount = getArguments().getString("amount");
        orderId = getArguments().getString("orderId");
        userId = getArguments().getString("userId");


        // These views are non-null here because onCreateView has already found them.
        amountText.setText(amount);
        oidText.setText(orderId);


        rejectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons read the remarks field when clicked.
                remarks=remarksInput.getText().toString();
                // Status "9" marks a rejection; the accept button below sends "1" with the same
                // arguments.
                submitTopup(amount,orderId,remarks,"9");

            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remarks=remarksInput.getText().toString();
                submitTopup(amount,orderId,remarks,"1");

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, since the dialog window hosts the view.
        View view = inflater.inflate(R.layout.trl_customdialoglayout, null, false);

        remarksInput = (EditText) view.findViewById(R.id.remarks);
        inputLayout = (TextInputLayout) view.findViewById(R.id.inputlayoutId);
        oidText = (TextView) view.findViewById(R.id.dialog_oid);
        amountText = (TextView) view.findViewById(R.id.topup_amnt);
        acceptButton = (Button) view.findViewById(R.id.btnAccept);
        rejectButton = (Button) view.findViewById(R.id.btnReject);

        baseActivity =new BaseActivity();

        inputLayout.setHint("Remarks");
        getDialog().setTitle("Topup");

        return view;
    }

}
