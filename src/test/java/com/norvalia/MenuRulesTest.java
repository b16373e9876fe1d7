/*
 * Checks that the level and rights returned at login decide what the home tiles and the drawer
 * offer, by logging in members of different levels. tiles builds the menu with loadServiceMaps
 * before buildServiceMenu and reads the titles from the static AppGlobals.operatorList. drawer
 * builds a fresh screen and reads the titles of its DrawerItem rows.
 */
package com.norvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;

import com.norvalia.model.DrawerItem;
import com.norvalia.model.MenuEntry;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The member's level and rights from DoLogin decide the home tiles (LoginHelper) and the drawer rows (BasePage). */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {

    private static Activity login(String loginId, String password) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, loginId, password));
        return host;
    }

    /** The home tiles, as HomePage builds them after logging in. */
    private static List<String> tiles(String loginId, String password) {
        // The helper is built on the logged-in host before the static calls run, and the instance
        // itself is not kept.
        new LoginHelper(login(loginId, password));
        LoginHelper.loadServiceMaps();
        LoginHelper.buildServiceMenu();
        List<String> names = new ArrayList<String>();
        // operatorList is static, so the titles read here are those of the most recent
        // buildServiceMenu call.
        for (MenuEntry tile : AppGlobals.operatorList) {
            names.add(tile.getTitle());
        }
        return names;
    }

    /** The drawer rows of a BasePage screen opened after logging in. */
    private static List<String> drawer(String loginId, String password) {
        login(loginId, password);
        ListAdapter rows = Robolectric.buildActivity(OSerDynamicOpt.class).setup().get().drawerList.getAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Adapter items that are not DrawerItem instances are left out, so only titled rows
            // count.
            if (rows.getItem(i) instanceof DrawerItem) {
                titles.add(((DrawerItem) rows.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void homeTilesAreTheRightsOfTheMembersTable() {
        // An activity that is only created, not set up, is enough to resolve the string resources.
        Activity c = Robolectric.buildActivity(Activity.class).get();
        // a retailer (level 0) without the rights 418, 415 and 416-423
        assertEquals(Arrays.asList(c.getString(R.string.lbl_prepaid), c.getString(R.string.lbl_express), c.getString(R.string.lbl_dth),
                c.getString(R.string.lbl_postpaid), c.getString(R.string.notification_txt), c.getString(R.string.offlineservices),
                c.getString(R.string.txt_complaint), c.getString(R.string.txt_complaint_status), c.getString(R.string.trnstatus), "Chat",
                c.getString(R.string.topuprequest), c.getString(R.string.redeem), c.getString(R.string.bus_private), c.getString(R.string.bus_st),
                c.getString(R.string.hotelbooking), c.getString(R.string.flightbooking), "Support"), tiles("9800000004", "rt@5678"));
        // a distributor (level -1): the member-management table of codes 301-315
        List<String> distributor = tiles("9800000002", "dt@1234");
        // The distributor gets 17 tiles, with registration first and no prepaid tile among them.
        assertEquals(17, distributor.size());
        assertEquals(c.getString(R.string.txt_Registration), distributor.get(0));
        assertTrue(distributor.contains(c.getString(R.string.topuprequestlist)));
        assertFalse(distributor.contains(c.getString(R.string.lbl_prepaid)));
    }

    @Test
    public void drawerOffersMiniStatementAndQuickTopupByLevel() {
        Activity c = Robolectric.buildActivity(Activity.class).get();
        String mini = c.getString(R.string.ministatement), quick = c.getString(R.string.quick_topup);
        List<String> retailer = drawer("9800000003", "rt@1234");
        assertTrue(retailer.contains(mini) && retailer.contains(quick) && retailer.contains("Chat"));
        List<String> distributor = drawer("9800000002", "dt@1234");
        // A distributor keeps quick topup but loses the mini statement.
        assertTrue(!distributor.contains(mini) && distributor.contains(quick));
        List<String> superDistributor = drawer("9800000001", "sd@1234");
        // A super distributor gets neither of the two rows.
        assertTrue(!superDistributor.contains(mini) && !superDistributor.contains(quick));
    }
}
