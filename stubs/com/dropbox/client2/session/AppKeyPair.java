package com.dropbox.client2.session;

/**
 * Stand-in for the Dropbox SDK's app key pair (not the real SDK): the app's key and secret as
 * given to the session.
 */
public class AppKeyPair {

	public final String key;
	public final String secret;

	public AppKeyPair(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
