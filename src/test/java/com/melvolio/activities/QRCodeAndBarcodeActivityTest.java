/*
 * Feeds QRCodeAndBarcodeActivity synthetic camera preview frames and follows what it opens.
 * frame() builds an NV21 image, optionally with a QR code drawn in it. scan() pulls the activity's
 * camera through reflection and sends a blank frame, which must be ignored, then the coded frame.
 * That coded frame must start ScanResultActivity, finish the scanner, and release the camera on
 * pause. The result screen is then built from that intent and its shown text is returned.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvolio.contact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCodeAndBarcodeActivityTest {

    /** The camera's preview size in Robolectric. */
    private static final int WIDTH = 640, HEIGHT = 480;

    /**
     * An NV21 preview frame: white, with the QR code of text drawn in black when text is not null.
     */
    private static byte[] frame(String text) throws Exception {
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // pixels, 640×480×3/2 = 460800 bytes.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // Luma 255 is white; chroma 128 is neutral, so the frame carries no colour.
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 255);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    if (code.get(x, y))
                        nv21[(y + 90) * WIDTH + x + 170] = 0;
        }
        return nv21;
    }

    /**
     * Shows the scanner a blank frame, then one holding text's code, and returns what the result
     * screen it opens shows.
     */
    private static String scan(String text) throws Exception {
        ActivityController<QRCodeAndBarcodeActivity> controller =
                Robolectric.buildActivity(QRCodeAndBarcodeActivity.class).setup();
        QRCodeAndBarcodeActivity activity = controller.get();
        // Reads the private field named "camera", so renaming that field breaks this lookup.
        Camera camera = ReflectionHelpers.getField(activity, "camera");

        // A frame without a code must start nothing and leave the scanner open.
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(camera).invokePreviewCallback(frame(text));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Pausing the finished scanner releases the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());

        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, started).setup().get();
        return ((TextView) result.findViewById(R.id.resultView)).getText().toString();
    }

    @Test
    public void frameWithCodeOpensResultWithItsParsedText() throws Exception {
        assertEquals("Meet at the station at noon", scan("Meet at the station at noon"));
        // A vCard payload is shown parsed, as the name and number on separate lines, while plain
        // text is shown unchanged.
        assertEquals("Jane Doe\n+15551234567",
                scan("BEGIN:VCARD\nVERSION:3.0\nFN:Jane Doe\nTEL:+15551234567\nEND:VCARD"));
    }
}
