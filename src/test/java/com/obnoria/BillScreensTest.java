/*
 * Drives the recharge, bill-payment, DTH activation, offline bill and menu screens under
 * Robolectric the way a logged-in retailer would, by typing into their fields and clicking their
 * buttons. Each test then checks what the newest dialog shows and the rows StandInServer keeps in
 * its txn table. Fields are filled through type. Submits either click a button directly or go
 * through submitAndConfirm, which answers the confirmation dialog and waits past the progress
 * dialog. shown and texts turn the newest dialog into one string, so a test can match on its text.
 * Replies that arrive later are awaited with StandIn.idleUntil.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gigamole.infinitecycleviewpager.HorizontalInfiniteCycleViewPager;
import com.norvalia.model.OptionItem;
import com.norvalia.model.ServiceItem2;
import com.obnoria.testsupport.StandIn;
import com.solritra.ntdmoneytransfer.NTDMTReport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The recharge and bill screens driven as a retailer would, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillScreensTest {

    /**
     * The plain activity made in logIn. It is the Context for StandIn.login, including the second
     * login of the activation tests, and the source of string resources.
     */
    Activity host;

    /**
     * Runs before each test. It grants both storage permissions on the application, logs in as the
     * retailer and expects the login call to return "0". Only after that login does it call
     * StandIn.loadServices, so every screen built later starts logged in.
     */
    @Before
    public void logIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        host = Robolectric.setupActivity(Activity.class);
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        StandIn.loadServices(host);
    }

    /** The text of the newest dialog: an AlertDialog's message, else every TextView of its window. */
    static String shown() {
        // ShadowDialog tracks the most recently shown dialog of any kind. This therefore reads
        // whatever dialog the last action opened.
        Dialog d = ShadowDialog.getLatestDialog();
        // An AlertDialog with a message is read from that message. A dialog without one, such as a
        // list or a custom view, falls through to the view walk.
        if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null) {
            return shadowOf((AlertDialog) d).getMessage().toString();
        }
        // With no dialog shown yet the result is the empty string, so a contains check inside
        // idleUntil stays false instead of throwing.
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first, visiting the children of a ViewGroup in child order. Every
     * TextView, including EditText and Button, adds its text and a newline. A window holding a
     * title "A" and a message "B" yields "A\nB\n".
     */
    static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Clicks the view, confirms the dialog it opens and returns what the screen shows next. */
    static String submitAndConfirm(View button) {
        button.performClick();
        // The confirmation must be the newest dialog right after the click. The cast below
        // requires it to be an android.app.AlertDialog.
        final Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting only until the confirmation is replaced is not enough. A ProgressDialog shown
        // while the request runs would be read as the result, so the wait also passes over it
        // until the reply dialog appears.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        return shown();
    }

    /**
     * Sets the text directly, without key events. Text watchers on the field still fire.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void postpaidBillIsPaidAndRecorded() {
        // Every screen launched directly in this class gets the "position" extra 0.
        Postpaid screen = Robolectric.buildActivity(Postpaid.class, new Intent().putExtra("position", 0)).setup().get();
        type(screen, R.id.pCustomermobile, "9876500001");
        type(screen, R.id.pAmount, "120");
        type(screen, R.id.pPin, "3333");
        // The postpaid screen submits with button2, while the recharge and DTH screens use
        // button4.
        String result = submitAndConfirm(screen.findViewById(R.id.button2));
        assertTrue(result, result.contains("9876500001"));
        // The first txn row is taken as this payment. The typed 120 is expected back with two
        // decimals, "120.00".
        Map<String, String> txn = StandInServer.rows("txn").get(0);
        assertEquals("9876500001", txn.get("CUSTNO"));
        assertEquals("Airtel Postpaid", txn.get("SERNAME"));
        assertEquals("120.00", txn.get("AMT"));
    }

    @Test
    public void dthInfoFillsTheAmountThenRechargeIsRecorded() {
        DTH screen = Robolectric.buildActivity(DTH.class, new Intent().putExtra("position", 0)).setup().get();
        type(screen, R.id.pCustomermobile, "1012345678");
        // The info button asks for the customer's details. The wait ends when a dialog naming the
        // pack appears, and by then the amount field must already hold the pack's 250.
        screen.findViewById(R.id.info_btn).performClick();
        assertTrue(StandIn.idleUntil(() -> shown().contains("Hindi basic pack")));
        assertEquals("250", ((EditText) screen.findViewById(R.id.pAmount)).getText().toString());
        type(screen, R.id.pPin, "3333");
        String result = submitAndConfirm(screen.findViewById(R.id.button4));
        assertTrue(result, result.contains("1012345678"));
        Map<String, String> txn = StandInServer.rows("txn").get(0);
        assertEquals("Tata Play", txn.get("SERNAME"));
        // The amount filled in by the info reply, not a typed one, is what is recorded.
        assertEquals("250.00", txn.get("AMT"));
    }

    @Test
    public void expressRechargeUsesTheExpressOperator() {
        ExpressRecharge screen = Robolectric.buildActivity(ExpressRecharge.class, new Intent().putExtra("position", 0)).setup().get();
        type(screen, R.id.pCustomermobile, "9876500002");
        // The same field ids as on the other recharge screens are used. The recorded operator name
        // is the one checked below.
        type(screen, R.id.pAmount, "30");
        type(screen, R.id.pPin, "3333");
        String result = submitAndConfirm(screen.findViewById(R.id.button4));
        assertTrue(result, result.contains("9876500002"));
        Map<String, String> txn = StandInServer.rows("txn").get(0);
        assertEquals("Vodafone Idea", txn.get("SERNAME"));
        assertEquals("30.00", txn.get("AMT"));
    }

    @Test
    public void pickingAnROfferFillsTheAmount() {
        Prepaid screen = Robolectric.buildActivity(Prepaid.class, new Intent().putExtra("position", 0)).setup().get();
        type(screen, R.id.pCustomermobile, "9876543210");
        // The offers dialog is a list, so shown reads it through the view walk. The wait lasts
        // until the plan text appears in it.
        screen.findViewById(R.id.roffer_btn).performClick();
        assertTrue(StandIn.idleUntil(() -> shown().contains("56 days 2GB/day")));
        ListView plans = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.product_listview);
        // performItemClick with a null view picks row 1, the second plan. Its price, 399, must
        // then be copied into the amount field.
        plans.performItemClick(null, 1, 1);
        assertEquals("399", ((EditText) screen.findViewById(R.id.pAmount)).getText().toString());
    }

    /**
     * Chooses the first operator, one connection and the first offer (1499.00). Each of the three choices asks for
     * the offers, and a later list resets the spinner to "Select", so the offer is chosen again until it has stayed
     * for half a second.
     */
    static Spinner chooseTheFirstOffer(DTHActivation_connection screen) {
        ((Spinner) screen.findViewById(R.id.oprList)).setSelection(1);
        // The offers spinner is kept final so the wait below can re-select on it between checks.
        final Spinner offers = (Spinner) screen.findViewById(R.id.offerPack);
        // The offer is chosen only once a connection count is also chosen.
        screen.findViewById(R.id.one).performClick();
        // A one-element array, so the lambda can keep a counter from one check to the next.
        final int[] stayed = {0};
        assertTrue(StandIn.idleUntil(() -> {
            // Whenever the list holds more than its first row and the selection has moved off row
            // 1, the offer is chosen again and the count starts over.
            if (offers.getCount() > 1 && offers.getSelectedItemPosition() != 1) {
                offers.setSelection(1);
                stayed[0] = 0;
            }
            // This passes only when the amount reads 1499.00, row 1 is selected and that has held
            // on more than 25 counted checks. Because && stops early, a check that fails the first
            // two tests neither counts nor resets.
            return "1499.00".equals(((TextView) screen.findViewById(R.id.oamount)).getText().toString())
                    && offers.getSelectedItemPosition() == 1 && ++stayed[0] > 25;
        }));
        // Returned so a caller can keep watching the same spinner, as aConnectionWithoutOffers
        // does when its adapter is cleared.
        return offers;
    }

    @Test
    public void anAmountBeyondTheIntRangeIsAWrongAmount() {
        // The txn count before submitting, compared at the end to show that none of the three
        // submits recorded anything.
        int recorded = StandInServer.rows("txn").size();
        Activity[] screens = {
                Robolectric.buildActivity(Prepaid.class, new Intent().putExtra("position", 0)).setup().get(),
                Robolectric.buildActivity(Postpaid.class, new Intent().putExtra("position", 0)).setup().get(),
                Robolectric.buildActivity(DTH.class, new Intent().putExtra("position", 0)).setup().get()};
        // Submit ids by index, matching screens: postpaid uses button2, prepaid and DTH button4.
        int[] submits = {R.id.button4, R.id.button2, R.id.button4};
        for (int i = 0; i < screens.length; i++) {
            type(screens[i], R.id.pCustomermobile, "9876500001");
            // 30000000000 is larger than Integer.MAX_VALUE, 2147483647. Each screen must answer
            // with its wrong-amount message right on the click, with no confirmation opened in
            // between.
            type(screens[i], R.id.pAmount, "30000000000");
            type(screens[i], R.id.pPin, "3333");
            screens[i].findViewById(submits[i]).performClick();
            assertEquals(screens[i].getString(R.string.plsentercrectamnt), shown());
        }
        assertEquals(recorded, StandInServer.rows("txn").size());
    }

    @Test
    public void aConnectionWithoutOffersDropsTheOfferChosenBefore() {
        // A second login as another member. The activation screen is built only after it.
        assertEquals("0", StandIn.login(host, "9800000001", "sd@1234"));
        DTHActivation_connection screen = Robolectric.buildActivity(DTHActivation_connection.class).setup().get();
        // Advances the main looper by 2.1 seconds, running whatever falls due, before any choice
        // is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        final Spinner offers = chooseTheFirstOffer(screen);
        Spinner connection = (Spinner) screen.findViewById(R.id.connectionType);
        // Selects the connection type named Multi-room. If several rows had that name, the last
        // one would end up selected.
        for (int i = 0; i < connection.getCount(); i++) {
            if ("Multi-room".equals(((OptionItem) connection.getItemAtPosition(i)).getName())) {
                connection.setSelection(i);
            }
        }
        // A connection type without offers must leave the offers spinner with no adapter at all.
        assertTrue(StandIn.idleUntil(() -> offers.getAdapter() == null));
        // With no offer, next must refuse. The dialog text is checked, and no activity may have
        // been started for result.
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals("Please Select All Details", shown());
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // leaving clears the shared selections, which the next activation would otherwise start with
        screen.onBackPressed();
    }

    @Test
    public void dthActivationRecordsTheNewConnection() {
        assertEquals("0", StandIn.login(host, "9800000001", "sd@1234"));
        DTHActivation_connection screen = Robolectric.buildActivity(DTHActivation_connection.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        chooseTheFirstOffer(screen);
        screen.findViewById(R.id.btn_next).performClick();

        // btn_next starts the customer step for result. Its intent is replayed into a freshly
        // built DTHActivation_customer.
        Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
        DTHActivation_customer customer = Robolectric.buildActivity(DTHActivation_customer.class, next).setup().get();
        type(customer, R.id.cust_name, "Asha Pawar");
        type(customer, R.id.cust_mobile, "9876500003");
        type(customer, R.id.cust_address, "5 Camp Road, Pune");
        type(customer, R.id.cust_pincode, "411001");
        customer.findViewById(R.id.btn_submit).performClick();
        // The reply is a support-library AlertDialog. It is read through shown's view walk and
        // cast to that class below, not to android.app.AlertDialog.
        assertTrue(StandIn.idleUntil(() -> shown().contains("New connection request")));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the reply must finish the customer step.
        assertTrue(StandIn.idleUntil(() -> customer.isFinishing()));
        // Robolectric does not pass results between separately built activities, so the result is
        // handed back by hand with the same intent. After that, the offer section must be hidden.
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals(View.GONE, screen.findViewById(R.id.offer_layout).getVisibility());
        Map<String, String> txn = StandInServer.rows("txn").get(0);
        // CUSTNO holds the mobile typed on the customer step, and the amount is the chosen offer's
        // 1499.00.
        assertEquals("9876500003", txn.get("CUSTNO"));
        assertEquals("Tata Play", txn.get("SERNAME"));
        assertEquals("1499.00", txn.get("AMT"));
    }

    @Test
    public void offlineGasBillIsAcceptedAndRecorded() {
        // The intent comes from StandIn.homeTile, given the retailer's login, password and the
        // offline bill tile's label.
        Intent tile = StandIn.homeTile("9800000003", "rt@1234", host.getString(R.string.offline_billpay));
        OfflineServicesOption options = Robolectric.buildActivity(OfflineServicesOption.class, tile).setup().get();
        ListView list = (ListView) options.findViewById(R.id.list_report);
        // The row's view is built through the adapter and passed with position 1. That row must
        // lead to OServicesInput.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(options).getNextStartedActivity();
        assertEquals(OServicesInput.class.getName(), next.getComponent().getClassName());

        OServicesInput screen = Robolectric.buildActivity(OServicesInput.class, next).setup().get();
        ((Spinner) screen.findViewById(R.id.oService)).setSelection(1);
        StandIn.idleUntil(() -> true);
        type(screen, R.id.cust_id_no, "GG778899");
        type(screen, R.id.bill_no, "B-1203");
        type(screen, R.id.name, "Ravi Kumar");
        type(screen, R.id.mobile, "9876500004");
        type(screen, R.id.amnt, "75");
        type(screen, R.id.smspin, "3333");
        screen.findViewById(R.id.btnoservices).performClick();
        assertTrue(StandIn.idleUntil(() -> shown().contains("accepted")));
        Map<String, String> txn = StandInServer.rows("txn").get(0);
        assertEquals("Gujarat Gas", txn.get("SERNAME"));
        // For this offline bill the consumer id, not the mobile number, is stored as CUSTNO.
        assertEquals("GG778899", txn.get("CUSTNO"));
        assertEquals("75.00", txn.get("AMT"));
    }

    @Test
    public void operatorGridOpensTheChosenOperatorsScreen() {
        // The TAG extra picks which operators the grid lists.
        OperatorGrid grid = Robolectric.buildActivity(OperatorGrid.class, new Intent().putExtra("TAG", "prepaid")).setup().get();
        GridView tiles = (GridView) grid.findViewById(R.id.oprgridView1);
        // Clicking tile 1's own view opens the screen, so the click handler sits on that view, not
        // on the grid.
        tiles.getAdapter().getView(1, null, tiles).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(Prepaid.class.getName(), next.getComponent().getClassName());
        // The started intent is replayed, and Prepaid must preselect the operator of the tapped
        // tile.
        Prepaid screen = Robolectric.buildActivity(Prepaid.class, next).setup().get();
        assertEquals("Jio", ((ServiceItem2) ((Spinner) screen.findViewById(R.id.oprList)).getSelectedItem()).getServiceName());
    }

    @Test
    public void moneyTransferMenusOpenTheirScreens() {
        Intent tile = StandIn.homeTile("9800000003", "rt@1234", host.getString(R.string.mtransfer_eko));
        MoneyTransferHome home = Robolectric.buildActivity(MoneyTransferHome.class, tile).setup().get();
        GridView tiles = (GridView) home.findViewById(R.id.grid);
        // Grid position 5 must start the report for result, with the tag extra "report".
        tiles.performItemClick(null, 5, 5);
        Intent report = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(com.prinefen.MoneyTransferReport.class.getName(), report.getComponent().getClassName());
        assertEquals("report", report.getStringExtra("tag"));

        NTDMTHomePage ntd = Robolectric.buildActivity(NTDMTHomePage.class).setup().get();
        HorizontalInfiniteCycleViewPager pager = (HorizontalInfiniteCycleViewPager) ntd.findViewById(R.id.hicvp);
        // instantiateItem is called directly, with a throwaway FrameLayout as container, to get
        // the page for position 1 without scrolling the pager.
        View page = (View) pager.getAdapter().instantiateItem(new FrameLayout(ntd), 1);
        assertEquals("Report", ((TextView) page.findViewById(R.id.ntdMenuTitle)).getText().toString());
        // Clicking that page must start NTDMTReport.
        page.performClick();
        assertEquals(NTDMTReport.class.getName(), shadowOf(ntd).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billAboveTheBalanceIsRefusedAndNotRecorded() {
        int recorded = StandInServer.rows("txn").size();
        Postpaid screen = Robolectric.buildActivity(Postpaid.class, new Intent().putExtra("position", 0)).setup().get();
        type(screen, R.id.pCustomermobile, "9876500005");
        // The confirmation still opens for 999999, which fits in an int. The refusal comes from
        // the reply after confirming.
        type(screen, R.id.pAmount, "999999");
        type(screen, R.id.pPin, "3333");
        String result = submitAndConfirm(screen.findViewById(R.id.button2));
        assertTrue(result, result.contains("Insufficient balance"));
        assertEquals(recorded, StandInServer.rows("txn").size());
        // After a refused payment the submit button must be clickable again.
        assertTrue(screen.findViewById(R.id.button2).isClickable());
    }

    @Test
    public void wrongSmsPinStopsADthRechargeBeforeConfirming() {
        DTH screen = Robolectric.buildActivity(DTH.class, new Intent().putExtra("position", 0)).setup().get();
        type(screen, R.id.pCustomermobile, "1012345678");
        type(screen, R.id.pAmount, "250");
        // 9999 differs from the 3333 used in the accepted payments. The pin error must show right
        // on the click, with no confirmation opened.
        type(screen, R.id.pPin, "9999");
        screen.findViewById(R.id.button4).performClick();
        assertEquals(screen.getString(R.string.pinentercorrect), shown());
        assertTrue(screen.findViewById(R.id.button4).isClickable());
    }

    @Test
    public void postpaidContactPickFillsTheNumber() {
        // visible() attaches and lays out the window, so the field has real bounds for the touch
        // below.
        Postpaid screen = Robolectric.buildActivity(Postpaid.class, new Intent().putExtra("position", 0)).setup().visible().get();
        EditText mobile = (EditText) screen.findViewById(R.id.pCustomermobile);
        // a tap on the contact icon at the field's right end opens the contact picker
        mobile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, mobile.getRight() - 1, 1, 0));
        // The touch must have started a pick for result with ACTION_PICK.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // The cursor answers at any position. Column "data1" maps to index 1, which returns the
        // number, and every other column maps to 0, which returns the name.
        shadowOf(screen.getContentResolver()).setCursor(contact, new BaseCursor() { // the contact the user picks
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return "data1".equals(column) ? 1 : 0; }
            public String getString(int column) { return column == 1 ? "+91 98765-00003" : "Asha"; }
            public void close() { }
        });
        // The number comes back as "+91 98765-00003", and the field must end up holding
        // 9876500003. The prefix, space and dash are all removed.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals("9876500003", mobile.getText().toString());
    }

    @Test
    public void expressListsOnlyTheServicesItRecharges() {
        // With TAG "Express Recharge" the grid must list exactly two services, in the order
        // checked below.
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
        // Row 0 of the spinner is skipped, since it carries one leading row before the two
        // services the grid showed.
        for (int i = 1; i < operators.getAdapter().getCount(); i++)
            names.add(((ServiceItem2) operators.getAdapter().getItem(i)).getServiceName());
        assertEquals("[Vodafone Idea, Dish TV]", names.toString());
        // The service tapped in the grid must be preselected.
        assertEquals("Dish TV", ((ServiceItem2) operators.getSelectedItem()).getServiceName());
    }
}
