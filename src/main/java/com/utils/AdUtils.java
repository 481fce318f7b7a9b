/*
 * Keeps a single interstitial in a static field. Each LoadInterstitalAd call replaces it with a
 * fresh request, and ShowInterstitalAd does nothing until that latest one has loaded.
 */
package com.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The full-screen ad: loaded by a screen when it opens, shown after a finished task.
 */
public class AdUtils {

	private static InterstitialAd interstitialAd;

	public static void LoadInterstitalAd(Activity activity) {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/** Shows the interstitial if one has loaded. */
	public static void ShowInterstitalAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
