/*
 * A scribe for the raw property name passed to its superclass; the reader parsing the file uses it
 * only once it is registered there.
 */
package com.melvolio.contactrestore;

import ezvcard.io.scribe.RawPropertyScribe;

/**
 * Reads Android's X-ANDROID-CUSTOM lines (nicknames, relations and other kinds that vCard has no
 * property for) as raw properties holding the line's value.
 */
public class AndroidCustomFieldScribe extends RawPropertyScribe {

    public AndroidCustomFieldScribe() {
        super("X-ANDROID-CUSTOM");
    }
}
