/*
 * Posts a GML request through SoapTask.send without a progress dialog and, when STCODE is "0",
 * rebuilds the local distributor table from the reply. Each row is read under the constructor's
 * column keys into a MemberInfo, which is collected for the callback and inserted as one table
 * row. With any other code nothing is read or cleared, and the callback gets an empty list.
 */
package com.norvalia.request;

import android.content.ContentValues;
import android.content.Context;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.listener.MemberListCallback;
import com.norvalia.model.MemberInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the member's downline (GetMemberList), read under the given keys, and replaces the local
 * distributor table with it when STCODE is "0".
 */
public class MemberRequest extends SoapTask {

    MemberListCallback listener;
    /**
     * Column names of a reply row; a missing one makes getString throw, which ends in SoapTask's
     * error dialog and no callback.
     */
    String firmKey, nameKey, mobileKey, commissionKey, balanceKey, memberIdKey, memberCodeKey, dmrBalanceKey;

    public MemberRequest(Context context, MemberListCallback listener, String firmKey, String nameKey, String mobileKey,
                         String commissionKey, String balanceKey, String memberIdKey, String memberCodeKey, String dmrBalanceKey) {
        super(context);
        this.listener = listener;
        this.firmKey = firmKey;
        this.nameKey = nameKey;
        this.mobileKey = mobileKey;
        this.commissionKey = commissionKey;
        this.balanceKey = balanceKey;
        this.memberIdKey = memberIdKey;
        this.memberCodeKey = memberCodeKey;
        this.dmrBalanceKey = dmrBalanceKey;
    }

    public void execute(String action) {
        // The action names the SOAP method while the payload type is fixed; progress is false, so
        // onReply has no dialog to dismiss.
        send(action, RequestBuilder.buildRequest("GML"), "Member_Req", "161", false);
    }

    public void sendRequest(String action) {
        execute(action);
    }

    @Override
    protected void onReply(JSONObject reply, String statusCode) throws JSONException {
        ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
        if (statusCode.equals("0")) {
            // Opened only on success; the finally block closes it even when a row fails to parse.
            DatabaseHelper helper = new DatabaseHelper(context);
            try {
            // The table is emptied before any row is read, so a reply that throws midway leaves
            // only the rows inserted up to that point.
            helper.clearTable(DatabaseHelper.distributorTable);
            for (JSONObject row : rows(reply)) {
                MemberInfo member = new MemberInfo();
                member.setFirmName(row.getString(firmKey));
                member.setMemberName(row.getString(nameKey));
                member.setMobileNumber(row.getString(mobileKey));
                member.setCommission(row.getString(commissionKey));
                member.setBalance(row.getString(balanceKey));
                member.setMemberId(row.getString(memberIdKey));
                member.setMemberCode(row.getString(memberCodeKey));
                member.setDmrBalance(row.getString(dmrBalanceKey));
                members.add(member);

                // These keys must match the distributor table's column names.
                ContentValues values = new ContentValues();
                values.put("MemberName", member.getMemberName());
                values.put("MemberCode", member.getMemberCode());
                values.put("MemberId", member.getMemberId());
                values.put("FirmName", member.getFirmName());
                values.put("MobileNumber", member.getMobileNumber());
                values.put("Commision", member.getCommission());
                values.put("Balance", member.getBalance());
                values.put("DMRBal", member.getDmrBalance());
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a rejected
                // row still appears in the list passed to the callback.
                helper.getWritableDatabase().insert(DatabaseHelper.distributorTable, null, values);
            }
            } finally {
                helper.close();
            }
        }
        // Runs for every STCODE; an empty list means either no members or a failed call, and
        // ResponseHandler's status code tells them apart.
        listener.onMemberList(members);
    }
}
