/*
 * Builds a ledger request from the date range, firm id and wallet, posts it through SoapTask.send,
 * and in onReply turns each STMSG row into a LedgerEntry using the column keys given to the
 * constructor. sendRequest must run before a reply arrives, because it assigns the fresh static
 * list that onReply then appends to. The listener receives that shared list, which is empty when
 * STMSG was plain text.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.listener.ResponseListener;
import com.norvalia.model.LedgerEntry;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches ledger rows (member ledger, member discount ledger) between two dates and hands them to a
 * ResponseListener. The rows stay in the static ledgerItems for the report screens.
 */
public class LedgerRequest extends SoapTask {

    /**
     * sendRequest replaces this list rather than clearing it, so a screen still holding the
     * previous reference keeps its old rows.
     */
    public static ArrayList<LedgerEntry> ledgerItems = new ArrayList<LedgerEntry>();

    private ResponseListener listener;
    private String fromDate, toDate, firmId;
    private int wallet;
    /**
     * Column names under which each row's fields are read; a missing key makes readEntry throw,
     * and SoapTask turns that into its error dialog with no listener call.
     */
    private String trnDateKey, particularsKey, crKey, drKey, balanceKey;

    public LedgerRequest(Context context, String fromDate, String toDate, ResponseListener listener, String firmId, int wallet,
                         String trnDateKey, String particularsKey, String crKey, String drKey, String balanceKey) {
        super(context);
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.listener = listener;
        this.firmId = firmId;
        this.wallet = wallet;
        this.trnDateKey = trnDateKey;
        this.particularsKey = particularsKey;
        this.crKey = crKey;
        this.drKey = drKey;
        this.balanceKey = balanceKey;
    }

    private LedgerEntry readEntry(JSONObject row) throws JSONException {
        LedgerEntry entry = new LedgerEntry();
        entry.setTrnDate(row.getString(trnDateKey));
        entry.setParticulars(row.getString(particularsKey));
        entry.setCrAmount(row.getString(crKey));
        entry.setDrAmount(row.getString(drKey));
        entry.setBalance(row.getString(balanceKey));
        return entry;
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        Object message = reply.get("STMSG");
        // An array of rows is read whatever STCODE is, but a single object only when STCODE is
        // "0". An object with any other code adds nothing, and the status message stays the text
        // SoapTask already stored.
        if (message instanceof JSONArray || (message instanceof JSONObject && statusCode.equals("0"))) {
            for (JSONObject row : rows(reply))
                ledgerItems.add(readEntry(row));
        } else if (!(message instanceof JSONObject)) {
            // A plain-text STMSG becomes the status message whatever STCODE is, and no rows are
            // added.
            ResponseHandler.setStatusMessage(reply.getString("STMSG"));
        }
        BasePage.dismissProgressDialog();
        listener.onResponse(ledgerItems);
    }

    /** Sends the request for the given action (GetMemberLedger, GetMemberDiscLedger). */
    public void sendRequest(String requestId) {
        ledgerItems = new ArrayList<LedgerEntry>();
        send(requestId, RequestBuilder.buildLedgerRequest(fromDate, toDate, firmId, wallet), "Ledger_Req", "LedgerRequest", true);
    }
}
