package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request (not the real SDK): built by its Builder, carries nothing.
 */
public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
