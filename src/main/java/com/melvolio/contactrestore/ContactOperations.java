/*
 * Turns a parsed vCard into one list of provider operations: first a raw contact insert, then data
 * rows that point back to it by index. Nothing reaches the provider until applyBatch, so an
 * exception while the list is being built writes nothing. A field the card lacks adds no row, and
 * vCard type parameters map to Android type constants, with OTHER as the fallback.
 */
package com.melvolio.contactrestore;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Telephone;
import ezvcard.property.Url;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes vCards into the device contacts.
 */
public class ContactOperations {

    /**
     * The context is used only for its content resolver.
     */
    private Context context;

    public ContactOperations(Context context) {
        this.context = context;
    }

    /**
     * Inserts the card as one new raw contact (no account) with its name, phone numbers, emails,
     * organisation, postal addresses, notes, websites and birthday, applied as one batch.
     */
    public void insertContact(VCard vcard) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // This insert must stay first, because newData's back reference to index 0 takes its new
        // id. A null account type and name make a raw contact tied to no account.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        // One name row holds both the formatted and the structured parts when either exists.
        if (vcard.getFormattedName() != null || vcard.getStructuredName() != null) {
            ContentProviderOperation.Builder name = newData(StructuredName.CONTENT_ITEM_TYPE);
            if (vcard.getFormattedName() != null) {
                name.withValue(StructuredName.DISPLAY_NAME, vcard.getFormattedName().getValue());
            }
            if (vcard.getStructuredName() != null) {
                // Only the given and family parts are copied; prefixes, suffixes and middle names
                // are not.
                name.withValue(StructuredName.GIVEN_NAME, vcard.getStructuredName().getGiven())
                        .withValue(StructuredName.FAMILY_NAME, vcard.getStructuredName().getFamily());
            }
            ops.add(name.build());
        }

        for (Telephone tel : vcard.getTelephoneNumbers()) {
            // A TEL holds either text or a tel URI, whose number part is taken; with neither, a
            // null number is inserted.
            String number = tel.getText() != null ? tel.getText()
                    : tel.getUri() != null ? tel.getUri().getNumber() : null;
            ops.add(newData(Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, phoneType(tel.getTypes()))
                    .build());
        }

        for (ezvcard.property.Email email : vcard.getEmails()) {
            List<EmailType> types = email.getTypes();
            ops.add(newData(Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email.getValue())
                    .withValue(Email.TYPE, types.contains(EmailType.HOME) ? Email.TYPE_HOME
                            : types.contains(EmailType.WORK) ? Email.TYPE_WORK : Email.TYPE_OTHER)
                    .build());
        }

        if (vcard.getOrganization() != null) {
            // ORG values are the organisation followed by its units; only the first one is kept,
            // as the company.
            List<String> values = vcard.getOrganization().getValues();
            ops.add(newData(Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, values.isEmpty() ? null : values.get(0))
                    .withValue(Organization.TITLE,
                            vcard.getTitles().isEmpty() ? null : vcard.getTitles().get(0).getValue())
                    .withValue(Organization.TYPE, Organization.TYPE_WORK)
                    .build());
        }

        for (Address adr : vcard.getAddresses()) {
            List<AddressType> types = adr.getTypes();
            ops.add(newData(StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, adr.getLabel())
                    .withValue(StructuredPostal.POBOX, adr.getPoBox())
                    .withValue(StructuredPostal.STREET, adr.getStreetAddress())
                    .withValue(StructuredPostal.CITY, adr.getLocality())
                    .withValue(StructuredPostal.REGION, adr.getRegion())
                    .withValue(StructuredPostal.POSTCODE, adr.getPostalCode())
                    .withValue(StructuredPostal.COUNTRY, adr.getCountry())
                    .withValue(StructuredPostal.TYPE, types.contains(AddressType.HOME) ? StructuredPostal.TYPE_HOME
                            : types.contains(AddressType.WORK) ? StructuredPostal.TYPE_WORK
                            : StructuredPostal.TYPE_OTHER)
                    .build());
        }

        for (ezvcard.property.Note note : vcard.getNotes()) {
            ops.add(newData(Note.CONTENT_ITEM_TYPE)
                    .withValue(Note.NOTE, note.getValue())
                    .build());
        }

        // Every URL is stored as type OTHER.
        for (Url url : vcard.getUrls()) {
            ops.add(newData(Website.CONTENT_ITEM_TYPE)
                    .withValue(Website.URL, url.getValue())
                    .withValue(Website.TYPE, Website.TYPE_OTHER)
                    .build());
        }

        Birthday birthday = vcard.getBirthday();
        if (birthday != null) {
            // A full date is written as yyyy-MM-dd (for example 1990-05-17) in the default time
            // zone; a partial date uses its extended ISO 8601 form; otherwise the free text is
            // used.
            String date = birthday.getDate() != null
                    ? new SimpleDateFormat("yyyy-MM-dd").format(birthday.getDate())
                    : birthday.getPartialDate() != null ? birthday.getPartialDate().toISO8601(true)
                    : birthday.getText();
            ops.add(newData(Event.CONTENT_ITEM_TYPE)
                    .withValue(Event.START_DATE, date)
                    .withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
                    .build());
        }

        // All rows go in one call, and RemoteException or OperationApplicationException from it
        // reaches the caller.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /** A data row of the raw contact inserted first in the batch. */
    private static ContentProviderOperation.Builder newData(String mimetype) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimetype);
    }

    /** The Android phone type of a number's vCard types. */
    private static int phoneType(List<TelephoneType> types) {
        // FAX is checked first so a work fax becomes FAX_WORK and not WORK; any other fax is
        // FAX_HOME.
        if (types.contains(TelephoneType.FAX)) {
            return types.contains(TelephoneType.WORK) ? Phone.TYPE_FAX_WORK : Phone.TYPE_FAX_HOME;
        }
        // The order of checks settles mixed types: a number typed both CELL and HOME becomes
        // MOBILE.
        if (types.contains(TelephoneType.CELL)) {
            return Phone.TYPE_MOBILE;
        }
        if (types.contains(TelephoneType.PAGER)) {
            return Phone.TYPE_PAGER;
        }
        if (types.contains(TelephoneType.HOME)) {
            return Phone.TYPE_HOME;
        }
        if (types.contains(TelephoneType.WORK)) {
            return Phone.TYPE_WORK;
        }
        return Phone.TYPE_OTHER;
    }
}
