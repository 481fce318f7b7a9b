/*
 * Unlike Android's contacts provider, this stub never aggregates raw contacts, handles only the
 * URIs in MATCHER, and stores data rows just as given, with no normalizing or extra lookup tables.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for Android's contacts provider (authority com.android.contacts), which a phone has
 * and Robolectric lacks: a small SQLite database of raw contacts and their data rows, with only
 * the URIs the app uses. Each raw contact is one contact, its _id the contact id, its lookup key
 * "0r" + id. Registered by the tests and the README's start, never in the app's manifest.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_AS_VCARD = 2;
    private static final int RAW_CONTACTS = 3;
    private static final int DATA = 4;
    private static final int PHONES = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/as_vcard/*", CONTACTS_AS_VCARD);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_type TEXT, account_name TEXT)");
                StringBuilder columns = new StringBuilder();
                for (int i = 1; i <= 15; i++) {
                    columns.append(", data").append(i);
                }
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL" + columns + ")");
                // display_name: the name row, else a phone number, else an email, as Android does.
                db.execSQL("CREATE VIEW contacts AS SELECT r._id AS _id, '0r' || r._id AS lookup,"
                        + " COALESCE(" + firstData(StructuredName.CONTENT_ITEM_TYPE) + ", "
                        + firstData(Phone.CONTENT_ITEM_TYPE) + ", "
                        + firstData(Email.CONTENT_ITEM_TYPE) + ") AS display_name,"
                        + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                        + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
                db.execSQL("CREATE VIEW view_data AS SELECT d.*, d.raw_contact_id AS contact_id,"
                        + " c.lookup AS lookup, c.display_name AS display_name"
                        + " FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The first data1 of a kind for the contact row r (the mimetype is a fixed constant). */
    private static String firstData(String mimetype) {
        return "(SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                + mimetype + "' ORDER BY _id LIMIT 1)";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                String where = Phone.MIMETYPE + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
                String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
                args[0] = Phone.CONTENT_ITEM_TYPE;
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
                }
                return db.query("view_data", projection, where, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", "account_name", values));
            case DATA:
                // Android's provider splits a display name inserted alone into given and family
                // name columns; this stub does not, so those columns stay null unless the caller
                // sets them.
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Updates the data rows that the selection (over the data view's columns) picks. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's provider also updates contacts, raw contacts and other URIs; here only the
        // data URI is accepted.
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = "_id IN (SELECT _id FROM view_data" + (selection == null ? "" : " WHERE " + selection) + ")";
        return helper.getWritableDatabase().update("data", values, where, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws here, while Android's provider deletes contacts and data rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, while Android's provider returns a MIME type for each of its
        // URIs.
        return null;
    }

    /**
     * Contacts.CONTENT_VCARD_URI/lookup key: the contact's vCard text, in a file of the cache
     * directory that is removed once opened, with its length as the declared length.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != CONTACTS_AS_VCARD) {
            throw new FileNotFoundException(uri.toString());
        }
        byte[] text = vcardOf(uri.getLastPathSegment()).getBytes();
        try {
            File file = File.createTempFile("contact", ".vcf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(text);
            out.close();
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return new AssetFileDescriptor(pfd, 0, text.length);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /** The vCard of the contact with that lookup key, made from its name, phone and email rows. */
    private String vcardOf(String lookup) throws FileNotFoundException {
        Cursor c = helper.getReadableDatabase().query("view_data",
                new String[]{"mimetype", "data1", "data2", "data3", "display_name"},
                "lookup = ?", new String[]{lookup}, null, null, "_id");
        if (!c.moveToFirst()) {
            c.close();
            throw new FileNotFoundException("No contact " + lookup);
        }
        VCard vcard = new VCard();
        vcard.setFormattedName(c.getString(4));
        do {
            String mimetype = c.getString(0);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                ezvcard.property.StructuredName n = new ezvcard.property.StructuredName();
                n.setGiven(c.getString(2));
                n.setFamily(c.getString(3));
                vcard.setStructuredName(n);
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                vcard.addTelephoneNumber(c.getString(1), telephoneType(c.getInt(2)));
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                vcard.addEmail(c.getString(1), c.getInt(2) == Email.TYPE_WORK ? EmailType.WORK : EmailType.HOME);
            }
        } while (c.moveToNext());
        c.close();
        // Only name, phone and email rows become properties, while Android's vCard export also
        // writes notes, addresses, photos and other kinds.
        return Ezvcard.write(vcard).version(VCardVersion.V3_0).prodId(false).go();
    }

    private static TelephoneType telephoneType(int type) {
        switch (type) {
            case Phone.TYPE_MOBILE:
                return TelephoneType.CELL;
            case Phone.TYPE_HOME:
                return TelephoneType.HOME;
            case Phone.TYPE_WORK:
                return TelephoneType.WORK;
            case Phone.TYPE_FAX_HOME:
            case Phone.TYPE_FAX_WORK:
                return TelephoneType.FAX;
            default:
                return TelephoneType.VOICE;
        }
    }
}
