/*
 * Checks a distributor's topup transfer to a retailer end to end against StandInServer. The test
 * logs in the distributor and loads the member list the firm suggestions come from. It then picks
 * the retailer by typed firm name and wallet and confirms an amount of 100. Finally it compares
 * the result dialog and both members' server balances with the values read before the transfer.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvalia.listener.MemberListCallback;
import com.norvalia.model.MemberInfo;
import com.norvalia.request.MemberRequest;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Topup transfer: a distributor picks a retailer, sees its outstanding, confirms, and the money moves on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopupTransferTest {

    @Test
    public void distributorTransfersToARetailer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // STCODE "0" means the distributor is logged in; the later requests run as this member.
        assertEquals("0", StandIn.login(host, "9800000002", "dt@1234"));
        // the member list the home page keeps for the firm suggestions
        final boolean[] members = {false};
        // Only completion matters, so the callback just sets the flag the wait below checks.
        new MemberRequest(host, new MemberListCallback() {
            @Override
            public void onMemberList(ArrayList<MemberInfo> list) {
                members[0] = true;
            }
        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").sendRequest("GetMemberList");
        assertTrue(StandIn.idleUntil(() -> members[0]));

        // Live member rows, whose balances change when the server applies the transfer.
        Map<String, String> dt = StandInServer.row("member", "LOGINID", "9800000002");
        Map<String, String> rt = StandInServer.row("member", "LOGINID", "9800000003");
        double dtBefore = Double.parseDouble(dt.get("BAL")), rtBefore = Double.parseDouble(rt.get("BAL"));

        final TopupTransfer screen = Robolectric.buildActivity(TopupTransfer.class).setup().get();
        final AutoCompleteTextView firm = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteTextView1);
        firm.setText("Kumar Mobile");
        // Typing filters the suggestions asynchronously, and exactly one firm must match.
        assertTrue(StandIn.idleUntil(() -> firm.getAdapter().getCount() == 1));
        // Calls the click listener directly for position 0, passing null for parent and view.
        firm.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // two wallets: the chooser asks, the regular one is picked
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The second layout appears once the retailer's outstanding has loaded.
        assertTrue(StandIn.idleUntil(() -> screen.findViewById(R.id.topup_layout2).getVisibility() == View.VISIBLE));
        // The outstanding shown must match the retailer's BAL on the server text for text.
        assertEquals(rt.get("BAL"), ((TextView) screen.findViewById(R.id.topup_bal)).getText().toString());

        ((EditText) screen.findViewById(R.id.topup_amnt)).setText("100");
        screen.findViewById(R.id.button).performClick();
        // The first dialog asks for confirmation, and its positive button sends the transfer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Topup")));

        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // The result names the receiving firm from the retailer's FIRM column.
        assertTrue(shadowOf(result).getMessage().toString().endsWith("done to " + rt.get("FIRM")));
        // Within 0.001: a distributor at 1000.00 must end at 900.00, and the retailer gains the
        // same 100.
        assertEquals(dtBefore - 100, Double.parseDouble(dt.get("BAL")), 0.001);
        assertEquals(rtBefore + 100, Double.parseDouble(rt.get("BAL")), 0.001);
    }
}
