package com.melvolio.restorecontact_options;

/**
 * Settings of the restore: whether the ad follows it, and the choice made for contacts whose
 * name exists with another number.
 */
public class Constants {

    /** Not 0: the interstitial is shown when a restore finishes. */
    public static int CHECK_FOR_GOOGLE_DRIVE = 1;

    /** "all" applies restore_result_options to every such contact, "oneByOne" asks for each. */
    public static String restore_result = "all";

    /** "replace", "merge" or "ignore". */
    public static String restore_result_options = "ignore";
}
