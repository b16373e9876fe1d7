/*
 * Drives the NTD money-transfer screens under Robolectric against StandInServer, whose tables the
 * tests both seed with rows and read back. Before each test, StandIn.login signs the retailer in.
 * Each test then clicks real views, waits with StandIn.idleUntil for asynchronous replies, and
 * checks both the dialogs or list rows shown and the server rows behind them. The private helpers
 * find views by their text. row finds a beneficiary row in the RecyclerView, and shows and click
 * search the last dialog's view tree for an exact text. pickRange drives the date-range picker
 * fragment, and page finds a report page in a ViewPager.
 */
package com.solritra.ntdmoneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.HelperLib.DatabaseHelper;
import com.obnoria.testsupport.StandIn;
import com.solritra.ntdmoneytransfer.db.BankDbHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The NTD money-transfer jobs on the real screens against the stand-in: sender, beneficiaries, transfer, report, refund. */
@RunWith(RobolectricTestRunner.class)
public class NtdMoneyTransferTest {

    @Before
    public void retailerLoggedIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test needs a logged-in retailer, and the login must answer "0" before any screen
        // runs.
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
    }

    @Test
    public void registersANewSenderConfirmedByOtpAfterAWrongOne() {
        new BasePage().loadStateList(RuntimeEnvironment.getApplication()); // as HomePage does on first start
        // The state list loads asynchronously, and the sender registration stores a state
        // (Maharashtra below), so the test waits until the state table has entries.
        assertTrue(StandIn.idleUntil(() -> new BasePage().loadStates(RuntimeEnvironment.getApplication(), DatabaseHelper.stateTable).size() > 0));
        NTDMTSend send = Robolectric.buildActivity(NTDMTSend.class).setup().get();
        ((EditText) send.findViewById(R.id.senderMob)).setText("9700000077");
        send.findViewById(R.id.btnSubmit).performClick();
        // A mobile with no sender row on the server gets the not-registered message. Accepting it
        // opens the registration form.
        assertTrue(StandIn.idleUntil(() -> shows("Sender 9700000077 is not registered")));
        click("OK");
        // The form's root view is taken from its mobile field, so every later field lookup
        // searches the whole form dialog.
        View form = ShadowDialog.getLatestDialog().findViewById(R.id.SenderMob).getRootView();
        // The form arrives prefilled with the mobile that was searched.
        assertEquals("9700000077", text(form, R.id.SenderMob));
        ((EditText) form.findViewById(R.id.SenderFName)).setText("Asha");
        ((EditText) form.findViewById(R.id.SenderLName)).setText("Verma");
        ((EditText) form.findViewById(R.id.SenderAddr3)).setText("Near Bus Stand");
        ((EditText) form.findViewById(R.id.SenderPincode)).setText("411001");
        assertEquals("Pune", text(form, R.id.SenderCity)); // the member's city from the login
        form.findViewById(R.id.bottomDialog_register).performClick();
        // The OTP field appearing in the latest dialog marks the switch from the form to the OTP
        // dialog.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.benOTP) != null));
        Map<String, String> sender = StandInServer.row("ntdsender", "CMNO", "9700000077");
        // The new sender stays at STATUS "0" until its OTP is confirmed. City and state are stored
        // from the form.
        assertEquals("0", sender.get("STATUS"));
        assertEquals("Pune", sender.get("CITY"));
        assertEquals("Maharashtra", sender.get("STATE"));

        Dialog otp = ShadowDialog.getLatestDialog();
        ((EditText) otp.findViewById(R.id.benOTP)).setText("000000");
        otp.findViewById(R.id.bottomDialog_submit).performClick();
        assertTrue(StandIn.idleUntil(() -> shows("Invalid OTP")));
        click("OK");
        ((EditText) otp.findViewById(R.id.benOTP)).setText(sender.get("OTPCODE"));
        otp.findViewById(R.id.bottomDialog_submit).performClick();
        // Success is seen on the send screen, which then shows the new sender's name.
        assertTrue(StandIn.idleUntil(() -> "Asha Verma".equals(text(send.getWindow().getDecorView(), R.id.sender_name))));
        assertEquals("1", sender.get("STATUS"));
    }

    @Test
    public void addsABeneficiaryFromTheCachedBankListWithPennyDropAndOtp() {
        NTDMTSend send = loggedInSender("9700000001", "Kiran Desai");
        // The add-beneficiary menu item starts NTDAddRecipient for result. The intent is kept so
        // its result can be delivered back to send at the end.
        shadowOf(send).clickMenuItem(R.id.action_add_beneficiary);
        Intent add = shadowOf(send).getNextStartedActivityForResult().intent;
        NTDAddRecipient screen = Robolectric.buildActivity(NTDAddRecipient.class, add).setup().get();
        AutoCompleteTextView bank = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteBank);
        assertTrue(StandIn.idleUntil(() -> bank.getAdapter() != null));
        Cursor cached = new BankDbHelper(screen).queryTable(DatabaseHelper.BANK_TABLE, null, null, null, null);
        assertEquals(3, cached.getCount());
        cached.close();
        bank.setText("HDFC");
        // Typing "HDFC" must narrow the suggestions to exactly one bank.
        assertTrue(StandIn.idleUntil(() -> bank.getAdapter().getCount() == 1));
        ListView dropDown = new ListView(screen); // the suggestion list the user taps
        dropDown.setAdapter(bank.getAdapter());
        // There is no real popup to tap, so the item listener is called directly with position 0
        // of a list bound to the same adapter. The listener then reads the item from that adapter,
        // and choosing the bank fills in its IFSC.
        bank.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("HDFC0000001", text(screen.getWindow().getDecorView(), R.id.ifsc));
        ((EditText) screen.findViewById(R.id.acno)).setText("50100998877");
        Map<String, String> retailer = StandInServer.row("member", "LOGINID", "9800000003");
        // The retailer's balance is read before verification so the verification fee can be
        // measured.
        double balance = Double.parseDouble(retailer.get("BAL"));
        screen.findViewById(R.id.btnVerify).performClick();
        assertTrue(StandIn.idleUntil(() -> shows("Account holder: POOJA NAIK")));
        assertEquals("POOJA NAIK", text(screen.getWindow().getDecorView(), R.id.rec_name));
        // Verifying the account costs the retailer 3. For example, a balance of 1000 becomes 997.
        assertEquals(balance - 3, Double.parseDouble(retailer.get("BAL")), 0.001);
        click("OK");

        screen.findViewById(R.id.btnSubmit).performClick();
        // Submitting creates the beneficiary row with ASTATUS "0" and opens the OTP dialog with
        // the field prefilled from the server's OTPCODE.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.benOTP) != null));
        Map<String, String> added = StandInServer.row("ntdbene", "RACNO", "50100998877");
        assertEquals("0", added.get("ASTATUS"));
        Dialog otp = ShadowDialog.getLatestDialog();
        assertEquals(added.get("OTPCODE"), ((EditText) otp.findViewById(R.id.benOTP)).getText().toString());
        otp.findViewById(R.id.bottomDialog_submit).performClick();
        assertTrue(StandIn.idleUntil(() -> shows("Beneficiary added successfully")));
        assertEquals("1", added.get("ASTATUS"));
        click("OK");
        // The screen finishes once the success message is accepted.
        assertTrue(screen.isFinishing());
        // The two activities come from separate controllers, so NTDAddRecipient's result is handed
        // to send by hand. This makes send reload its list.
        shadowOf(send).receiveResult(add, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(StandIn.idleUntil(() -> row(send, "POOJA NAIK") != null));
        // A row's account line shows the bank name, " - ", and the account number.
        assertEquals("HDFC Bank - 50100998877", text(row(send, "POOJA NAIK"), R.id.recepient_acno));
    }

    /**
     * The id must exist under root and name a TextView, or the cast or lookup fails.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void verifiesAndDeletesABeneficiaryFromItsRowWithTheOtps() {
        // A sender whose only beneficiary was added without its OTP: the row offers only Verify.
        StandInServer.rows("ntdsender").add(StandInServer.rec("CNO", "588", "CMNO", "9700000089", "CNM", "Meera Iyer", "LIMIT", "25000.00",
                "RVC", "3.00", "IMPS", "1", "NEFT", "1", "LOCATION", "0", "STATUS", "1"));
        // ASTATUS "0" marks a beneficiary whose OTP was never confirmed.
        StandInServer.rows("ntdbene").add(StandInServer.rec("RNO", "651", "RID", "651", "CM", "9700000089", "RNM", "Ravi Patil",
                "RMNO", "9700000051", "RBNM", "HDFC Bank", "RIFSC", "HDFC0000001", "RACNO", "50100112233", "ASTATUS", "0"));
        NTDMTSend send = loggedInSender("9700000089", "Ravi Patil");
        // An unverified beneficiary's row hides its send button.
        assertEquals(View.GONE, row(send, "Ravi Patil").findViewById(R.id.sendButton).getVisibility());
        row(send, "Ravi Patil").findViewById(R.id.verifyButton).performClick();
        Map<String, String> bene = StandInServer.row("ntdbene", "RNO", "651");
        Dialog otp = ShadowDialog.getLatestDialog();
        EditText otpField = (EditText) otp.findViewById(R.id.benOTP);
        // The wait holds until the server has issued an OTP and the dialog's field shows that same
        // code.
        assertTrue(StandIn.idleUntil(() -> bene.get("OTPCODE") != null && bene.get("OTPCODE").equals(otpField.getText().toString())));
        otp.findViewById(R.id.bottomDialog_submit).performClick();
        // Matching is exact, and this message is capitalised differently from the one after adding
        // a beneficiary.
        assertTrue(StandIn.idleUntil(() -> shows("Beneficiary Added Successfully")));
        assertEquals("1", bene.get("ASTATUS"));
        click("OK");
        // After the dialog is closed the list reloads, and the verified row then shows its send
        // button.
        assertTrue(StandIn.idleUntil(() -> row(send, "Ravi Patil") != null
                && row(send, "Ravi Patil").findViewById(R.id.sendButton).getVisibility() == View.VISIBLE));

        row(send, "Ravi Patil").findViewById(R.id.deleteButton).performClick();
        // The confirmation names the beneficiary by its RNO, 651.
        assertTrue(shows("Are you sure you want to delete 651?"));
        click("Yes");
        // The resend link identifies the delete-OTP dialog, which is a different dialog from the
        // verification one.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.resendDBOTPTxt) != null));
        Dialog deleteOtp = ShadowDialog.getLatestDialog();
        // The delete OTP is prefilled from the same OTPCODE column of the beneficiary row.
        assertEquals(bene.get("OTPCODE"), ((EditText) deleteOtp.findViewById(R.id.benOTP)).getText().toString());
        deleteOtp.findViewById(R.id.bottomDialog_submit).performClick();
        assertTrue(StandIn.idleUntil(() -> shows("Beneficiary Deleted Successfully")));
        // Deletion removes the row from the server instead of changing its status.
        assertEquals(null, StandInServer.row("ntdbene", "RNO", "651"));
        // With no beneficiaries left, the screen shows its "not found" view.
        assertTrue(send.findViewById(R.id.nofound).isShown());

        // A beneficiary added afterwards (NTDAddRecipient returns OK): the list comes back in place of "No Beneficiary Found".
        StandInServer.rows("ntdbene").add(StandInServer.rec("RNO", "652", "RID", "652", "CM", "9700000089", "RNM", "Sunil Rao",
                "RMNO", "9700000052", "RBNM", "HDFC Bank", "RIFSC", "HDFC0000001", "RACNO", "50100112234", "ASTATUS", "1"));
        shadowOf(send).clickMenuItem(R.id.action_add_beneficiary);
        // A RESULT_OK with no data is enough to make the send screen reload its list.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(StandIn.idleUntil(() -> row(send, "Sunil Rao") != null && row(send, "Sunil Rao").isShown()));
        assertTrue(!send.findViewById(R.id.nofound).isShown());
    }

    @Test
    public void sendsMoneyToABeneficiaryAfterTheChargeIsConfirmed() {
        // The app's drawer screen (HomePage) stays behind the module; a transfer updates its balance header.
        BasePage drawer = Robolectric.buildActivity(BasePage.class).create().get();
        // The theme is set before the content view so the drawer layout is inflated with the
        // attributes it needs.
        drawer.setTheme(R.style.DrawerScreenTheme);
        drawer.setContentView(R.layout.listview_raw);
        NTDMTSend send = loggedInSender("9700000001", "Kiran Desai");
        row(send, "Kiran Desai").findViewById(R.id.sendButton).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The detail dialog shows the beneficiary's bank and account as "bank - account".
        assertEquals("State Bank of India - 30099887766", text(detail.getWindow().getDecorView(), R.id.summary_recepient_acno));
        ((EditText) detail.findViewById(R.id.send_amount)).setText("100");
        ((EditText) detail.findViewById(R.id.smsPin)).setText("3333");
        Map<String, String> retailer = StandInServer.row("member", "LOGINID", "9800000003");
        double balance = Double.parseDouble(retailer.get("BAL"));
        detail.findViewById(R.id.bottomDialog_send).performClick();
        // The confirmation lists the charge: 100 plus a charge of 10 gives 110 by IMPS.
        assertTrue(StandIn.idleUntil(() -> shows("Recpient Name : Kiran Desai\nBank Name : State Bank of India\nA/c no : 30099887766\n"
                + "Mobile No : 9700000001\nAmount : 100\nTrnMode : IMPS\nCharge : Amount Rs. 100.00 + charge Rs. 10.00 = Rs. 110.00 by IMPS")));
        click("Yes");
        // The wait covers both the new transaction row and the success message that names its TID.
        assertTrue(StandIn.idleUntil(() -> !StandInServer.rows("ntdtxn").isEmpty() && shows("Transfer " + StandInServer.rows("ntdtxn").get(0).get("TID")
                + " of Rs. 100.00 to Kiran Desai successful")));
        Map<String, String> txn = StandInServer.rows("ntdtxn").get(0);
        assertEquals("30099887766", txn.get("AC"));
        assertEquals("IMPS", txn.get("REM"));
        // The retailer pays the amount plus the charge: 100 + 10 = 110 leaves the balance.
        assertEquals(balance - 110, Double.parseDouble(retailer.get("BAL")), 0.001);
        // The sender's limit shown after the transfer must match the server's LIMIT for that
        // sender.
        assertEquals(StandInServer.row("ntdsender", "CMNO", "9700000001").get("LIMIT"), text(send.getWindow().getDecorView(), R.id.sender_limit));
        // The drawer screen's balance header must show the retailer's new balance as "Bal :"
        // followed by BAL.
        assertEquals("Bal :" + retailer.get("BAL"), text(drawer.getWindow().getDecorView(), R.id.userBal));
        assertTrue(!detail.isShowing());
    }

    @Test
    public void reportOverAPickedDateRangeAndRefundSearchFindTheTransfer() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // The transaction is dated yesterday in day/month/year form with two-digit fields, so a
        // range from yesterday to today includes it.
        StandInServer.rows("ntdtxn").add(StandInServer.rec("TID", "N7001", "TD",
                String.format("%1$td/%1$tm/%1$tY 10:15:00", yesterday), "CN", "Kiran Desai", "CM", "9700000001", "RN", "Kiran Desai",
                "RM", "9700000001", "BN", "State Bank of India", "AC", "30099887766", "AMT", "250.00", "UTR", "UTR7001", "FEE", "10.00",
                "CH", "10.00", "ST", "Success", "REM", "IMPS", "RNO", "601", "STC", "1", "MEMBERID", "103"));
        NTDMTReport report = Robolectric.buildActivity(NTDMTReport.class).setup().get();
        pickRange(report, R.id.fromDate, yesterday);
        Calendar today = Calendar.getInstance();
        // The field shows the range with unpadded numbers. Calendar months count from 0, so 1 is
        // added to each month.
        assertEquals(String.format("%d/%d/%d - %d/%d/%d", yesterday.get(Calendar.DATE), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.YEAR),
                today.get(Calendar.DATE), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)), text(report.getWindow().getDecorView(), R.id.fromDate));
        shadowOf(report).clickMenuItem(R.id.action_submit);
        ViewPager pages = (ViewPager) report.findViewById(R.id.viewPager);
        // Report pages fill in asynchronously, so the wait holds until a page beginning with this
        // transaction's id and date label exists.
        assertTrue(StandIn.idleUntil(() -> pages.getAdapter() != null && page(pages, "Transaction Id : N7001\nDate : ") != null));
        assertTrue(page(pages, "N7001").contains("\nAmount : 250.00\nFee : 10.00\nCharge : 10.00\nUTR : UTR7001\nRef No : 601\nStatus : Success"));

        // The refund search is narrowed by both the transaction id and the same date range.
        NTDMTRefund refund = Robolectric.buildActivity(NTDMTRefund.class).setup().get();
        ((EditText) refund.findViewById(R.id.mtTrnId)).setText("N7001");
        pickRange(refund, R.id.selectDate, yesterday);
        shadowOf(refund).clickMenuItem(R.id.action_submit);
        ViewPager found = (ViewPager) refund.findViewById(R.id.viewPager);
        assertTrue(StandIn.idleUntil(() -> found.getAdapter() != null));
        // Exactly one transfer matches the id and the range.
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(page(found, "Transaction Id : N7001\n") != null);
    }

    /** The send screen with the sender logged in and the named beneficiary listed. */
    private static NTDMTSend loggedInSender(String mobile, String beneficiary) {
        NTDMTSend send = Robolectric.buildActivity(NTDMTSend.class).setup().get();
        ((EditText) send.findViewById(R.id.senderMob)).setText(mobile);
        send.findViewById(R.id.btnSubmit).performClick();
        // The wait for the named beneficiary's row also proves the sender lookup has finished.
        assertTrue(StandIn.idleUntil(() -> row(send, beneficiary) != null));
        return send;
    }

    /** The beneficiary list's row of the named beneficiary, null while it isn't shown. */
    private static View row(NTDMTSend send, String name) {
        // Only rows the RecyclerView has currently attached are searched, so a row scrolled out of
        // view is reported as null.
        RecyclerView list = (RecyclerView) send.findViewById(R.id.recycler_view_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row's name line ends with " - " and the beneficiary's name, so only the end is
            // compared.
            if (text(list.getChildAt(i), R.id.recepient_name).endsWith(" - " + name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the dialog shown last has a text view with this text. */
    private static boolean shows(String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The last dialog must still be showing, so a dismissed dialog with the same text does not
        // count.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), message) != null;
    }

    private static void click(String label) {
        // The label must be present in the last dialog, or find gives null and the click fails.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
    }

    /** Opens the date-range picker from the view and picks the range from the given day to today. */
    private static void pickRange(Activity screen, int dateView, Calendar from) {
        screen.findViewById(dateView).performClick();
        // Lets the date-picker dialog fragment be committed before it is looked up by its tag.
        ShadowLooper.idleMainLooper();
        AlertDialog picker = (AlertDialog) ((DialogFragment) screen.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
        List<DatePicker> fromTo = new ArrayList<>();
        // The pickers are collected in view-tree order, so the first is the start date and the
        // second is the end date.
        find(picker.getWindow().getDecorView(), fromTo);
        Calendar today = Calendar.getInstance();
        fromTo.get(0).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        fromTo.get(1).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of the report page (among those the pager holds) that contains the given text. */
    private static String page(ViewPager pager, String part) {
        // Only pages the pager currently holds as children are searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            String details = text(pager.getChildAt(i), R.id.ntdReportDetails);
            if (details.contains(part)) {
                return details;
            }
        }
        return null;
    }

    private static void find(View v, List<DatePicker> found) {
        // The search is depth-first and does not look inside a DatePicker it has already
        // collected.
        if (v instanceof DatePicker) {
            found.add((DatePicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    private static View find(View v, String label) {
        // Only the whole text is compared, and the first match in depth-first order is returned.
        // Buttons are TextViews, so this also finds button labels.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
