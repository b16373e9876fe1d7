/*
 * Tests the retailer settings screens by driving them like a user and checking what the server row
 * and the session now hold. Each test logs in as one retailer and copies that retailer's member
 * row before anything changes. It then clicks a row in settingList, fills the screen that opens
 * and waits for its alert. Changes are checked in rt, the row map that the screens' requests
 * update, and in the ResponseHandler session values. putBack writes the copied values back after
 * every test so the next one starts from the same password, SMS PIN and mobile number.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.AppGlobals;
import com.norvalia.BasePage;
import com.norvalia.model.ResponseHandler;
import com.obnoria.testsupport.StandIn;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The settings rows of a retailer: change password, change SMS PIN, edit the profile (each put back afterwards). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    Activity host;
    Map<String, String> rt;
    /**
     * Filled once per test before any change, so putBack still has the original PASSWORD, SMSPWD
     * and MOBNO after a test has overwritten them in rt.
     */
    final Map<String, String> seeded = new HashMap<String, String>();

    @Before
    public void retailer() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // "0" is the login result for success; the password test relies on any other value meaning
        // refusal.
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        rt = StandInServer.row("member", "LOGINID", "9800000003");
        seeded.putAll(rt);
    }

    @After
    public void putBack() {
        // putAll only overwrites keys that exist in the copy; a key added to rt during a test is
        // left in place.
        rt.putAll(seeded);
        // The SMS PIN and mobile tests also change the in-memory session values, so those are
        // restored alongside the row.
        ResponseHandler.setSmsPassword(seeded.get("SMSPWD"));
        ResponseHandler.setMobileNo(seeded.get("MOBNO"));
    }

    /** Opens the settings row with this title; returns the screen it starts. */
    Activity open(int title) throws Exception {
        // A fresh settingList is built for each call, so rows clicked in an earlier call have no
        // effect here.
        settingList settings = Robolectric.buildActivity(settingList.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.list_report);
        // Only the rows currently laid out are searched; if no title matches, no activity is
        // started and next is null.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString().equals(host.getString(title)))
                shadowOf(rows).performItemClick(i);
        Intent next = shadowOf(settings).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<Activity> screen = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static void change(Activity screen, String old, String value, String confirm) {
        ((EditText) screen.findViewById(R.id.old_value)).setText(old);
        ((EditText) screen.findViewById(R.id.new_value)).setText(value);
        ((EditText) screen.findViewById(R.id.confirm_value)).setText(confirm);
        // The old, new and confirm fields are all set before the click, because the change screen
        // reads all three when the button is pressed.
        screen.findViewById(R.id.btn_change).performClick();
    }

    static boolean shows(String message) {
        // Polls until the latest alert's message equals the text; a later alert with other text
        // keeps the result false.
        return StandIn.idleUntil(() -> message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        Activity screen = open(R.string.txt_changepwd);
        // the server checks the current password
        change(screen, "rt@0000", "rt@9876", "rt@9876");
        assertTrue(shows("Current password is wrong"));
        // The same screen is reused after the refusal, so a rejected attempt must leave it able to
        // accept a second one.
        change(screen, "rt@1234", "rt@9876", "rt@9876");
        assertTrue(shows("Password changed"));
        assertEquals("rt@9876", rt.get("PASSWORD"));

        assertEquals("0", StandIn.login(host, "9800000003", "rt@9876"));
        // The old password must now be refused by the server as well.
        assertNotEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
    }

    @Test
    public void aThemeIsChosenFromTheSettings() {
        settingList settings = Robolectric.buildActivity(settingList.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.list_report);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i).findViewById(R.id.txtTitle)).getText().toString().equals(host.getString(R.string.changetheme)))
                shadowOf(rows).performItemClick(i);
        // Runs the pending fragment transaction at once, because the dialog fragment is not
        // findable by its tag until it has run.
        settings.getFragmentManager().executePendingTransactions();
        ThemeDialogFragment dialog = (ThemeDialogFragment) settings.getFragmentManager().findFragmentByTag("dialog");
        // Position 1 is expected to select "Theme Red", which the click stores in AppGlobals.
        shadowOf((ListView) dialog.getDialog().findViewById(R.id.dialoglist)).performItemClick(1);
        assertEquals("Theme Red", AppGlobals.selectedTheme);
    }

    @Test
    public void changedSmsPinIsKeptForTheSession() throws Exception {
        Activity screen = open(R.string.txt_changesmspin);
        // "3333" is accepted as the retailer's current SMS PIN.
        change(screen, "3333", "4321", "4321");
        assertTrue(shows("SMS PIN changed"));
        assertEquals("4321", rt.get("SMSPWD"));
        // The new PIN must reach the session as well as the row, so later SMS screens check
        // against it.
        assertEquals("4321", ResponseHandler.getSmsPin());
    }

    @Test
    public void changedMobileNeedsTheSmsPinAndIsSentFromThen() throws Exception {
        Activity screen = open(R.string.changemobileno);
        // The wrong PIN "9999" must be refused with the shared PIN error before the mobile number
        // is changed.
        change(screen, "9999", "9811122233", "9811122233");
        assertTrue(shows(BasePage.pinErrorMessage));
        change(screen, "3333", "9811122233", "9811122233");
        assertTrue(shows("Mobile no. changed to 9811122233"));
        assertEquals("9811122233", rt.get("MOBNO"));
        assertEquals("9811122233", ResponseHandler.getMobileNo());
    }

    @Test
    public void editedProfileIsShownOnMyDetails() throws Exception {
        Activity profile = open(R.string.mydetails);
        assertEquals(rt.get("EMAIL"), ((TextView) profile.findViewById(R.id.pro_email)).getText().toString());
        profile.findViewById(R.id.btn_myprofile).performClick();
        // The edit screen is built from the intent started by the profile button, and its fields
        // must start filled from the row.
        EditProfile edit = Robolectric.buildActivity(EditProfile.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals(rt.get("FNAME"), ((EditText) edit.findViewById(R.id.edit_fname)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_email)).setText("ravi.kumar@example.com");
        ((EditText) edit.findViewById(R.id.edit_address)).setText("9 Market Yard");
        edit.findViewById(R.id.btn_update).performClick();
        // The success message names the retailer by the MEMBERCODE of its row.
        assertTrue(shows("Profile of " + rt.get("MEMBERCODE") + " updated"));
        assertEquals("ravi.kumar@example.com", rt.get("EMAIL"));
        assertEquals("9 Market Yard", rt.get("ADD"));

        // Going back from the edit screen starts a new MyProfile, which must load the updated
        // values.
        edit.onBackPressed();
        profile = Robolectric.buildActivity(MyProfile.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        assertEquals("ravi.kumar@example.com", ((TextView) profile.findViewById(R.id.pro_email)).getText().toString());
        // Only the start is compared, because the address line can carry more text after the
        // street.
        assertTrue(((TextView) profile.findViewById(R.id.pro_address)).getText().toString().startsWith("9 Market Yard"));
    }
}
