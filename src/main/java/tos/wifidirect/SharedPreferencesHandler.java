/*
 * Every call opens the same private preferences file by name. setStringValues uses apply, so the
 * value is in memory at once and reaches disk later, and a read right after already sees it. A
 * missing key reads as the empty string, never null.
 */
package tos.wifidirect;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Wi-Fi Direct connection values ("GroupOwnerAddress", "ServerBoolean", "WiFiClientIp")
 * in the app's own preferences file, where Utils.sendVcf reads them.
 */
public class SharedPreferencesHandler {

    private static final String PREFS_NAME = "wifidirect";

    /**
     * Returns the value stored under key, or "" when none is stored.
     */
    public static String getStringValues(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * Stores value under key.
     */
    public static void setStringValues(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
