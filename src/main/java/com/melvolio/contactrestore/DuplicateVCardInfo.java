/*
 * Holds four values set once in the constructor and only read through getters afterwards, since
 * the class has no setters.
 */
package com.melvolio.contactrestore;

import ezvcard.VCard;

/**
 * A card whose name matches an existing contact with another number: the contact's id, the
 * card, and the name and number to offer.
 */
public class DuplicateVCardInfo {

    private int id;
    private VCard vcard;
    private String existingName;
    private String contactNumber;

    /**
     * Values are stored as given, with no null checks.
     */
    public DuplicateVCardInfo(int id, VCard vcard, String existingName, String contactNumber) {
        this.id = id;
        this.vcard = vcard;
        this.existingName = existingName;
        this.contactNumber = contactNumber;
    }

    public int getId() {
        return id;
    }

    public VCard getVcard() {
        return vcard;
    }

    public String getExistingName() {
        return existingName;
    }

    public String getContactNumber() {
        return contactNumber;
    }
}
