package com.norvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.listener.ServiceListCallback;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.ServiceListRequest;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Utility bills: the category tabs list the services, the service's form is built from the server's fields, Verify, pay. */
@RunWith(RobolectricTestRunner.class)
public class UtilityBillTest {

    /** Logs in and loads the service list into the local table, as the home screen does on its first start. */
    private static Activity login(String loginId, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, loginId, password));
        // The one-element array lets the callback report completion back to this method.
        final boolean[] loaded = {false};
        new ServiceListRequest(host, new ServiceListCallback() {
            @Override
            public void onServiceList(ArrayList<ServiceItem2> services) {
                loaded[0] = true;
            }
        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", false).execute("GetServiceList");
        // Waits until the service list has been delivered, so the local table is filled before any
        // screen reads it.
        assertTrue(StandIn.idleUntil(() -> loaded[0]));
        // the form refuses to send until a location fix is known; none arrives under Robolectric
        OSerDynamicDetail.Mylat = "18.52";
        OSerDynamicDetail.Mylong = "73.85";
        OSerDynamicDetail.MyAcc = "12.0";
        return host;
    }

    /** Opens the bill form of a service and waits until the server's fields are on it. */
    private static ViewGroup form(Intent intent) {
        OSerDynamicDetail detail = Robolectric.buildActivity(OSerDynamicDetail.class, intent).setup().get();
        ViewGroup form = (ViewGroup) detail.findViewById(R.id.detail_container);
        // The submit button appears only once the server's fields have been added, so its presence
        // marks the form as built.
        assertTrue(StandIn.idleUntil(() -> form.findViewById(R.id.btnSubmit) != null));
        return form;
    }

    private static String alert() {
        // Returns null while no alert has been shown, and String.valueOf turns a null message into
        // text.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** All the text a dialog shows. */
    private static String text(View view) {
        // Recursive walk: a TextView gives its text and a newline, a group gives its children's
        // text in order, and any other view gives nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static double balance(String loginId) {
        return Double.parseDouble(StandInServer.row("member", "LOGINID", loginId).get("BAL"));
    }

    @Test
    public void electricityBillIsVerifiedAndPaid() {
        login("9800000003", "rt@1234");
        OSerDynamicOpt page = Robolectric.buildActivity(OSerDynamicOpt.class).setup().get();
        ListView electricity = null;
        for (Fragment tab : page.getSupportFragmentManager().getFragments()) {
            // The loop keeps the view of the last fragment whose tab argument is 0, which here
            // holds the electricity services.
            if (tab.getArguments().getInt("tab") == 0) {
                electricity = (ListView) tab.getView();
            }
        }
        // Exactly one electricity service must be listed.
        assertEquals(1, electricity.getAdapter().getCount());
        electricity.performItemClick(electricity.getAdapter().getView(0, null, electricity), 0, 0);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals("MSEB Electricity", opened.getStringExtra("ServiceName"));

        ViewGroup form = form(opened);
        Spinner unit = (Spinner) form.findViewWithTag("spinner72");
        // The unit spinner is filled asynchronously, so the test waits for its three entries
        // before choosing one.
        assertTrue(StandIn.idleUntil(() -> unit.getCount() == 3));
        ((EditText) form.findViewWithTag("txtField71")).setText("170012345678");
        unit.setSelection(1);
        EditText amount = (EditText) form.findViewWithTag("txtField73");
        amount.setText("1"); // the amount is mandatory on Verify too; Verify puts the bill's amount in
        form.findViewWithTag("Verify").performClick();

        // Verify replaces the placeholder 1 with the bill's amount 845.00 from the server.
        assertTrue(StandIn.idleUntil(() -> amount.getText().toString().equals("845.00")));
        Dialog bill = ShadowDialog.getLatestDialog();
        assertTrue(bill.isShowing());
        // The bill dialog shows the customer name and the amount, each on its own line.
        assertTrue(text(bill.getWindow().getDecorView()).contains("Customer Name : Ravi Kumar\nBill Amount : 845.00\n"));

        double before = balance("9800000003");
        ((EditText) form.findViewWithTag("txtFieldSMSPin")).setText("3333");
        form.findViewById(R.id.btnSubmit).performClick();

        assertTrue(StandIn.idleUntil(() -> alert() != null && alert().startsWith("Bill payment")));
        Map<String, String> txn = StandInServer.rows("txn").get(0);
        assertEquals("170012345678", txn.get("CUSTNO"));
        assertEquals("845.00", txn.get("AMT"));
        assertTrue(alert().contains(txn.get("TRNNO")));
        assertEquals(before - 845, balance("9800000003"), 0.001);
        assertEquals("", amount.getText().toString());
        // After payment the form resets, with the amount blank and the unit spinner back at
        // position 0.
        assertEquals(0, unit.getSelectedItemPosition());
    }

    @Test
    public void aBillingUnitListThatCameBackEmptyAsksForAUnit() {
        Activity host = login("9800000003", "rt@1234");
        List<Map<String, String>> units = StandInServer.rows("choice");
        List<Map<String, String>> kept = new ArrayList<>(units);
        units.clear();
        try {
            ViewGroup form = form(new Intent(host, OSerDynamicDetail.class).putExtra("ServiceId", "7").putExtra("ServiceName", "MSEB Electricity"));
            // With no units available, the form reports "No records found" while loading.
            assertTrue(StandIn.idleUntil(() -> "No records found".equals(alert())));
            ((EditText) form.findViewWithTag("txtField71")).setText("170012345678");
            ((EditText) form.findViewWithTag("txtField73")).setText("1");
            form.findViewWithTag("Verify").performClick();
            // Verify and Submit both stop on the missing unit before anything is sent.
            assertEquals("Select Billing unit", alert());
            form.findViewById(R.id.btnSubmit).performClick();
            assertEquals("Select Billing unit", alert());
        } finally {
            units.addAll(kept);
        }
    }

    @Test
    public void billFormRefusesAnEmptyFieldAndAWrongPinAndTheServerRefusesAShortBalance() {
        Activity host = login("9800000004", "rt@5678");
        ViewGroup form = form(new Intent(host, OSerDynamicDetail.class).putExtra("ServiceId", "8").putExtra("ServiceName", "Mahanagar Gas"));
        // The count taken here shows later whether the refused payment recorded anything.
        int recorded = StandInServer.rows("txn").size();

        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting an empty form stops at the message for the first required field.
        assertEquals("Enter BP number", alert());

        EditText consumer = (EditText) form.findViewWithTag("txtField81");
        consumer.setText("5000123456");
        ((EditText) form.findViewWithTag("txtField82")).setText("412");
        EditText pin = (EditText) form.findViewWithTag("txtFieldSMSPin");
        pin.setText("1234");
        form.findViewById(R.id.btnSubmit).performClick();
        // The form refuses PIN 1234 itself, while 4444 below passes that check.
        assertEquals(host.getString(R.string.pinentercorrect), alert());

        pin.setText("4444");
        form.findViewById(R.id.btnSubmit).performClick();

        assertTrue(StandIn.idleUntil(() -> "Insufficient balance".equals(alert())));
        // No transaction was recorded and the balance is still 300, so the refusal came before any
        // charge. The consumer number also stays in its field.
        assertEquals(recorded, StandInServer.rows("txn").size());
        assertEquals(300.0, balance("9800000004"), 0.001);
        assertEquals("5000123456", consumer.getText().toString());
    }
}
