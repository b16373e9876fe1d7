/*
 * Logs in the distributor, sends GetMemberOutstanding with the column names the reply is read by,
 * and waits for the listener's first call. The rows are then taken from the static
 * MemberOutstandingRequest.outstandingList rather than from the callback argument, and rendered
 * through OutstandingAdapter, so both the parsing and the row layout are checked. Two members are
 * expected, and the retailer's row is located by its member code, whichever of the two positions
 * it holds.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.data.OutstandingItem;
import com.norvalia.listener.MemberOutstandingListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.MemberOutstandingRequest;
import com.obnoria.adapter.OutstandingAdapter;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Reports: a distributor's member-outstanding report (the request ReportList sends, the rows MemberOutstanding shows). */
@RunWith(RobolectricTestRunner.class)
public class MemberOutstandingTest {

    @Test
    public void distributorSeesTheOutstandingOfItsMembers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, "9800000002", "dt@1234"));

        // Callback results are collected in a list so idleUntil can wait for the first one; only
        // its emptiness is checked.
        final ArrayList<ArrayList<OutstandingItem>> got = new ArrayList<ArrayList<OutstandingItem>>();
        new MemberOutstandingRequest(host, new MemberOutstandingListener() {
            @Override
            public void onOutstandingLoaded(ArrayList<OutstandingItem> items) {
                got.add(items);
            }
        }, "", 1, "MEMBERID", "MEMBERCODE", "FIRMNAME", "REFILL", "RECEIVED", "DEBIT", "OUTSTANDING").fetchOutstanding("GetMemberOutstanding");
        assertTrue(StandIn.idleUntil(() -> !got.isEmpty()));
        // ResponseHandler keeps the last response status statically, so it is read only after the
        // callback has run.
        assertEquals("0", ResponseHandler.getResponseStatus());

        Map<String, String> retailer = StandInServer.row("member", "LOGINID", "9800000003");
        OutstandingAdapter adapter = new OutstandingAdapter(host, R.layout.moutstanding_custom_layout, MemberOutstandingRequest.outstandingList);
        assertEquals(2, adapter.getCount());
        // Uses index 0 if the first row carries the retailer's MEMBERCODE, otherwise 1.
        int i = retailer.get("MEMBERCODE").equals(adapter.getItem(0).getMemberCode()) ? 0 : 1;
        View row = adapter.getView(i, null, new ListView(host));
        assertEquals(retailer.get("FIRM"), ((TextView) row.findViewById(R.id.os_firm)).getText().toString());
        // The labels are fixed prefixes followed by the row's OS and BAL values exactly as stored,
        // with no reformatting.
        assertEquals("Outstanding: " + retailer.get("OS"), ((TextView) row.findViewById(R.id.os_outstanding)).getText().toString());
        assertEquals("Balance: " + retailer.get("BAL"), ((TextView) row.findViewById(R.id.os_balance)).getText().toString());
    }
}
