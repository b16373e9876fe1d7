/*
 * Posts a GPM request through SoapTask.send and, when STCODE is "0", rebuilds the payment-mode
 * table and BasePage.iconMap from the STMSG rows read under the caller's keys. Names are collected
 * in reply order for the callback. With another code, the table and map are left untouched and the
 * list is empty.
 */
package com.norvalia.request;

import android.content.ContentValues;
import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.listener.PaymentModeCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the payment modes of fund requests (GetPaymentMode): replaces the local payment-mode table,
 * maps each name to its id in BasePage.iconMap and passes the names to the callback.
 */
public class PaymentModeRequest extends SoapTask {

    PaymentModeCallback listener;
    String idKey, nameKey;
    /**
     * Controls both whether send shows a dialog and whether onReply dismisses one, so the two stay
     * paired.
     */
    boolean showProgress;

    public PaymentModeRequest(Context context, PaymentModeCallback listener, String idKey, String nameKey, boolean showProgress) {
        super(context);
        this.listener = listener;
        this.idKey = idKey;
        this.nameKey = nameKey;
        this.showProgress = showProgress;
    }

    public void execute(String action) {
        send(action, RequestBuilder.buildRequest("GPM"), "PaymentMode_Req", "191", showProgress);
    }

    public void send(String action) {
        execute(action);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        ArrayList<String> modes = new ArrayList<String>();
        if (statusCode.equals("0")) {
            DatabaseHelper helper = new DatabaseHelper(context);
            try {
                helper.clearTable(DatabaseHelper.TABLE_PAYMENT_MODE);
                // A new map replaces the old one rather than clearing it; if a name appears twice,
                // the map keeps the id from its last row.
                BasePage.iconMap = new HashMap<String, Integer>();
                for (JSONObject row : rows(reply)) {
                    ContentValues values = new ContentValues();
                    // getInt throws when the id is not numeric, which stops the loop after the
                    // table was cleared; the finally block still closes the helper.
                    values.put("ID", row.getInt(idKey));
                    values.put("PaymentMode", row.getString(nameKey));
                    helper.getWritableDatabase().insert(DatabaseHelper.TABLE_PAYMENT_MODE, null, values);
                    modes.add(row.getString(nameKey));
                    BasePage.iconMap.put(row.getString(nameKey), row.getInt(idKey));
                }
            } finally {
                helper.close();
            }
        }
        if (showProgress)
            BasePage.dismissProgressDialog();
        listener.onPaymentModes(modes);
    }
}
