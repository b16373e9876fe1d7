/*
 * Runs a prepaid recharge through the Prepaid screen after doing by hand what the login and home
 * screens normally set up: the service URL, a DoLogin call through LoginHelper, and a
 * GetServiceList request that fills the local service table. The screen is opened at position 0
 * and filled in, and its confirmation dialog is accepted. The test then checks the result dialog,
 * the cleared mobile field, the first txn row, and that the member's balance fell by exactly the
 * recharged amount.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.norvalia.LoginHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.ServiceListCallback;
import com.norvalia.model.ServiceItem2;
import com.norvalia.request.ServiceListRequest;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Prepaid recharge through the real screen: a retailer recharges a mobile; the stand-in debits and records it. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidRechargeTest {

    @Test
    public void prepaidRechargeDebitsTheBalanceAndIsRecorded() {
        StandIn.start();
        // Both storage permissions are granted before any screen starts, so no permission request
        // interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.setupActivity(Activity.class);

        // as LoginActivity and HomePage do: log in, then fill the local service table
        ApiConfig.setServiceUrl("https://www.shopservice.example/mRechargeWSA/");
        // One-element arrays let the anonymous listeners store results that the idleUntil lambdas
        // can read, since captured locals must be effectively final.
        final String[] login = {null};
        new LoginHelper(host).login("121", "DoLogin", "9800000003", "rt@1234",
                RequestBuilder.buildLoginRequest("9800000003", "rt@1234", "test", "35", "1.16", 1), new ComplaintListener() {
                    @Override
                    public void onResponse(String response) {
                        login[0] = response;
                    }
                });
        assertTrue(StandIn.idleUntil(() -> login[0] != null));
        // The flow continues only on a login status of "0".
        assertEquals("0", login[0]);
        final boolean[] services = {false};
        new ServiceListRequest(host, new ServiceListCallback() {
            @Override
            public void onServiceList(ArrayList<ServiceItem2> list) {
                services[0] = true;
            }
        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", false).execute("GetServiceList");
        // The Prepaid screen reads the local service table, so it must be filled before the screen
        // is built.
        assertTrue(StandIn.idleUntil(() -> services[0]));

        Map<String, String> member = StandInServer.row("member", "LOGINID", "9800000003");
        // The balance is read before the recharge and compared afterwards with a tolerance of
        // 0.001 for double rounding.
        double before = Double.parseDouble(member.get("BAL"));

        // the operator grid opens Prepaid with the first prepaid operator
        Prepaid prepaid = Robolectric.buildActivity(Prepaid.class, new Intent().putExtra("position", 0)).setup().get();
        ((EditText) prepaid.findViewById(R.id.pCustomermobile)).setText("9876543210");
        ((EditText) prepaid.findViewById(R.id.pAmount)).setText("50");
        ((EditText) prepaid.findViewById(R.id.pPin)).setText("3333");
        prepaid.findViewById(R.id.button4).performClick();

        // The first click only asks for confirmation; its message must show the operator and
        // mobile, proving position 0 resolved to the expected operator.
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(confirm).getMessage().toString();
        assertTrue(question, question.contains("Operator : Airtel") && question.contains("Mobile No : 9876543210"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Waits until a different dialog replaces the confirmation; that one carries the server's
        // result.
        assertTrue(StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
        String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The amount is shown with two decimals, so "50" entered becomes "Rs. 50.00".
        assertTrue(result, result.startsWith("Recharge of Rs. 50.00 to 9876543210 successful"));
        // An emptied mobile field shows that the form reset after success.
        assertEquals("", ((EditText) prepaid.findViewById(R.id.pCustomermobile)).getText().toString());

        Map<String, String> txn = StandInServer.rows("txn").get(0);
        assertEquals("9876543210", txn.get("CUSTNO"));
        assertEquals("Airtel", txn.get("SERNAME"));
        assertEquals(before - 50, Double.parseDouble(member.get("BAL")), 0.001);
    }
}
