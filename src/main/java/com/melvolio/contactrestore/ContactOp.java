/*
 * Static queries and updates on the contacts provider's Data table, matching contacts by exact
 * display name. isExistsingContacts and getContactIdByName let the restore decide whether a card
 * is already present or shares a name with a contact, and updateContact then rewrites that
 * contact. Every cursor opened here is closed before the method returns.
 */
package com.melvolio.contactrestore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

/**
 * Looks up and changes existing device contacts for the restore.
 */
public class ContactOp {

    /**
     * True when a contact with this display name has this phone number and, when email is not
     * empty, this email too.
     */
    public static boolean isExistsingContacts(Context context, String number, String email, String name) {
        ContentResolver cr = context.getContentResolver();
        // Phone rows match by exact string, so the same number written differently, for example
        // with spaces, counts as different.
        Cursor phones = cr.query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID},
                Data.DISPLAY_NAME + " = ? AND " + Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ?",
                new String[]{name, Phone.CONTENT_ITEM_TYPE, number}, null);
        if (phones == null) {
            return false;
        }
        boolean exists = false;
        // The loop stops at the first phone row that passes; several rows can match when contacts
        // share a name and a number.
        while (!exists && phones.moveToNext()) {
            // A null or empty email means the phone match alone is enough.
            if (email == null || email.length() == 0) {
                exists = true;
            } else {
                Cursor emails = cr.query(Data.CONTENT_URI, new String[]{Data._ID},
                        Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ? AND " + Email.ADDRESS + " = ?",
                        new String[]{phones.getString(0), Email.CONTENT_ITEM_TYPE, email}, null);
                if (emails != null) {
                    exists = emails.getCount() > 0;
                    emails.close();
                }
            }
        }
        phones.close();
        return exists;
    }

    /**
     * The id of a contact with this display name, or -1 when there is none.
     */
    public static int getContactIdByName(Context context, String name) {
        // Any kind of Data row matches, since the display name belongs to the whole contact.
        Cursor contacts = context.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID},
                Data.DISPLAY_NAME + " = ?", new String[]{name}, null);
        int id = -1;
        if (contacts != null) {
            // With several contacts of that name, the first row's contact wins; no sort order is
            // given, so which one is first is up to the provider.
            if (contacts.moveToFirst()) {
                id = contacts.getInt(0);
            }
            contacts.close();
        }
        return id;
    }

    /**
     * Sets the name and the first phone number of the contact with this id.
     */
    public static void updateContact(Context context, String name, String number, String id) {
        ContentResolver cr = context.getContentResolver();
        ContentValues nameValues = new ContentValues();
        nameValues.put(StructuredName.DISPLAY_NAME, name);
        // Only the name row's display name is set; the given and family names stay as they were.
        cr.update(Data.CONTENT_URI, nameValues, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{id, StructuredName.CONTENT_ITEM_TYPE});

        Cursor phones = cr.query(Data.CONTENT_URI, new String[]{Data._ID},
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{id, Phone.CONTENT_ITEM_TYPE}, Data._ID);
        if (phones != null) {
            if (phones.moveToFirst()) {
                ContentValues numberValues = new ContentValues();
                numberValues.put(Phone.NUMBER, number);
                cr.update(Data.CONTENT_URI, numberValues, Data._ID + " = ?",
                        new String[]{phones.getString(0)});
            }
            phones.close();
        }
    }
}
