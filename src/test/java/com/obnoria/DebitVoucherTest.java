/*
 * Tests a distributor's debit of a retailer, a retry from the second wallet after a refused debit,
 * a voucher refused because of a retyped firm, and a saved voucher found in the voucher report.
 * Before each test the distributor logs in and waits for the reply to a MemberRequest. dt and rt
 * are then taken from StandInServer's member table, and tests read them both before and after
 * acting to check balances and outstanding. pickRetailer performs the firm and wallet choice
 * shared by memberdebit and VoucherEntry. latestMessage reads the text of the newest AlertDialog.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.listener.MemberListCallback;
import com.norvalia.model.MemberInfo;
import com.norvalia.request.MemberRequest;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** A distributor debits a retailer (memberdebit), enters a voucher for its payment (VoucherEntry) and finds it in the voucher report. */
@RunWith(RobolectricTestRunner.class)
public class DebitVoucherTest {

    /**
     * Distributor and retailer rows. BAL, DMRBAL, OS, FIRM, MEMBERID and MEMBERCODE are read from
     * them, including after an action, to see its effect.
     */
    Map<String, String> dt, rt;

    @Before
    public void distributorWithItsMemberList() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, "9800000002", "dt@1234"));
        // the member list the home page keeps for the firm suggestions
        final boolean[] members = {false};
        // The callback only flags that a list arrived; the list itself is not kept here.
        new MemberRequest(host, new MemberListCallback() {
            @Override
            public void onMemberList(ArrayList<MemberInfo> list) {
                members[0] = true;
            }
        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").sendRequest("GetMemberList");
        // No test builds a screen until the member list reply has come back.
        assertTrue(StandIn.idleUntil(() -> members[0]));
        dt = StandInServer.row("member", "LOGINID", "9800000002");
        rt = StandInServer.row("member", "LOGINID", "9800000003");
    }

    /** Picks the retailer from the firm suggestions and the wallet (0 regular, 1 EPC); waits for its panel. */
    static void pickRetailer(final Activity screen, int wallet) {
        final AutoCompleteTextView firm = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteTextView1);
        firm.setText("Kumar Mobile");
        // Typing the firm starts the search, and exactly one suggestion must come back before it
        // is picked.
        assertTrue(StandIn.idleUntil(() -> firm.getAdapter().getCount() == 1));
        // The listener is called directly at position 0 with null views, standing for a tap on the
        // only suggestion.
        firm.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The pick opens a wallet chooser, and clickOnItem takes the row given by wallet.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(wallet);
        assertTrue(StandIn.idleUntil(() -> screen.findViewById(R.id.topup_layout2).getVisibility() == View.VISIBLE));
    }

    /**
     * Requires the newest android.app.AlertDialog to have a message.
     */
    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void distributorDebitsARetailer() {
        double dtBefore = Double.parseDouble(dt.get("BAL")), rtBefore = Double.parseDouble(rt.get("BAL"));
        int debits = StandInServer.rows("debit").size();
        memberdebit screen = Robolectric.buildActivity(memberdebit.class).setup().get();
        pickRetailer(screen, 0);
        // The retailer's panel must show the outstanding exactly as stored in OS.
        assertEquals(rt.get("OS"), ((TextView) screen.findViewById(R.id.topup_outstanding)).getText().toString());

        // a harmless mistake: no reason given
        type(screen, R.id.topup_amnt, "50");
        screen.findViewById(R.id.button).performClick();
        // The reason is checked before any confirmation, so no debit row may be added.
        assertEquals(screen.getString(R.string.plsenterreason), latestMessage());
        assertEquals(debits, StandInServer.rows("debit").size());

        type(screen, R.id.reason, "Wrong topup");
        screen.findViewById(R.id.button).performClick();
        // The confirmation names the retailer's member code.
        assertTrue(latestMessage().contains("MCode : " + rt.get("MEMBERCODE")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.idleUntil(() -> latestMessage().startsWith("Rs. 50.00 debited from " + rt.get("FIRM"))));

        // A debit of 50 moves money from retailer to distributor: a retailer BAL of 1000 becomes
        // 950, and the distributor's rises by 50.
        assertEquals(dtBefore + 50, Double.parseDouble(dt.get("BAL")), 0.001);
        assertEquals(rtBefore - 50, Double.parseDouble(rt.get("BAL")), 0.001);
        // The row at the old count is expected to be this debit.
        Map<String, String> debit = StandInServer.rows("debit").get(debits);
        assertEquals(rt.get("MEMBERID"), debit.get("MEMBERID"));
        assertEquals("Wrong topup", debit.get("REMARKS"));
    }

    @Test
    public void aFailedDebitIsRetriedFromTheChosenWallet() {
        double bal = Double.parseDouble(rt.get("BAL")), epc = Double.parseDouble(rt.get("DMRBAL"));
        memberdebit screen = Robolectric.buildActivity(memberdebit.class).setup().get();
        pickRetailer(screen, 1);
        type(screen, R.id.reason, "Wrong topup");
        // The first amount is DMRBAL plus 100, more than the EPC wallet holds; for a DMRBAL of
        // 200.0, String.valueOf gives "300.0". The second amount, 5, must then succeed on the same
        // screen.
        for (String amount : new String[]{String.valueOf(epc + 100), "5"}) {
            type(screen, R.id.topup_amnt, amount);
            screen.findViewById(R.id.button).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Each round ends once the newest message is no longer the confirmation.
            assertTrue(StandIn.idleUntil(() -> !latestMessage().startsWith("Are you sure")));
        }
        assertTrue(latestMessage().startsWith("Rs. 5.00 debited"));
        assertEquals(epc - 5, Double.parseDouble(rt.get("DMRBAL")), 0.001);
        // Only DMRBAL changes, and BAL stays as it was.
        assertEquals(bal, Double.parseDouble(rt.get("BAL")), 0.001);
    }

    @Test
    public void aFirmTypedOverThePickedOneIsRefused() {
        int vouchers = StandInServer.rows("voucher").size();
        VoucherEntry entry = Robolectric.buildActivity(VoucherEntry.class).setup().get();
        pickRetailer(entry, 0);
        // Overwriting the picked firm's text after the pick must make the screen refuse the
        // voucher and add no row.
        type(entry, R.id.autoCompleteTextView1, "Other Firm");
        type(entry, R.id.refno, "CHQ-7789");
        type(entry, R.id.voucher_amount, "60");
        type(entry, R.id.voucher_remarks, "Cash received");
        entry.findViewById(R.id.voucher_button).performClick();
        assertEquals("Firm name is not Valid", latestMessage());
        assertEquals(vouchers, StandInServer.rows("voucher").size());
    }

    @Test
    public void voucherIsEnteredAndListedInTheVoucherReport() {
        double osBefore = Double.parseDouble(rt.get("OS"));
        VoucherEntry entry = Robolectric.buildActivity(VoucherEntry.class).setup().get();
        pickRetailer(entry, 0);
        type(entry, R.id.refno, "CHQ-7788");
        type(entry, R.id.voucher_amount, "60");
        type(entry, R.id.voucher_remarks, "Cash received");
        entry.findViewById(R.id.voucher_button).performClick();
        assertTrue(StandIn.idleUntil(() -> latestMessage().startsWith("Voucher ")));
        AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latestMessage().endsWith("outstanding of " + rt.get("FIRM") + " is now Rs. " + rt.get("OS")));
        // The outstanding drops by 60 but never below zero: an OS of 100 becomes 40, and an OS of
        // 40 becomes 0.
        assertEquals(Math.max(0, osBefore - 60), Double.parseDouble(rt.get("OS")), 0.001);
        List<Map<String, String>> vouchers = StandInServer.rows("voucher");
        // The last voucher row is taken as the one just entered.
        Map<String, String> voucher = vouchers.get(vouchers.size() - 1);
        assertEquals("CHQ-7788", voucher.get("REFNO"));
        // BYID must be the distributor who entered it.
        assertEquals(dt.get("MEMBERID"), voucher.get("BYID"));
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the report link: today's vouchers of all members, regular wallet
        entry.findViewById(R.id.removeVoucher).performClick();
        Intent next = shadowOf(entry).getNextStartedActivity();
        VoucherReportsInput input = Robolectric.buildActivity(VoucherReportsInput.class, next).setup().get();
        input.findViewById(R.id.btn).performClick();
        // Row 0 of the chooser is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        final ShadowActivity shadow = shadowOf(input);
        // The wait lasts until the input screen has started its next activity.
        assertTrue(StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        next = shadow.getNextStartedActivity();
        // The report intent names the screen it was reached from.
        assertEquals("VoucherEntry", next.getStringExtra("activity_name"));
        VoucherReports report = Robolectric.buildActivity(VoucherReports.class, next).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listVoucher);
        // The new voucher is expected as the report's last row.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Voucher No: " + voucher.get("VOUCHERNO"), ((TextView) row.findViewById(R.id.voucher_no)).getText().toString());
        assertEquals("Ref No: CHQ-7788", ((TextView) row.findViewById(R.id.voucher_refno)).getText().toString());
        assertEquals("Amount: 60.00", ((TextView) row.findViewById(R.id.voucher_amnt)).getText().toString());
    }
}
