/*
 * Holds compile-time constants only. STORAGE_FOLDER_NAME also names the folder where
 * WiFiDirectActivity saves received files, so renaming it moves both new backups and received
 * files to another folder.
 */
package com.utils;

/**
 * Values shared by the screens: the storage folder, the log tag, the email language, the
 * request code of the progress screen and the FileProvider's authority.
 */
public class Constants {

	/** Folder under external storage that holds "VCF files" and "PDF files". */
	public static final String STORAGE_FOLDER_NAME = "ContactBackup";

	public static final String LOG_TAG = "ContactBackup";

	public static final String LANGUAGE_CODE = "en";

	public static final int REQUEST_RESTORE_PROGRESS = 1001;

	/** Authority of the app's FileProvider, as the manifest declares it. */
	public static final String FILE_PROVIDER_AUTHORITY = "com.melvolio.contact.fileProvider";
}
