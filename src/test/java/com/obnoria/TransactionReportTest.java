/*
 * Records a prepaid recharge on StandInServer and checks that the transaction report lists it.
 * After the retailer logs in, the test syncs the service list so the report form has operators. It
 * then sends a recharge with BalanceRequest and submits the form with its default filters. Last,
 * it reads the first row of the report the form starts.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.ServiceListCallback;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.BalanceRequest;
import com.norvalia.request.ServiceListRequest;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Reports: a recharge the stand-in recorded shows up in the transaction report (today, all operators, all statuses). */
@RunWith(RobolectricTestRunner.class)
public class TransactionReportTest {

    @Test
    public void todaysRechargeIsListedInTheTransactionReport() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        // As HomePage does on first start: the operator list of the report form comes from the synced services.
        final boolean[] done = {false, false};
        new ServiceListRequest(host, new ServiceListCallback() {
            @Override
            public void onServiceList(ArrayList<ServiceItem2> service) {
                done[0] = true;
            }
        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", false).sendRequest("GetServiceList");
        // The form's operator list is built from the synced services, so the sync must finish
        // before the form is created.
        assertTrue(StandIn.idleUntil(() -> done[0]));
        // A prepaid recharge, sent as BaseActivity.doRecharge sends it.
        new BalanceRequest(host, new ComplaintListener() {
            @Override
            public void onResponse(String response) {
                done[1] = true;
            }
        }, "9812345678", 25.0, 0, "0", "1", "BALANCE", "DISCOUNT", "FALSE").execute("MobileRecharge");
        assertTrue(StandIn.idleUntil(() -> done[1]));

        TransactionReportInput form = Robolectric.buildActivity(TransactionReportInput.class).setup().get();
        // The form is submitted untouched, so its default filters choose the report.
        form.findViewById(R.id.btn_trnreport).performClick();
        final ShadowActivity shadow = shadowOf(form);
        assertTrue(StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        Intent next = shadow.getNextStartedActivity();
        // Checks the target class before building it, so a wrong screen fails here.
        assertEquals(TransactionReport.class.getName(), next.getComponent().getClassName());

        TransactionReport report = Robolectric.buildActivity(TransactionReport.class, next).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listTrnReport);
        // Row 0 is built through the adapter, which must list this recharge first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("9812345678", ((TextView) row.findViewById(R.id.trn_mobile)).getText().toString());
        // The 25.0 sent is shown with two decimals, as 25.00.
        assertEquals("25.00", ((TextView) row.findViewById(R.id.trn_amount)).getText().toString());
        assertEquals("Success", ((TextView) row.findViewById(R.id.trn_status)).getText().toString());
    }
}
