/*
 * Tests the automatic weekly backup carried out by ContactBackupService. One test has
 * SettingsActivity schedule the alarm from the backup-type preference, takes the intent held in
 * that alarm's PendingIntent, and runs it. The service must then start a mail send to the stored
 * receiver with the contacts as a content URI. The other test starts the service directly with the
 * Dropbox method and a stored login, and checks the uploaded VCF and that no mail app is opened.
 * run() waits until the service calls stopSelf.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import testutil.TestContacts;

/** The weekly auto backup: the alarm Settings schedules starts the service, which hands the VCF on. */
@RunWith(RobolectricTestRunner.class)
public class ContactBackupServiceTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Only write-storage and read-contacts permissions are granted; the service needs nothing
        // more here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        TestContacts.install();
        TestContacts.add(app, "Ann Lee", "5550101", null);
        TestContacts.add(app, "Bob Ray", "5550202", null);
    }

    @Test
    public void firedAlarmMailsContactsToReceiver() throws Exception {
        prefs.edit().putString("receiver_email", "me.owner@example.org").commit();
        // The receiver is stored before SettingsActivity is set up, and the backup type is changed
        // only after setup, while the activity is live; the next scheduled alarm read below is the
        // one that results.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        prefs.edit().putString("key_backup_type", "Auto backup").commit();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // Clears anything SettingsActivity started, so the next started activity is the service's
        // mail intent.
        shadowOf(app).clearNextStartedActivities();

        run(fired);

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"me.owner@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertNames(app.getContentResolver().openInputStream(stream));
    }

    @Test
    public void dropboxMethodUploadsToLinkedAccount() throws Exception {
        File uploaded = new File(System.getProperty("java.io.tmpdir"), "dropbox/Contacts.vcf");
        uploaded.delete();
        prefs.edit().putInt("key_autobackup_method", 1).putString("dropboxlogin", "token").commit();

        run(new Intent(app, ContactBackupService.class));

        assertNames(new FileInputStream(uploaded));
        // The Dropbox method uploads without starting any mail app.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        uploaded.delete();
    }

    /**
     * Builds, creates and starts the service with flags 0 and start id 1, then waits until it
     * stops itself, which marks the backup as done.
     */
    private static void run(Intent intent) {
        ContactBackupService service = Robolectric.buildService(ContactBackupService.class, intent)
                .create().startCommand(0, 1).get();
        BackupOptionsActivityTest.waitUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    private static void assertNames(InputStream vcf) throws Exception {
        List<VCard> cards = Ezvcard.parse(vcf).all();
        assertEquals(2, cards.size());
        assertEquals("Ann Lee", cards.get(0).getFormattedName().getValue());
        assertEquals("Bob Ray", cards.get(1).getFormattedName().getValue());
    }
}
