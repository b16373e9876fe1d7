/*
 * Follows member 9800000004, who has not yet accepted the terms, from launch through TCPage and
 * the OTP dialog to HomePage. The member's server row is read live: TC must be "1" after
 * accepting, and OTPCODE must be set before the dialog and gone after the right code. A declined
 * terms step and a wrong OTP must each leave the member where they are. Because that row is shared
 * by the tests of this JVM, TC is put back to "0" at the end, a step that runs only if every
 * earlier assertion has passed.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obnoria.testsupport.StandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** A member who has not accepted the terms yet, on a new device: login, terms step (declining is refused), OTP dialog (a wrong OTP is refused), home. */
@RunWith(RobolectricTestRunner.class)
public class LoginOtpTest {

    @Test
    public void newMemberAcceptsTermsAndConfirmsTheOtp() {
        StandIn.start();
        // The row map is live, so later reads of OTPCODE and TC see the values the server changes
        // during the flow.
        Map<String, String> member = StandInServer.row("member", "LOGINID", "9800000004");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obnoria");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("9800000004");
        ((EditText) login.findViewById(R.id.password)).setText("rt@5678");
        login.findViewById(R.id.btn).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        // A member whose terms are not yet accepted is routed to TCPage rather than HomePage.
        assertEquals(TCPage.class.getName(), next.getComponent().getClassName());
        assertNotNull(member.get("OTPCODE")); // the OTP the stand-in "sent by SMS"

        TCPage terms = Robolectric.buildActivity(TCPage.class, next).setup().get();
        terms.findViewById(R.id.tc_submit).performClick(); // «agree» not ticked: refused, the member stays here
        assertTrue(StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Terms and conditions declined: accept them to continue"
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        // No fragment tagged "dialog" after the refusal means the OTP step was never opened.
        assertEquals(null, terms.getFragmentManager().findFragmentByTag("dialog"));
        ((CheckBox) terms.findViewById(R.id.tc_agree)).setChecked(true);
        terms.findViewById(R.id.tc_submit).performClick();
        // With the box ticked, the submit must both record TC and open the OTP DialogFragment
        // under the tag "dialog".
        assertTrue(StandIn.idleUntil(() -> terms.getFragmentManager().findFragmentByTag("dialog") != null));
        assertEquals("1", member.get("TC"));
        DialogFragment otp = (DialogFragment) terms.getFragmentManager().findFragmentByTag("dialog");
        // Idling the main looper lets the dialog finish creating its views, so the OTP field can
        // be found on it.
        ShadowLooper.idleMainLooper();
        EditText otpField = (EditText) otp.getDialog().findViewById(R.id.otp);

        // A code of all zeros is taken as wrong; its refusal must leave TCPage without any started
        // activity.
        otpField.setText("000000");
        otp.getDialog().findViewById(R.id.btnAccept).performClick();
        assertTrue(StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid OTP".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        assertEquals(null, shadowOf(terms).peekNextStartedActivity());

        // The code the server generated is read straight from the row, and once it has been
        // accepted the server drops OTPCODE.
        otpField.setText(member.get("OTPCODE"));
        otp.getDialog().findViewById(R.id.btnAccept).performClick();
        assertTrue(StandIn.idleUntil(() -> shadowOf(terms).peekNextStartedActivity() != null));
        assertEquals(HomePage.class.getName(), shadowOf(terms).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, member.get("OTPCODE"));
        member.put("TC", "0"); // the stand-in's state is shared by the tests of this JVM
    }
}
