/*
 * Tests ScanQrCodeActivity under Robolectric: which advert it shows for the connection and Play
 * Services state, that the custom-advert timer is cancelled on teardown, and that the scanner
 * opens only after the camera permission result. Each test first sets the shadowed connectivity or
 * package state and then builds a fresh activity with setup(), so startup reads that state.
 * Delayed work is checked by advancing the paused main looper, not by waiting.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.melvolio.contact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offlineShowsCustomAdAtOnceAndNeverLoadsBanner() {
        // A null active network makes the device look offline before the activity is created, so
        // its startup code sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ScanQrCodeActivity activity = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        AdView adView = activity.findViewById(R.id.adView);

        String title = ((TextView) activity.findViewById(R.id.customAdTextTitle)).getText().toString();
        // The title is checked against the whole string array because any entry may be picked; the
        // message argument prints the actual title if the check fails.
        assertTrue(title, Arrays.asList(app.getResources().getStringArray(R.array.custom_ad_titles)).contains(title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customAdLayout).getVisibility());
        assertEquals(View.GONE, adView.getVisibility());

        // Advancing the main looper 61 seconds runs every callback posted up to that delay, so a
        // banner load from any of them would leave a last request on the AdView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(adView.getLastRequest());
    }

    @Test
    public void closingStopsCustomAdTimer() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<ScanQrCodeActivity> controller = Robolectric.buildActivity(ScanQrCodeActivity.class).setup();
        ScanQrCodeActivity activity = controller.get();
        // The handler and runnable fields are read directly, so they must stay visible to this
        // package.
        assertTrue(activity.timerHandlerForCustomAd.hasCallbacks(activity.timerRunnableForCustomAd));

        // hasCallbacks counts only queued posts of that exact runnable, so this passes only if
        // teardown removes it from the handler.
        controller.pause().stop().destroy();
        assertFalse(activity.timerHandlerForCustomAd.hasCallbacks(activity.timerRunnableForCustomAd));
    }

    @Test
    public void onlineWithPlayServicesLoadsBannerAndHidesCustomAd() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package with the Play Services name lets the activity take the banner path,
        // with the default shadow network left unchanged.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        ScanQrCodeActivity activity = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();

        assertNotNull(((AdView) activity.findViewById(R.id.adView)).getLastRequest());
        assertEquals(View.GONE, activity.findViewById(R.id.customAdLayout).getVisibility());
    }

    @Test
    public void scannerOpensOnlyOnceCameraPermissionIsGranted() {
        ScanQrCodeActivity activity = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        // With no camera permission granted yet, the tap may only ask for it.
        activity.findViewById(R.id.ivQrScanner).performClick();
        // Only the permission prompt starts, not the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        // A second started activity here would mean the scanner opened before the grant.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);

        // The grant is applied to the application as well as passed in the result array, so a
        // check of either reports granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(QRCodeAndBarcodeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
