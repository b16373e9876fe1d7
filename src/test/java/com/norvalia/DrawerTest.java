package com.norvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvalia.HelperLib.DatabaseHelper;
import com.norvalia.HelperLib.SessionManage;
import com.norvalia.request.NewsRequest;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The drawer of every BasePage screen (here the utility services screen): Sync, Quick topup, and the device mapping. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Logs the member in and opens a BasePage screen; collects the news the Sync broadcasts to the home screen. */
    private BasePage open(String loginId, String password, final List<String> news) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // "0" is the success code the other tests also expect from StandIn.login. The screen below
        // is only built once that login has passed.
        assertEquals("0", StandIn.login(host, loginId, password));
        BasePage page = Robolectric.buildActivity(OSerDynamicOpt.class).setup().get();
        // The receiver is registered on the page's local broadcast manager before any tap, so a
        // news broadcast sent by Sync is not missed. Only intents whose isNews extra is true are
        // collected.
        LocalBroadcastManager.getInstance(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("isNews", false)) {
                    news.add(intent.getStringExtra("news"));
                }
            }
        }, new IntentFilter("home_bal_update"));
        return page;
    }

    /** Taps the drawer row with this title, as the user does. */
    private static void tap(BasePage page, int titleRes) {
        // Matches the row by its title text rather than by position, so a change in the order of
        // the drawer rows does not break these tests.
        String label = page.getString(titleRes);
        ListAdapter rows = page.drawerList.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Building each row with a null convertView yields a fresh view whose title can be
            // read. Rows without an R.id.title view are passed over.
            View row = rows.getView(i, null, page.drawerList);
            TextView title = (TextView) row.findViewById(R.id.title);
            if (title != null && label.contentEquals(title.getText())) {
                // performItemClick goes through the list's item click listener, as a real tap
                // does.
                page.drawerList.performItemClick(row, i, rows.getItemId(i));
                return;
            }
        }
        // Reached only when no row carries the label, such as when the member's level hides that
        // row.
        throw new AssertionError("no drawer row " + label);
    }

    private static TreeSet<String> column(BasePage page, String table, String column) {
        // A TreeSet drops duplicates and sorts its values, so the comparison ignores row order and
        // repeated values in the local table.
        TreeSet<String> values = new TreeSet<String>();
        Cursor c = new DatabaseHelper(page).queryAll(table);
        while (c.moveToNext()) {
            values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        c.close();
        return values;
    }

    private static TreeSet<String> seeded(String table, String key) {
        TreeSet<String> values = new TreeSet<String>();
        for (Map<String, String> row : StandInServer.rows(table)) {
            values.add(row.get(key));
        }
        return values;
    }

    @Test
    public void retailerSyncReloadsTheServicesAndTheNews() {
        List<String> news = new ArrayList<String>();
        BasePage page = open("9800000003", "rt@1234", news);
        // Emptying the service table first means the assertion below can only pass if Sync
        // refilled it.
        new DatabaseHelper(page).clearTable(DatabaseHelper.SERVICE_TABLE);

        tap(page, R.string.syncuser);

        // The news broadcast marks the end of Sync, and the wait ends once at least one has
        // arrived.
        assertTrue(StandIn.idleUntil(() -> !news.isEmpty()));
        assertEquals(seeded("service", "SERVICEID"), column(page, DatabaseHelper.SERVICE_TABLE, "ServiceID"));
        List<String> seededNews = new ArrayList<String>();
        for (Map<String, String> row : StandInServer.rows("news")) {
            seededNews.add(row.get("TEXT"));
        }
        assertEquals(seededNews, NewsRequest.newsItems);
        // The home screen receives every news item in seeded order, joined with five spaces.
        assertEquals(String.join("     ", seededNews), news.get(0));
    }

    @Test
    public void distributorSyncReloadsTheDownlineAndThePaymentModes() {
        List<String> news = new ArrayList<String>();
        BasePage page = open("9800000002", "dt@1234", news);

        tap(page, R.string.syncuser);

        assertTrue(StandIn.idleUntil(() -> !news.isEmpty()));
        TreeSet<String> downline = new TreeSet<String>();
        for (Map<String, String> m : StandInServer.rows("member")) {
            // Only members whose PARENTID is 102 count as the downline expected in the local
            // distributor table.
            if ("102".equals(m.get("PARENTID"))) {
                downline.add(m.get("MEMBERCODE"));
            }
        }
        assertEquals(downline, column(page, DatabaseHelper.distributorTable, "MemberCode"));
        TreeSet<String> modes = seeded("paymode", "NAME");
        modes.add("Select payment mode"); // the list's placeholder first row
        assertEquals(modes, column(page, DatabaseHelper.TABLE_PAYMENT_MODE, "PaymentMode"));
        // The icon map keys must match the payment mode rows one for one, with the placeholder
        // included.
        assertEquals(modes, new TreeSet<String>(BasePage.iconMap.keySet()));
    }

    @Test
    public void quickTopupSendsARequestToTheParent() {
        BasePage page = open("9800000003", "rt@1234", new ArrayList<String>());

        tap(page, R.string.quick_topup);

        // Only an alert whose message starts with "Quick topup request" ends the wait, so an
        // earlier unrelated alert does not count.
        assertTrue(StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Quick topup request")));
        Map<String, String> request = StandInServer.row("topupreq", "KIND", "QUICK");
        // The request row must name 103 as the sender and 102 as its receiver.
        assertEquals("103", request.get("MEMBERID"));
        assertEquals("102", request.get("TOID"));
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(request.get("ORDERID")));
    }

    @Test
    public void deviceMappingStoresThePushToken() {
        BasePage page = open("9800000003", "rt@1234", new ArrayList<String>());
        SessionManage session = new SessionManage(page);
        // The token is stored in the session before the call, so syncDeviceMapping has a token to
        // send.
        session.setDeviceToken("push-token-103");

        page.syncDeviceMapping(page, session, false, false);

        // isTokenRegistered is polled until it turns true, which marks the mapping call as done.
        assertTrue(StandIn.idleUntil(session::isTokenRegistered));
        assertEquals("push-token-103", StandInServer.row("member", "LOGINID", "9800000003").get("DEVID"));
    }
}
