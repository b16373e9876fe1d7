/*
 * Builds an outstanding request from the member code and wallet, posts it through SoapTask.send,
 * and maps each STMSG row to an OutstandingItem using the constructor's column keys plus BALANCE.
 * execute assigns a new static outstandingList before sending; onReply appends to it and passes
 * that same list to the listener. startRequest, sendRequest and fetchOutstanding only forward to
 * execute.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.RequestBuilder;
import com.norvalia.data.OutstandingItem;
import com.norvalia.listener.MemberOutstandingListener;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the outstanding of the downline members (or of one member code) for a wallet and hands the
 * rows to a MemberOutstandingListener. The rows stay in the static outstandingList for the report
 * screen. Each row also carries the member's balance under the fixed key BALANCE.
 */
public class MemberOutstandingRequest extends SoapTask {

    /**
     * A new list is assigned on every execute, so references taken earlier keep the previous rows.
     */
    public static ArrayList<OutstandingItem> outstandingList = new ArrayList<OutstandingItem>();

    private MemberOutstandingListener listener;
    private String memberCode;
    private int wallet;
    /**
     * Only balanceKey has a default, and the constructor never sets it, so the balance is always
     * read under BALANCE.
     */
    private String memberIdKey, memberCodeKey, firmNameKey, refillKey, receivedKey, debitKey, outstandingKey, balanceKey = "BALANCE";

    public MemberOutstandingRequest(Context context, MemberOutstandingListener listener, String memberCode, int wallet,
                                    String memberIdKey, String memberCodeKey, String firmNameKey, String refillKey,
                                    String receivedKey, String debitKey, String outstandingKey) {
        super(context);
        this.listener = listener;
        this.memberCode = memberCode;
        this.wallet = wallet;
        this.memberIdKey = memberIdKey;
        this.memberCodeKey = memberCodeKey;
        this.firmNameKey = firmNameKey;
        this.refillKey = refillKey;
        this.receivedKey = receivedKey;
        this.debitKey = debitKey;
        this.outstandingKey = outstandingKey;
    }

    /**
     * Reads one row; getString throws JSONException when a key is absent, which ends the reply in
     * SoapTask's error dialog instead of a listener call.
     */
    private OutstandingItem readItem(JSONObject row) throws JSONException {
        OutstandingItem item = new OutstandingItem();
        item.setMemberCode(row.getString(memberCodeKey));
        item.setMemberName(row.getString(firmNameKey));
        item.setRefill(row.getString(refillKey));
        item.setReceived(row.getString(receivedKey));
        item.setDebit(row.getString(debitKey));
        item.setOutstanding(row.getString(outstandingKey));
        item.setBalance(row.getString(balanceKey));
        return item;
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        Object message = reply.get("STMSG");
        // An array of rows is read whatever STCODE is, a single object only when STCODE is "0".
        // With another code the object adds nothing, and the status message stays the text
        // SoapTask stored.
        if (message instanceof JSONArray || (message instanceof JSONObject && statusCode.equals("0"))) {
            for (JSONObject row : rows(reply))
                outstandingList.add(readItem(row));
        } else if (!(message instanceof JSONObject)) {
            // A text STMSG is stored as the status message, and the list stays empty.
            ResponseHandler.setStatusMessage(reply.getString("STMSG"));
        }
        BasePage.dismissProgressDialog();
        // The listener gets the static list itself, after the progress dialog is dismissed.
        listener.onOutstandingLoaded(outstandingList);
    }

    /** Sends the request for the given action (GetMemberOutstanding). */
    public void execute(String requestId) {
        outstandingList = new ArrayList<OutstandingItem>();
        send(requestId, RequestBuilder.buildOutstandingRequest(memberCode, wallet), "Outstanding_Req", "MemberOutstandingRequest", true);
    }

    public void startRequest(String requestId) { execute(requestId); }

    public void sendRequest(String requestId) { execute(requestId); }

    public void fetchOutstanding(String requestId) { execute(requestId); }
}
