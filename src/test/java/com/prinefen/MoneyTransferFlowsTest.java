/*
 * Runs the money-transfer module for the seeded retailer against StandInServer. It covers adding
 * recipients with and without an account check, uploading a sender's KYC, sending through the
 * detail and confirm screens, refunding a pending transfer and deleting a recipient. Before each
 * test the retailer's home tile opens MoneyTransferHome, whose grid items open the module's
 * screens. The send helper logs a sender in through the mobile-number dialog, and the other
 * helpers pick banks, images and recipient rows. Each screen is built from the intent the previous
 * one started, and results go back through receiveResult.
 */
package com.prinefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnoria.testsupport.StandIn;
import com.prinefen.model.Beneficiary;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The EKO money-transfer jobs, from the retailer's home tile and the module's menu, against the stand-in: recipients, KYC, sending, refunding. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferFlowsTest {

    /**
     * Set before every test; grid clicks on it open the module's screens.
     */
    com.obnoria.MoneyTransferHome menu;
    MoneyTransferSend send; // the send screen that opened the add-recipient screen
    /**
     * The intent that started the add-recipient screen, needed to route its result back to send.
     */
    Intent addIntent;

    /** The seeded retailer opens the module's menu from his home tile. */
    @Before
    public void retailerOpensTheMenu() {
        // The title comes from the app's string resource so it matches the grid text.
        Intent tile = StandIn.homeTile("9800000003", "rt@1234", RuntimeEnvironment.getApplication().getString(R.string.mtransfer_eko));
        // Fails early if the tile starts any other screen.
        assertEquals(com.obnoria.MoneyTransferHome.class.getName(), tile.getComponent().getClassName());
        menu = Robolectric.buildActivity(com.obnoria.MoneyTransferHome.class, tile).setup().get();
    }

    @Test
    public void addsARecipientCheckedByPennyDropAndConfirmedWithTheOtp() {
        MoneyTransferAddRecepient screen = addRecipient("9123400002");
        AutoCompleteTextView bank = chooseBank(screen, "HDFC");
        ((EditText) screen.findViewById(R.id.acno)).setText("50100998877");
        // Verify has the server check the account; the holder's name and the bank's IFSC come back
        // and fill the fields.
        screen.findViewById(R.id.btnVerify).performClick();
        EditText name = (EditText) screen.findViewById(R.id.rec_name);
        assertTrue(StandIn.idleUntil(() -> "POOJA NAIK".equals(name.getText().toString())));
        assertEquals("HDFC0000001", ((EditText) screen.findViewById(R.id.ifsc)).getText().toString());

        ((CheckBox) screen.findViewById(R.id.chkbx_hvt)).setChecked(true);
        // The server stores the new recipient with OVS "0" until the OTP is confirmed.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertTrue(StandIn.idleUntil(() -> message().equals("Recipient Add Successfully")));
        Map<String, String> added = StandInServer.row("ekorecipient", "CM", "9123400002");
        assertEquals("0", added.get("OVS"));
        // Dismissing the success dialog opens the OTP dialog fragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogFragment otp = dialog(screen);
        ((EditText) otp.getDialog().findViewById(R.id.otp)).setText(added.get("OTPCODE"));
        // The OTP the server stored in OTPCODE is entered, so OVS turns to "1" and the add screen
        // finishes.
        otp.getDialog().findViewById(R.id.btnVerify).performClick();
        assertTrue(StandIn.idleUntil(() -> "1".equals(added.get("OVS")) && screen.isFinishing()));
        // Removes the recipient so other tests see only the seeded recipients.
        StandInServer.rows("ekorecipient").remove(added);
    }

    @Test
    public void addsARecipientAtABankWithoutAccountCheckByTypedName() {
        MoneyTransferAddRecepient screen = addRecipient("9123400002");
        View nameField = screen.findViewById(R.id.rec_name);
        // The name field stays hidden until a bank that needs a typed name is picked.
        assertEquals(View.GONE, nameField.getVisibility());
        // a bank typed over the picked one, without picking it, is no bank
        AutoCompleteTextView bank = chooseBank(screen, "HDFC");
        bank.setText("Cooperative Bank");
        ((EditText) screen.findViewById(R.id.acno)).setText("77001234");
        screen.findViewById(R.id.btnVerify).performClick();
        // Verify is refused locally with the select-bank warning, before any request.
        assertEquals(screen.getString(R.string.plsselectbank), message());
        // The typed text now narrows the bank list to one entry; picking it shows the name field.
        assertTrue(StandIn.idleUntil(() -> bank.getAdapter().getCount() == 1));
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals(View.VISIBLE, nameField.getVisibility());
        ((EditText) screen.findViewById(R.id.acno)).setText("77001234");
        ((EditText) nameField).setText("Sunil Pawar");
        ((EditText) screen.findViewById(R.id.rec_mobno)).setText("9700000009");
        // Submitted without Verify: this bank takes the typed name and mobile as given.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertTrue(StandIn.idleUntil(() -> message().equals("Recipient Add Successfully")));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandIn.idleUntil(screen::isFinishing));
        // Found by account number, with the typed name and bank stored unchanged.
        Map<String, String> added = StandInServer.row("ekorecipient", "RACNO", "77001234");
        assertEquals("Sunil Pawar", added.get("RNM"));
        assertEquals("Cooperative Bank", added.get("RBNM"));
        // the send screen logs the sender in again and lists the new recipient
        shadowOf(send).receiveResult(addIntent, shadowOf(screen).getResultCode(), null);
        // Once the add screen's result code is delivered, the send screen reloads its recipients;
        // this sender has only the new one.
        ListView list = (ListView) send.findViewById(R.id.list_recepients);
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "Sunil Pawar".equals(((Beneficiary) list.getAdapter().getItem(0)).getName())));
        StandInServer.rows("ekorecipient").remove(added);
    }

    @Test
    public void uploadsTheKycOfTheSenderWhoseMobileIsGiven() throws Exception {
        // Logs in a different sender first, so the KYC below must go to the typed mobile and not
        // to the sender logged in last.
        TextView loggedIn = (TextView) send("9123400001").findViewById(R.id.cust_name); // another sender logged in last
        assertTrue(StandIn.idleUntil(() -> loggedIn.getText().length() > 0));
        ((GridView) menu.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        // The KYC screen is started for result, so its intent comes from
        // getNextStartedActivityForResult.
        MoneyTransferAddKYCDetail kyc = Robolectric.buildActivity(MoneyTransferAddKYCDetail.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) kyc.findViewById(R.id.edit_mobno)).setText("9123400002");
        Spinner proof = (Spinner) kyc.findViewById(R.id.spinner_proof);
        // Proof types load asynchronously, and position 2 exists only when more than two are
        // listed.
        assertTrue(StandIn.idleUntil(() -> proof.getAdapter() != null && proof.getAdapter().getCount() > 2));
        proof.setSelection(2);
        ((EditText) kyc.findViewById(R.id.edit_proofvalue)).setText("AFXPM4412M");
        ((EditText) kyc.findViewById(R.id.edit_ucn)).setText("UCN7781");
        ((EditText) kyc.findViewById(R.id.edit_pin_pwd)).setText("3333");
        // Only the first proof slot and the photo get images.
        pickImage(kyc, R.id.proof_1);
        pickImage(kyc, R.id.cust_photo);
        ((CheckBox) kyc.findViewById(R.id.mtransferConfirm)).setChecked(true);
        kyc.findViewById(R.id.btn_Submit).performClick();

        Map<String, String> sender = StandInServer.row("ekosender", "CM", "9123400002");
        assertTrue(StandIn.idleUntil(() -> message().equals("KYC of " + sender.get("NAME") + " uploaded")));
        assertEquals("1", sender.get("KYC"));
        assertEquals("2", sender.get("IDTYPE"));
        assertEquals("AFXPM4412M", sender.get("IDNO"));
        assertEquals("UCN7781", sender.get("UCN"));
        // Both images are recorded as jpeg although pickImage writes a PNG file.
        assertEquals("jpeg", sender.get("P1FMT"));
        assertEquals("jpeg", sender.get("PHFMT"));
        // The first proof image must carry real data; the second proof slot was never filled, so
        // its image is empty.
        assertTrue(sender.get("P1IMG").length() > 100 && !sender.get("PHIMG").isEmpty() && sender.get("P2IMG").isEmpty());
        // The sender logged in earlier gets no KYC column at all.
        assertNull(StandInServer.row("ekosender", "CM", "9123400001").get("KYC"));
    }

    @Test
    public void sendsMoneyThroughDetailAndConfirmToTheSuccessScreen() {
        MoneyTransferSend send = send("9123400001");
        // Clicks the send button on that recipient's row, which starts the detail screen.
        recipientRow(send, "Kiran Desai", R.id.btnSend);
        MoneyTransferSendDetail detail = Robolectric.buildActivity(MoneyTransferSendDetail.class,
                shadowOf(send).getNextStartedActivity()).setup().get();
        // a harmless mistake: a lone decimal point is no amount
        ((EditText) detail.findViewById(R.id.amount)).setText(".");
        ((EditText) detail.findViewById(R.id.smspin)).setText("3333");
        // radio2 picks the mode the confirm screen later shows as IMPS.
        detail.findViewById(R.id.radio2).performClick();
        detail.findViewById(R.id.btnSubmit).performClick();
        // A lone "." fails the amount check and is reported with plsentercrectamnt before any
        // request.
        assertEquals(detail.getString(R.string.plsentercrectamnt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) detail.findViewById(R.id.amount)).setText("100");
        detail.findViewById(R.id.btnSubmit).performClick();
        // A valid amount makes the detail screen start the confirm screen and finish.
        assertTrue(StandIn.idleUntil(detail::isFinishing));

        // The confirm screen reads a location, so the permission is granted and GPS enabled before
        // it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MoneyTransferSendConfirm confirm = Robolectric.buildActivity(MoneyTransferSendConfirm.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // A charge of 10 on 100 gives the total of 110 shown, all with two decimals.
        assertEquals("Rs. 10.00 charge on Rs. 100.00 (total Rs. 110.00)", text(confirm, R.id.trn_charge));
        assertEquals("IMPS", text(confirm, R.id.txt_trnmode));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        fix.setTime(System.currentTimeMillis());
        // A fresh fix is simulated and the looper idled so the screen receives it before Send is
        // clicked.
        shadowOf(locations).simulateLocation(fix);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        confirm.findViewById(R.id.btn_send).performClick();

        // The send result appears in a support-library AlertDialog, so its type marks the reply's
        // arrival.
        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        // The first row of the server's transaction table is this transfer, with the recipient,
        // amount and status the server recorded.
        Map<String, String> txn = StandInServer.rows("ekotxn").get(0);
        assertEquals("Kiran Desai", txn.get("RN"));
        assertEquals("100.00", txn.get("AMT"));
        assertEquals("Success", txn.get("ST"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MoneyTransferSendSuccess success = Robolectric.buildActivity(MoneyTransferSendSuccess.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        // The success screen repeats the server's TID and TD, while the amount shows as 100
        // without decimals.
        assertEquals("Transaction Id: " + txn.get("TID"), text(success, R.id.tv_PaySuccessDetail));
        assertEquals(txn.get("TD"), text(success, R.id.tv_PaySuccessTime));
        assertEquals("100", text(success, R.id.tv_PaySuccessAmount));
        // The profile badge shows the initials of the recipient's two names.
        assertEquals("KD", text(success, R.id.txt_profile));
    }

    @Test
    public void refundsAPendingTransferWithTheRefundOtp() {
        ((GridView) menu.findViewById(R.id.grid)).performItemClick(null, 4, 4);
        // The grid item starts the refund screen for result.
        MoneyTransferRefund refund = Robolectric.buildActivity(MoneyTransferRefund.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) refund.findViewById(R.id.mtTrnId)).setText("E901");
        // The submit action sits in the options menu, so it is clicked through the shadow rather
        // than through a view.
        shadowOf(refund).clickMenuItem(R.id.action_submit);
        ViewPager pager = (ViewPager) refund.findViewById(R.id.viewPager);
        // The refund button exists only after the transaction's details have loaded into the
        // pager.
        assertTrue(StandIn.idleUntil(() -> pager.findViewById(R.id.btnRefund) != null));
        assertTrue(text(pager, R.id.reportDetails).contains("Transaction Id: E901"));
        assertTrue(text(pager, R.id.reportDetails).contains("Status: Pending"));

        Map<String, String> txn = StandInServer.row("ekotxn", "TID", "E901");
        pager.findViewById(R.id.resendRefundOtp).performClick();
        // Requesting a refund OTP makes the server write OTPCODE on the live row.
        assertTrue(StandIn.idleUntil(() -> txn.get("OTPCODE") != null));
        ((EditText) pager.findViewById(R.id.refundOtp)).setText(txn.get("OTPCODE"));
        pager.findViewById(R.id.btnRefund).performClick();
        // The refund of the 510.00 transfer succeeds, and the server sets STC to "3".
        assertTrue(StandIn.idleUntil(() -> message().equals("Transfer E901 refunded: Rs. 510.00")));
        assertEquals("3", txn.get("STC"));
    }

    @Test
    public void deletesARecipientAfterAWrongOtpIsRefused() {
        MoneyTransferSend send = send("9123400001");
        recipientRow(send, "Pooja Naik", R.id.btnDelete);
        DialogFragment otp = dialog(send);
        EditText otpField = (EditText) otp.getDialog().findViewById(R.id.otp);
        otpField.setText("000000");
        otp.getDialog().findViewById(R.id.btnVerify).performClick();
        assertTrue(StandIn.idleUntil(() -> message().equals("Invalid OTP")));
        // The OTP dialog stays open so the right OTP can still be entered.
        assertTrue(otp.getDialog().isShowing());
        // The row of the recipient being deleted holds the OTP the server expects.
        Map<String, String> recipient = StandInServer.row("ekorecipient", "RID", "902");

        otpField.setText(recipient.get("OTPCODE"));
        otp.getDialog().findViewById(R.id.btnVerify).performClick();
        ListView list = (ListView) send.findViewById(R.id.list_recepients);
        // After the delete one recipient is left, and the server row is gone.
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertNull(StandInServer.row("ekorecipient", "RID", "902"));
        assertEquals("Kiran Desai", ((Beneficiary) list.getAdapter().getItem(0)).getName());
    }

    /** Send Money: the mobile-number dialog logs the sender in on the send screen. */
    private MoneyTransferSend send(String mobile) {
        ((GridView) menu.findViewById(R.id.grid)).performItemClick(null, 2, 2);
        // The grid item shows the mobile-number dialog fragment.
        DialogFragment number = dialog(menu);
        ((EditText) number.getView().findViewById(R.id.m_mobileno)).setText(mobile);
        number.getView().findViewById(R.id.btn_submit).performClick();
        // The send screen is started for result from the menu.
        return Robolectric.buildActivity(MoneyTransferSend.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The send screen's add button opens the add-recipient screen for this sender. */
    private MoneyTransferAddRecepient addRecipient(String mobile) {
        // Kept in a field so a test can later pass the add screen's result to it.
        send = send(mobile);
        TextView name = (TextView) send.findViewById(R.id.cust_name);
        // The add button is used only after the sender's name shows, that is, once the sender is
        // logged in.
        assertTrue(StandIn.idleUntil(() -> name.getText().length() > 0));
        send.findViewById(R.id.add_recepient).performClick();
        addIntent = shadowOf(send).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MoneyTransferAddRecepient.class, addIntent).setup().get();
    }

    /** Types into the bank field and picks the one bank it offers. */
    private static AutoCompleteTextView chooseBank(MoneyTransferAddRecepient screen, String typed) {
        AutoCompleteTextView bank = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteBank);
        // Three banks are listed before typing, and typing must narrow them to one before it is
        // picked.
        assertTrue(StandIn.idleUntil(() -> bank.getAdapter() != null && bank.getAdapter().getCount() == 3));
        bank.setText(typed);
        assertTrue(StandIn.idleUntil(() -> bank.getAdapter().getCount() == 1));
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return bank;
    }

    /** Taps the image slot, chooses "Image" and hands back a gallery photo. */
    private static void pickImage(Activity screen, int slot) throws Exception {
        // A blank 120x120 bitmap written as PNG to a temp file.
        File photo = File.createTempFile("kyc", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // One content URI per slot id, so two picks never share a stream.
        Uri picked = Uri.parse("content://media/external/images/media/" + slot);
        // The shadow content resolver opens the file whenever the app reads this URI.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            try {
                return new FileInputStream(photo);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        screen.findViewById(slot).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The picker started for result is answered with RESULT_OK and the registered URI.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** Waits for the customer's recipients on the send screen and clicks a button of the named one's row. */
    private static void recipientRow(MoneyTransferSend send, String name, int button) {
        ListView list = (ListView) send.findViewById(R.id.list_recepients);
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Beneficiary) list.getAdapter().getItem(i)).getName())) {
                // A fresh row view is built from the adapter and its button clicked, so only what
                // getView sets up is needed.
                list.getAdapter().getView(i, null, list).findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static DialogFragment dialog(Activity host) {
        // The module shows its dialogs under the tag dialog; the wait covers a fragment added
        // after a reply.
        assertTrue(StandIn.idleUntil(() -> host.getFragmentManager().findFragmentByTag("dialog") != null));
        return (DialogFragment) host.getFragmentManager().findFragmentByTag("dialog");
    }

    private static String message() {
        // Empty when no AlertDialog has been shown; a dialog with no message gives the string
        // "null" through String.valueOf.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String text(Object root, int id) {
        // Looks the id up on an Activity or under a View, whichever root is passed, and returns
        // its text as a String.
        return String.valueOf(((TextView) (root instanceof Activity ? ((Activity) root).findViewById(id)
                : ((android.view.View) root).findViewById(id))).getText());
    }
}
