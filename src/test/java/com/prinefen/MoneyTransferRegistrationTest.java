package com.prinefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;

import com.norvalia.data.ApiConfig;
import com.norvalia.model.ResponseHandler;
import com.obnoria.testsupport.StandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Sender enrolment: the registration screen enrols through EnrollRequest, then the OTP dialog confirms through OtpRequest. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferRegistrationTest {

    @Test
    public void enrolsTheSenderAndConfirmsWithTheOtp() {
        StandIn.start();
        ApiConfig.setServiceUrl("https://www.shopservice.example/mRechargeWSA/");
        ResponseHandler.setMobileNo("9800000003");
        ResponseHandler.setSmsPassword("3333");
        MoneyTransferRegistration screen = Robolectric.buildActivity(MoneyTransferRegistration.class).setup().get();
        ((EditText) screen.findViewById(R.id.cust_name)).setText("Asha Verma");
        ((EditText) screen.findViewById(R.id.cust_mobno)).setText("9123456780");
        screen.findViewById(R.id.btnSubmit).performClick();

        assertTrue(StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("OTP sent to 9123456780")));
        Map<String, String> sender = StandInServer.row("ekosender", "CM", "9123456780");
        assertEquals("Asha Verma", sender.get("NAME"));
        assertEquals("0", sender.get("VERIFIED"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> screen.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment otpDialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
        assertEquals(sender.get("OTPCODE"), ((EditText) otpDialog.getDialog().findViewById(R.id.otp)).getText().toString());
        otpDialog.getDialog().findViewById(R.id.btnVerify).performClick();

        assertTrue(StandIn.idleUntil(() -> "1".equals(sender.get("VERIFIED")) && screen.isFinishing()));
        assertEquals(MoneyTransferSend.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
