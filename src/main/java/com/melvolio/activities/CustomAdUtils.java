/*
 * Switches one screen area between a banner ad and a custom ad built from local resources; each
 * show method hides the other view first. A caller picks an index with pickRandomNumber and passes
 * it to implementCustomAd, which sets the icon and both texts from parallel resource arrays.
 * isDeviceOnline and isGooglePlayServiceAvailable give the caller the checks for choosing between
 * the two.
 */
package com.melvolio.activities;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melvolio.contact.R;
import com.utils.Utils;

import java.util.Random;

/**
 * Chooses between the ad service's banner and the app's own custom ads. Custom ad n has the icon
 * CUSTOM_AD_ICONS[n] and the n-th item of the string-arrays custom_ad_titles and custom_ad_texts.
 */
public class CustomAdUtils {

    /**
     * Its length bounds pickRandomNumber, so custom_ad_titles and custom_ad_texts must have at
     * least as many items. An icon added without both strings makes setCustomAdDescription throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] CUSTOM_AD_ICONS = {
            R.drawable.custom_ad_icon_backup,
            R.drawable.custom_ad_icon_share
    };

    /**
     * One generator is shared by all calls.
     */
    private static final Random random = new Random();

    /**
     * Whether the active network is connected.
     */
    public static boolean isDeviceOnline(Context context) {
        return Utils.isNetworkAvailable(context);
    }

    /**
     * Whether the Play services package is installed.
     */
    public static boolean isGooglePlayServiceAvailable(Context context) {
        return Utils.isAppInstalled(context, "com.google.android.gms");
    }

    /**
     * Loads a banner into the view.
     */
    public static void showBannerAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads the banner and hides the custom ad.
     */
    public static void showBannerAd(AdView adView, RelativeLayout customAdLayout, ImageView customAdIcon,
                                    TextView customAdTextTitle, TextView customAdTextDetails) {
        // The custom ad is hidden before the banner is shown, so the two never share the slot. The
        // icon and text views are left as they were.
        customAdLayout.setVisibility(View.GONE);
        adView.setVisibility(View.VISIBLE);
        showBannerAd(adView);
    }

    /**
     * A random index of the custom ads.
     */
    public static int pickRandomNumber() {
        // The bound of nextInt is exclusive, so with two icons this returns 0 or 1.
        return random.nextInt(CUSTOM_AD_ICONS.length);
    }

    /**
     * Hides the banner and shows custom ad n: its icon, title and text.
     */
    public static void implementCustomAd(AdView adView, RelativeLayout customAdLayout, ImageView customAdIcon,
                                         TextView customAdTextTitle, TextView customAdTextDetails, int n) {
        adView.setVisibility(View.GONE);
        customAdLayout.setVisibility(View.VISIBLE);
        customAdIcon.setImageResource(CUSTOM_AD_ICONS[n]);
        setCustomAdDescription(customAdTextTitle, customAdTextDetails, n);
    }

    /**
     * Shows custom ad n's title and text.
     */
    public static void setCustomAdDescription(TextView customAdTextTitle, TextView customAdTextDetails, int n) {
        // Resources come from the title view's context, so no Context parameter is needed.
        Resources resources = customAdTextTitle.getResources();
        // Index n of each array belongs to the same ad as CUSTOM_AD_ICONS[n]; for example, n = 1
        // shows the second icon, title and text.
        customAdTextTitle.setText(resources.getStringArray(R.array.custom_ad_titles)[n]);
        customAdTextDetails.setText(resources.getStringArray(R.array.custom_ad_texts)[n]);
    }
}
