package com.norvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norvalia.listener.ComplaintListener;
import com.norvalia.model.ResponseHandler;
import com.norvalia.request.BalanceRequest;
import com.obnoria.testsupport.StandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Logging in through LoginHelper.login (as LoginActivity does) and the drawer's balance, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void loginFillsTheSessionWrongPasswordIsRefusedBalanceComesBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Code "1" together with the message is the refusal. The successful login that follows
        // overwrites the values it left.
        assertEquals("1", StandIn.login(host, "9800000003", "wrong"));
        assertEquals("Invalid user id or password", ResponseHandler.getStatusMessage());

        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        java.util.Map<String, String> seeded = StandInServer.row("member", "LOGINID", "9800000003");
        assertEquals(seeded.get("BAL"), ResponseHandler.getBalance());
        assertEquals(seeded.get("RTLEVEL"), ResponseHandler.getUserLevel());
        // MRIGHTS is seeded as comma-separated text and must come back as the same list in the
        // same order.
        assertEquals(Arrays.asList(seeded.get("MRIGHTS").split(",")), Arrays.asList(ResponseHandler.getMemberRights()));

        // Blanking the balance first means the check below passes only if GetBalance wrote it
        // again.
        ResponseHandler.setBalance("");
        final String[] reply = {null};
        new BalanceRequest(host, new ComplaintListener() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }
        }, "", 0.0, 0, "", "", "BALANCE", "DISCOUNT", "FALSE").execute("GetBalance");
        assertTrue(StandIn.idleUntil(() -> reply[0] != null));
        assertEquals(seeded.get("BAL"), ResponseHandler.getBalance());
    }
}
