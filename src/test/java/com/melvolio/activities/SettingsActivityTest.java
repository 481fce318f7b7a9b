package com.melvolio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dropbox.client2.android.AndroidAuthSession;
import com.melvolio.contact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The same preferences file the activity uses, so values written here before start are what it
     * loads, and its writes show up here.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    /**
     * Accounts must exist before the activity is built because its email list is read then;
     * calling with no arguments adds none.
     */
    private void start(String... accountEmails) {
        for (String email : accountEmails) {
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account(email, "com.google"));
        }
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    /** Clicks the entry with this key in the list, as a tap on its row does. */
    private void click(String key) {
        // The root adapter holds the rows in display order; the matching position is handed to
        // onItemClick, the same call a row tap makes. Identity comparison works because
        // findPreference returns the object the adapter holds; if the key is not on the screen
        // nothing is clicked.
        Preference pref = activity.findPreference(key);
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                screen.onItemClick(null, null, i, 0);
            }
        }
    }

    /** Opens the list entry with this key and picks the item at index. */
    private void choose(String key, int index) {
        click(key);
        // ListPreference shows a framework dialog, hence android.app.AlertDialog here and not the
        // appcompat one used for the other dialogs.
        android.app.AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(index);
        // The list closes itself through its decor view, which is never attached here.
        list.dismiss();
        // Runs what the pick and the dismissal posted, such as the change listener and any
        // restart.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toolbarIsTheActionBar() {
        start();

        assertTrue(activity.getSupportActionBar() != null);
        assertEquals("Settings", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void choosingReceiverEmailFromListStoresIt() {
        // Two accounts give two list entries, so index 1 is the second address.
        start("first@example.com", "second@example.com");

        choose("receiverEmailList", 1);

        assertEquals("second@example.com", prefs.getString("receiver_email", null));
        // The summary is updated along with the stored value.
        assertEquals("second@example.com", activity.findPreference("receiverEmailList").getSummary());
    }

    @Test
    public void setEmailWithEmptyEntryKeepsFirstAddressAndWarns() {
        prefs.edit().putString("receiver_email", "old@example.com").commit();
        start("first@example.com");

        // With one account, index 1 is the entry after it, the one that opens the address dialog.
        choose("receiverEmailList", 1);
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("first@example.com", prefs.getString("receiver_email", null));
        assertEquals("Please Enter a email address", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingAnotherLanguageRestartsScreenInIt() {
        start();

        // Index 3 of the language list is stored as "france"; the screen then starts a fresh
        // SettingsActivity and finishes itself so its texts reload in French.
        choose("key_language", 3);

        assertEquals("france", prefs.getString("key_language", null));
        assertEquals("fr", Locale.getDefault().getLanguage());
        Intent restarted = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), restarted.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedLanguageIsAppliedOnOpening() {
        // The stored value is read and applied to the default locale during creation, with no pick
        // on screen.
        prefs.edit().putString("key_language", "Bengali").commit();
        start();

        assertEquals("bn", Locale.getDefault().getLanguage());
    }

    @Test
    public void dropboxEntryTitleFollowsTheLink() {
        // Dropbox chosen as the auto-backup method, and a token kept from an earlier sign-in.
        prefs.edit().putInt("key_autobackup_method", 1)
                .putString("dropboxlogin", "earlier-token").commit();
        start();
        // Index 1 of the backup type is Auto, which adds the method and Dropbox entries; with a
        // token already stored the entry reads Unlink.
        choose("key_backup_type", 1);
        Preference dropbox = activity.findPreference("dropboxlogin");
        assertEquals("Unlink from dropbox", dropbox.getTitle());

        // A tap while linked removes the token and flips the title back.
        click("dropboxlogin");

        assertEquals("Link to dropbox", dropbox.getTitle());
        assertFalse(prefs.contains("dropboxlogin"));
    }

    @Test
    public void finishedSignInIsKeptAndShownAsLinked() {
        prefs.edit().putInt("key_autobackup_method", 1).commit();
        start();
        choose("key_backup_type", 1);
        click("dropboxlogin");
        // Finishes the sign-in started by the tap, handing over "new-token".
        AndroidAuthSession.completeSignIn("new-token");

        // The resume is where the finished sign-in is read, stored and the screen rebuilt.
        controller.pause().resume();

        assertEquals("new-token", prefs.getString("dropboxlogin", null));
        // The screen is built afresh on each resume, in Auto mode: backup type, receiver email,
        // language, the method and the Dropbox entry; the email list holds "Set Email" once.
        assertEquals(5, activity.getPreferenceScreen().getPreferenceCount());
        // One entry shows the rebuild does not append a second "Set Email" item each time.
        assertEquals(1, ((ListPreference) activity.findPreference("receiverEmailList")).getEntries().length);
        assertEquals("Unlink from dropbox", activity.findPreference("dropboxlogin").getTitle());
    }

    @Test
    public void autoBackupSchedulesWeeklyServiceAndNotifyCancelsIt() {
        start();
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);

        choose("key_backup_type", 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Auto backup schedules a repeating alarm every 7 × 86,400,000 ms = 604,800,000 ms whose
        // PendingIntent starts ContactBackupService.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
        assertEquals(ContactBackupService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Index 0 is Notify; picking it cancels the alarm, so none is left.
        choose("key_backup_type", 0);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void tickingDropboxMethodShowsDropboxEntry() {
        start();
        choose("key_backup_type", 1);
        Preference method = activity.findPreference("key_autobackup_type");
        assertSame(method, activity.getPreferenceScreen().findPreference("key_autobackup_type"));
        // With the method still at its default, the Dropbox entry is not on the screen.
        assertNull(activity.getPreferenceScreen().findPreference("dropboxlogin"));

        // The method entry has its own row layout; getView inflates it so its RadioButton can be
        // checked as a user would, and the check listener stores 1 and adds the Dropbox entry.
        View row = method.getView(null, activity.getListView());
        ((RadioButton) row.findViewById(R.id.radioDropbox)).setChecked(true);

        assertEquals(1, prefs.getInt("key_autobackup_method", 0));
        assertEquals("Link to dropbox", activity.getPreferenceScreen().findPreference("dropboxlogin").getTitle());
    }

    @Test
    public void leavingAutoBackupWithoutEmailAsksToGoBackToNotify() {
        // Auto backup with an empty receiver address is the state in which leaving asks first.
        prefs.edit().putString("key_backup_type", "Auto backup").putString("receiver_email", "").commit();
        start();

        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The positive answer switches the type to Notify and closes the screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Notify to backup", prefs.getString("key_backup_type", null));
        assertTrue(activity.isFinishing());
    }
}
