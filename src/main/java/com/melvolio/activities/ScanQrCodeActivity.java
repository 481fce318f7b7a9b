/*
 * Shows a screen with a toolbar, an ad area and a scanner icon, and opens QRCodeAndBarcodeActivity
 * from the icon once camera permission is granted. onCreate binds the ad views first, then checks
 * connectivity and Google Play services. With both present it calls CustomAdUtils.showBannerAd;
 * otherwise it starts a Handler timer that reposts itself and rotates custom ads. Camera
 * permission is checked on each tap, and if it is missing it is requested with code 101, so
 * onRequestPermissionsResult starts the scanner on grant. The timer is stopped in onDestroy.
 */
package com.melvolio.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.melvolio.contact.R;
import com.utils.Utils;

public class ScanQrCodeActivity extends AppCompatActivity
{
    private AppCompatActivity activity;
    /**
     * Static, so the last value computed by any instance is shared by every instance of this
     * activity.
     */
    private static boolean isGooglePlayServiceAvailable;
    private static boolean isDeviceOnline;
    AdView bannerAdView;
    RelativeLayout customAdLayout;
    ImageView customAdIcon;
    TextView customAdTextTitle;
    TextView customAdTextDetails;
    /**
     * Must stay at least 2, because the runnable divides by half of it, and a value of 0 or 1
     * makes that divisor 0.
     */
    int intervalOfShowingCustomAd=30;//in seconds
    /**
     * Set by ShowOurCustomAd, and the runnable measures elapsed seconds from it.
     */
    long startTimeForCustomAd=0;
    int timerSeconds=0;
    /**
     * Index from CustomAdUtils.pickRandomNumber that is passed to the ad helpers, and it stays 1
     * until the first pick.
     */
    int randomN=1;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tab_3_screen1);
        activity=this;
        toolbar();
        // Runs before the online check because it assigns the views and bannerAdView that are
        // passed to CustomAdUtils below.
        customADinitiateUI();
         context = this;
        isDeviceOnline = CustomAdUtils.isDeviceOnline(context);
        if (isDeviceOnline)//if device is online,then check googleplayservice
        {
            isGooglePlayServiceAvailable = CustomAdUtils.isGooglePlayServiceAvailable(context);
            if (isGooglePlayServiceAvailable)//if google play service available then show google ads
                CustomAdUtils.showBannerAd(bannerAdView, customAdLayout, customAdIcon, customAdTextTitle, customAdTextDetails);
            else//if google play service not available then show our custom ads
                ShowOurCustomAd();
        } else//if device is not online then show our custom ads
            ShowOurCustomAd();

        findViewById(R.id.ivQrScanner)
                .setOnClickListener(v -> {
                            // When permission is missing this only starts the request, and the
                            // scanner is then opened from onRequestPermissionsResult.
                            if(checkPermissions()) {
                                Intent it = new Intent(activity, QRCodeAndBarcodeActivity.class);
                                activity.startActivity(it);
                            }
                        }
                );
    }

    /**
     * Returns true only if CAMERA is already granted; otherwise it fires an asynchronous request
     * with code 101 and returns false.
     */
    public boolean checkPermissions(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA}, 101);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if (requestCode == 101) {
            // An empty grantResults array, as from a cancelled request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent it = new Intent(activity, QRCodeAndBarcodeActivity.class);
                activity.startActivity(it);
            } else {
                Toast.makeText(context, "Camera permission is required for scanning", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void customADinitiateUI()
    {
        context = this;
        customAdLayout = (RelativeLayout) findViewById(R.id.customAdLayout);
        customAdIcon = (ImageView) findViewById(R.id.customAdIcon);
        customAdTextTitle = (TextView) findViewById(R.id.customAdTextTitle);
        customAdTextDetails = (TextView) findViewById(R.id.customAdTextDetails);
        bannerAdView = Utils.initBannerAd(activity);
    }
/*for change text and icon after specific interval*/
    Handler timerHandlerForCustomAd = new Handler();
    /**
     * Ticks every 500 ms, so each whole second is usually seen on two ticks and a matching branch
     * can run on both of them. With the default of 30, both modulo checks match at 0 s, a new ad
     * is picked at 5 s, and only the description is refreshed at 15 s and 45 s. At 30 s the
     * description is set for the old index first, then a new index is picked and shown.
     */
    Runnable timerRunnableForCustomAd = new Runnable()
    {
        @Override
        public void run() {
            long millis = System.currentTimeMillis() - startTimeForCustomAd;
            timerSeconds = (int) (millis / 1000);
            // Reposting here keeps the loop going until removeCallbacks runs in ShowOurCustomAd or
            // onDestroy.
            timerHandlerForCustomAd.postDelayed(this, 500);

            int timeForHalfInterval=intervalOfShowingCustomAd/2;
            if(timerSeconds==5)//after the first 5 seconds
            {
                randomN=CustomAdUtils.pickRandomNumber();
                CustomAdUtils.implementCustomAd(bannerAdView, customAdLayout, customAdIcon, customAdTextTitle, customAdTextDetails, randomN);
            }

            if(timerSeconds%timeForHalfInterval==0)
                CustomAdUtils.setCustomAdDescription(customAdTextTitle, customAdTextDetails, randomN);
            if(timerSeconds%intervalOfShowingCustomAd==0)//on every specific time interval, change custom ad
            {
                randomN=CustomAdUtils.pickRandomNumber();
                CustomAdUtils.implementCustomAd(bannerAdView, customAdLayout, customAdIcon, customAdTextTitle, customAdTextDetails, randomN);
            }
        }
    };
    public void ShowOurCustomAd()//start timer for changing custom ads
    {
        // Removing any pending run first means a repeated call restarts the count from zero
        // instead of running two loops.
        timerHandlerForCustomAd.removeCallbacks(timerRunnableForCustomAd);
        startTimeForCustomAd = System.currentTimeMillis();
        // A zero delay runs the first tick on the next pass of the main looper, with timerSeconds
        // at 0.
        timerHandlerForCustomAd.postDelayed(timerRunnableForCustomAd, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the custom ad timer, which would otherwise keep reposting itself.
        timerHandlerForCustomAd.removeCallbacks(timerRunnableForCustomAd);
    }

    private void toolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_chevron_left);
        }
        // The navigation arrow acts like the system back action.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((AppCompatTextView) findViewById(R.id.toolbar_title)).setText("Qr Scan");
    }
}
