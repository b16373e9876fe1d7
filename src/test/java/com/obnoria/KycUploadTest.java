/*
 * Drives the KYC upload screen under Robolectric with native graphics. It logs the retailer in
 * through StandIn, then submits once without a PAN number to get the local validation dialog. It
 * writes a real PNG, feeds it through the picker activity and the crop step, and submits again.
 * The live "kyc" row list from StandInServer is sized before and after, so exactly one new row
 * must appear, carrying the member id, both numbers and an image payload. A last submit with
 * numbers only must be refused and add no row.
 */
package com.obnoria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.obnoria.imagepicker.TempActivity;
import com.obnoria.testsupport.StandIn;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** A retailer uploads its own KYC: PAN and Aadhaar numbers and a PAN card image picked from the gallery and cropped; the next upload starts without it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KycUploadTest {

    /**
     * Reads the message of the most recent platform AlertDialog through its shadow, so it must
     * only be called once a dialog is expected to be showing.
     */
    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void retailerUploadsItsKycWithAPanCardImage() throws Exception {
        // A bare Activity gives the context for the login call and for the cache directory and
        // content resolver used later.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("0", StandIn.login(host, "9800000003", "rt@1234"));
        Map<String, String> rt = StandInServer.row("member", "LOGINID", "9800000003");
        // rows returns the server's live list, so its size here gives the index at which the
        // upload's row must later appear.
        List<Map<String, String>> kyc = StandInServer.rows("kyc");
        int uploads = kyc.size();

        // Only the Aadhaar field is filled, so the first submit stops at the PAN check and no
        // request goes out.
        KYCUpload screen = Robolectric.buildActivity(KYCUpload.class).setup().get();
        ((EditText) screen.findViewById(R.id.proof_aadhaarcard_no)).setText("123412341234");
        // a harmless mistake: no PAN number
        screen.findViewById(R.id.submitBtn).performClick();
        assertEquals("Enter Pan Number", latestMessage());
        ((EditText) screen.findViewById(R.id.proof_pancard_no)).setText("ABCDE1234F");

        // the gallery hands back a content Uri of a photo written here
        File photo = new File(host.getCacheDir(), "pan.png");
        // A 48x48 bitmap filled with one colour and written as PNG makes a small, valid image file
        // that the crop step can copy byte for byte.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The shadow content resolver serves this file's stream for the picked content Uri, as a
        // gallery provider would; the read permission is granted before the image click so it is
        // already in place when the picker starts.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new FileInputStream(photo));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        screen.findViewById(R.id.proof_pancard_image).performClick();
        // Clicking the image view starts TempActivity, which is built from that exact intent; its
        // first request for a result must be the gallery's ACTION_PICK.
        TempActivity picker = Robolectric.buildActivity(TempActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Answering the pick with the content Uri makes the picker start the crop activity for a
        // result.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // the crop screen reads the picked photo and writes its output where it was asked to
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The crop intent names its input and output through the UCrop extras; the test plays the
        // crop screen by copying the input bytes unchanged to the output path.
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (InputStream in = host.getContentResolver().openInputStream((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
             OutputStream out = new FileOutputStream(output.getPath())) {
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks and stops as soon as read returns anything not above
            // zero, which covers the -1 end of stream.
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        }
        // Returning RESULT_OK with the output Uri ends the crop step, after which the picker must
        // finish and hand the image back to KYCUpload.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        assertTrue(picker.isFinishing());

        screen.findViewById(R.id.submitBtn).performClick();
        // The upload is asynchronous; idleUntil pumps until the success dialog names the firm
        // taken from the member row.
        assertTrue(StandIn.idleUntil(() -> latestMessage().equals("KYC documents of " + rt.get("FIRM") + " uploaded for verification")));
        assertEquals(uploads + 1, kyc.size());
        Map<String, String> sent = kyc.get(uploads);
        assertEquals(rt.get("MEMBERID"), sent.get("MEMBERID"));
        assertEquals("ABCDE1234F", sent.get("PANNO"));
        assertEquals("123412341234", sent.get("AADHAARNO"));
        // The upload reports "jpg" although the picked file was a PNG, and PANIMG must exceed 100
        // characters, so a real image payload was sent rather than an empty field.
        assertEquals("jpg", sent.get("PANFMT"));
        assertTrue(sent.get("PANIMG").length() > 100);

        // the next upload carries no image of this one: with numbers only, the stand-in asks for a document
        ((EditText) screen.findViewById(R.id.proof_pancard_no)).setText("ABCDE1234F");
        ((EditText) screen.findViewById(R.id.proof_aadhaarcard_no)).setText("123412341234");
        // The same numbers are entered again with no new image; the screen must not resend the
        // earlier one, so the server answers with its document error and the row count stays at
        // uploads + 1.
        screen.findViewById(R.id.submitBtn).performClick();
        assertTrue(StandIn.idleUntil(() -> latestMessage().equals("Attach at least one document")));
        assertEquals(uploads + 1, kyc.size());
    }
}
