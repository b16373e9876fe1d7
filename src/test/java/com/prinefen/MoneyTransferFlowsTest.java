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
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvalia.BasePage;
import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.obnoria.testsupport.StandIn;
import com.prinefen.model.Beneficiary;
import com.prinefen.model.TransferSession;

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

/** The EKO money-transfer jobs on the real screens against the stand-in: recipients, sending, refunding. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferFlowsTest {

    @Before
    public void retailerWithSender() {
        StandIn.start();
        ApiConfig.setServiceUrl("https://www.shopservice.example/mRechargeWSA/");
        ResponseHandler.setMobileNo("9800000003");
        ResponseHandler.setSmsPassword("3333");
        TransferSession.setMobileNumber("9123400001"); // as MobileNumberDialog does
    }

    @Test
    public void addsARecipientCheckedByPennyDropAndConfirmedWithTheOtp() {
        TransferSession.setMobileNumber("9123400002");
        MoneyTransferAddRecepient screen = Robolectric.buildActivity(MoneyTransferAddRecepient.class).setup().get();
        AutoCompleteTextView bank = (AutoCompleteTextView) screen.findViewById(R.id.autoCompleteBank);
        assertTrue(StandIn.idleUntil(() -> bank.getAdapter() != null && bank.getAdapter().getCount() == 3));
        bank.setText("HDFC");
        assertTrue(StandIn.idleUntil(() -> bank.getAdapter().getCount() == 1));
        bank.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((EditText) screen.findViewById(R.id.acno)).setText("50100998877");
        screen.findViewById(R.id.btnVerify).performClick();
        EditText name = (EditText) screen.findViewById(R.id.rec_name);
        assertTrue(StandIn.idleUntil(() -> "POOJA NAIK".equals(name.getText().toString())));
        assertEquals("HDFC0000001", ((EditText) screen.findViewById(R.id.ifsc)).getText().toString());

        ((CheckBox) screen.findViewById(R.id.chkbx_hvt)).setChecked(true);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertTrue(StandIn.idleUntil(() -> message().equals("Recipient Add Successfully")));
        Map<String, String> added = StandInServer.row("ekorecipient", "CM", "9123400002");
        assertEquals("0", added.get("OVS"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogFragment otp = dialog(screen);
        ((EditText) otp.getDialog().findViewById(R.id.otp)).setText(added.get("OTPCODE"));
        otp.getDialog().findViewById(R.id.btnVerify).performClick();
        assertTrue(StandIn.idleUntil(() -> "1".equals(added.get("OVS")) && screen.isFinishing()));
    }

    @Test
    public void sendsMoneyThroughDetailAndConfirmToTheSuccessScreen() {
        // The app's drawer screen (HomePage) stays behind the module; a transfer updates its balance header.
        BasePage drawer = Robolectric.buildActivity(BasePage.class).create().get();
        drawer.setTheme(R.style.DrawerScreenTheme);
        drawer.setContentView(R.layout.listview_raw);
        MoneyTransferSend send = Robolectric.buildActivity(MoneyTransferSend.class).setup().get();
        recipientRow(send, "Kiran Desai", R.id.btnSend);
        MoneyTransferSendDetail detail = Robolectric.buildActivity(MoneyTransferSendDetail.class,
                shadowOf(send).getNextStartedActivity()).setup().get();
        ((EditText) detail.findViewById(R.id.amount)).setText("100");
        ((EditText) detail.findViewById(R.id.smspin)).setText("3333");
        detail.findViewById(R.id.radio2).performClick();
        detail.findViewById(R.id.btnSubmit).performClick();
        assertTrue(StandIn.idleUntil(detail::isFinishing));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MoneyTransferSendConfirm confirm = Robolectric.buildActivity(MoneyTransferSendConfirm.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("Rs. 10.00 charge on Rs. 100.00 (total Rs. 110.00)", text(confirm, R.id.trn_charge));
        assertEquals("IMPS", text(confirm, R.id.txt_trnmode));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        confirm.findViewById(R.id.btn_send).performClick();

        assertTrue(StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
        Map<String, String> txn = StandInServer.rows("ekotxn").get(0);
        assertEquals("Kiran Desai", txn.get("RN"));
        assertEquals("100.00", txn.get("AMT"));
        assertEquals("Success", txn.get("ST"));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MoneyTransferSendSuccess success = Robolectric.buildActivity(MoneyTransferSendSuccess.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        assertEquals("Transaction Id: " + txn.get("TID"), text(success, R.id.tv_PaySuccessDetail));
        assertEquals(txn.get("TD"), text(success, R.id.tv_PaySuccessTime));
        assertEquals("100", text(success, R.id.tv_PaySuccessAmount));
        assertEquals("KD", text(success, R.id.txt_profile));
    }

    @Test
    public void refundsAPendingTransferWithTheRefundOtp() {
        MoneyTransferRefund refund = Robolectric.buildActivity(MoneyTransferRefund.class).setup().get();
        ((EditText) refund.findViewById(R.id.mtTrnId)).setText("E901");
        shadowOf(refund).clickMenuItem(R.id.action_submit);
        ViewPager pager = (ViewPager) refund.findViewById(R.id.viewPager);
        assertTrue(StandIn.idleUntil(() -> pager.findViewById(R.id.btnRefund) != null));
        assertTrue(text(pager, R.id.reportDetails).contains("Transaction Id: E901"));
        assertTrue(text(pager, R.id.reportDetails).contains("Status: Pending"));

        Map<String, String> txn = StandInServer.row("ekotxn", "TID", "E901");
        pager.findViewById(R.id.resendRefundOtp).performClick();
        assertTrue(StandIn.idleUntil(() -> txn.get("OTPCODE") != null));
        ((EditText) pager.findViewById(R.id.refundOtp)).setText(txn.get("OTPCODE"));
        pager.findViewById(R.id.btnRefund).performClick();
        assertTrue(StandIn.idleUntil(() -> message().equals("Transfer E901 refunded: Rs. 510.00")));
        assertEquals("3", txn.get("STC"));
    }

    @Test
    public void deletesARecipientAfterAWrongOtpIsRefused() {
        MoneyTransferSend send = Robolectric.buildActivity(MoneyTransferSend.class).setup().get();
        recipientRow(send, "Pooja Naik", R.id.btnDelete);
        DialogFragment otp = dialog(send);
        EditText otpField = (EditText) otp.getDialog().findViewById(R.id.otp);
        otpField.setText("000000");
        otp.getDialog().findViewById(R.id.btnVerify).performClick();
        assertTrue(StandIn.idleUntil(() -> message().equals("Invalid OTP")));
        assertTrue(otp.getDialog().isShowing());
        Map<String, String> recipient = StandInServer.row("ekorecipient", "RID", "902");

        otpField.setText(recipient.get("OTPCODE"));
        otp.getDialog().findViewById(R.id.btnVerify).performClick();
        ListView list = (ListView) send.findViewById(R.id.list_recepients);
        assertTrue(StandIn.idleUntil(() -> list.getAdapter().getCount() == 1));
        assertNull(StandInServer.row("ekorecipient", "RID", "902"));
        assertEquals("Kiran Desai", ((Beneficiary) list.getAdapter().getItem(0)).getName());
    }

    /** Waits for the customer's recipients on the send screen and clicks a button of the named one's row. */
    private static void recipientRow(MoneyTransferSend send, String name, int button) {
        ListView list = (ListView) send.findViewById(R.id.list_recepients);
        assertTrue(StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Beneficiary) list.getAdapter().getItem(i)).getName())) {
                list.getAdapter().getView(i, null, list).findViewById(button).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static DialogFragment dialog(Activity host) {
        assertTrue(StandIn.idleUntil(() -> host.getFragmentManager().findFragmentByTag("dialog") != null));
        return (DialogFragment) host.getFragmentManager().findFragmentByTag("dialog");
    }

    private static String message() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String text(Object root, int id) {
        return String.valueOf(((TextView) (root instanceof Activity ? ((Activity) root).findViewById(id)
                : ((android.view.View) root).findViewById(id))).getText());
    }
}
