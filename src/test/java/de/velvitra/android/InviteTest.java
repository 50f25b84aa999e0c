/*
 * Drives the links screen's invite dialog under Robolectric and checks what it produces against
 * the test server. invite() opens the dialog and polls until qr() can decode the code image shown
 * in its list. enter() and scan() each reopen the dialog and feed it a code, one by typing it and
 * the other through fake camera frames, and toastAfter() turns each answer into the toast's text.
 * code() and linked() call the server directly, to create invitations and to confirm afterwards
 * that a link exists.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import de.velvitra.android.ui.activities.QRScannerActivity;
import de.velvitra.android.ui.views.QRView;

import java.time.Duration;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J21: the invite dialog of the links screen. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Alice's user id; linked() looks it up as a key in another user's link map.
     */
    private static final String ALICE = "a11ce000-0000-4000-8000-000000000001";

    @Rule
    public AppRule app = new AppRule("data/app.json");

    /**
     * Application context, used to read string resources and to register fake share targets with
     * the shadow package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the invite dialog from the links screen's menu and waits for the code; returns its list. */
    private ListView invite() {
        shadowOf(app.top()).clickMenuItem(R.id.action_invite);
        // Settling runs the pending UI work, so the dialog exists before getLatestDialog reads it.
        app.device.settle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The code image appears only after a server request, so this polls until qr() decodes
        // something.
        app.waitFor(() -> qr(list) != null);
        return list;
    }

    /**
     * Returns the text of the first QRView row that has a drawable, or null while none has one.
     * The bitmap's ARGB pixels become a luminance source, and the PURE_BARCODE hint tells ZXing
     * that the image is a plain code with nothing around it.
     */
    private static String qr(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof QRView && ((QRView) row).getDrawable() != null) {
                Bitmap bitmap = ((BitmapDrawable) ((QRView) row).getDrawable()).getBitmap();
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                try {
                    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                        java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
                } catch (Exception e) {
                    // An image that is drawn but fails to decode fails the test, instead of
                    // reading as not yet loaded.
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    /** Types text into the enter-code dialog and returns the toast that answers it. */
    private String enter(String text) {
        // Each call reopens the invite dialog, so it also waits for the code image before tapping
        // the enter-code row.
        app.tapRow(invite(), context.getString(R.string.invite_enter_code));
        app.device.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return toastAfter(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /**
     * Runs the action and returns the text of the toast that appears after it.
     */
    private String toastAfter(Runnable action) {
        // Counting first keeps a toast from an earlier step from being taken as this action's
        // answer.
        int shown = ShadowToast.shownToastCount();
        action.run();
        app.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Asks the server for one new invitation for the user: the body's create array holds one empty
     * entry, and the first string in the reply's create array is the code.
     */
    private static String code(String user, String password) throws Exception {
        return JsonParser.parseString(AppRule.call("POST", "/api/user/invitation", "{\"create\":[{}]}", AppRule.session(user, password)))
            .getAsJsonObject().getAsJsonArray("create").get(0).getAsString();
    }

    /**
     * True when the user's link map on the server has the other user's id as a key.
     */
    private static boolean linked(String user, String password, String other) throws Exception {
        return JsonParser.parseString(AppRule.call("GET", "/api/user/link", null, AppRule.session(user, password)))
            .getAsJsonObject().getAsJsonObject("link").has(other);
    }

    @Test
    public void inviteShowsTheServersCodeAsQrCodeAndShareTargets() throws Exception {
        // Two fake activities that accept ACTION_SEND of text/plain make the dialog list share
        // targets.
        for (String target : new String[] {"com.example.mail.Compose", "com.example.chat.Send"}) {
            // The package is the name up to its last dot, so com.example.chat.Send gives the
            // package com.example.chat, with the full name as the class.
            ComponentName component = new ComponentName(target.substring(0, target.lastIndexOf('.')), target);
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
        LinksTest.openLinks(app, "alice", "alice-secret");
        ListView list = invite();
        String link = qr(list);
        // The decoded text must be an https link ending in /app/#link/ followed by a
        // word-character code.
        assertTrue(link, link.matches("https://.*/app/#link/\\w+"));

        // Tapping the chat target must start exactly that activity, with the same link sent as
        // plain-text ACTION_SEND.
        app.tapRow(list, "com.example.chat.Send");
        Intent share = shadowOf(app.top()).getNextStartedActivity();
        assertEquals("com.example.chat.Send", share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        // The code is the server's: carla links to alice with it.
        String code = link.substring(link.lastIndexOf('/') + 1);
        AppRule.call("POST", "/api/user/link", "{\"invitation\":[\"" + code + "\"]}", AppRule.session("carla", "carla-secret"));
        assertTrue(linked("carla", "carla-secret", ALICE));
    }

    @Test
    public void enteredCodesAndLinks() throws Exception {
        LinksTest.openLinks(app, "alice", "alice-secret");
        String code = code("carla", "carla-secret");
        // Prefixing NO gives a code the server rejects, which brings the wrong-invitation toast.
        assertEquals(context.getString(R.string.api_error_wrong_invitation), enter("NO" + code));
        // The plain code then links carla to alice.
        assertEquals(context.getString(R.string.accepting_invitation_successful), enter(code));
        assertTrue(linked("carla", "carla-secret", ALICE));
        // The code is taken from the link; the server answers already-link.
        assertEquals(context.getString(R.string.api_error_already_link),
            enter("https://app.invite-portal.example/app/#link/" + code));
    }

    /** Scans a QR code holding text: the camera's preview frame shows it as grey levels. */
    private String scan(ListView list, String text) throws Exception {
        // Tapping the scan row must bring the scanner screen to the top.
        app.tapRow(list, context.getString(R.string.scan_qr_code));
        app.device.settle();
        assertTrue(app.top() instanceof QRScannerActivity);
        // The scanner view is the first child of the content frame.
        ZXingScannerView scanner = (ZXingScannerView) ((android.view.ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        // The scanner opens its camera later, so its private mCamera field is read by reflection
        // until it is set.
        app.waitFor(() -> ReflectionHelpers.getField(scanner, "mCamera") != null);
        // Runs the main-looper work due within the next second before any frame is fed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // The preview size set here gives the frame dimensions the scanner reads from the camera's
        // parameters.
        int width = 640, height = 480;
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        // Counted before any frame, so the wait below sees only the scanner's answer.
        int shown = ShadowToast.shownToastCount();
        // Frame after frame, as the code comes closer to the camera, until the scanner reads it.
        for (int size = 200; app.top() instanceof QRScannerActivity; size += 40) {
            // Each pass draws the code 40 pixels larger, starting at 200, and the loop stops once
            // the scanner screen is no longer on top.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            // The array has the YUV 4:2:0 size of 1.5 bytes per pixel, and only its first
            // width*height bytes, the luminance plane, are written.
            byte[] frame = new byte[width * height * 3 / 2];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++) {
                    // Centres the code: at size 200, cx = x - 220 and cy = y - 140, so the code
                    // covers x 220..419 and y 140..339.
                    int cx = x - (width - size) / 2, cy = y - (height - size) / 2;
                    boolean black = cx >= 0 && cy >= 0 && cx < size && cy < size && code.get(cx, cy);
                    // 16 and 235 are the video-range luminance levels for black and white.
                    frame[y * width + x] = (byte) (black ? 16 : 235);
                }
            // Hands the frame to the scanner as the camera callback would; settling then lets any
            // result take effect.
            scanner.onPreviewFrame(frame, camera);
            app.device.settle();
        }
        app.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void scannedInviteLinksAreAcceptedOtherCodesRefused() throws Exception {
        // Declares a camera feature and a back-facing camera 0, so the scanner has a camera to
        // open.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        LinksTest.openLinks(app, "alice", "alice-secret");

        // A QR code holding text that is not an invite link gives the unknown-code toast.
        assertEquals(context.getString(R.string.error_unknown_qr_code), scan(invite(), "https://example.org/hello"));
        String code = code("carla", "carla-secret");
        // An invite link carrying carla's fresh code is accepted, which the server check below
        // confirms.
        assertEquals(context.getString(R.string.accepting_invitation_successful),
            scan(invite(), "https://app.invite-portal.example/app/#link/" + code));
        assertTrue(linked("carla", "carla-secret", ALICE));
    }
}
