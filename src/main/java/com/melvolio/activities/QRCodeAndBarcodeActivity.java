/*
 * The camera lives from resume to pause, and the preview lives only while the surface exists. The
 * preview starts only when both are ready: whichever of onResume and surfaceCreated happens second
 * calls startPreview. Each preview frame is decoded in the callback, and the first success stops
 * further callbacks, passes the parsed text on and finishes.
 */
package com.melvolio.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.melvolio.contact.R;
import com.utils.Constants;

import java.io.IOException;

/**
 * The scanner: shows the camera preview and decodes its frames; on the first QR code or barcode
 * found it opens ScanResultActivity with the code's parsed text and finishes.
 */
public class QRCodeAndBarcodeActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * The camera is open between onResume and onPause and null otherwise.
     */
    private Camera camera;
    /**
     * The preview surface, null until it is created.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * One reader is reused for every frame.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qr_scanner);
        ((SurfaceView) findViewById(R.id.cameraPreview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() opens the first back-facing camera. The callback is set before any preview
        // starts.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // If the surface is not created yet, surfaceCreated starts the preview instead.
        if (surfaceHolder != null)
            startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before release so no frame is delivered for a released camera.
        // Releasing also frees the camera for other apps while this screen is paused.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(Constants.LOG_TAG, "Camera preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops a later onResume from binding the camera to a destroyed
        // surface.
        surfaceHolder = null;
    }

    /**
     * Decodes one preview frame (NV21, whose first width*height bytes are the luminance).
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Nothing is cropped: left and top are 0 with the full width and height, and the frame is
        // not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            // HybridBinarizer turns the luminance into black and white, and decode throws
            // NotFoundException when it finds no code.
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return;// no code in this frame
        }
        // No further frames, so the result screen opens once.
        camera.setPreviewCallback(null);
        Intent it = new Intent(this, ScanResultActivity.class);
        // ResultParser turns the raw text into a typed result, such as a contact or a URL, and
        // getDisplayResult gives its readable form.
        it.putExtra("key_parsed_result", ResultParser.parseResult(result).getDisplayResult());
        startActivity(it);
        finish();
    }
}
