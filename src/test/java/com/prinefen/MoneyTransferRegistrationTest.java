package com.prinefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.obnoria.testsupport.StandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Sender enrolment, from the retailer's home tile and the module's menu: the registration screen enrols through EnrollRequest, then the OTP dialog confirms through OtpRequest. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferRegistrationTest {

    @Test
    public void enrolsTheSenderAndConfirmsWithTheOtp() {
        Intent tile = StandIn.homeTile("9800000003", "rt@1234", RuntimeEnvironment.getApplication().getString(R.string.mtransfer_eko));
        com.obnoria.MoneyTransferHome menu = Robolectric.buildActivity(com.obnoria.MoneyTransferHome.class, tile).setup().get();
        ((GridView) menu.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // The registration activity is built from the menu's captured intent, so it gets whatever
        // extras the menu passed on.
        ActivityController<MoneyTransferRegistration> controller = Robolectric.buildActivity(MoneyTransferRegistration.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup();
        MoneyTransferRegistration first = controller.get();
        ((EditText) first.findViewById(R.id.cust_name)).setText("Asha Verma");
        ((EditText) first.findViewById(R.id.cust_mobno)).setText("9123456780");
        first.findViewById(R.id.btnSubmit).performClick();

        // The alert appears only after the enrolment round trip, so the test waits for it instead
        // of checking once. The prefix check leaves the rest of the message free.
        assertTrue(StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("OTP sent to 9123456780")));
        // The sender row is keyed by mobile in column CM. NAME must hold what was typed, and
        // VERIFIED stays "0" until the OTP is confirmed.
        Map<String, String> sender = StandInServer.row("ekosender", "CM", "9123456780");
        assertEquals("Asha Verma", sender.get("NAME"));
        assertEquals("0", sender.get("VERIFIED"));

        // Accepting the alert leads to the OTP dialog fragment, added under the tag "dialog",
        // which the wait below looks for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> first.getFragmentManager().findFragmentByTag("dialog") != null);
        // turning the device rebuilds the OTP dialog
        controller.recreate();
        // After recreate, the controller holds a new activity instance, so all later lookups must
        // go through screen and not through first.
        MoneyTransferRegistration screen = controller.get();
        DialogFragment otpDialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        // The restored dialog's OTP field must still hold the code the server stored for this
        // sender.
        assertEquals(sender.get("OTPCODE"), ((EditText) otpDialog.getDialog().findViewById(R.id.otp)).getText().toString());
        otpDialog.getDialog().findViewById(R.id.btnVerify).performClick();

        // Both the server flag and the finishing screen are awaited together, because verification
        // completes asynchronously.
        assertTrue(StandIn.idleUntil(() -> "1".equals(sender.get("VERIFIED")) && screen.isFinishing()));
        assertEquals(MoneyTransferSend.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
