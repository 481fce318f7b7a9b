/*
 * Each creation decides between the first-run screen and the home buttons, and the flag is cleared
 * before the redirect so the tutorial shows once. Each button starts its screen on top of this
 * one. The two static methods keep in-app purchases as booleans in the SharedPreferences passed
 * in, keyed by item name.
 */
package com.melvolio.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvolio.contact.R;
import com.utils.AdUtils;
import com.utils.Utils;

import billing.PlayBilling;
import contacts.MainActivityShare;

/**
 * Home screen with one button for each of the app's screens. The very first start opens the
 * first-run screen instead, which comes back here when it is done.
 */
public class MainActivity extends AppCompatActivity {

    private static final String KEY_FIRST_TIME = "key_first_time";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.getFirstTime(this, KEY_FIRST_TIME)) {
            // The flag is cleared before leaving, so even an abandoned tutorial is not shown on
            // the next start.
            Utils.putFirstTime(this, KEY_FIRST_TIME, false);
            startActivity(new Intent(this, UserFirstTimeTutorialActivity.class));
            // finish plus return skips setContentView and the button wiring, which would otherwise
            // run on an activity that is closing.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // Set by the restore screen when it comes back here after a restore.
        if (getIntent().hasExtra("showAd")) {
            AdUtils.ShowInterstitalAd();
        }

        openOnClick(R.id.btnBackupOptions, BackupOptionsActivity.class);
        openOnClick(R.id.btnContactFiles, LocalfileTabsActivity.class);
        openOnClick(R.id.btnShareContacts, ShareContactActivity.class);
        openOnClick(R.id.btnDirectShare, MainActivityShare.class);
        openOnClick(R.id.btnQrScan, ScanQrCodeActivity.class);
        openOnClick(R.id.btnSettings, SettingsActivity.class);
    }

    private void openOnClick(int buttonId, final Class<?> screen) {
        // Each tap starts a new instance of that screen above home.
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    /** The purchase of the item as recorded in the preferences. */
    public static boolean isPurchased(SharedPreferences prefs, String item) {
        // An item never recorded reads as not purchased.
        return prefs.getBoolean(item, false);
    }

    /**
     * Asks the store to buy the item and records it only when the store reports it bought.
     */
    public static void requestPurchase(SharedPreferences prefs, String item) {
        if (PlayBilling.purchase(item)) {
            // commit writes synchronously, so the flag and its change time are both stored before
            // this method returns.
            prefs.edit().putBoolean(item, true)
                    .putLong("IN_APP_PURCHASED_ITEM_CHANGED_TIME", System.currentTimeMillis())
                    .commit();
        }
    }
}
