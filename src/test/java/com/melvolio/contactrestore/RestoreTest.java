/*
 * Tests RestoreContactsActivity's vCard import: new cards, exact duplicates, a known name with
 * another number, cards with no number, an Android 2.1 file opened by URI, an unreadable URI and a
 * missing path. Most tests write backup.vcf to external storage, launch the activity with a "path"
 * extra or a data URI, and idle so the inline AsyncTask and its result dialog complete. Results
 * are read back from the contacts provider through rows and Utils.getUniqueNameList and compared
 * with the summary dialog text or a toast.
 */
package com.melvolio.contactrestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.TextView;

import com.melvolio.contact.R;
import com.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import testutil.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestContacts.install();
        // AsyncTask work runs synchronously inside execute, so one idle after setup covers the
        // whole import.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File write(String text) throws Exception {
        // The same name is used each time, so a test overwrites any earlier file.
        File file = new File(Environment.getExternalStorageDirectory(), "backup.vcf");
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private void restore(Intent intent) {
        Robolectric.buildActivity(RestoreContactsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The contact's data1 values of one kind, in the order they were added. */
    private String rows(String name, String mimetype) {
        // Filters Data by display name and mimetype and orders by _ID, so rows come in the order
        // they were inserted.
        Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[]{"data1", "data2"},
                Data.DISPLAY_NAME + " = ? AND " + Data.MIMETYPE + " = ?", new String[]{name, mimetype}, Data._ID);
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) {
            // Each row becomes "data1/data2"; for example two phone rows give "555-0303/3
            // 555-0304/2", with 3 being Phone.TYPE_WORK and 2 Phone.TYPE_MOBILE.
            sb.append(c.getString(0)).append('/').append(c.getInt(1)).append(' ');
        }
        c.close();
        return sb.toString().trim();
    }

    @Test
    public void restoresNewCardsAndCountsDuplicate() throws Exception {
        // Ann already exists with the same number and email, so her card is the duplicate.
        TestContacts.add(app, "Ann Lee", "555-0101", "ann@example.com");
        File file = write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:555-0101\r\n"
                + "EMAIL;TYPE=HOME:ann@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bob Hart\r\nTEL;TYPE=HOME:555-0202\r\n"
                + "EMAIL;TYPE=WORK:bob@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Cy Moss\r\nTEL;TYPE=WORK:555-0303\r\nTEL;TYPE=CELL:555-0304\r\n"
                + "EMAIL:cy@example.com\r\nEND:VCARD\r\n");

        restore(new Intent(app, RestoreContactsActivity.class).putExtra("path", file.getAbsolutePath()));

        List<String[]> contacts = Utils.getUniqueNameList(app, "");
        // Three names: Ann once, plus Bob and Cy.
        assertEquals(3, contacts.size());
        assertEquals("555-0202/" + Phone.TYPE_HOME, rows("Bob Hart", Phone.CONTENT_ITEM_TYPE));
        assertEquals("bob@example.com/" + Email.TYPE_WORK, rows("Bob Hart", Email.CONTENT_ITEM_TYPE));
        // TYPE=WORK and TYPE=CELL map to work and mobile, kept in card order, and a bare EMAIL
        // maps to TYPE_OTHER.
        assertEquals("555-0303/" + Phone.TYPE_WORK + " 555-0304/" + Phone.TYPE_MOBILE,
                rows("Cy Moss", Phone.CONTENT_ITEM_TYPE));
        assertEquals("cy@example.com/" + Email.TYPE_OTHER, rows("Cy Moss", Email.CONTENT_ITEM_TYPE));
        // Ann keeps only her first number, so the duplicate card added no rows.
        assertEquals("555-0101/" + Phone.TYPE_MOBILE, rows("Ann Lee", Phone.CONTENT_ITEM_TYPE));
        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.currentProcessResultForAllResults);
        assertEquals("Total 2 new contact(s) are added.1 duplicate contact(s) are ignored.",
                result.getText().toString());
    }

    @Test
    public void sameNameWithOtherNumberOffersChoicesAndReplaceAllSetsNumber() throws Exception {
        // Dan exists with 555-0404, while the card gives him 555-0999; Kim is new.
        TestContacts.add(app, "Dan Cole", "555-0404", null);
        File file = write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Dan Cole\r\nTEL:555-0999\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Kim Lo\r\nTEL:555-0808\r\nEND:VCARD\r\n");

        restore(new Intent(app, RestoreContactsActivity.class).putExtra("path", file.getAbsolutePath()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Total 1 new contact(s) are added.No Duplicacy Found.1 duplicate Name(s) having "
                        + "different number(s) that need to take below actions.",
                ((TextView) dialog.findViewById(R.id.currentProcessResultForAllResults)).getText().toString());
        for (int id : new int[]{R.id.replcaeBtnForAllResults, R.id.mergeBtnForAllResults, R.id.myActionsForAllResults}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        // OK stays hidden while the name conflict waits for one of the three actions.
        assertEquals(View.GONE, dialog.findViewById(R.id.okForAllResults).getVisibility());

        // Replace all sets the card's number on the existing Dan, typed mobile although the card's
        // TEL has no type.
        dialog.findViewById(R.id.replcaeBtnForAllResults).performClick();

        assertEquals("555-0999/" + Phone.TYPE_MOBILE, rows("Dan Cole", Phone.CONTENT_ITEM_TYPE));
        // Two names show that Dan was updated, not added a second time.
        assertEquals(2, Utils.getUniqueNameList(app, "").size());
    }

    @Test
    public void cardsWithoutNumberAreCounted() throws Exception {
        // Bo has only an email and Cy has nothing but a name; all three still count as new.
        File file = write("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL:555-0101\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Bo Du\r\nEMAIL:bo@example.com\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Cy Moss\r\nEND:VCARD\r\n");

        restore(new Intent(app, RestoreContactsActivity.class).putExtra("path", file.getAbsolutePath()));

        TextView result = ShadowDialog.getLatestDialog().findViewById(R.id.currentProcessResultForAllResults);
        assertEquals("Total 3 new contact(s) are added.No Duplicacy Found.", result.getText().toString());
    }

    @Test
    public void restoresAndroidFileOpenedAsUri() throws Exception {
        // Version 2.1 syntax, with bare type parameters and an X-ANDROID-CUSTOM nickname line,
        // read from a file URI rather than a path.
        File file = write("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Ann;;;\r\nFN:Ann Lee\r\nTEL;CELL:555-0101\r\n"
                + "X-ANDROID-CUSTOM:vnd.android.cursor.item/nickname;Annie;1;;;;;;;;;;;;;\r\n"
                + "EMAIL;HOME:ann@example.com\r\nEND:VCARD\r\n");

        restore(new Intent(app, RestoreContactsActivity.class).setData(Uri.fromFile(file)));

        assertEquals("555-0101/" + Phone.TYPE_MOBILE, rows("Ann Lee", Phone.CONTENT_ITEM_TYPE));
        assertEquals("ann@example.com/" + Email.TYPE_HOME, rows("Ann Lee", Email.CONTENT_ITEM_TYPE));
        // the copy it restored from is not left behind in shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp.vcf").exists());
    }

    @Test
    public void unreadableUriRestoresNoEarlierCopyAndSaysNotFound() throws Exception {
        // A temp.vcf left in the cache must not be restored when the given URI cannot be opened.
        Files.write(new File(app.getCacheDir(), "temp.vcf").toPath(),
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Old Card\r\nTEL:555-0111\r\nEND:VCARD\r\n".getBytes());

        restore(new Intent(app, RestoreContactsActivity.class)
                .setData(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gone.vcf"))));

        // No contact from the cached copy may appear.
        assertEquals(0, Utils.getUniqueNameList(app, "").size());
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPathShowsInvalidPathAndAddsNothing() {
        // An Intent with neither a path extra nor data must stop at the toast, with no import and
        // no result dialog.
        restore(new Intent(app, RestoreContactsActivity.class));

        assertEquals("Invalid path", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Utils.getUniqueNameList(app, "").size());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
