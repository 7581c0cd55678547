/*
 * Tests the scanner screen end to end under Robolectric. It is opened from the start screen's
 * button, and its surface callbacks are fired by hand so the stub CameraSource opens a Camera. A
 * QR code drawn with ZXing is then fed in as an NV21 preview frame. The tests check the decoded
 * number, the prize and colour, the sound toggle, and that repeated or malformed codes are
 * ignored. They also check that a refused permission or missing camera shows a dialog whose
 * negative button closes the screen.
 */
package com.welberia.twinvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScannedBarcodeActivityTest {
    /**
     * "AB", eight digits and this tail make 77 characters before the colon that accepted codes
     * carry. Each rejected case changes one thing: no colon, a 78th character, or "**" in place of
     * the letters.
     */
    private static final String TAIL = String.join("", java.util.Collections.nCopies(67, "0"));

    /** Opens the scanner from the start screen's button and lets its surface be created. */
    private static ScannedBarcodeActivity openScanner(boolean permitted, boolean camera) {
        if (permitted) {
            // The permission must be granted before the activity starts, or it requests the
            // permission instead of opening the camera.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        if (camera) {
            // Registering one camera makes getNumberOfCameras non-zero, so the stub
            // CameraSource.start opens it instead of throwing IOException.
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnScan).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The scanner is built from the start screen's intent, so it checks codes against the
        // first period.
        ScannedBarcodeActivity scanner = Robolectric.buildActivity(ScannedBarcodeActivity.class, intent).setup().get();
        SurfaceView surfaceView = scanner.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // The fake holder never creates a surface by itself, so each registered callback is told
        // here, letting the scanner start its camera before frames are sent.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    @Test
    public void scannedWinningCodeIsCheckedAndShown() throws Exception {
        ScannedBarcodeActivity scanner = openScanner(true, true);
        // 33334444 is a first prize of the selected period.
        showCode(scanner, "AB33334444" + TAIL + ":**********:1:1:1:tea:1:30");
        assertEquals(scanner.getString(R.string.InvoiceNumberPrompt) + " 33334444", text(scanner, R.id.txtBarcodeValue));
        assertEquals(scanner.getString(R.string.FIRST_PRIZE), text(scanner, R.id.txtMatch));
        assertEquals(scanner.getColor(R.color.colorMatchWinBG),
                ((ColorDrawable) scanner.findViewById(R.id.txtMatch).getBackground()).getColor());
        assertTrue(((FrameLayout) scanner.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);

        ImageButton sound = scanner.findViewById(R.id.btnSound);
        sound.performClick();
        // Each click flips the button between the mute and sound icons.
        assertEquals(R.drawable.mute, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertEquals(R.drawable.sound, shadowOf(sound.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rejectedAndRepeatedCodesAreIgnored() throws Exception {
        ScannedBarcodeActivity scanner = openScanner(true, true);
        showCode(scanner, "AB33334444" + TAIL + ":x");
        ((TextView) scanner.findViewById(R.id.txtMatch)).setText("");
        showCode(scanner, "AB33334444" + TAIL + ":x");
        showCode(scanner, "AB12345678" + TAIL);
        showCode(scanner, "AB12345678" + TAIL + "0:x");
        showCode(scanner, "**12345678" + TAIL + ":x");
        assertEquals(scanner.getString(R.string.InvoiceNumberPrompt) + " 33334444", text(scanner, R.id.txtBarcodeValue));
        assertEquals("", text(scanner, R.id.txtMatch));
    }

    @Test
    public void refusedPermissionOrMissingCameraClosesTheScanner() {
        ScannedBarcodeActivity refused = openScanner(false, false);
        assertEquals(Manifest.permission.CAMERA, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // The denial comes through the result callback, with the same request code the test
        // passes.
        refused.onRequestPermissionsResult(201, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        closeErrorDialog(refused);

        // Permission is granted but no camera is registered, so start fails and the same dialog
        // must appear.
        closeErrorDialog(openScanner(true, false));
    }

    private static void closeErrorDialog(ScannedBarcodeActivity scanner) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(scanner.getString(R.string.msg_camera_notallowed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The screen closes after the click, so the looper is idled before isFinishing is checked.
        shadowOf(scanner.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
    }

    /** Shows the camera a QR code holding text, as an NV21 frame of the preview's size. */
    private static void showCode(ScannedBarcodeActivity scanner, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanner, "cameraSource"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a width-by-height luminance plane plus half as many chroma bytes; for
        // example, 640 by 480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Filling with 255 makes the luminance plane white, so only the code's dark modules stand
        // out.
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // The 400-pixel code is drawn 100 pixels in from the top-left, so the preview must
                // be at least 500 pixels in each direction.
                if (code.get(x, y)) frame[(y + 100) * size.width + x + 100] = 0;
            }
        }
        // The stub's preview callback passes the frame to the detector on this thread. Idling then
        // runs whatever the scanner posted to the UI.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(scanner.getMainLooper()).idle();
    }

    private static String text(ScannedBarcodeActivity scanner, int id) {
        return ((TextView) scanner.findViewById(id)).getText().toString();
    }
}
