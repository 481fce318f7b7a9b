/*
 * Drives BackupOptionsActivity through Robolectric and reads back what each backup produced. A
 * test ticks a destination box and presses the backup button. For destinations that go through
 * RestoreActivityWithCircularProgress, backup() picks out the matching progress intent and
 * runProgress() runs that screen until it finishes. VCF output is parsed with ez-vcard and PDF
 * output with iText, and LocalfileTabsActivity is opened to check what its tabs list. Background
 * work is awaited with waitUntil, which keeps idling the main looper. Every test relies on the two
 * contacts from setUp, in the order they are added.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.melvolio.contact.R;
import com.melvolio.data.LocalVcfFile;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import testutil.TestContacts;

/**
 * Backups started from BackupOptionsActivity's own button, through the progress screen, and the
 * contact files screen that shows what they saved.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupOptionsActivityTest {
    private Application app;
    /**
     * Root of emulated external storage; every backup folder checked below, "ContactBackup/VCF
     * files" and "ContactBackup/PDF files", sits under it.
     */
    private File storage;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage and contact permissions are granted up front, so no test meets a permission
        // prompt before its backup runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // Ann Lee is added with an email and Bob Ray without one, so the email test can see a
        // field being dropped and assertNames can expect exactly these two names in this order.
        TestContacts.install();
        TestContacts.add(app, "Ann Lee", "5550101", "ann@example.com");
        TestContacts.add(app, "Bob Ray", "5550202", null);
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void emailAsksFieldsThenSendsVcfWithoutUntickedOne() throws Exception {
        BackupOptionsActivity activity = Robolectric.buildActivity(BackupOptionsActivity.class).setup().get();
        activity.findViewById(R.id.btnBackup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the default selection, pressing backup first opens a field-choice dialog instead of
        // starting the progress screen, so nothing has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Untick "Emails" and press OK: the email backup starts.
        AlertDialog fields = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the dialog's list is the "Emails" entry; clicking it unticks that field
        // before OK is pressed.
        fields.getListView().performItemClick(null, 1, 1);
        fields.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent email = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("email", email.getStringExtra("backupoption"));
        // The same intent the activity started for a result is replayed into a real progress
        // activity, which must finish with RESULT_OK.
        Activity progress = runProgress(email);
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());

        // The share chooser is started by the progress screen, not by the options activity, so it
        // is taken from the application's queue.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The VCF is handed to the mail app as a content URI and not a file path, and the test
        // reads it back through the content resolver.
        assertEquals("content", stream.getScheme());
        VCard ann = Ezvcard.parse(app.getContentResolver().openInputStream(stream)).first();
        assertEquals("Ann Lee", ann.getFormattedName().getValue());
        assertEquals("5550101", ann.getTelephoneNumbers().get(0).getText());
        // The unticked "Emails" field is left out of the card even though Ann Lee has an address.
        assertTrue(ann.getEmails().isEmpty());
    }

    @Test
    public void storageVcfIsListedCountedAndDeleted() throws Exception {
        Activity progress = runProgress(backup(R.id.chkSdcard, "sdcard"));
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        File dir = new File(storage, "ContactBackup/VCF files");
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // Saved files are named "Contacts_" plus any text and end in ".vcf"; only that shape is
        // checked.
        assertTrue(saved[0].getName().matches("Contacts_.*\\.vcf"));
        assertNames(new FileInputStream(saved[0]), "Ann Lee", "Bob Ray");
        // The success toast names the folder the file was written to.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(dir.getPath()));

        // The VCF tab lists it; its bottom sheet counts the contacts, then deletes the file.
        FragmentActivity tabs = Robolectric.buildActivity(LocalfileTabsActivity.class).setup().get();
        ListView list = tabList(tabs, LocalFilesVcfFragment.class);
        // The tab fills its adapter in the background, so the adapter can still be null or empty
        // when the fragment first shows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(saved[0].getName(), ((LocalVcfFile) list.getAdapter().getItem(0)).getFileName());
        list.performItemClick(null, 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView tvContacts = sheet.findViewById(R.id.tvContacts);
        // The sheet counts the cards in the file asynchronously; "Contacts: 2" matches the two
        // contacts from setUp.
        waitUntil(() -> "Contacts: 2".contentEquals(tvContacts.getText()));
        ListView menu = sheet.findViewById(R.id.listView);
        assertEquals(3, menu.getAdapter().getCount());
        // The third of the sheet's three entries (index 2) deletes the file.
        menu.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved[0].exists());
        // After the delete the list reloads to empty, and the status text beside the list then
        // shows the no-files message.
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(app.getString(R.string.nocontactfile_exists_toshow_string),
                ((TextView) ((View) list.getParent()).findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void vcfTabListsNewestFirst() throws Exception {
        File dir = new File(storage, "ContactBackup/VCF files");
        dir.mkdirs();
        File morning = new File(dir, "morning.vcf");
        File afternoon = new File(dir, "afternoon.vcf");
        morning.createNewFile();
        afternoon.createNewFile();
        Calendar time = Calendar.getInstance();
        // Both files get the same day and differ only in hour, 11:00 and 13:00, so the later one
        // (afternoon.vcf) must be listed first.
        time.set(2026, Calendar.JANUARY, 5, 11, 0);
        morning.setLastModified(time.getTimeInMillis());
        time.set(Calendar.HOUR_OF_DAY, 13);
        afternoon.setLastModified(time.getTimeInMillis());

        FragmentActivity tabs = Robolectric.buildActivity(LocalfileTabsActivity.class).setup().get();
        ListView list = tabList(tabs, LocalFilesVcfFragment.class);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("afternoon.vcf", ((LocalVcfFile) list.getAdapter().getItem(0)).getFileName());
    }

    /** MediaStore's index of files, which has indexed the VCF folder. */
    public static class MediaIndex extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.Files.FileColumns.DATA});
            for (File f : new File(Environment.getExternalStorageDirectory(), "ContactBackup/VCF files").listFiles()) {
                rows.addRow(new Object[] {f.getPath()});
            }
            return rows;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void vcfTabListsFileIndexedByMediaStoreOnce() throws Exception {
        File dir = new File(storage, "ContactBackup/VCF files");
        dir.mkdirs();
        new File(dir, "saved.vcf").createNewFile();
        // Registering the provider under MediaStore.AUTHORITY makes the tab's MediaStore lookups
        // reach MediaIndex.
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);

        FragmentActivity tabs = Robolectric.buildActivity(LocalfileTabsActivity.class).setup().get();
        ListView list = tabList(tabs, LocalFilesVcfFragment.class);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // saved.vcf is present on disk and in the provider's rows, so a count of exactly 1 shows
        // it is not listed twice.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void storagePdfHoldsEachContactAndOpensPdfTab() throws Exception {
        BackupOptionsActivity activity = Robolectric.buildActivity(BackupOptionsActivity.class).setup().get();
        activity.findViewById(R.id.chkSdcard).performClick();
        activity.findViewById(R.id.chkPdf).performClick();
        activity.findViewById(R.id.btnBackup).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        File[] pdfs = new File(storage, "ContactBackup/PDF files").listFiles();
        assertEquals(1, pdfs.length);
        PdfReader reader = new PdfReader(pdfs[0].getPath());
        // All four names and numbers must appear on the first page.
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        for (String s : new String[]{"Ann Lee", "5550101", "Bob Ray", "5550202"}) {
            assertTrue(s, text.contains(s));
        }

        Intent tabsIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalfileTabsActivity.class.getName(), tabsIntent.getComponent().getClassName());
        FragmentActivity tabs = Robolectric.buildActivity(LocalfileTabsActivity.class, tabsIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The intent opens the tabs screen on page 1, the PDF tab.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) tabs.findViewById(R.id.viewPager)).getCurrentItem());
        // The PDF tab lists the file; a tap opens it.
        ListView list = tabList(tabs, LocalFilesPdfFragment.class);
        assertEquals(1, list.getAdapter().getCount());
        // PDF entries use the same LocalVcfFile item type as the VCF tab.
        assertEquals(pdfs[0].getName(), ((LocalVcfFile) list.getAdapter().getItem(0)).getFileName());
        list.performItemClick(null, 0, 0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdfs[0].getName(), view.getData().getLastPathSegment());
    }

    @Test
    public void storagePdfTakesContactWithoutNameOrNumber() throws Exception {
        // Adds a third contact with no name, number or email; the PDF must still be written with
        // the other two and the success toast shown.
        TestContacts.add(app, null, null, null);
        startStoragePdf();

        File[] pdfs = new File(storage, "ContactBackup/PDF files").listFiles();
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdfs[0].getPath()), 1);
        assertTrue(text, text.contains("Ann Lee") && text.contains("Bob Ray"));
        assertEquals(app.getString(R.string.pdf_saved_successfully_string), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePdfThatCannotBeWrittenIsReportedAsFailed() throws Exception {
        // A file stands where the PDF folder goes.
        new File(storage, "ContactBackup").mkdirs();
        // A plain file takes the PDF folder's path, so the folder cannot be created there and the
        // failure toast is expected.
        new File(storage, "ContactBackup/PDF files").createNewFile();
        startStoragePdf();

        assertEquals(app.getString(R.string.backup_failed_string), ShadowToast.getTextOfLatestToast());
    }

    /** Saves the contacts as a PDF in storage and waits until the files screen is started. */
    private void startStoragePdf() {
        BackupOptionsActivity activity = Robolectric.buildActivity(BackupOptionsActivity.class).setup().get();
        activity.findViewById(R.id.chkSdcard).performClick();
        activity.findViewById(R.id.chkPdf).performClick();
        activity.findViewById(R.id.btnBackup).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void printWritesContactsPdfAndViewsIt() {
        BackupOptionsActivity activity = Robolectric.buildActivity(BackupOptionsActivity.class).setup().get();
        activity.findViewById(R.id.chkPrint).performClick();
        activity.findViewById(R.id.btnBackup).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        File pdf = new File(storage, "ContactBackup/PDF files/contactspdf.pdf");
        assertTrue(pdf.length() > 0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("contactspdf.pdf", view.getData().getLastPathSegment());
    }

    @Test
    public void dropboxUploadsOnlyWhenLinked() throws Exception {
        File uploaded = new File(System.getProperty("java.io.tmpdir"), "dropbox/mailTempVCF.vcf");
        // Removes any upload left from an earlier run, so neither the absence check nor the
        // content check can pass on a stale file.
        uploaded.delete();
        Intent dropbox = backup(R.id.chkDropbox, "dropbox");

        // Not linked: nothing goes up, the user is sent to the settings.
        Activity progress = runProgress(dropbox);
        // Without a "dropboxlogin" preference the progress screen finishes without RESULT_OK,
        // toasts the settings hint and uploads nothing.
        assertNotEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        assertEquals(app.getString(R.string.link_dropbox_in_settings_string), ShadowToast.getTextOfLatestToast());
        assertFalse(uploaded.exists());

        // Linked: the VCF is uploaded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dropboxlogin", "token").commit();
        // The same progress intent is replayed; the stored token alone is what changes the
        // outcome.
        progress = runProgress(dropbox);
        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        assertNames(new FileInputStream(uploaded), "Ann Lee", "Bob Ray");
        uploaded.delete();
    }

    @Test
    public void dropboxChoiceStartsOnlyDropboxAndIsRestoredNextTime() {
        BackupOptionsActivity activity = Robolectric.buildActivity(BackupOptionsActivity.class).setup().get();
        activity.findViewById(R.id.chkDropbox).performClick();
        activity.findViewById(R.id.btnBackup).performClick();
        assertEquals("dropbox", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("backupoption"));
        // Only the Dropbox progress screen is started; no second one follows it.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        BackupOptionsActivity next = Robolectric.buildActivity(BackupOptionsActivity.class).setup().get();
        // A freshly built activity restores the last choice, Dropbox ticked and Email not.
        assertTrue(((CompoundButton) next.findViewById(R.id.chkDropbox)).isChecked());
        assertFalse(((CompoundButton) next.findViewById(R.id.chkEmail)).isChecked());
    }

    /** Checks the destination box, presses backup: the progress intent. */
    private Intent backup(int checkBoxId, String option) {
        BackupOptionsActivity activity = Robolectric.buildActivity(BackupOptionsActivity.class).setup().get();
        activity.findViewById(checkBoxId).performClick();
        activity.findViewById(R.id.btnBackup).performClick();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (option.equals(started.intent.getStringExtra("backupoption"))) {
                assertEquals(RestoreActivityWithCircularProgress.class.getName(), started.intent.getComponent().getClassName());
                // Clears the application's queue so that later getNextStartedActivity calls see
                // only what the progress screen starts.
                shadowOf(app).clearNextStartedActivities();
                return started.intent;
            }
        }
        throw new AssertionError("no " + option + " progress screen");
    }

    private Activity runProgress(Intent intent) {
        Activity progress = Robolectric.buildActivity(RestoreActivityWithCircularProgress.class, intent).setup().get();
        // The progress screen calls finish when its work is done, so isFinishing marks completion.
        waitUntil(progress::isFinishing);
        return progress;
    }

    private static ListView tabList(FragmentActivity tabs, Class<? extends Fragment> tab) {
        // Idling first lets the tabs screen attach its fragments before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.localFilesListview);
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    private static void assertNames(InputStream vcf, String... names) throws Exception {
        List<VCard> cards = Ezvcard.parse(vcf).all();
        // The stream is closed here, so callers can pass a freshly opened stream without closing
        // it themselves.
        vcf.close();
        assertEquals(names.length, cards.size());
        // Cards are compared by index, so the file must keep the order the contacts were added.
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], cards.get(i).getFormattedName().getValue());
        }
    }

    /** Runs the main looper while background work finishes. */
    static void waitUntil(BooleanSupplier done) {
        // At most 500 rounds with a 20 ms sleep each, about ten seconds. Each round idles the main
        // looper so results posted by background work get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
