/*
 * Drives the seeded retailer's home-screen support tiles through Robolectric against
 * StandInServer: notifications and news, chat, complaints, discount redeem and contact details.
 * Each test logs in through StandIn, taps a tile with tap and builds the activity from the intent
 * that tap started. It then waits with StandIn.idleUntil for server replies, which the paused main
 * looper delivers. The server's tables persist between tests. Tests that add rows or change a
 * member therefore note the table size or old values first and restore them at the end.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvalia.model.ChatMessage;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The home screen's support tiles of the seeded retailer 9800000003: each one driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    /**
     * Set by logIn before each test; the redeem test replaces it with a home page started from the
     * login screen.
     */
    HomePage home;

    @Before
    public void logIn() {
        // Login must report STCODE "0" before any screen is built; the bare Activity only serves
        // as the Context the login needs.
        assertEquals("0", StandIn.login(Robolectric.setupActivity(Activity.class), "9800000003", "rt@1234"));
        // setup() takes the activity through create, start and resume, and visible() then shows
        // its window.
        home = Robolectric.buildActivity(HomePage.class).setup().visible().get();
    }

    /** Taps the home tile with this title; returns the screen it starts (null when it opens a dialog). */
    Intent tap(String title) {
        // The looper is idled after the click so its handlers run before the started intent is
        // read.
        StandIn.tapTile(home, title);
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity consumes the intent, so a later call sees only screens started
        // afterwards.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Returns "" when no dialog has been shown or the latest has no android.R.id.message view, so
     * callers can compare or call startsWith without a null check.
     */
    static String message() {
        // the app's dialogs are platform or support-library AlertDialogs: read the shown message view
        TextView text = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * The adapter is re-read on each pass; with no adapter yet the result is an empty list, which
     * prints as "[]".
     */
    static List<String> texts(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        return out;
    }

    @Test
    public void notificationsAndNews() {
        // The tile's intent is passed to buildActivity so the notification screen starts exactly
        // as the tile asked.
        NotificationList notes = Robolectric.buildActivity(NotificationList.class, tap(home.getString(R.string.notification_txt))).setup().get();
        ListView list = (ListView) notes.findViewById(R.id.list_report);
        // The adapter is set only once the notification reply arrives.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null));
        // Both seeded notifications in server order, compared through List.toString, which joins
        // items with a comma and a space.
        assertEquals("[Server maintenance on Sunday 2:00-4:00 AM., Your KYC documents are verified.]", texts(list).toString());

        home.findViewById(R.id.home_foter).performClick();
        // Peeking leaves the intent in place so the next line can still consume it.
        assertTrue(StandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        NewsTickerActivity news = Robolectric.buildActivity(NewsTickerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("[Welcome to the new recharge app., DTH recharges have 3% extra commission this month.]",
                texts((ListView) news.findViewById(R.id.list_report)).toString());
    }

    @Test
    public void chatSendsAndShowsTheReply() {
        // rows returns the server's live chat table, so the message sent later appears at index
        // before without a new fetch.
        List<Map<String, String>> chat = StandInServer.rows("chat");
        int before = chat.size();
        Chat_main_Activity screen = Robolectric.buildActivity(Chat_main_Activity.class, tap("Chat")).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.chat_list_view);
        ((EditText) screen.findViewById(R.id.chat_edit_text1)).setText("Where is my recharge?");
        screen.findViewById(R.id.enter_chat1).performClick();
        // Two items: the typed message, then the server's automatic reply.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getCount() == 2));
        assertEquals("Where is my recharge?", ((ChatMessage) list.getAdapter().getItem(0)).getMessage());
        assertEquals("Thank you, Ravi. Your message is with our support team.", ((ChatMessage) list.getAdapter().getItem(1)).getMessage());
        assertEquals("Where is my recharge?", chat.get(before).get("MSGTEXT"));
        final boolean[] polled = {false};
        // Any finished Volley request sets the flag, which shows that the chat screen's scheduled
        // poll has run.
        com.norvalia.AppController.getInstance().getRequestQueue().addRequestFinishedListener(r -> polled[0] = true);
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS); // the next poll for support's messages
        assertTrue(StandIn.idleUntil(() -> polled[0]));
        assertEquals(2, list.getAdapter().getCount()); // the answer already shown is not polled again
        // Earlier runs may have stored messages too, so only the last two items are checked.
        Chat_main_Activity reopened = Robolectric.buildActivity(Chat_main_Activity.class).setup().get(); // the chat kept on the device
        ListView saved = (ListView) reopened.findViewById(R.id.chat_list_view);
        // With n items the sent message is at n-2 and the reply at n-1; five stored items put them
        // at 3 and 4.
        int n = saved.getAdapter().getCount();
        assertEquals("Where is my recharge?", ((ChatMessage) saved.getAdapter().getItem(n - 2)).getMessage());
        assertEquals("Thank you, Ravi. Your message is with our support team.", ((ChatMessage) saved.getAdapter().getItem(n - 1)).getMessage());
        // Drops the rows this test added so later tests see the seeded chat table.
        chat.subList(before, chat.size()).clear();
    }

    @Test
    public void complaintRegisteredThenItsStatus() {
        List<Map<String, String>> complaints = StandInServer.rows("complaint");
        int before = complaints.size();
        ComplaintRegister register = Robolectric.buildActivity(ComplaintRegister.class, tap(home.getString(R.string.txt_complaint))).setup().get();
        // With no type chosen the screen refuses locally, so the warning is read at once without
        // idling.
        register.findViewById(R.id.button1).performClick();
        assertEquals(home.getString(R.string.plsslctcmplnttype), message());

        ((Spinner) register.findViewById(R.id.compspinner)).setSelection(1);
        ((EditText) register.findViewById(R.id.compdtls)).setText("Rs. 199 on 9811111111 not received");
        ((EditText) register.findViewById(R.id.ePin)).setText("3333");
        register.findViewById(R.id.button1).performClick();
        // Waits for both the new server row and the success dialog; the assertions below check
        // each of them.
        StandIn.idleUntil(() -> complaints.size() > before && message().startsWith("Complaint registered"));
        // The first row appended during this test is the new complaint.
        Map<String, String> row = complaints.get(before);
        assertEquals("Recharge not received", row.get("COMPLAINTTYPE"));
        // The server assigns COMPLAINTID, so the test reads it from the row rather than predicting
        // it.
        assertEquals("Complaint registered. Complaint id " + row.get("COMPLAINTID"), message());

        ComplaintStatus status = Robolectric.buildActivity(ComplaintStatus.class, tap(home.getString(R.string.txt_complaint_status))).setup().get();
        ((EditText) status.findViewById(R.id.complaint_id)).setText(row.get("COMPLAINTID"));
        status.findViewById(R.id.btn_cstatus).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(status).peekNextStartedActivity() != null));
        ComplaintStatusReport report = Robolectric.buildActivity(ComplaintStatusReport.class, shadowOf(status).getNextStartedActivity()).setup().get();
        // The decor view holds every view of the report, so contains can search it whatever layout
        // the report uses.
        View shown = report.getWindow().getDecorView();
        assertTrue(StandIn.idleUntil(() -> contains(shown, "Rs. 199 on 9811111111 not received") && contains(shown, "Open")));

        ComplaintStatus byDate = Robolectric.buildActivity(ComplaintStatus.class, tap(home.getString(R.string.txt_complaint_status))).setup().get();
        // The date dialog's positive button accepts its preset date, and the looper is then idled
        // so the choice reaches the form.
        byDate.findViewById(R.id.setstatusdate).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Searching by that date, with no id, must find the new complaint as well.
        byDate.findViewById(R.id.btn_cstatus).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(byDate).peekNextStartedActivity() != null));
        ComplaintStatusReport today = Robolectric.buildActivity(ComplaintStatusReport.class, shadowOf(byDate).getNextStartedActivity()).setup().get();
        assertTrue(StandIn.idleUntil(() -> contains(today.getWindow().getDecorView(), "Rs. 199 on 9811111111 not received")));
        // Removes this test's complaints so the table is back to its seeded rows.
        complaints.subList(before, complaints.size()).clear();
    }

    @Test
    public void redeemRightAfterLoginMovesTheDiscountToTheBalance() {
        // row returns the member's live map, so puts here change what the server reports.
        Map<String, String> me = StandInServer.row("member", "LOGINID", "9800000003");
        String bal = me.get("BAL"), seeded = me.get("DISCOUNT"), discount = "31.25"; // a discount no earlier test has shown
        me.put("DISCOUNT", discount);
        List<Map<String, String>> ledger = StandInServer.rows("ledger");
        int before = ledger.size();
        // from the login screen to the home page, whose first load fetches the balance and the discount
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("9800000003");
        ((EditText) login.findViewById(R.id.password)).setText("rt@1234");
        // Logs in through the real login screen, so the home page gets the intent that screen
        // builds and runs its first load.
        login.findViewById(R.id.btn).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        home = Robolectric.buildActivity(HomePage.class, shadowOf(login).getNextStartedActivity()).setup().visible().get();
        // Builds the drawer's first row once from its adapter; its userDisc view carries the
        // discount.
        TextView drawerDiscount = (TextView) home.drawerList.getAdapter().getView(0, null, home.drawerList).findViewById(R.id.userDisc);
        // The text must become exactly "Disc :31.25"; contentEquals compares it with the
        // CharSequence the view holds.
        assertTrue(StandIn.idleUntil(() -> ("Disc :" + discount).contentEquals(drawerDiscount.getText())));
        // The redeem tile opens a dialog, not a screen, so the returned intent is ignored.
        tap(home.getString(R.string.redeem));
        DialogFragment redeem = (DialogFragment) home.getFragmentManager().findFragmentByTag("dialog");
        EditText amount = (EditText) redeem.getDialog().findViewById(R.id.remarks);
        // The amount field opens filled with the whole discount.
        assertEquals(discount, amount.getText().toString());
        amount.setText("100");
        redeem.getDialog().findViewById(R.id.btnReject).performClick();
        // 100 exceeds 31.25, so the input layout shows an error; parseDouble turns "31.25" into
        // 31.25, which concatenation prints unchanged, while "30" would print as 30.0.
        assertEquals("Amount not more than " + Double.parseDouble(discount),
                String.valueOf(((android.support.design.widget.TextInputLayout) redeem.getDialog().findViewById(R.id.inputlayoutId)).getError()));

        amount.setText("10");
        redeem.getDialog().findViewById(R.id.btnReject).performClick();
        assertTrue(StandIn.idleUntil(() -> message().contains("moved from discount")));
        // amt and num are the server's own formatting and parsing, so a balance of 500 must read
        // as amt(510).
        assertEquals(StandInServer.amt(StandInServer.num(bal) + 10), me.get("BAL"));
        // The discount drops by the same 10: 31.25 becomes 21.25 in amt's format.
        assertEquals(StandInServer.amt(StandInServer.num(discount) - 10), me.get("DISCOUNT"));
        assertTrue(String.valueOf(home.getSupportActionBar().getSubtitle()).endsWith(me.get("BAL")));
        // Restores the member's balance and discount and drops the ledger rows added by the
        // redeem.
        me.put("BAL", bal);
        me.put("DISCOUNT", seeded);
        ledger.subList(before, ledger.size()).clear();
    }

    @Test
    public void contactUsShowsTheCompany() {
        // The Support tile opens ContactUs; each of its four fields is compared with the expected
        // company details.
        ContactUs contact = Robolectric.buildActivity(ContactUs.class, tap("Support")).setup().get();
        assertEquals("02012345678", ((TextView) contact.findViewById(R.id.cumobile)).getText().toString());
        assertEquals("support@shopservice.example", ((TextView) contact.findViewById(R.id.cuemail)).getText().toString());
        assertEquals("https://www.shopservice.example/", ((TextView) contact.findViewById(R.id.cusite)).getText().toString());
        assertTrue(((TextView) contact.findViewById(R.id.cuaddress)).getText().toString().startsWith("101 Business Park\nBaner\nNear IT Square\nPune"));
    }

    /**
     * Depth-first search that returns true as soon as any TextView at or under v contains the
     * text, and false when none does.
     */
    static boolean contains(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
            return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (contains(((android.view.ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }
}
