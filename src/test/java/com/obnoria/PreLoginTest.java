/*
 * Covers two screens reached before login. The forgot-password test opens ForgetPwd from the login
 * link and checks the missing-PIN and wrong-PIN messages. With the right PIN it reads the new
 * password from the member row and logs in with it on a fresh LoginActivity. The enquiry test
 * fills the form, picks a member type from the dialog list and checks the recorded enquiry row.
 * Both tests put the shared server state back: the seed password, and the removal of added enquiry
 * rows.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnoria.testsupport.StandIn;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Before logging in: forgot password from the login screen (the new password then logs in), and the enquiry tab. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {

    /**
     * Looks up android.R.id.message on the latest dialog, so it works for both dialog flavours,
     * and returns "" when there is no dialog or no message view, which keeps polling with
     * idleUntil from throwing.
     */
    static String message() {
        // the app's dialogs are platform or support-library AlertDialogs: read the shown message view
        TextView text = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Starts StandIn before building LoginActivity from the launcher intent; each call returns a
     * new activity instance.
     */
    static LoginActivity launch() {
        StandIn.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obnoria");
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    @Test
    public void forgotPasswordSendsANewOneThatLogsIn() {
        Map<String, String> member = StandInServer.row("member", "LOGINID", "9800000003");
        LoginActivity login = launch();
        login.findViewById(R.id.forgot_password).performClick();
        // The forgot link starts ForgetPwd directly, so its intent is there without idling.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPwd.class.getName(), next.getComponent().getClassName());
        ForgetPwd forgot = Robolectric.buildActivity(ForgetPwd.class, next).setup().get();
        ((EditText) forgot.findViewById(R.id.mobileno)).setText("9800000003");
        forgot.findViewById(R.id.btn_forgot).performClick();
        // With no SMS PIN entered, validation stops locally with the plsentersmspin string.
        assertEquals(forgot.getString(R.string.plsentersmspin), message());

        ((EditText) forgot.findViewById(R.id.smspin)).setText("9999");
        forgot.findViewById(R.id.btn_forgot).performClick();
        assertTrue(StandIn.idleUntil(() -> message().equals("Mobile number or SMS PIN is wrong")));
        // A wrong PIN must leave the stored password at its seed value.
        assertEquals("rt@1234", member.get("PASSWORD"));

        ((EditText) forgot.findViewById(R.id.smspin)).setText("3333");
        forgot.findViewById(R.id.btn_forgot).performClick();
        // The wait's result is not asserted; the next line checks the full message.
        StandIn.idleUntil(() -> message().startsWith("A new password"));
        assertEquals("A new password has been sent by SMS to 9800000003", message());
        // The server stores the password it generated in the member row, so the test reads it from
        // there.
        String password = member.get("PASSWORD");
        // Pressing the positive button and idling lets the dialog's handler finish ForgetPwd.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(forgot.isFinishing());

        LoginActivity again = launch();
        ((EditText) again.findViewById(R.id.username)).setText("9800000003");
        ((EditText) again.findViewById(R.id.password)).setText(password);
        again.findViewById(R.id.btn).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertEquals(HomePage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Restores the seed password so other tests logging in with it still pass.
        member.put("PASSWORD", "rt@1234"); // the stand-in's state is shared by the tests of this JVM
    }

    @Test
    public void enquirySendsTheEnquiry() {
        StandIn.start();
        // Enquiry is built directly; no login is needed.
        Enquiry enquiry = Robolectric.buildActivity(Enquiry.class).setup().get(); // LoginEnquiryTab's second tab
        ((EditText) enquiry.findViewById(R.id.enq_name)).setText("Kiran");
        ((EditText) enquiry.findViewById(R.id.enq_mobile)).setText("9811112222");
        ((EditText) enquiry.findViewById(R.id.enq_city)).setText("Satara");
        enquiry.findViewById(R.id.enq_submit).performClick();
        // Submitting without a member type is refused locally with plsslctmembertype.
        assertEquals(enquiry.getString(R.string.plsslctmembertype), message());

        // The click opens the member-type DialogFragment, whose list exists only after the looper
        // idles.
        enquiry.findViewById(R.id.enq_membertype).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment types = (DialogFragment) enquiry.getFragmentManager().findFragmentByTag("dialog");
        ListView list = (ListView) types.getDialog().findViewById(R.id.dialoglist);
        // Position 2 of the list shows "Retailer" and is sent as TYPE "3", as the later assertions
        // require.
        shadowOf(list).performItemClick(2);
        assertEquals("Retailer", ((TextView) enquiry.findViewById(R.id.enq_membertype)).getText().toString());

        List<Map<String, String>> enquiries = StandInServer.rows("enquiry");
        // The enquiry list is live; its size before submitting is the index of the row this submit
        // adds.
        int before = enquiries.size();
        enquiry.findViewById(R.id.enq_submit).performClick();
        assertTrue(StandIn.idleUntil(() -> message().startsWith("Thank you, Kiran.")));
        Map<String, String> row = enquiries.get(before);
        assertEquals("9811112222", row.get("MOBILE"));
        assertEquals("3", row.get("TYPE"));
        // A successful submit clears the name field.
        assertEquals("", ((EditText) enquiry.findViewById(R.id.enq_name)).getText().toString());
        // Removes only the rows this test added, leaving the seeded enquiries in place.
        enquiries.subList(before, enquiries.size()).clear();
    }
}
