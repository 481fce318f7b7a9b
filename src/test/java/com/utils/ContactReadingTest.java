/*
 * Tests two contact-reading paths of Utils against the test contacts provider: the name list
 * filtered by a search text, and the vCard export that writes only the chosen fields. Each test
 * starts from a provider that TestContacts.install has just registered. AsyncTask work runs
 * inline, so results are ready when the call returns or once the main looper idles.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.melvolio.contact.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import testutil.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class ContactReadingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestContacts.install();
        // Makes AsyncTask background work run on the calling thread, so any such work that the
        // code under test starts finishes before the next line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Adds a data row of one kind to the contact. */
    private void addData(String contactId, String mimetype, String column, String value) {
        // Inserts straight into the data table with no batch, so contactId must be an existing raw
        // contact id. This is how rows of kinds TestContacts.add never writes, such as a note or a
        // lone name, get added.
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, contactId);
        values.put(Data.MIMETYPE, mimetype);
        values.put(column, value);
        app.getContentResolver().insert(Data.CONTENT_URI, values);
    }

    @Test
    public void uniqueNameListHoldsContactsWithPhoneMatchingFilter() {
        TestContacts.add(app, "Mary Allen", "555-0101", null);
        TestContacts.add(app, "Bob Hart", "555-0202", null);
        TestContacts.add(app, "Alan Moss", "555-0303", null);
        // A raw contact with no values, given only a name row below. It matches the filter by name
        // but has no phone row, so has_phone_number is 0 and the list must leave it out.
        long noPhone = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
        addData(String.valueOf(noPhone), StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Al Nophone");

        // Of four contacts, three have phones, and two of those contain the filter text in another
        // case. So matching ignores case, results come back sorted by name, and element [1] holds
        // the name.
        List<String[]> list = Utils.getUniqueNameList(app, "AL");

        assertEquals(2, list.size());
        assertEquals("Alan Moss", list.get(0)[1]);
        assertEquals("Mary Allen", list.get(1)[1]);
        assertEquals(3, Utils.getUniqueNameList(app, "").size());
    }

    @Test
    public void exportWritesSelectedFieldsOnly() throws Exception {
        String id = TestContacts.add(app, "Ann Lee", "555-0101", "ann@example.com");
        addData(id, Note.CONTENT_ITEM_TYPE, Note.NOTE, "met at work");
        // The test treats index 6 of advanced_backup as the preference key for notes; turning it
        // off before the export is what should drop the note row.
        String notes = app.getResources().getStringArray(R.array.advanced_backup)[6];
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(notes, false).commit();

        // Exports with the email field chosen. Idling the main looper afterwards runs anything
        // posted back to it before the file is read.
        File file = Utils.exportToVcfSelectedField(app, true, "email");
        shadowOf(Looper.getMainLooper()).idle();

        String text = new String(Files.readAllBytes(file.toPath()));
        VCard card = Ezvcard.parse(text).first();
        assertEquals("Ann Lee", card.getFormattedName().getValue());
        assertEquals("555-0101", card.getTelephoneNumbers().get(0).getText());
        assertEquals("ann@example.com", card.getEmails().get(0).getValue());
        assertTrue(card.getNotes().isEmpty());
        // Checks the raw text as well, since the note could also appear outside a NOTE property.
        assertFalse(text, text.contains("met at work"));
        // a contact without photo still gives a valid card
        assertEquals("", card.validate(VCardVersion.V4_0).toString());
    }
}
