/*
 * Exposes one custom permission name as a constant, reachable as Manifest.permission.C2D_MESSAGE.
 */
package com.melvolio.contact;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melvolio.contact.permission.C2D_MESSAGE";
    }
}
