/*
 * Follows one cash fund request across two logins on the same host. The retailer submits it, and
 * the distributor reaches it through a home tile, accepts it in the dialog fragment tagged "topup"
 * after the list activity is recreated, and finds it in the report. Balances and request rows are
 * read from StandInServer's member and topupreq maps before and after, so each change can be
 * compared. supportDialogMessage reads support-library dialogs, which ShadowAlertDialog does not
 * cover, by their message view. signOut runs after each test.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.request.TopupRequest2;
import com.obnoria.testsupport.StandIn;

import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * A retailer asks its distributor for funds paid in cash (TopupRequest); the distributor opens the home tile "Topup Request
 * List", accepts the request in TopupDialog, and finds the topup in its topup list report (TopupList, TopupListReport).
 */
@RunWith(RobolectricTestRunner.class)
public class FundRequestTest {

    /**
     * Works for any dialog that has an android.R.id.message TextView, including the
     * support-library AlertDialog the form uses.
     */
    static String supportDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @After
    public void signOut() {
        // as signing out does: the next login builds the home tiles of its own member
        AppGlobals.operatorList = null;
    }

    @Test
    public void retailerRequestsFundsAndTheDistributorAcceptsThem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        Map<String, String> dt = StandInServer.row("member", "LOGINID", "9800000002");
        Map<String, String> rt = StandInServer.row("member", "LOGINID", "9800000003");
        double dtBal = Double.parseDouble(dt.get("BAL")), rtBal = Double.parseDouble(rt.get("BAL")), rtOs = Double.parseDouble(rt.get("OS"));

