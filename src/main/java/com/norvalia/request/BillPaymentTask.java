package com.norvalia.request;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;

import org.json.JSONObject;

/**
 * Sends an action that carries a list of text values (bill payments, complaints, vouchers, fund
 * requests); STMSG is kept as the status message and the callback gets STCODE.
 */
public class BillPaymentTask extends SoapTask {

    ComplaintListener listener;
    String[] values;

    public BillPaymentTask(Context context, ComplaintListener listener, String... values) {
        super(context);
        this.listener = listener;
        this.values = values;
    }

    public void execute(String action) {
        send(action, payload(action, values), "BillPayment_Req", "221", true);
    }

    public void sendRequest(String action) {
        execute(action);
    }

    public void startRequest(String action) {
        execute(action);
    }

    public void send(String action) {
        execute(action);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws org.json.JSONException {
        ResponseHandler.setStatusMessage(reply.get("STMSG").toString());
        BasePage.dismissProgressDialog();
        listener.onResponse(statusCode);
    }
}
