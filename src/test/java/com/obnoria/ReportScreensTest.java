/*
 * Exercises report screens through their own views for a retailer and, in some tests, a
 * distributor. Before each test the txn, ledger and member tables are copied row by row. After it,
 * member rows get their saved values back in place, and the other tables drop every row not equal
 * to a saved copy, so recharges and payments made in a test vanish. Helpers send a recharge the
 * way the app does, click report rows by title, wait for the next started activity and render
 * single list rows. Each test follows one path from input form to report list and checks the rows
 * against what the server recorded.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.listener.ComplaintListener;
import com.norvalia.listener.MemberListCallback;
import com.norvalia.model.MemberInfo;
import com.norvalia.request.MemberRequest;
import com.norvalia.request.BalanceRequest;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MoneyActions;
import standin.StandInServer;

/** Report screens of a retailer, run through their own views against the stand-in (which is left as found). */
@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

    /**
     * The order matters: saved is filled in this order, and restoreStandIn pairs saved.get(i) with
     * TABLES[i].
     */
    static final String[] TABLES = {"txn", "ledger", "member"};
    /**
     * Holds one list per table of copied row maps, so later changes to the live rows do not reach
     * the saved values.
     */
    final List<List<Map<String, String>>> saved = new ArrayList<List<Map<String, String>>>();
    Activity host;
    Map<String, String> rt;

    @Before
    public void logIn() {
        StandIn.start();
        // Copies are taken before the login, so anything the login itself changes in the member
        // row is also undone afterwards.
        for (String t : TABLES) {
            List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
            for (Map<String, String> row : StandInServer.rows(t)) {
                copy.add(new HashMap<String, String>(row));
            }
            saved.add(copy);
        }
        host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        // Fills the local service table as HomePage would; rt is the live retailer row, so its BAL
        // read later already includes any debit.
        StandIn.loadServices(host);
        rt = StandInServer.row("member", "LOGINID", "9800000003");
    }

    /**
     * Member rows are restored with putAll into the same map objects by index, so references such
     * as rt see the old values again; this needs the member table to keep the same rows in the
     * same order during a test. retainAll compares maps by content, so in txn and ledger any row
     * added, or changed since the copy, is dropped.
     */
    @After
    public void restoreStandIn() {
        for (int i = 0; i < TABLES.length; i++) {
            List<Map<String, String>> rows = StandInServer.rows(TABLES[i]);
            if (TABLES[i].equals("member")) {
                for (int j = 0; j < rows.size(); j++) {
                    rows.get(j).putAll(saved.get(i).get(j));
                }
            } else {
                rows.retainAll(saved.get(i));
            }
        }
    }

    /** A prepaid recharge sent as BaseActivity.doRecharge sends it; returns the transaction the stand-in recorded. */
    static Map<String, String> recharge(Activity host, String mobile, double amount) {
        // A one-element array carries the callback's completion into the idleUntil lambda.
        final boolean[] done = {false};
        new BalanceRequest(host, new ComplaintListener() {
            @Override
            public void onResponse(String response) {
                done[0] = true;
            }
        }, mobile, amount, 0, "0", "1", "BALANCE", "DISCOUNT", "FALSE").execute("MobileRecharge");
        assertTrue(StandIn.idleUntil(() -> done[0]));
        // Index 0 is taken as the transaction just made, so the txn table must keep its newest row
        // first.
        return StandInServer.rows("txn").get(0);
    }

    /** Clicks the report row titled so. */
    static void click(ReportList reports, String title) {
        // Every row is rendered and compared by title; a match is clicked with its position as the
        // id. The loop does not stop at a match, so duplicate titles would each be clicked, and no
        // match clicks nothing.
        ListView list = (ListView) reports.findViewById(R.id.list_report);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.txtTitle)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
    }

    /** Clicks the report row titled so and returns the screen it starts. */
    static Intent openRow(ReportList reports, String title) {
        click(reports, title);
        // The click must start an activity, otherwise next fails once idleUntil gives up.
        return next(reports);
    }

    /**
     * Waits for a started activity and then consumes it, so the next call sees only later starts.
     */
    static Intent next(Activity screen) {
        final org.robolectric.shadows.ShadowActivity shadow = shadowOf(screen);
        assertTrue(StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        return shadow.getNextStartedActivity();
    }

    /**
     * Renders a fresh row view for the position, with no recycled view, and returns the TextView
     * with that id.
     */
    static TextView text(ListView list, int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void reportRowsOpenTheirScreens() {
        ReportList reports = Robolectric.buildActivity(ReportList.class).setup().get();
        // openRow consumes each intent, so the rows can be opened one after another on the same
        // ReportList.
        assertEquals(TransactionReportInput.class.getName(), openRow(reports, reports.getString(R.string.trnreport)).getComponent().getClassName());
        assertEquals(MyLedger.class.getName(), openRow(reports, reports.getString(R.string.lbl_myledger)).getComponent().getClassName());
        assertEquals(OSerRptInput.class.getName(), openRow(reports, reports.getString(R.string.offlineservices)).getComponent().getClassName());
        assertEquals(DiscountMatrix.class.getName(), openRow(reports, reports.getString(R.string.discount_matrix)).getComponent().getClassName());
        assertEquals(TopupReceiveList.class.getName(), openRow(reports, reports.getString(R.string.topuprcv)).getComponent().getClassName());
        assertEquals(MemberDiscLedgerReportInput.class.getName(), openRow(reports, reports.getString(R.string.lbl_memberdiscledger)).getComponent().getClassName());
        // the e-commerce module is not in this tree: its row only says so
        click(reports, reports.getString(R.string.prod_ord_status));
        // click is used instead of openRow because this row starts no activity, and next would
        // wait in vain.
        assertEquals("The e-commerce module is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastRechargeRowShowsTheNewestRecharge() {
        // A recharge of 30 must show as "30.00" on the ministatement screen.
        Map<String, String> t = recharge(host, "9812340001", 30);
        ReportList reports = Robolectric.buildActivity(ReportList.class).setup().get();
        Intent intent = openRow(reports, reports.getString(R.string.ministatement));
        LastRecharge screen = Robolectric.buildActivity(LastRecharge.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listLastRecharge);
        // Position 0 of LastRecharge holds the newest recharge.
        assertEquals(t.get("TRNNO"), text(list, 0, R.id.trn_no).getText().toString());
        assertEquals("9812340001", text(list, 0, R.id.trn_mobile).getText().toString());
        assertEquals("30.00", text(list, 0, R.id.trn_amount).getText().toString());
    }

    @Test
    public void transactionStatusFindsTheRecordedRecharge() {
        Map<String, String> t = recharge(host, "9812340002", 40);
        TransactionStatus form = Robolectric.buildActivity(TransactionStatus.class).setup().get();
        ((EditText) form.findViewById(R.id.trnno)).setText(t.get("TRNNO"));
        ((EditText) form.findViewById(R.id.trn_smspin)).setText(rt.get("SMSPWD"));
        form.findViewById(R.id.btn_trnstatus).performClick();
        Intent intent = next(form);
        assertEquals(TransactionStatusReport.class.getName(), intent.getComponent().getClassName());
        TransactionStatusReport report = Robolectric.buildActivity(TransactionStatusReport.class, intent).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listTrnReport);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(t.get("TRNNO"), text(list, 0, R.id.trn_no).getText().toString());
        assertEquals("9812340002", text(list, 0, R.id.trn_mobile).getText().toString());
        assertEquals("40.00", text(list, 0, R.id.trn_amount).getText().toString());
        // A recharge sent through MobileRecharge is reported with status "Success".
        assertEquals("Success", text(list, 0, R.id.trn_status).getText().toString());
    }

    @Test
    public void transactionStatusRefusesBothFields() {
        TransactionStatus form = Robolectric.buildActivity(TransactionStatus.class).setup().get();
        ((EditText) form.findViewById(R.id.trnno)).setText("T1");
        ((EditText) form.findViewById(R.id.trn_custMob)).setText("9812340002");
        // With both the transaction number and the customer mobile filled, the form refuses with
        // plsenterone and starts nothing.
        form.findViewById(R.id.btn_trnstatus).performClick();
        assertEquals(form.getString(R.string.plsenterone), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void myLedgerListsTodaysLines() {
        Map<String, String> t = recharge(host, "9812340003", 50);
        MyLedger form = Robolectric.buildActivity(MyLedger.class).setup().get();
        // Submits with the form's default dates, so the recharge's ledger line is expected last.
        form.findViewById(R.id.btn_ledgerSubmit).performClick();
        Intent intent = next(form);
        MyLedgerReport report = Robolectric.buildActivity(MyLedgerReport.class, intent).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listLedger);
        int last = list.getAdapter().getCount() - 1;
        assertTrue(text(list, last, R.id.ledger_particulars).getText().toString().contains(t.get("TRNNO")));
        // The debit shows two decimals, and the balance must equal the live row's BAL after the 50
        // debit.
        assertEquals("Dr: 50.00", text(list, last, R.id.ledger_dr).getText().toString());
        assertEquals("Balance: " + rt.get("BAL"), text(list, last, R.id.ledger_balance).getText().toString());
    }

    @Test
    public void myLedgerRefusesFromDateAfterToDate() {
        MyLedger form = Robolectric.buildActivity(MyLedger.class).setup().get();
        // Moves the to-date back one day and leaves the from-date untouched; the submit must then
        // be refused.
        form.findViewById(R.id.setLedgerTodate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DATE, -1);
        // Calendar.MONTH is zero-based, like updateDate's month argument, so it is passed through
        // unchanged.
        picker.updateDate(yesterday.get(java.util.Calendar.YEAR), yesterday.get(java.util.Calendar.MONTH), yesterday.get(java.util.Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback run before the submit reads the dates.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        form.findViewById(R.id.btn_ledgerSubmit).performClick();
        assertEquals("Please enter proper date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void offlineServiceReportListsABillPayment() {
        // MoneyActions.pay records a bill payment of 845 for service 7 directly in the server
        // tables; the report must show it first, with "845.00", the service's name and "Pending".
        Map<String, String> t = MoneyActions.pay(rt, StandInServer.row("service", "SERVICEID", "7"), "170012345678", 845, "2", "Bill", false);
        OSerRptInput form = Robolectric.buildActivity(OSerRptInput.class).setup().get();
        form.findViewById(R.id.btn_trnreport).performClick();
        Intent intent = next(form);
        OSerReport report = Robolectric.buildActivity(OSerReport.class, intent).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listTrnReport);
        assertEquals(t.get("TRNNO"), text(list, 0, R.id.off_trnno).getText().toString());
        assertEquals("MSEB Electricity", text(list, 0, R.id.off_service).getText().toString());
        assertEquals("845.00", text(list, 0, R.id.off_amount).getText().toString());
        assertEquals("Pending", text(list, 0, R.id.off_status).getText().toString());
    }

    @Test
    public void discountMatrixListsTheServices() {
        DiscountMatrix screen = Robolectric.buildActivity(DiscountMatrix.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listDiscount);
        // The discount list fills asynchronously; the wait ends once it has any rows.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getCount() > 0));
        int services = 0;
        for (Map<String, String> s : StandInServer.rows("service")) {
            // Counts services whose UBSERVICES is not "1"; with ten services and three flagged
            // "1", seven rows are expected.
            services += "1".equals(s.get("UBSERVICES")) ? 0 : 1;
        }
        assertEquals(services, list.getAdapter().getCount());
        assertEquals("Airtel", text(list, 0, R.id.service_name).getText().toString());
        // The discount column is the retailer's COMM followed by " %".
        assertEquals(rt.get("COMM") + " %", text(list, 0, R.id.discount).getText().toString());
    }

    /** Logs in as the distributor and keeps its members locally, as HomePage does. */
    void distributor() {
        // This replaces the retailer session from logIn; rt still points at the retailer's row,
        // which the member list shows first.
        assertEquals("0", StandIn.login(host, "9800000002", "dt@1234"));
        final boolean[] done = {false};
        new MemberRequest(host, new MemberListCallback() {
            @Override
            public void onMemberList(ArrayList<MemberInfo> list) {
                done[0] = true;
            }
        }, "FIRMNAME", "MEMBERNAME", "MOBILENO", "COMMISSION", "BALANCE", "MEMBERID", "MEMBERCODE", "DMRBAL").sendRequest("GetMemberList");
        // The member list is kept only once the callback has run, so later screens must wait for
        // it.
        assertTrue(StandIn.idleUntil(() -> done[0]));
    }

    @Test
    public void distributorReportRowsOpenTheirScreens() {
        distributor();
        ReportList reports = Robolectric.buildActivity(ReportList.class).setup().get();
        assertEquals(MemberLedger.class.getName(), openRow(reports, reports.getString(R.string.lbl_memberledger)).getComponent().getClassName());
        assertEquals(TopupList.class.getName(), openRow(reports, reports.getString(R.string.topuplist)).getComponent().getClassName());
        // member list: the members kept at login
        Intent intent = openRow(reports, reports.getString(R.string.lbl_memberlst));
        MemberList members = Robolectric.buildActivity(MemberList.class, intent).setup().get();
        ListView list = (ListView) members.findViewById(R.id.listMemberlist);
        // The distributor has two members, and row 0 is the retailer.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(rt.get("FIRM"), text(list, 0, R.id.member_firm).getText().toString());
        assertEquals(rt.get("MEMBERCODE"), text(list, 0, R.id.member_code).getText().toString());
        // member outstanding: two wallets, the regular one is picked
        click(reports, reports.getString(R.string.moutstanding));
        // clickOnItem(0) picks the first wallet in the chooser, which then starts
        // MemberOutstanding.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(MemberOutstanding.class.getName(), next(reports).getComponent().getClassName());
    }

    @Test
    public void memberListRowWithNoMembersKeptStaysPut() {
        // Logs in without MemberRequest, so no members are kept and the member-list row must
        // refuse with membernotfound.
        assertEquals("0", StandIn.login(host, "9800000002", "dt@1234"));
        ReportList reports = Robolectric.buildActivity(ReportList.class).setup().get();
        click(reports, reports.getString(R.string.lbl_memberlst));
        assertEquals(reports.getString(R.string.membernotfound), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(reports).getNextStartedActivity());
    }

    @Test
    public void memberLedgerOfARetailer() {
        // The recharge is made while still logged in as the retailer, before distributor()
        // switches the session, so it lands in that retailer's ledger.
        Map<String, String> t = recharge(host, "9812340004", 60);
        distributor();
        MemberLedger form = Robolectric.buildActivity(MemberLedger.class).setup().get();
        final AutoCompleteTextView firm = (AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView1);
        firm.setText("Kumar Mobile");
        // Typing a firm name starts a lookup; once exactly one suggestion is there, it is chosen
        // by calling the item listener at position 0 directly.
        assertTrue(StandIn.idleUntil(() -> firm.getAdapter().getCount() == 1));
        firm.getOnItemClickListener().onItemClick(null, null, 0, 0);
        form.findViewById(R.id.btn).performClick();
        // As in the outstanding report, the first wallet of the chooser is taken.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent intent = next(form);
        MemberLedgerReport report = Robolectric.buildActivity(MemberLedgerReport.class, intent).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listmLedger);
        int last = list.getAdapter().getCount() - 1;
        assertTrue(text(list, last, R.id.ledger_particulars).getText().toString().contains(t.get("TRNNO")));
        assertEquals("Dr: 60.00", text(list, last, R.id.ledger_dr).getText().toString());
        // The balance is the retailer's BAL after the 60 debit, read from the live row.
        assertEquals("Balance: " + rt.get("BAL"), text(list, last, R.id.ledger_balance).getText().toString());
    }

    @Test
    public void memberLedgerRefusesAnEmptyFirm() {
        distributor();
        MemberLedger form = Robolectric.buildActivity(MemberLedger.class).setup().get();
        // No firm was chosen, so the form refuses with plsenterfirm and starts nothing.
        form.findViewById(R.id.btn).performClick();
        assertEquals(form.getString(R.string.plsenterfirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void discountLedgerOfADistributor() {
        distributor();
        // The recharge is sent after distributor() switched the login, and the server credits 3.00
        // on 200, that is 1.5%, as a commission line.
        Map<String, String> t = recharge(host, "9812340005", 200);
        Map<String, String> dt = StandInServer.row("member", "LOGINID", "9800000002");
        MemberDiscLedgerReportInput form = Robolectric.buildActivity(MemberDiscLedgerReportInput.class).setup().get();
        form.findViewById(R.id.btn).performClick();
        Intent intent = next(form);
        MemberDiscLedgerReport report = Robolectric.buildActivity(MemberDiscLedgerReport.class, intent).setup().get();
        ListView list = (ListView) report.findViewById(R.id.listmLedger);
        int last = list.getAdapter().getCount() - 1;
        assertEquals("Commission on " + t.get("TRNNO"), text(list, last, R.id.ledger_particulars).getText().toString());
        assertEquals("Cr: 3.00", text(list, last, R.id.ledger_cr).getText().toString());
        // The last line's balance must equal the distributor's DISCOUNT value after the credit.
        assertEquals("Balance: " + dt.get("DISCOUNT"), text(list, last, R.id.ledger_balance).getText().toString());
    }
}