        final TopupRequest form = Robolectric.buildActivity(TopupRequest.class).setup().get();
        final Spinner modes = (Spinner) form.findViewById(R.id.paymentOption);
        // The payment modes arrive later. The form is used only once all five rows, the first row
        // included, are in.
        assertTrue(StandIn.idleUntil(() -> modes.getAdapter() != null && modes.getAdapter().getCount() == 5));
        ((EditText) form.findViewById(R.id.amount)).setText("500");
        ((EditText) form.findViewById(R.id.remarks)).setText("Paid at the office");
        // a harmless mistake: no payment mode chosen (the list's first row, "Select payment mode")
        form.findViewById(R.id.buttonSubmit).performClick();
        // This refusal is an android.app.AlertDialog, unlike the confirmation that follows.
        assertEquals(form.getString(R.string.plsselectpaymethod), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        modes.setSelection(1); // the first real mode, which needs no bank
        assertEquals("Cash", modes.getSelectedItem());
        form.findViewById(R.id.buttonSubmit).performClick();
        // The confirmation must say the request goes to the parent.
        assertTrue(supportDialogMessage().contains("Request To : Parent"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.idleUntil(() -> supportDialogMessage().startsWith("Topup request ")));
        List<Map<String, String>> orders = StandInServer.rows("topupreq");
        // The newest topupreq row is this request, and its ORDERID must appear in the reply
        // message.
        final Map<String, String> order = orders.get(orders.size() - 1);
        assertEquals("Topup request " + order.get("ORDERID") + " of Rs. 500.00 sent", supportDialogMessage());
        // TOID must be the distributor's member id.
        assertEquals(dt.get("MEMBERID"), order.get("TOID"));
        assertEquals("Cash", order.get("PAYMENTMODE"));

        // the distributor's home tile loads the pending requests and opens the list
        assertEquals("0", StandIn.login(host, "9800000002", "dt@1234"));
        // HomePage is built after the second login.
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        StandIn.tapTile(home, home.getString(R.string.topuprequestlist));
        final ShadowActivity shadow = shadowOf(home);
        // The tile loads the pending requests first, so the wait lasts until an activity is
        // started.
        assertTrue(StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(TopupRequestList.class.getName(), next.getComponent().getClassName());
        ActivityController<TopupRequestList> listController = Robolectric.buildActivity(TopupRequestList.class, next).setup();
        TopupRequestList list = listController.get();
        // Finds the request's row by matching ORDERID against the first detail's transaction id in
        // TopupRequest2's shared list. If several rows match, the last one wins.
        int row = -1;
        for (int i = 0; i < TopupRequest2.topupList.size(); i++)
            if (order.get("ORDERID").equals(TopupRequest2.topupList.get(i).getDetailList().get(0).getTransactionId()))
                row = i;
        assertTrue(((ListView) list.findViewById(R.id.listTopupRequest)).getAdapter().getItem(row).toString()
                .contains("Order " + order.get("ORDERID") + ": Rs. 500.00"));
        shadowOf((ListView) list.findViewById(R.id.listTopupRequest)).performItemClick(row);
        // Commits the fragment transaction now, so the dialog fragment exists before the recreate.
        list.getFragmentManager().executePendingTransactions();
        // turning the device rebuilds the dialog with its order
        listController.recreate();
        // recreate replaces the activity instance, so the activity, its fragment manager and its
        // list view are all taken again.
        list = listController.get();
        list.getFragmentManager().executePendingTransactions();
        final ListView rows = (ListView) list.findViewById(R.id.listTopupRequest);
        DialogFragment dialog = (DialogFragment) list.getFragmentManager().findFragmentByTag("topup");
        assertNotNull(dialog);
        // The rebuilt dialog must still show the order's amount.
        assertEquals("500.00", ((TextView) dialog.getDialog().findViewById(R.id.topup_amnt)).getText().toString());
        ((EditText) dialog.getDialog().findViewById(R.id.remarks)).setText("Received in cash");
        dialog.getDialog().findViewById(R.id.btnAccept).performClick();
        dialog.getDialog().cancel(); // closed before the reply comes
        // The accept must complete on the server and produce its toast even though the dialog is
        // gone.
        assertTrue(StandIn.idleUntil(() -> "1".equals(order.get("STATUS"))));
        assertTrue(StandIn.idleUntil(() -> ShadowToast.showedToast("Request " + order.get("ORDERID") + " accepted: Rs. 500.00 sent to " + rt.get("FIRM"))));
        // A distributor BAL of 2000 becomes 1500, and the retailer's rises by 500.
        assertEquals(dtBal - 500, Double.parseDouble(dt.get("BAL")), 0.001);
        assertEquals(rtBal + 500, Double.parseDouble(rt.get("BAL")), 0.001);
        assertEquals(rtOs, Double.parseDouble(rt.get("OS")), 0.001); // paid, not on credit
        // the list is loaded again, without the accepted request
        assertTrue(StandIn.idleUntil(() -> IntStream.range(0, rows.getAdapter().getCount())
                .noneMatch(i -> rows.getAdapter().getItem(i).toString().contains(order.get("ORDERID")))));

        // the topup list report (today, all members) shows the accepted topup and the total
        TopupList filter = Robolectric.buildActivity(TopupList.class).setup().get();
        filter.findViewById(R.id.btn_ledgerSubmit).performClick();
        final ShadowActivity filterShadow = shadowOf(filter);
        assertTrue(StandIn.idleUntil(() -> filterShadow.peekNextStartedActivity() != null));
        TopupListReport report = Robolectric.buildActivity(TopupListReport.class, filterShadow.getNextStartedActivity()).setup().get();
        // The expected total sums TOPUPAMT over every accepted request to this distributor, so
        // earlier accepted requests count as well. With only this one it is "500.00".
        double total = 0;
        for (Map<String, String> t : orders)
            if (dt.get("MEMBERID").equals(t.get("TOID")) && "1".equals(t.get("STATUS")))
                total += Double.parseDouble(t.get("TOPUPAMT"));
        assertEquals(String.format("%.2f", total), ((TextView) report.findViewById(R.id.txt_outstanding)).getText().toString());
        ListView reportRows = (ListView) report.findViewById(R.id.listTopupReceiveReport);
        // Every row is checked and the matches are ORed together, so the topup may appear in any
        // row.
        boolean listed = false;
        for (int i = 0; i < reportRows.getAdapter().getCount(); i++) {
            View v = reportRows.getAdapter().getView(i, null, reportRows);
            listed |= ((TextView) v.findViewById(R.id.tl_firm)).getText().toString().startsWith(rt.get("FIRM"))
                    && ((TextView) v.findViewById(R.id.tl_topup)).getText().toString().startsWith("Topup: Rs. 500.00");
        }
        assertTrue(listed);
    }
}
