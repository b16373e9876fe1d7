/*
 * Requests the box types, connection types and languages a DTH operator offers. When the reply
 * status is "0", it parses the three arrays into the class's static lists, then passes the
 * box-type list to the callback. execute resets the lists, builds the XML request from the
 * logged-in mobile number, the SMS PIN and the operator code, and hands it to send. onReply then
 * takes the reply object and its status.
 */
package com.norvalia.request;

import android.content.Context;

import com.norvalia.BasePage;
import com.norvalia.callback.BclListCallback;
import com.norvalia.model.OptionItem;
import com.norvalia.model.ResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the box types, connection types and languages a DTH operator offers for a new connection
 * (DA_GetBCLList) into the three static lists, then hands the box types to the callback.
 * Reply: MRRESP.STCODE "0" and STMSG {BOXTYPE:[{ID,NAME}], CONNTYPE:[{CODE,NAME}], LANGUAGE:[{NAME}]}.
 */
public class BclListRequest extends SoapTask {

    BclListCallback callback;
    String operatorCode;
    /**
     * Static and public, so all instances share the same three lists. Each execute replaces all
     * three with new empty lists, so they hold only the last request's rows.
     */
    public static ArrayList<OptionItem> boxTypes, connectionTypes, languages;

    public BclListRequest(Context context, BclListCallback callback, String operatorCode) {
        super(context);
        this.callback = callback;
        this.operatorCode = operatorCode;
    }

    public void execute(String param) {
        boxTypes = new ArrayList<OptionItem>();
        connectionTypes = new ArrayList<OptionItem>();
        languages = new ArrayList<OptionItem>();

        // Mobile number and SMS PIN are trimmed before insertion, while the operator code goes in
        // as given.
        String data = "<MRREQ><REQTYPE>DABCL</REQTYPE><MOBILENO>" + ResponseHandler.getMobileNo().trim() + "</MOBILENO>"
                + "<SMSPWD>" + ResponseHandler.getSmsPin().trim() + "</SMSPWD>"
                + "<OPCODE>" + operatorCode + "</OPCODE></MRREQ>";
        send(param, data, "BCLList_Req", "602", true);
    }

    @Override
    protected void onReply(JSONObject resp, String status) throws JSONException {
        BasePage.dismissProgressDialog();
        // Any other status leaves all three lists empty.
        if (status.equals("0")) {
            // getJSONObject and getJSONArray throw JSONException if STMSG or an array is missing.
            // That leaves any earlier lists filled and skips the callback.
            JSONObject lists = resp.getJSONObject("STMSG");
            fill(lists.getJSONArray("BOXTYPE"), boxTypes);
            fill(lists.getJSONArray("CONNTYPE"), connectionTypes);
            fill(lists.getJSONArray("LANGUAGE"), languages);
        }
        // Reached for every status once parsing succeeds, so the callback gets an empty list on a
        // non-zero status; connection types and languages are read from the static fields.
        callback.onResult(boxTypes);
    }

    /**
     * Adds one OptionItem per row, in array order. optString gives "" for an absent key, so a
     * LANGUAGE row {NAME:"x"} yields id "", code "" and name "x".
     */
    private static void fill(JSONArray rows, ArrayList<OptionItem> list) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            OptionItem item = new OptionItem();
            item.setId(row.optString("ID"));
            item.setCode(row.optString("CODE"));
            item.setName(row.optString("NAME"));
            list.add(item);
        }
    }
}
