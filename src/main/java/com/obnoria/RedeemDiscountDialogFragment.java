/*
 * Lets the user redeem part or all of a discount balance from a dialog. onCreateView reuses a
 * shared dialog layout, hides the views it does not need and relabels one button as submit.
 * onActivityCreated pre-fills the amount with the full discount from ResponseHandler and validates
 * each tap before redeemDiscount sends a BalanceRequest. On success the dialog closes and the host
 * activity is told to refresh its balance.
 */
package com.obnoria;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.listener.BalanceRefreshListener;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BalanceRequest;
import com.crashlytics.android.Crashlytics;

public class RedeemDiscountDialogFragment extends DialogFragment {
    EditText amountEdit;
    TextView orderIdText, tryIdText, tryAmountText;

    Button submitButton, acceptButton;
    TextInputLayout inputLayout;

    BaseActivity baseActivity;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both the editable amount and the order-id label show the available discount, so
        // submitting without edits redeems the whole amount.
        amountEdit.setText(ResponseHandler.getDiscountAmount());
        orderIdText.setText(ResponseHandler.getDiscountAmount());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double redeemAmount;
                try {
                    redeemAmount = Double.parseDouble(amountEdit.getText().toString());
                } catch (NumberFormatException e) {
                    // an empty or malformed amount is reported like a zero amount
                    redeemAmount = 0;
                }
                // The available balance is read again on each tap, so the check uses whatever
                // ResponseHandler holds at that moment.
                double availableDiscount = Double.parseDouble(ResponseHandler.getDiscountAmount());

                // The amount must be above zero and no more than the discount. With 50 available,
                // entering 60 shows "Amount not more than 50.0", since Java prints the double with
                // a decimal, while exactly 50 is accepted and sent.
                if (redeemAmount <= 0 ){
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError(getResources().getString(R.string.plsenteramnt));
                    amountEdit.requestFocus();
                }else if (redeemAmount > availableDiscount){
                    inputLayout.setErrorEnabled(true);
                    inputLayout.setError("Amount not more than " + availableDiscount);
                    amountEdit.requestFocus();
                }else {
                    redeemDiscount(redeemAmount);
                }
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trl_customdialoglayout, null, false);
        amountEdit = (EditText) v.findViewById(R.id.remarks);
        orderIdText = (TextView) v.findViewById(R.id.dialog_oid);
        tryIdText = (TextView) v.findViewById(R.id.try_id);
        tryAmountText = (TextView) v.findViewById(R.id.try_amnt);
        // The layout's reject button serves as submit here, and the accept button is hidden below.
        submitButton = (Button) v.findViewById(R.id.btnReject);
        acceptButton = (Button) v.findViewById(R.id.btnAccept);
        inputLayout = (TextInputLayout) v.findViewById(R.id.inputlayoutId);
        baseActivity = new BaseActivity();

        getDialog().setTitle("Redeem Discount");

        tryIdText.setVisibility(View.GONE);
        tryAmountText.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);
        submitButton.setText(getResources().getString(R.string.btn_submit));
        inputLayout.setHint("Amount");

        return v;
    }

    /**
     * Sends the request only when a network is available; otherwise it shows the checkinternet
     * error. The request carries the amount with the fixed labels "BALANCE", "DISCOUNT" and "TRUE"
     * and runs under the name "RedeemDiscount".
     */
    public void redeemDiscount(double amount) {
        try {
            if (BaseActivity.isNetworkConnected(getActivity())) {

                new BalanceRequest(getActivity(), new ComplaintListener() {
                    @Override
                    public void onResponse(String r) {

                        if (ResponseHandler.getStatusCode().equals("0")) {
                            getDialog().dismiss();
                            ((BalanceRefreshListener) getActivity()).onRequestComplete();
                        } else {
                            BasePage.showErrorDialog(getActivity(), ResponseHandler.getStatusMessage(), R.drawable.error);
                        }
                    }
                }, "", amount, 0, "", "","BALANCE","DISCOUNT","TRUE").execute("RedeemDiscount");
            } else {
                BasePage.showErrorDialog(getActivity(), getResources().getString(R.string.checkinternet), R.drawable.error);
            }
        }catch (Exception e)
        {
            e.printStackTrace();Crashlytics.logException(e);
        }
    }
}
