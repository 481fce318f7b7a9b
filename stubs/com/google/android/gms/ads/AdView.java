package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad SDK's banner view (not the real SDK): an empty view that remembers whether
 * an ad was asked for. It serves no ad.
 */
public class AdView extends FrameLayout {

	private AdRequest lastRequest;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Skips the real view's ad size and unit ID checks.
		lastRequest = request;
	}

	/** The request of the last loadAd call, or null when none was made. */
	public AdRequest getLastRequest() {
		return lastRequest;
	}
}
