/*
 * Checks MainActivity's routing and its purchase bookkeeping. On a first start, with no
 * "key_first_time" preference stored, it opens the tutorial and finishes itself. Once that flag is
 * false, each home button starts its own screen. The static purchase helpers record a product,
 * together with a change-time key, only after PlayBilling reports it bought.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import com.melvolio.contact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.PlayBilling;
import contacts.MainActivityShare;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartOpensFirstRunScreen() {
        // Default preferences are empty here, which counts as a first start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFirstTimeTutorialActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // Marking the first run as done keeps the tutorial from replacing the home screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("key_first_time", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.btnBackupOptions, R.id.btnContactFiles, R.id.btnShareContacts,
                R.id.btnDirectShare, R.id.btnQrScan, R.id.btnSettings};
        Class<?>[] screens = {BackupOptionsActivity.class, LocalfileTabsActivity.class,
                ShareContactActivity.class, MainActivityShare.class, ScanQrCodeActivity.class,
                SettingsActivity.class};
        // buttons and screens are paired by index, so the two arrays must keep the same order and
        // length.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void purchaseIsRecordedOnlyWhenTheStoreReportsItBought() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                RuntimeEnvironment.getApplication());
        // Before the store reports the product bought, a request records neither the purchase nor
        // the change-time key.
        MainActivity.requestPurchase(prefs, "adfree_cbu");
        assertFalse(MainActivity.isPurchased(prefs, "adfree_cbu"));
        assertFalse(prefs.contains("IN_APP_PURCHASED_ITEM_CHANGED_TIME"));

        // Once PlayBilling reports the product bought, the same request records it and writes the
        // change-time key.
        PlayBilling.markBoughtForTest("adfree_cbu");
        MainActivity.requestPurchase(prefs, "adfree_cbu");
        assertTrue(MainActivity.isPurchased(prefs, "adfree_cbu"));
        assertTrue(prefs.contains("IN_APP_PURCHASED_ITEM_CHANGED_TIME"));
    }
}
