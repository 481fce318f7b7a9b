package com.dropbox.client2.android;

import android.content.Context;

import com.dropbox.client2.session.AppKeyPair;

/**
 * Stand-in for the Dropbox SDK's Android session (not the real SDK). It holds the app's key pair
 * and the account's OAuth2 token; it is linked while it holds a token. There is no sign-in page
 * here: a started sign-in only finishes when completeSignIn hands back a token, the way the real
 * sign-in screen hands one back to the app.
 */
public class AndroidAuthSession {

	/** Token handed back by the sign-in screen, waiting for finishAuthentication. */
	private static String signInResult;

	private final AppKeyPair appKeyPair;
	private String accessToken;

	public AndroidAuthSession(AppKeyPair appKeyPair) {
		// Unlike the real SDK, a null key pair is not rejected here.
		this.appKeyPair = appKeyPair;
	}

	public void setOAuth2AccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOAuth2AccessToken() {
		return accessToken;
	}

	public boolean isLinked() {
		return accessToken != null;
	}

	/** Forgets the token. */
	public void unlink() {
		accessToken = null;
	}

	/** Starts a new sign-in; an answer left by an earlier one is dropped. */
	public void startOAuth2Authentication(Context context) {
		// The context is ignored; the real SDK starts its sign-in activity from it.
		signInResult = null;
	}

	/** True once the sign-in handed back a token that finishAuthentication has not taken yet. */
	public boolean authenticationSuccessful() {
		return signInResult != null;
	}

	/**
	 * Takes the token of the finished sign-in into this session.
	 *
	 * @throws IllegalStateException when no sign-in has finished
	 */
	public void finishAuthentication() throws IllegalStateException {
		if (signInResult == null) {
			throw new IllegalStateException("No sign-in has finished");
		}
		accessToken = signInResult;
		signInResult = null;
	}

	/** Stands for the user finishing the sign-in page: hands the account's token back to the app. */
	public static void completeSignIn(String accessToken) {
		signInResult = accessToken;
	}
}
