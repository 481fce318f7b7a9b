/*
 * Prepares the contacts provider for tests and fills it. install must run before any add or any
 * screen that queries contacts, since it registers ContactsProvider under the contacts authority.
 * add writes one contact as a single batch whose data rows point back to the raw contact created
 * first.
 */
package testutil;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.providers.contacts.ContactsProvider;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;

/**
 * Registers and fills the device contacts database stand-in in tests.
 */
public class TestContacts {

    /**
     * Registers the contacts provider stand-in under com.android.contacts. FileProvider caches its
     * roots, and each test has its own external storage folder, so its cache is emptied too.
     */
    public static void install() {
        // Registering again after the database file is deleted gives a fresh provider with empty
        // tables under the same file name.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Inserts one contact with its name, mobile number and (when not null) email
     * through the ContentResolver, as the app does.
     *
     * @return the contact id
     */
    public static String add(Context context, String name, String phone, String email) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name make a local contact. This insert must stay first, because
        // back reference 0 in each data row reads its new id.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name)
                .build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phone)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build());
        // The email row is optional; without it the batch holds three operations.
        if (email != null) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email)
                    .withValue(Email.TYPE, Email.TYPE_HOME)
                    .build());
        }
        try {
            ContentProviderResult[] results = context.getContentResolver()
                    .applyBatch(ContactsContract.AUTHORITY, ops);
            // results[0] belongs to the raw contact insert, and its URI ends in the new row id,
            // which the provider also uses as the contact id.
            return String.valueOf(ContentUris.parseId(results[0].uri));
        } catch (Exception e) {
            // Wraps the checked exceptions of applyBatch, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
