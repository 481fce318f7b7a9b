/*
 * Each reader runs one query on ContactsContract.Data, filtered by contact id and mimetype. It
 * walks the rows and closes the cursor before returning, so a caller never holds a cursor. Kinds
 * that can have many rows (phones, emails, IMs, notes, websites, events, relations) return every
 * row in the order the provider gives them. Photo, organisation and address read only the first
 * row. A null cursor from the resolver gives an empty result rather than an exception.
 */
package com.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.util.Pair;

import java.util.ArrayList;

/**
 * Readers of one contact's data rows, used when Utils builds a vCard for each contact. Each
 * reads the rows of one kind (mimetype) of ContactsContract.Data for the contact id; the context
 * and the contacts cursor of the callers are not needed.
 */
public class ContactUtils {

	/**
	 * The contact's photo, or an empty array when it has none: new Photo(null, ...) would be
	 * written as a PHOTO line with no value.
	 */
	public static byte[] getContactPictureByte(Context context,
			ContentResolver cr, Cursor cursor, String contactId) {
		byte[] photo = new byte[0];
		Cursor c = query(cr, contactId, Photo.CONTENT_ITEM_TYPE);
		if (c != null) {
			// Only the first row is used. A row whose PHOTO column is null counts as no photo, so
			// a caller can test for zero length instead of for null.
			if (c.moveToFirst() && c.getBlob(c.getColumnIndex(Photo.PHOTO)) != null) {
				photo = c.getBlob(c.getColumnIndex(Photo.PHOTO));
			}
			c.close();
		}
		return photo;
	}

	/**
	 * Phone numbers as (vCard type name, number).
	 */
	public static ArrayList<Pair<String, String>> getPhoneNumbers(
			Context context, ContentResolver cr, Cursor cursor, String contactId) {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		Cursor c = query(cr, contactId, Phone.CONTENT_ITEM_TYPE);
		if (c != null) {
			while (c.moveToNext()) {
				// The type goes through phoneType, so a mobile number becomes ("cell", number). A
				// number with a custom label has TYPE_CUSTOM, which reaches the default branch and
				// becomes "voice".
				list.add(new Pair<String, String>(
						phoneType(c.getInt(c.getColumnIndex(Phone.TYPE))),
						c.getString(c.getColumnIndex(Phone.NUMBER))));
			}
			c.close();
		}
		return list;
	}

	/**
	 * Emails as (vCard type name, address).
	 */
	public static ArrayList<Pair<String, String>> getEmails(Context context,
			ContentResolver cr, Cursor cursor, String contactId) {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		Cursor c = query(cr, contactId, Email.CONTENT_ITEM_TYPE);
		if (c != null) {
			while (c.moveToNext()) {
				int type = c.getInt(c.getColumnIndex(Email.TYPE));
				// Home and work map to their own names. Every other type, custom and other
				// included, becomes "internet".
				list.add(new Pair<String, String>(
						type == Email.TYPE_HOME ? "home"
								: type == Email.TYPE_WORK ? "work" : "internet",
						c.getString(c.getColumnIndex(Email.ADDRESS))));
			}
			c.close();
		}
		return list;
	}

