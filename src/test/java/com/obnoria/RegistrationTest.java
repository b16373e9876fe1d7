/*
 * Logs in the distributor and submits the same retailer registration twice from the Registration
 * screen, expecting status "0" the first time and "1" for the duplicate mobile. The new member row
 * must then exist with PARENTID "102" and RTLEVEL "0", and it is removed afterwards so later tests
 * see the seed table.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norvalia.model.ResponseHandler;
import com.obnoria.testsupport.StandIn;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Home tile "Registration": a distributor registers a retailer below him; a second registration of the same mobile is refused. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Test
    public void distributorRegistersARetailerOnce() {
        // The login status is not asserted here; a failed login shows up as a wrong registration
        // status.
        StandIn.login(Robolectric.setupActivity(Activity.class), "9800000002", "dt@1234");
        Registration screen = Robolectric.setupActivity(Registration.class);
        for (int i = 0; i < 2; i++) {
            ((EditText) screen.findViewById(R.id.reg_firm)).setText("New Shop");
            ((EditText) screen.findViewById(R.id.reg_name)).setText("Asha");
            ((EditText) screen.findViewById(R.id.reg_mobile)).setText("9811111111");
            // Clearing the static status before each click lets idleUntil tell this response from
            // the previous one.
            ResponseHandler.setStatusCode("");
            screen.findViewById(R.id.reg_submit).performClick();
            assertTrue(StandIn.idleUntil(() -> !ResponseHandler.getStatusCode().isEmpty()));
            // Iteration 0 must get "0" and iteration 1 must get "1", the refusal of an already
            // registered mobile.
            assertEquals(i == 0 ? "0" : "1", ResponseHandler.getStatusCode());
        }
        Map<String, String> member = StandInServer.row("member", "LOGINID", "9811111111");
        assertNotNull(member);
        assertEquals("102", member.get("PARENTID"));
        assertEquals("0", member.get("RTLEVEL"));
        StandInServer.rows("member").remove(member); // the stand-in's state is shared by the tests of this JVM
    }
}
