package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.norvalia.LoginHelper;
import com.norvalia.RequestBuilder;
import com.norvalia.data.ApiConfig;
import com.norvalia.listener.ComplaintListener;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Prepaid recharge through the real screen: a retailer recharges a mobile; the stand-in debits and records it. Postpaid's contact pick, express's list. */
@RunWith(RobolectricTestRunner.class)
public class PrepaidRechargeTest {

    @Test
    public void prepaidRechargeDebitsTheBalanceAndIsRecorded() {
        StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.setupActivity(Activity.class);

        // as LoginActivity and HomePage do: log in, then fill the local service table
        ApiConfig.setServiceUrl("https://www.shopservice.example/mRechargeWSA/");
        final String[] login = {null};
        new LoginHelper(host).login("121", "DoLogin", "9800000003", "rt@1234",
                RequestBuilder.buildLoginRequest("9800000003", "rt@1234", "test", "35", "1.16", 1), new ComplaintListener() {
                    @Override
                    public void onResponse(String response) {
                        login[0] = response;
                    }
                });
        assertTrue(StandIn.idleUntil(() -> login[0] != null));
        assertEquals("0", login[0]);
        final boolean[] services = {false};
        new ServiceListRequest(host, new ServiceListCallback() {
            @Override
            public void onServiceList(ArrayList<ServiceItem2> list) {
                services[0] = true;
            }
        }, "SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID", false).execute("GetServiceList");
        assertTrue(StandIn.idleUntil(() -> services[0]));

        Map<String, String> member = StandInServer.row("member", "LOGINID", "9800000003");
        double before = Double.parseDouble(member.get("BAL"));

        // the operator grid opens Prepaid with the first prepaid operator
        Prepaid prepaid = Robolectric.buildActivity(Prepaid.class, new Intent().putExtra("position", 0)).setup().get();
        ((EditText) prepaid.findViewById(R.id.pCustomermobile)).setText("9876543210");
        ((EditText) prepaid.findViewById(R.id.pAmount)).setText("50");
        ((EditText) prepaid.findViewById(R.id.pPin)).setText("3333");
        prepaid.findViewById(R.id.button4).performClick();

        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(confirm).getMessage().toString();
        assertTrue(question, question.contains("Operator : Airtel") && question.contains("Mobile No : 9876543210"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm));
        String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(result, result.startsWith("Recharge of Rs. 50.00 to 9876543210 successful"));
        assertEquals("", ((EditText) prepaid.findViewById(R.id.pCustomermobile)).getText().toString());

        Map<String, String> txn = StandInServer.rows("txn").get(0);
        assertEquals("9876543210", txn.get("CUSTNO"));
        assertEquals("Airtel", txn.get("SERNAME"));
        assertEquals(before - 50, Double.parseDouble(member.get("BAL")), 0.001);
    }

    /** Logs the retailer in and fills the local service table, as LoginActivity and HomePage do. */
    static void logIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity host = Robolectric.setupActivity(Activity.class);
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        StandIn.loadServices(host);
    }

    @Test
    public void postpaidContactPickFillsTheNumber() {
        logIn();
        Postpaid screen = Robolectric.buildActivity(Postpaid.class, new Intent().putExtra("position", 0)).setup().visible().get();
        EditText mobile = (EditText) screen.findViewById(R.id.pCustomermobile);
        // a tap on the contact icon at the field's right end opens the contact picker
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mobile.getRight() - 1, 1, 0));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        shadowOf(screen.getContentResolver()).setCursor(contact, new BaseCursor() { // the contact the user picks
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return "data1".equals(column) ? 1 : 0; }
            public String getString(int column) { return column == 1 ? "+91 98765-00003" : "Asha"; }
            public void close() { }
        });
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("9876500003", mobile.getText().toString());
    }

    @Test
    public void expressListsOnlyTheServicesItRecharges() {
        logIn();
        OperatorGrid grid = Robolectric.buildActivity(OperatorGrid.class, new Intent().putExtra("TAG", "Express Recharge")).setup().get();
        GridView tiles = (GridView) grid.findViewById(R.id.oprgridView1);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tiles.getAdapter().getCount(); i++)
            names.add(((ServiceItem2) tiles.getAdapter().getItem(i)).getServiceName());
        assertEquals("[Vodafone Idea, Dish TV]", names.toString()); // the mode-2 mobile and DTH services, not Mahanagar Gas
        tiles.getAdapter().getView(1, null, tiles).performClick(); // the user taps Dish TV
        ExpressRecharge screen = Robolectric.buildActivity(ExpressRecharge.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        Spinner operators = (Spinner) screen.findViewById(R.id.oprList);
        names.clear();
        for (int i = 1; i < operators.getAdapter().getCount(); i++)
            names.add(((ServiceItem2) operators.getAdapter().getItem(i)).getServiceName());
        assertEquals("[Vodafone Idea, Dish TV]", names.toString());
        assertEquals("Dish TV", ((ServiceItem2) operators.getSelectedItem()).getServiceName());
    }
}