	/**
	 * The first organisation as company, then title; empty when there is none.
	 */
	public static ArrayList<String> getOrganisation(Context context,
			ContentResolver cr, Cursor cursor, String contactId) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = query(cr, contactId, Organization.CONTENT_ITEM_TYPE);
		if (c != null) {
			if (c.moveToFirst()) {
				// Company is added first and title second, so indexes 0 and 1 keep fixed meanings
				// for the caller. Either value may be null when the row leaves that column empty.
				list.add(c.getString(c.getColumnIndex(Organization.COMPANY)));
				list.add(c.getString(c.getColumnIndex(Organization.TITLE)));
			}
			c.close();
		}
		return list;
	}

	/**
	 * Instant messaging accounts as (protocol number, handle).
	 */
	public static ArrayList<Pair<String, String>> getIMs(Context context,
			ContentResolver cr, Cursor cursor, String contactId) {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		Cursor c = query(cr, contactId, Im.CONTENT_ITEM_TYPE);
		if (c != null) {
			while (c.moveToNext()) {
				// The protocol is read as the text of its stored number and is not mapped to a
				// name. For example, PROTOCOL_AIM comes back as "0".
				list.add(new Pair<String, String>(
						c.getString(c.getColumnIndex(Im.PROTOCOL)),
						c.getString(c.getColumnIndex(Im.DATA))));
			}
			c.close();
		}
		return list;
	}

	/**
	 * The first postal address as formatted address, PO box, street, city, region, postcode
	 * and country; empty when there is none.
	 */
	public static ArrayList<String> getAddress(Context context,
			ContentResolver cr, Cursor cursor, String contactId) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = query(cr, contactId, StructuredPostal.CONTENT_ITEM_TYPE);
		if (c != null) {
			if (c.moveToFirst()) {
				// The order of this array is what gives each field its index in the result. Adding
				// or moving a column shifts every later index the caller reads. Any entry may be
				// null.
				String[] columns = { StructuredPostal.FORMATTED_ADDRESS,
						StructuredPostal.POBOX, StructuredPostal.STREET,
						StructuredPostal.CITY, StructuredPostal.REGION,
						StructuredPostal.POSTCODE, StructuredPostal.COUNTRY };
				for (String column : columns) {
					list.add(c.getString(c.getColumnIndex(column)));
				}
			}
			c.close();
		}
		return list;
	}

	/**
	 * Unlike the other readers, this one takes only the resolver and the id. Like them, it returns
	 * every note row, or an empty list when there is none.
	 */
	public static ArrayList<String> getNotes(ContentResolver cr, String contactId) {
		return strings(cr, contactId, Note.CONTENT_ITEM_TYPE, Note.NOTE);
	}

	public static ArrayList<String> getWebsites(Context context,
			ContentResolver cr, Cursor cursor, String contactId) {
		return strings(cr, contactId, Website.CONTENT_ITEM_TYPE, Website.URL);
	}

	/**
	 * Events as {type number, date}.
	 */
	public static ArrayList<String[]> getEvents(Context context,
			ContentResolver cr, Cursor cursor, String contactId) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		Cursor c = query(cr, contactId, Event.CONTENT_ITEM_TYPE);
		if (c != null) {
			while (c.moveToNext()) {
				list.add(new String[] {
						c.getString(c.getColumnIndex(Event.TYPE)),
						c.getString(c.getColumnIndex(Event.START_DATE)) });
			}
			c.close();
		}
		return list;
	}

	/**
	 * Relations as (type number, name).
	 */
	public static ArrayList<Pair<String, String>> getRelations(
			Context context, ContentResolver cr, Cursor cursor, String contactId) {
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		Cursor c = query(cr, contactId, Relation.CONTENT_ITEM_TYPE);
		if (c != null) {
			while (c.moveToNext()) {
				list.add(new Pair<String, String>(
						c.getString(c.getColumnIndex(Relation.TYPE)),
						c.getString(c.getColumnIndex(Relation.NAME))));
			}
			c.close();
		}
		return list;
	}

	/** The contact's data rows of one mimetype. */
	private static Cursor query(ContentResolver cr, String contactId,
			String mimetype) {
		// The id and mimetype go in as selection arguments and are never spliced into the SQL
		// text. The null projection returns every column, which lets each reader pick its own
		// columns by name.
		return cr.query(Data.CONTENT_URI, null, Data.CONTACT_ID + " = ? AND "
				+ Data.MIMETYPE + " = ?", new String[] { contactId, mimetype },
				null);
	}

	/** One column of the contact's rows of one mimetype. */
	private static ArrayList<String> strings(ContentResolver cr,
			String contactId, String mimetype, String column) {
		// Shared by notes and websites. It gives one string per row of the given column, in
		// provider order, and a null cell stays a null entry in the list.
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = query(cr, contactId, mimetype);
		if (c != null) {
			while (c.moveToNext()) {
				list.add(c.getString(c.getColumnIndex(column)));
			}
			c.close();
		}
		return list;
	}

	/** The vCard TEL type name of an Android phone type. */
	private static String phoneType(int type) {
		// Work mobile counts as "cell", and all three fax kinds count as "fax". TYPE_MAIN,
		// TYPE_OTHER, TYPE_CUSTOM and any other value fall back to "voice". For example, 2
		// (TYPE_MOBILE) gives "cell".
		switch (type) {
		case Phone.TYPE_MOBILE:
		case Phone.TYPE_WORK_MOBILE:
			return "cell";
		case Phone.TYPE_HOME:
			return "home";
		case Phone.TYPE_WORK:
			return "work";
		case Phone.TYPE_FAX_HOME:
		case Phone.TYPE_FAX_WORK:
		case Phone.TYPE_OTHER_FAX:
			return "fax";
		case Phone.TYPE_PAGER:
		case Phone.TYPE_WORK_PAGER:
			return "pager";
		default:
			return "voice";
		}
	}
}
