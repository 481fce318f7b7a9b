/*
 * The constructor builds the session from the app key pair and restores a stored token if one
 * exists, so getDropBoxAPI works at once for an account linked earlier. startLoginProcess and
 * storeAuth are the two halves of a sign-in. The first opens the Dropbox flow, and the second
 * saves the token once the caller sees the flow finished. That saved token feeds the next
 * constructor. upload uses whatever session the API holds at that moment.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.melvolio.contact.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the Dropbox API from the app's key pair and the token kept in the default preferences
 * under "dropboxlogin", the key SettingsActivity listens to, and links or unlinks the account.
 */
public class DropboxConfig {

	/** Preference key of the account's OAuth2 token. */
	private static final String ACCESS_TOKEN_KEY = "dropboxlogin";

	private final Context context;
	private final DropboxAPI<AndroidAuthSession> mApi;

	public DropboxConfig(Context context) {
		this.context = context;
		AppKeyPair appKeys = new AppKeyPair(context.getString(R.string.dropbox_app_key),
				context.getString(R.string.dropbox_app_secret));
		AndroidAuthSession session = new AndroidAuthSession(appKeys);
		// Null means no account has been linked yet, and the session is left without a token.
		String token = getPrefs().getString(ACCESS_TOKEN_KEY, null);
		if (token != null) {
			session.setOAuth2AccessToken(token);
		}
		mApi = new DropboxAPI<AndroidAuthSession>(session);
	}

	public DropboxAPI<AndroidAuthSession> getDropBoxAPI() {
		return mApi;
	}

	/**
	 * Linked: unlinks and forgets the stored token. Not linked: opens the Dropbox sign-in, whose
	 * token storeAuth keeps once the caller sees it finished.
	 *
	 * @param loggedIn whether the account is linked now
	 * @param unused   SettingsActivity passes false; nothing here reads it
	 * @return the linked state after the call
	 */
	public boolean startLoginProcess(boolean loggedIn, boolean unused) {
		if (loggedIn) {
			mApi.getSession().unlink();
			// Removing the key means the next DropboxConfig also starts without a token.
			getPrefs().edit().remove(ACCESS_TOKEN_KEY).commit();
			return false;
		}
		mApi.getSession().startOAuth2Authentication(context);
		// loggedIn is false on this path, so the call reports not linked until storeAuth has saved
		// the new token.
		return loggedIn;
	}

	/**
	 * Uploads the file into the account's root under its own name.
	 *
	 * @return false when the account is not linked or the upload failed
	 */
	public boolean upload(File file) {
		try (InputStream inputStream = new FileInputStream(file)) {
			// The file length tells putFile how many bytes to take from the stream. The two nulls
			// pass no parent revision and no progress listener. The stream is closed by the try
			// block whether the upload succeeds or throws.
			mApi.putFile("/" + file.getName(), inputStream, file.length(), null, null);
			return true;
		} catch (IOException | DropboxException e) {
			Log.e(Constants.LOG_TAG, "Dropbox upload failed", e);
			return false;
		}
	}

	/** Keeps the session's OAuth2 token for the next start. */
	public void storeAuth(AndroidAuthSession session) {
		String token = session.getOAuth2AccessToken();
		// Nothing is written while the session has no token, so the stored value stays as it was.
		if (token != null) {
			getPrefs().edit().putString(ACCESS_TOKEN_KEY, token).commit();
		}
	}

	private SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
