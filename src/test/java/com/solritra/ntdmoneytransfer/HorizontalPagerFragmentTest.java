/*
 * Checks that the money-transfer home's pager page titled "Send Money" starts NTDMTSend, and that
 * the started screen shows its sender-mobile field.
 */
package com.solritra.ntdmoneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoria.NTDMTHomePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The money-transfer home's pager opens the Send Money screen from its page. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalPagerFragmentTest {

    @Test
    public void sendMoneyPageOpensNTDMTSend() {
        NTDMTHomePage home = Robolectric.setupActivity(NTDMTHomePage.class);
        // Runs pending main-thread work so the pager has its pages attached before their titles
        // are read.
        ShadowLooper.idleMainLooper();

        ViewGroup pager = (ViewGroup) home.findViewById(R.id.hicvp);
        View sendPage = null;
        // Only pages currently attached to the pager are scanned. If none is titled "Send Money",
        // sendPage stays null and the click below fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("Send Money".equals(((TextView) page.findViewById(R.id.ntdMenuTitle)).getText().toString())) {
                sendPage = page;
            }
        }
        sendPage.performClick();

        // The click only records the intent in Robolectric. The screen is then built separately
        // from that intent to check its layout.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(NTDMTSend.class.getName(), started.getComponent().getClassName());
        NTDMTSend send = Robolectric.buildActivity(NTDMTSend.class, started).setup().get();
        // isShown is true only when the field and all of its ancestors are visible.
        assertTrue(send.findViewById(R.id.senderMob).isShown());
    }
}
