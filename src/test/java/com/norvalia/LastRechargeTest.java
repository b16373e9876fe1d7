package com.norvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.listener.ComplaintListener;
import com.norvalia.request.BalanceRequest;
import com.obnoria.testsupport.StandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The toolbar's last recharges: the dialog lists them, Refresh reloads them, a row opens the complaint dialog, which a turn keeps. */
@RunWith(RobolectricTestRunner.class)
public class LastRechargeTest {

    /** A recharge through the app's BalanceRequest; returns the transaction the stand-in recorded. */
    private static Map<String, String> recharge(Activity host, String mobile, double amount) {
        // The one-element array lets the anonymous listener pass its reply back to this method. A
        // null value means no reply has arrived yet.
        final String[] done = {null};
        new BalanceRequest(host, new ComplaintListener() {
            @Override
            public void onResponse(String response) {
                done[0] = response;
            }
        }, mobile, amount, 0, "0", "1", "BALANCE", "DISCOUNT", "FALSE").execute("MobileRecharge");
        // execute returns before the reply arrives, so the loopers are idled until the listener
        // has fired.
        assertTrue(StandIn.idleUntil(() -> done[0] != null));
        return StandInServer.rows("txn").get(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lastRechargesAreListedRefreshedAndARowTakesAComplaint() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        Map<String, String> first = recharge(host, "9123456780", 10);
        // The controller is kept so that the activity can be recreated later, as a rotation does.
        ActivityController<OSerDynamicOpt> pageController = Robolectric.buildActivity(OSerDynamicOpt.class).setup();
        OSerDynamicOpt page = pageController.get();

        shadowOf(page).clickMenuItem(R.id.action_recharge_status);
        // The dialog fragment is added asynchronously under the tag "dialog", so the test waits
        // until the lookup finds it.
        assertTrue(StandIn.idleUntil(() -> page.getFragmentManager().findFragmentByTag("dialog") != null));
        ListView list = (ListView) ((DialogFragment) page.getFragmentManager().findFragmentByTag("dialog"))
                .getDialog().findViewById(R.id.listLastRecharge);
        assertEquals(first.get("TRNNO"), text(list.getAdapter().getView(0, null, list), R.id.trn_no));

        Map<String, String> second = recharge(host, "9123456781", 20);
        list.getRootView().findViewById(R.id.btnReferesh).performClick();
        // The wait ends only once the first row shows the second recharge's number, which proves
        // Refresh reloaded the list.
        assertTrue(StandIn.idleUntil(() -> second.get("TRNNO").equals(text(list.getAdapter().getView(0, null, list), R.id.trn_no))));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("9123456781", text(row, R.id.trn_mobile));
        // The amount 20 comes back formatted with two decimals.
        assertEquals("20.00", text(row, R.id.trn_amount));
        assertEquals("Success", text(row, R.id.trn_status));
        // The older recharge moves down to the second row.
        assertEquals(first.get("TRNNO"), text(list.getAdapter().getView(1, null, list), R.id.trn_no));

        row.performClick();
        // Lets the click's work run on the main looper, so the complaint dialog exists before it
        // is looked up by tag.
        ShadowLooper.idleMainLooper();
        assertEquals(second.get("TRNNO"), ((TextView) ((DialogFragment) page.getFragmentManager().findFragmentByTag("complaint"))
                .getDialog().findViewById(R.id.trnno)).getText().toString());
        // turning the device rebuilds the complaint dialog with its transaction
        pageController.recreate();
        // Runs the posted work of the recreated activity, so the rebuilt complaint fragment and
        // its dialog are in place.
        ShadowLooper.idleMainLooper();
        DialogFragment complaint = (DialogFragment) pageController.get().getFragmentManager().findFragmentByTag("complaint");
        assertEquals(second.get("TRNNO"), ((TextView) complaint.getDialog().findViewById(R.id.trnno)).getText().toString());
        assertEquals("9123456781", ((TextView) complaint.getDialog().findViewById(R.id.mobileno)).getText().toString());
        ((Spinner) complaint.getDialog().findViewById(R.id.number_spinner)).setSelection(1);
        // Idles so that the selection is handled before Submit reads the form.
        ShadowLooper.idleMainLooper();
        complaint.getDialog().findViewById(R.id.btnSubmit).performClick();
        complaint.getDialog().cancel(); // closed before the reply comes

        // With the dialog closed, the toast is the only sign that the reply was handled.
        assertTrue(StandIn.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Complaint registered")));
        // The last complaint row is taken as the one this submit created.
        Map<String, String> registered = StandInServer.rows("complaint").get(StandInServer.rows("complaint").size() - 1);
        assertEquals("Customer Not Get Balance Trn No.: " + second.get("TRNNO"), registered.get("DESCRIPTION"));
        assertEquals("103", registered.get("MEMBERID"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(registered.get("COMPLAINTID")));
        // getDialog may be null once the fragment has been dismissed, so either a null dialog or a
        // hidden one passes.
        assertTrue(complaint.getDialog() == null || !complaint.getDialog().isShowing());
    }
}
