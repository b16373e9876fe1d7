/*
 * Starts LoginActivity from the package's launch intent, logs in the seeded retailer and follows
 * the started intent to HomePage. The expected grid is derived rather than hard-coded: each
 * BasePage menu title is kept when the code at the same index in getDmrCodes() is among the
 * member's MRIGHTS. "Support" is then appended and the notification tile inserted at index 4.
 * Every grid position is bound by hand through the adapter to read its text. The banner must then
 * show six slides of six distinct colours and be flipping.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvalia.BasePage;
import com.obnoria.testsupport.StandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** Start from the manifest's launcher, log in as the seeded retailer on the login screen, land on the home grid of his rights under the banner. */
@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the banner's pictures are decoded for real
    public void retailerLogsInAndSeesTheTilesOfHisRights() {
        StandIn.start();
        // getLaunchIntentForPackage resolves the manifest's launcher, so LoginActivity receives
        // the same intent a real launch would give it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.obnoria");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("9800000003");
        ((EditText) login.findViewById(R.id.password)).setText("rt@1234");
        login.findViewById(R.id.btn).performClick();

        final ShadowActivity shadow = shadowOf(login);
        // The login reply arrives asynchronously; idleUntil pumps until some activity has been
        // started, and that intent must name HomePage.
        assertTrue(StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());

        HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.gridView1);

        // The seeded retailer's rights (stubs/server/seed.txt), in the app's order of retailer services.
        List<String> rights = Arrays.asList(StandInServer.row("member", "LOGINID", "9800000003").get("MRIGHTS").split(","));
        // titles and getDmrCodes() are read as parallel arrays, so with codes [A, B, C] and rights
        // "A,C" the titles at 0 and 2 are kept, in menu order.
        List<String> expected = new ArrayList<String>();
        String[] titles = BasePage.loadServiceMenuTitles(home);
        for (int i = 0; i < titles.length; i++)
            if (rights.contains(BasePage.getDmrCodes()[i]))
                expected.add(titles[i]);
        expected.add("Support");
        // The notification tile sits at position 4 of the grid, so at least four entries must come
        // before this insert; with fewer, add(4, …) throws IndexOutOfBoundsException.
        expected.add(4, home.getString(R.string.notification_txt));

        List<String> shown = new ArrayList<String>();
        // Each position gets a fresh view-type-0 holder bound through the adapter, so the texts
        // are read without depending on the RecyclerView's own layout pass.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView.findViewById(R.id.item_text)).getText().toString());
        }
        assertEquals(expected, shown);
        // Pins two specific tiles, so the seeded rights must keep including their codes.
        assertTrue(shown.contains(home.getString(R.string.mtransfer_eko)) && shown.contains(home.getString(R.string.offline_billpay)));

        // the banner above the grid: six slides, each a picture the stand-in serves (one solid colour each), flipping
        ViewFlipper banner = (ViewFlipper) home.findViewById(R.id.banner_slider1);
        // Exactly six slides are expected, matching the six pictures the server provides.
        assertEquals(6, banner.getChildCount());
        Set<Integer> colours = new HashSet<Integer>();
        for (int i = 0; i < 6; i++) {
            ImageView slide = (ImageView) banner.getChildAt(i);
            // Each slide's picture loads asynchronously; sampling waits until its drawable has
            // become a BitmapDrawable.
            assertTrue(StandIn.idleUntil(() -> slide.getDrawable() instanceof BitmapDrawable));
            // Each served picture is a single colour, so the top-left pixel identifies it; six
            // distinct values in the set prove six different pictures were loaded.
            colours.add(((BitmapDrawable) slide.getDrawable()).getBitmap().getPixel(0, 0));
        }
        assertEquals(6, colours.size());
        assertTrue(banner.isFlipping());
    }
}
