/*
 * Tests ShareContactActivity's three sharing routes, SMS text, email with a vCard attachment and
 * printing through a PDF, plus the alert for an empty selection. setUp fills the contacts provider
 * with Ann and Bob, grants the contact and storage permissions and makes AsyncTasks run on the
 * calling thread, all before the activity is built, so the list is loaded after one looper idle.
 * Each test ticks both rows, presses a share view through click and then reads the started Intent
 * or the file that was written. RecordingPrintManager replaces PrintManager.print so the print
 * path can be checked without a print service.
 */
package com.melvolio.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.melvolio.contact.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import testutil.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class ShareContactActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShareContactActivity activity;

    /** Robolectric has no print service: this records what the app hands to PrintManager. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static because Robolectric creates the shadow itself; the fields hold the last job from
         * the print call until the asserts, and nothing clears them between tests.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
                PrintAttributes attributes) {
            jobName = printJobName;
            adapter = documentAdapter;
            // The test never reads the PrintJob, so null is enough.
            return null;
        }
    }

    @Before
    public void setUp() {
        TestContacts.install();
        TestContacts.add(app, "Ann Lee", "555-0101", "ann@example.com");
        TestContacts.add(app, "Bob Hart", "555-0202", null);
        // Granted before the build so the activity can read contacts and write its files without
        // prompting.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each AsyncTask's background work then runs synchronously inside execute, so only its
        // posted completion waits for an idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(ShareContactActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tickBoth() {
        ListView listView = activity.findViewById(R.id.listView);
        // Rows 0 and 1 must be laid-out children; the list holds exactly the two contacts added in
        // setUp.
        for (int row = 0; row < 2; row++) {
            ((CheckBox) listView.getChildAt(row).findViewById(R.id.checkBox)).performClick();
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets the inline task finish and any posted activity start happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsBodyHoldsBothNamesAndNumbers() {
        tickBoth();
        click(R.id.smsView);

        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // "smsto:" with no number leaves the recipients to the user.
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        for (String part : new String[] {"Ann Lee", "555-0101", "Bob Hart", "555-0202"}) {
            assertTrue(body, body.contains(part));
        }
    }

    @Test
    public void emailAttachesVcfOfBothContacts() throws Exception {
        tickBoth();
        click(R.id.emailView);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email Intent is wrapped in a chooser and carried in its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(app.getString(R.string.sharecontacts_activity_message_string)));
        Uri vcf = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is shared through a content provider, not as a file URI.
        assertEquals("content", vcf.getScheme());
        String text = new String(app.getContentResolver().openInputStream(vcf).readAllBytes());
        for (String part : new String[] {"FN:Ann Lee", "555-0101", "FN:Bob Hart", "555-0202"}) {
            assertTrue(text, text.contains(part));
        }
    }

    @Test
    public void emailGoesOnPastACardThatCannotBeRead() throws Exception {
        tickBoth();
        // Bob is deleted from the phone after the list was shown, so his card can't be read.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("contacts2.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // Removes every data row of the raw contact whose name row holds "Bob Hart", while the
        // list still shows him as ticked.
        db.delete("data", "raw_contact_id IN (SELECT raw_contact_id FROM data WHERE data1 = ?)",
                new String[] {"Bob Hart"});
        db.close();
        // The export gets its own thread and 5 s, so an export that never ends fails here.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread export = new Thread(r);
            // A daemon thread cannot keep the test JVM alive if the export hangs.
            export.setDaemon(true);
            export.start();
            try {
                // join returns after 5 s even if the export is still running; the started Intent
                // is then null and the test fails below.
                export.join(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        click(R.id.emailView);

        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri vcf = email.getParcelableExtra(Intent.EXTRA_STREAM);
        String text = new String(app.getContentResolver().openInputStream(vcf).readAllBytes());
        // Ann's card must be written and nothing of Bob's, so the unreadable card is skipped
        // rather than ending the export.
        assertTrue(text, text.contains("FN:Ann Lee") && !text.contains("Bob"));
    }

    @Test
    @Config(shadows = RecordingPrintManager.class)
    public void printHandsPdfOfBothContactsToPrintManager() throws Exception {
        tickBoth();
        click(R.id.printView);

        File pdf = new File(Environment.getExternalStorageDirectory(), "contactspdf.pdf");
        // Only page 1 is read, so both contacts must fit on the first page.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        for (String part : new String[] {"Ann Lee", "555-0101", "Bob Hart", "555-0202"}) {
            assertTrue(text, text.contains(part));
        }
        // The print job is named after the PDF file.
        assertEquals("contactspdf.pdf", RecordingPrintManager.jobName);
        // the adapter copies the PDF to whatever the print framework gives it
        File out = new File(app.getCacheDir(), "printed.pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(out,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        // Calls onWrite as the print framework would, with all pages; the empty callback ignores
        // the outcome, and the byte comparison shows the PDF is copied unchanged.
        RecordingPrintManager.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, destination,
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {});
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void smsWithNoneCheckedShowsAlert() {
        // No row is ticked before the press.
        click(R.id.smsView);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.not_checked_any_contact_string), message.getText().toString());
        // No Intent may start when nothing is selected.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
