/*
 * Tests SMS mode by filling each SMS screen, pressing its send button and checking the message
 * that SmsManager records. open builds a screen and keeps its controller in shown. grantSms
 * answers the screen's SEND_SMS request as the system would, and the send happens only after that
 * answer. Several tests send twice and then call oneReceiverPairUntilLeft, which destroys the
 * screen in shown to check that its broadcast receivers are released. BaseActivity.smsCenterNumber
 * is a static shared by every screen, so it is reset before each test.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.norvalia.model.ResponseHandler;
import com.norvalia.model.ServiceItem2;
import com.obnoria.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import standin.StandInServer;

/** SMS mode: each screen's command goes by SMS to the SMS centre (after SEND_SMS is granted where the screen asks). */
@RunWith(RobolectricTestRunner.class)
public class SmsModeTest {

    /**
     * Holds only the most recently opened controller. The screen that sent must therefore be the
     * last one opened before oneReceiverPairUntilLeft is called.
     */
    private static ActivityController<? extends Activity> shown;

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown = controller;
        return controller.get();
    }

    private static int receivers(String action) {
        // Counts the receivers registered on the application that match a bare intent with this
        // action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    /** After two sends one sent and one delivered receiver are registered, and leaving the screen releases them. */
    private static void oneReceiverPairUntilLeft() {
        // Exactly one receiver of each kind after two sends shows that a second send does not
        // register another pair.
        assertEquals(1, receivers("SMS_SENT"));
        assertEquals(1, receivers("SMS_DELIVERED"));
        shown.destroy();
        assertEquals(0, receivers("SMS_SENT") + receivers("SMS_DELIVERED"));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The system's answer to the screen's SEND_SMS request: granted. */
    private static void grantSms(Activity a) {
        // The grant is recorded before the callback in case the screen checks the permission again
        // there. The callback uses the request code of the last request, and 0 is
        // PERMISSION_GRANTED. If the screen made no request, the lookup yields null and this
        // throws.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{0});
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work queued by the positive button, such as the permission
        // request, runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowSmsManager.TextSmsParams lastSms() {
        // Only the latest send is kept, so each check must follow the send it is about.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Before
    public void smsCentre() {
        // Reset every test because the SMS centre test overwrites this static field.
        BaseActivity.smsCenterNumber = "9000000000";
    }

    @Test
    public void changedSmsCentreIsKeptAndReceivesTheBalanceQuery() {
        open(SMSActivityList.class, null);
        SMSChangesmsCenter centre = open(SMSChangesmsCenter.class, null);
        type(centre, R.id.new_smscenter, "98765");
        centre.findViewById(R.id.button).performClick();
        // A five-digit entry is rejected and leaves the current centre number unchanged.
        assertEquals("9000000000", BaseActivity.smsCenterNumber);
        type(centre, R.id.new_smscenter, "9876543210");
        centre.findViewById(R.id.button).performClick();

        // The field is cleared and the list reopened, which shows that SMSActivityList loads the
        // saved number again rather than the value only living in memory.
        BaseActivity.smsCenterNumber = "";
        open(SMSActivityList.class, null);
        assertEquals("9876543210", BaseActivity.smsCenterNumber);

        // The "smsreq" extra of "balance" selects the balance query on the common SMS screen.
        SMSCommonActivity balance = open(SMSCommonActivity.class, new Intent().putExtra("smsreq", "balance"));
        type(balance, R.id.pPin, "1234");
        balance.findViewById(R.id.button).performClick();
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(balance).getLastRequestedPermission().requestedPermissions[0]);
        grantSms(balance);
        assertEquals("9876543210", lastSms().getDestinationAddress());
        // The balance query is "BAL" followed by the PIN, sent to the centre number saved above.
        assertEquals("BAL 1234", lastSms().getText());
        type(balance, R.id.pPin, "1234");
        balance.findViewById(R.id.button).performClick();
        grantSms(balance);
        oneReceiverPairUntilLeft();
    }

    @Test
    public void prepaidRechargeUsesTheOperatorSmsCodeOfTheServiceTable() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // Logging in and loading services fills the operator list from the service table.
        StandIn.login(host, "9800000003", "rt@1234");
        StandIn.loadServices(host);
        SMSPrepaid prepaid = open(SMSPrepaid.class, null);
        ((Spinner) prepaid.findViewById(R.id.oprList)).setSelection(1);
        ServiceItem2 operator = (ServiceItem2) ((Spinner) prepaid.findViewById(R.id.oprList)).getSelectedItem();
        type(prepaid, R.id.pCustomermobile, "9812345678");
        type(prepaid, R.id.pAmount, "99");
        type(prepaid, R.id.pPin, "3333");
        prepaid.findViewById(R.id.button2).performClick();
        grantSms(prepaid);
        // The expected prefix is read from the service row of the selected operator, followed by
        // mobile, amount and PIN separated by spaces.
        assertEquals(StandInServer.row("service", "SERVICEID", operator.getServiceId()).get("SMSCODE") + " 9812345678 99 3333", lastSms().getText());
    }

    @Test
    public void prepaidWithNoOperatorsSinceInstallAsksForOne() {
        // No services have been loaded in this test, so the operator list has none to select.
        SMSPrepaid prepaid = open(SMSPrepaid.class, null);
        type(prepaid, R.id.pCustomermobile, "9812345678");
        type(prepaid, R.id.pAmount, "99");
        type(prepaid, R.id.pPin, "3333");
        prepaid.findViewById(R.id.button2).performClick();
        assertEquals(prepaid.getString(R.string.plsselectoperatoroption), alert());
        // The send is refused before SEND_SMS is ever requested.
        assertNull(shadowOf(prepaid).getLastRequestedPermission());
    }

    @Test
    public void postpaidBillIsSentOnceConfirmedAndPermitted() {
        SMSPostpaid postpaid = open(SMSPostpaid.class, null);
        type(postpaid, R.id.pCustomermobile, "9812345678");
        type(postpaid, R.id.pAmount, "450");
        type(postpaid, R.id.pPin, "3333");
        // Aircel has no SMS prefix here, so it is refused rather than sent under another operator's
        ((Spinner) postpaid.findViewById(R.id.oprList)).setSelection(6);
        postpaid.findViewById(R.id.button2).performClick();
        assertEquals(postpaid.getString(R.string.plsselectoperatoroption), alert());
        ((Spinner) postpaid.findViewById(R.id.oprList)).setSelection(2);
        postpaid.findViewById(R.id.button2).performClick();
        // For postpaid the confirmation dialog comes first, and the permission is only requested
        // after it is accepted.
        confirm();
        grantSms(postpaid);
        assertEquals("AB 9812345678 450 3333", lastSms().getText());
        // The fields are filled again before the second send, whose only purpose is the receiver
        // check.
        type(postpaid, R.id.pCustomermobile, "9812345678");
        type(postpaid, R.id.pAmount, "450");
        type(postpaid, R.id.pPin, "3333");
        postpaid.findViewById(R.id.button2).performClick();
        confirm();
        grantSms(postpaid);
        oneReceiverPairUntilLeft();
    }

    @Test
    public void dthRechargeChecksThePinOfTheLastLoginAfterARestart() {
        StandIn.login(Robolectric.setupActivity(Activity.class), "9800000003", "rt@1234");
        ResponseHandler.setSmsPassword(""); // a fresh start: the login's in-memory values are gone, its preferences stay
        SMSDTH dth = open(SMSDTH.class, null);
        ((Spinner) dth.findViewById(R.id.oprList)).setSelection(3);
        type(dth, R.id.pCustomermobile, "1122334455");
        type(dth, R.id.pAmount, "300");
        type(dth, R.id.pPin, "1111");
        dth.findViewById(R.id.button4).performClick();
        // "1111" does not match the PIN stored by the last login, so it is refused and no
        // permission is requested.
        assertEquals(dth.getString(R.string.pinentercorrect), alert());
        assertEquals(null, shadowOf(dth).getLastRequestedPermission());

        // "3333" matches the stored PIN even though the session value was cleared above.
        type(dth, R.id.pPin, "3333");
        dth.findViewById(R.id.button4).performClick();
        confirm();
        grantSms(dth);
        assertEquals("DT 1122334455 300 3333", lastSms().getText());
        type(dth, R.id.pCustomermobile, "1122334455");
        type(dth, R.id.pAmount, "300");
        type(dth, R.id.pPin, "3333");
        dth.findViewById(R.id.button4).performClick();
        confirm();
        grantSms(dth);
        oneReceiverPairUntilLeft();
    }

    @Test
    public void transactionStatusByMobileNeedsTheSmsPin() {
        SMSTrnStatus status = open(SMSTrnStatus.class, null);
        type(status, R.id.trn_custMob, "9812345678");
        status.findViewById(R.id.btn_trnstatus).performClick();
        // Without an SMS PIN the status query is not sent and no permission is requested.
        assertEquals(null, shadowOf(status).getLastRequestedPermission());

        type(status, R.id.trn_smspin, "3333");
        status.findViewById(R.id.btn_trnstatus).performClick();
        grantSms(status);
        // The status query carries the customer mobile and then the PIN.
        assertEquals("TRNST 9812345678 3333", lastSms().getText());
        type(status, R.id.trn_custMob, "9812345678");
        type(status, R.id.trn_smspin, "3333");
        status.findViewById(R.id.btn_trnstatus).performClick();
        grantSms(status);
        oneReceiverPairUntilLeft();
    }

    @Test
    public void complaintIsSentWithItsTypeCode() {
        SMSComplaintRegstr complaint = open(SMSComplaintRegstr.class, null);
        ((Spinner) complaint.findViewById(R.id.compspinner)).setSelection(1);
        type(complaint, R.id.compdtls, "Recharge not received");
        type(complaint, R.id.ePin, "3333");
        complaint.findViewById(R.id.button1).performClick();
        grantSms(complaint);
        // In this text the PIN comes before the complaint type code of the selected position and
        // the details.
        assertEquals("CMP 3333 1 Recharge not received", lastSms().getText());
        type(complaint, R.id.compdtls, "Recharge not received");
        type(complaint, R.id.ePin, "3333");
        complaint.findViewById(R.id.button1).performClick();
        grantSms(complaint);
        oneReceiverPairUntilLeft();
    }
}
