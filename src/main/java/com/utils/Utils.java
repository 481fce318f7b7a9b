/*
 * Static helpers shared across the app, mostly for contact backup. They query the contacts and
 * call-log providers and build vCards with ez-vcard from the fields switched on in the default
 * shared preferences. The cards are appended to a .vcf file on external storage, which is then
 * handed on by email, share intent, Wi-Fi Direct transfer or print. The export methods return
 * their File at once while an AsyncTask fills it, so the file is only complete when that task's
 * onPostExecute runs, and the share step is chained there. The keys in R.array.advanced_backup are
 * shared by the three exporters: index i gates one vCard field, and a preference never set counts
 * as on. Smaller helpers cover preferences, connectivity, assets, hashing, ads, intents and a
 * pulse animation.
 */
package com.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.MimeTypeMap;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdView;
import com.melvolio.activities.CustomAdUtils;

import com.melvolio.contact.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.FormattedName;
import ezvcard.property.Impp;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.Related;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tos.wifidirect.CommonMethods;
import tos.wifidirect.FileTransferService;
import tos.wifidirect.SharedPreferencesHandler;
import tos.wifidirect.WiFiDirectActivity;

/**
 * The Class Utils contains common function for whole project. Object of this
 * class should not be created.
 */
public class Utils {

	/** The Constant QR_CODE_PATTERN. */
	public static final Pattern QR_CODE_PATTERN = Pattern
			.compile("b:([a-zA-Z0-9]{1,25}):s:([a-zA-Z0-9]{1,25})");

	/**
	 * This api read file from assest directory and response file data to
	 * invoker
	 * 
	 * @param context
	 *            the context
	 * @param fileName
	 *            the file name
	 * @return the byte[], or null if reading failed
	 */
	public static byte[] getFileData(Context context, String fileName) {
		// Starts as null and only receives the bytes once the whole asset has been copied, so any
		// failure along the way (a missing asset or a read error) makes the method return null
		// rather than a partial array.
		byte[] fileData = null;
		try {
			InputStream fileInputStream = context.getAssets().open(fileName);
			// The asset is copied in 2048-byte chunks; read returns -1 only at end of stream, and
			// each write uses the count actually read, so a 2548-byte asset is one full chunk plus
			// 500 bytes, with no padding.
			byte[] buffer = new byte[2048];
			int read;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			while ((read = fileInputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
			fileInputStream.close();
			fileData = outputStream.toByteArray();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileData;
	}

	/**
	 * This api shows alert message with icon, title and message
	 * 
	 * @param context
	 *            the context
	 * @param drawableIcon
	 *            the drawable icon
	 * @param title
	 *            the title
	 * @param Message
	 *            the message
	 */
	public static void showAlertMessage(Context context, int drawableIcon,
			String title, String Message) {

		// The builder uses the given context, which for an AlertDialog must be able to show
		// windows, normally an Activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setIcon(drawableIcon);
		// Not cancelable, so back presses and outside taps do nothing; the only way out is OK,
		// whose empty listener relies on the dialog dismissing itself after a button click.
		builder.setMessage(Message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();

		// The title is set on the created dialog rather than on the builder; it still shows as the
		// dialog's title.
		alert.setTitle(title);
		alert.show();
	}

	/**
	 * This api loads document in default activity view(Browser or PDF reader
	 * apps)
	 * 
	 * @param url
	 *            the url
	 */
	public static void loadURL(Context context, String url) {
		// ACTION_VIEW lets the system pick the handling app from the URI, for example a browser
		// for an http address.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.setData(Uri.parse(url));
		context.startActivity(sendIntent);
	}

	/**
	 * Checks if the application is connected to internet or not.
	 * 
	 * @param context
	 *            the context
	 * @return false if the device is not connected.
	 */
	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// Stricter than isNetworkAvailable: it also requires isAvailable, so a network reported as
		// connected but not available counts as offline; no active network gives null and so
		// false.
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.isAvailable();
	}

	/**
	 * Send email.
	 * 
	 * @param context
	 *            the context
	 * @param languageCode
	 *            the language code passed to the email body
	 * @param fileToAttach
	 *            the file to attach
	 */
	public static void sendEmail(Context context, String languageCode,
			File fileToAttach) {
		// The extras are added step by step, each risky step in its own try, so a failure in the
		// subject or attachment step still leaves an intent that can be sent.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_TEXT, getEmailBody(languageCode));
		try {
			// The attachment is parsed only to count its vCards for the subject: a file holding 3
			// cards gives "Contact backup [3contacts] in VCF". If parsing fails, the subject is
			// left out but the mail still goes.
			List<VCard> vcards = Ezvcard.parse(fileToAttach).all();
			intent.putExtra(
					Intent.EXTRA_SUBJECT,
					"Contact backup [" + vcards.size()
							+ "contacts] in VCF");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// The file is shared as a content URI under the app's FileProvider authority, and the
			// read-grant flag lets the chosen mail app open it; a file outside the provider's
			// paths makes getUriForFile throw, and the mail then goes without attachment.
			intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
					Constants.FILE_PROVIDER_AUTHORITY, fileToAttach));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This MIME type steers the chooser toward mail apps; it is set after the extras, which
		// setType leaves untouched.
		intent.setType("vnd.android.cursor.dir/email");
		context.startActivity(Intent.createChooser(intent, "Email:"));
	}

	/**
	 * Lists contacts with at least one phone number, sorted by display name, as {lookup key,
	 * display name, _ID} arrays. filterText must not be null: an empty string keeps every row,
	 * otherwise a case-insensitive substring test on the name decides, so "an" keeps both "Dan"
	 * and "ANNA".
	 */
	public static List<String[]> getUniqueNameList(Context context,
			String filterText) {
		List<String[]> list = new ArrayList<String[]>();
		// The getString(0), (1) and (2) calls below rely on the order of this projection;
		// reordering it would swap the fields in every result array.
		String[] PROJECTION = new String[] {
				ContactsContract.Contacts.LOOKUP_KEY,
				Contacts.DISPLAY_NAME,
				Contacts._ID };

		String SELECTION = Contacts.HAS_PHONE_NUMBER + "=1";
		// On HONEYCOMB and later the plain column is used; below it, the LOCALIZED collation is
		// added so names sort by the device language.
		String SORT_ORDER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Contacts.DISPLAY_NAME
				: Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                PROJECTION, SELECTION, null, SORT_ORDER);
		// A null or empty cursor gives an empty list; the cursor is still closed below whenever it
		// is not null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			String lookup = "", name = "", id = "";
			while (!cursor.isAfterLast()) {
				lookup = cursor.getString(0);
				name = cursor.getString(1);
				id = cursor.getString(2);
				// A fresh array is made for each row because the list keeps references; reusing
				// one array would make every entry the last contact.
				String[] contacts = new String[3];
				if (filterText.length() == 0) {
					contacts[0] = lookup;
					contacts[1] = name;
					contacts[2] = id;
					list.add(contacts);
				} else {
					if (name.toLowerCase().contains(filterText.toLowerCase())) {
						contacts[0] = lookup;
						contacts[1] = name;
						contacts[2] = id;
						list.add(contacts);
					}
				}

				cursor.moveToNext();
			}
		}
		if (cursor != null)
			cursor.close();
		return list;
	}

	/**
	 * Get call Details
	 */

	public static List<String[]> getCallDetails(Context context) {
		// Reads the whole call log newest first (DATE DESC) and returns one array per call: {_ID,
		// cached name, _ID again, number, call type label}. The caller needs read access to the
		// call log for the query to succeed.
		List<String[]> list = new ArrayList<String[]>();
		StringBuffer sb = new StringBuffer();

		Cursor cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null,
				CallLog.Calls.DATE + " DESC");

		int number = 0;
		int name = 0;
		int type = 0;
		int date = 0;
		int duration = 0;
		int id = 0;

		// Column indexes are looked up once, before the loop, since they are the same for every
		// row.
		number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
		name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		type = cursor.getColumnIndex(CallLog.Calls.TYPE);
		date = cursor.getColumnIndex(CallLog.Calls.DATE);
		duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
		id = cursor.getColumnIndex(CallLog.Calls._ID);

		// moveToNext from the starting position before the first row visits every row and stops
		// after the last, so an empty log gives an empty list.
		while (cursor.moveToNext()) {
			String a_number = cursor.getString(number);
			String a_name = cursor.getString(name);
			String a_type = cursor.getString(type);
			String a_date = cursor.getString(date);
			// DATE holds milliseconds since the epoch, read here as a string and turned back into
			// a number with Long.valueOf.
			Date callDayTime = new Date(Long.valueOf(a_date));
			String a_duration = cursor.getString(duration);
			String a_id = cursor.getString(id);
			String aId = cursor.getString(id);
			String callType = null;
			// TYPE is stored as an integer. Only incoming, outgoing and missed calls get a label;
			// any other type, for instance rejected or voicemail, leaves callType null in the
			// array.
			switch (Integer.parseInt(a_type)) {
			case CallLog.Calls.INCOMING_TYPE:
				callType = "INCOMING";
				break;

			case CallLog.Calls.OUTGOING_TYPE:
				callType = "OUTGOING";
				break;

			case CallLog.Calls.MISSED_TYPE:
				callType = "MISSED";
				break;
			}

			// Index 1 is null when the call log has no cached name for the number; indexes 0 and 2
			// hold the same id.
			String[] str = { a_id, a_name, aId, a_number, callType };

			list.add(str);

		}
		cursor.close();
		return list;
	}

	/**
	 * Get call Details whose name (or number, when the name is missing)
	 * contains the filter; all calls when the filter is null.
	 */

	public static List<String[]> getCallDetails(Context context, String filter) {
		// Same query and row layout as the overload above, plus an optional filter. When the query
		// returns null, the column lookups throw, the catch swallows it, and the null check below
		// skips the loop, so the result is an empty list.
		List<String[]> list = new ArrayList<String[]>();
		StringBuffer sb = new StringBuffer();

		Cursor cursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null,
				CallLog.Calls.DATE + " DESC");

		int number = 0;
		int name = 0;
		int type = 0;
		int date = 0;
		int duration = 0;
		int id = 0;

		try {
			number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			type = cursor.getColumnIndex(CallLog.Calls.TYPE);
			date = cursor.getColumnIndex(CallLog.Calls.DATE);
			duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
			id = cursor.getColumnIndex(CallLog.Calls._ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String a_number = cursor.getString(number);
				String a_name = cursor.getString(name);
				String a_type = cursor.getString(type);
				String a_date = cursor.getString(date);
				Date callDayTime = new Date(Long.valueOf(a_date));
				String a_duration = cursor.getString(duration);
				String a_id = cursor.getString(id);
				String aId = cursor.getString(id);
				String callType = null;
				switch (Integer.parseInt(a_type)) {
				case CallLog.Calls.INCOMING_TYPE:
					callType = "INCOMING";
					break;

				case CallLog.Calls.OUTGOING_TYPE:
					callType = "OUTGOING";
					break;

				case CallLog.Calls.MISSED_TYPE:
					callType = "MISSED";
					break;
				}

				// A null filter keeps every call. Otherwise the test is a case-insensitive
				// substring match on the cached name, or on the number when no name is cached:
				// filter "55" keeps an unnamed call from "0555123", but a named call only if the
				// name contains "55".
				if (filter != null) {
					if (a_name != null) {
						if (a_name.toLowerCase().contains(
								filter.toLowerCase())) {
							String[] str = { a_id, a_name, aId, a_number, callType };
							list.add(str);
						}
					} else {
						if (a_number.toLowerCase().contains(
								filter.toLowerCase())) {
							String[] str = { a_id, a_name, aId, a_number, callType };
							list.add(str);
						}
					}

				} else {
					String[] str = { a_id, a_name, aId, a_number, callType };
					list.add(str);
				}

			}
			cursor.close();
		}

		return list;
	}

	/**
	 * sendMMS Method - Send MMS message
	 */

	public static void sendMMS(Context context, File file) {

		try {
			// ACTION_SEND with a text/plain type and the file as a stream; the receiving app
			// decides whether it becomes an MMS. Any failure, such as a file outside the
			// FileProvider paths, is only printed.
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
					Constants.FILE_PROVIDER_AUTHORITY, file));
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(share);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static List<String> phoneNumbers(Context context, String contactId) {
		// Collects every Phone.NUMBER row whose CONTACT_ID equals contactId, in provider order;
		// duplicates are kept, and an unknown id gives an empty list. The id is passed as a
		// selection argument, not concatenated into the selection.
		ArrayList<String> contactNumbers = new ArrayList<String>();
		Cursor pCursor = context
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);
		if (pCursor != null && pCursor.getCount() > 0) {
			pCursor.moveToFirst();
			while (!pCursor.isAfterLast()) {

				String phoneNumbers = pCursor.getString(pCursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				contactNumbers.add(phoneNumbers);
				pCursor.moveToNext();
			}
		}
		if (pCursor != null)
			pCursor.close();

		return contactNumbers;
	}

	/**
	 * This api returns the two captured groups of the QR CODE in array[2].
	 * It finds QR CODE from string and splits it.
	 * <b>Note</b>: Do not forget to check return value for null.
	 * 
	 * @param qrCodeString
	 *            the qr code string
	 * @return the qR code data
	 */
	public static String[] getQRCodeData(String qrCodeString) {
		// Uses find rather than matches, so the code may sit anywhere in the text and only the
		// first occurrence counts: "x b:abc:s:42 y" yields {"abc", "42"}. Each group is 1 to 25
		// ASCII letters or digits; null input or no occurrence returns null.
		if (qrCodeString != null) {
			Matcher matcher = QR_CODE_PATTERN.matcher(qrCodeString);
			if (matcher.find()) {
				String data[] = new String[2];
				data[0] = matcher.group(1);
				data[1] = matcher.group(2);
				return data;
			}
		}
		return null;
	}

	/**
	 * <b>Synchronously</b> stores a long value in the default shared
	 * preferences of the package.
	 * 
	 * @param context
	 *            Handler for the application preferences. (get it from
	 *            getActivity() or getApplicationContext())
	 * @param key
	 *            Key to identify the value
	 * @param value
	 *            Value to store in preferences.
	 * @return true if the value saved successfully in preferences, false if
	 *         failed.
	 */
	public static final boolean putLong(Context context, String key, long value) {
		// commit writes to disk before returning and reports whether it succeeded; apply would
		// return at once with no result.
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();
	}

	/**
	 * An absent key reads as 0, so a stored 0 and no value at all look the same to callers.
	 */
	public static final long getLong(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(
				key, 0);
	}

	public static final boolean putFirstTime(Context context, String key,
			boolean value) {
		// Stores the flag that getFirstTime reads back; commit makes it durable before returning.
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();
	}

	/*
	 * get first time entry
	 */
	public static final boolean getFirstTime(Context context, String key) {
		// The default is true, so a key never written reads as a first time until putFirstTime
		// stores false under it.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, true);
	}

	/**
	 * This method is use for getting bitmap from assets.
	 * 
	 * @param ctx
	 * @param imageFileName
	 * @return "Bitmap"
	 */

	public static Bitmap getBitmapFromAsset(Context ctx, String imageFileName) {

		AssetManager mgr = ctx.getAssets();
		// try-with-resources closes the stream whatever happens. decodeStream returns null for
		// data it cannot decode, so null here means either a missing asset or an unreadable image.
		try (InputStream is = mgr.open(imageFileName)) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * This method is use for checking validation of internet connection
	 * 
	 * @return true if internet connection is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Only needs an active network that reports itself connected; isDeviceOnline also checks
		// isAvailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * This method is use to backup contact in background without showing any
	 * progress indicator. The vCards of the given contacts are written to
	 * Contacts.vcf on external storage.
	 * 
	 * @param backupMode
	 *            not used
	 * @param getContacts
	 *            contacts whose first entry is the key used for the vCard
	 *            lookup
	 */

	public static File backupContactInBackground(final Context context,
			int backupMode, final List<String[]> getContacts) {
		// The target is always Contacts.vcf at the external storage root, the same path
		// exportToVcfSelectedField writes, so each of the two overwrites the other's output.
		final String pathName = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator
				+ "Contacts.vcf";

		// This File is returned right away while the task below writes it, so its content is
		// complete only after doInBackground ends; a caller reading it at once may see an empty or
		// partial file.
		final File file = new File(pathName);

		new AsyncTask<String, String, String>() {

			// Owned by the task: opened before the copy loop, used by get for every contact, then
			// flushed and closed after the loop, so get must only run in between.
			FileOutputStream mFileOutputStream = null;

			@Override
			protected String doInBackground(String... params) {
				// The phone query only gates the work: with no phone rows, nothing is opened or
				// written and the file stays as it was.
				Cursor phones = context
						.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, null, null, null);
				if (phones != null && phones.getCount() > 0) {
					phones.moveToFirst();

					try {
						// FileOutputStream truncates an existing file, so each run starts a fresh
						// backup; if the file cannot be opened, the cursor is closed and the task
						// ends without writing.
						mFileOutputStream = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						phones.close();
						return null;
					}
					// Contacts are written in list order. The first entry of each array is
					// appended to CONTENT_VCARD_URI, so it must be a lookup key, such as the one
					// getUniqueNameList puts at index 0.
					for (int i = 0; i < getContacts.size(); i++) {
						String id = getContacts.get(i)[0];
						get(phones, context, id);
						phones.moveToNext();

					}

					try {
						mFileOutputStream.flush();
						mFileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();

					}

					phones.close();

				}

				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

			}

			// Copies one contact's vCard from the provider straight into the shared stream. Any
			// exception, such as an unknown key, is dropped, so that contact is simply missing
			// from the file and the loop carries on.
			private void get(Cursor phones, Context context, String contactId) {
				Uri lookupUri = Uri.withAppendedPath(
						Contacts.CONTENT_VCARD_URI, contactId);
				// The whole stream is copied: one read may return less than it holds.
				try (AssetFileDescriptor fd = context.getContentResolver()
						.openAssetFileDescriptor(lookupUri, "r");
						FileInputStream fis = fd.createInputStream()) {
					FileTransferService.copyFile(fis, mFileOutputStream);

				} catch (Exception e1) {

				}
			}
		}.execute();
		return file;
	}

	/**
	 * Writes the selected fields of all contacts with a phone number into
	 * mailTempVCF.vcf on external storage.
	 * 
	 * @return the file
	 */

	public static File backupFileMaking(final Context context) {
		// Unlike the export methods, this runs on the calling thread and returns only after every
		// contact has been written, so for a large address book it blocks its caller for the whole
		// export.
		final String pathName = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator
				+ "mailTempVCF"
				+ ".vcf";

		final File file = new File(pathName);

		// Preference keys, one per field: index i gates one field below, and a key never set
		// counts as on because every lookup defaults to true.
		final String[] contactData = context.getResources().getStringArray(
				R.array.advanced_backup);
		final ContentResolver cr = context.getContentResolver();

		// The file is deleted and recreated so the appends below start from an empty file instead
		// of adding to the previous run.
		if (file.exists()) {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			String vcf = "";

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(context);
			String sortString = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Contacts.DISPLAY_NAME
					: Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			// Only contacts with a phone number, sorted by display name with the same version
			// switch as getUniqueNameList.
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, Contacts.HAS_PHONE_NUMBER + "=1", null, sortString);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				String contactId = "";
				while (!cursor.isAfterLast()) {

					// A new VCard for each contact. The formatted name and a JPEG photo built from
					// ContactUtils' bytes are always added, whatever the preferences say.
					VCard vcard = new VCard();
					contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					String name = cursor.getString(cursor
							.getColumnIndex(Phone.DISPLAY_NAME));
					byte[] contactPictureByte = ContactUtils
							.getContactPictureByte(context, cr, cursor,
									contactId);
					FormattedName formattedName = new FormattedName(name);
					vcard.setFormattedName(formattedName);
					vcard.addPhoto(new Photo(contactPictureByte, ImageType.JPEG));

					// Index 0: phone numbers, each a (type, number) pair from ContactUtils; the
					// type string is mapped to ez-vcard's TelephoneType.
					if (sp.getBoolean(contactData[0], true)) {
						try {
							ArrayList<Pair<String, String>> listMobile = ContactUtils
									.getPhoneNumbers(context, cr, cursor,
											contactId);
							for (int i = 0; i < listMobile.size(); i++) {
								Pair<String, String> pair = listMobile.get(i);
								String typeStr = pair.first;
								String number = pair.second;
								TelephoneType type = TelephoneType.get(typeStr);
								vcard.addTelephoneNumber(number, type);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Index 1: emails, with the type string mapped the same way to EmailType.
					if (sp.getBoolean(contactData[1], true)) {
						try {
							ArrayList<Pair<String, String>> listEmails = ContactUtils
									.getEmails(context, cr, cursor, contactId);
							for (int i = 0; i < listEmails.size(); i++) {
								Pair<String, String> pair = listEmails.get(i);
								String emailType = pair.first;
								String email = pair.second;
								EmailType type = EmailType.get(emailType);
								vcard.addEmail(email, type);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					if (sp.getBoolean(contactData[2], true)) {

					}

					if (sp.getBoolean(contactData[3], true)) {
						ArrayList<String> orgList = ContactUtils
								.getOrganisation(context, cr, cursor, contactId);
						try {
							if (orgList.size() > 0) {
								String orgCompanyName = orgList.get(0);
								String orgTitle = orgList.get(1);
								Organization org = new Organization();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					if (sp.getBoolean(contactData[4], true)) {
						// Index 4: instant messaging. The type string is parsed as an Im protocol
						// number, and six protocols get a matching Impp while others are left out;
						// a type that does not parse throws, and the catch drops the rest of this
						// contact's list.
						try {
							ArrayList<Pair<String, String>> listIMS = ContactUtils
									.getIMs(context, cr, cursor, contactId);
							for (int i = 0; i < listIMS.size(); i++) {
								Pair<String, String> pair = listIMS.get(i);
								String imsType = pair.first;
								String imsData = pair.second;
								int im = Integer.parseInt(imsType);
								switch (im) {
								case Im.PROTOCOL_SKYPE:
									vcard.addImpp(Impp.skype(imsData));
									break;
								case Im.PROTOCOL_MSN:
									vcard.addImpp(Impp.msn(imsData));
									break;
								case Im.PROTOCOL_YAHOO:
									vcard.addImpp(Impp.yahoo(imsData));
									break;
								case Im.PROTOCOL_GOOGLE_TALK:
									vcard.addImpp(Impp.xmpp(imsData));
									break;
								case Im.PROTOCOL_AIM:
									vcard.addImpp(Impp.aim(imsData));
									break;
								case Im.PROTOCOL_ICQ:
									vcard.addImpp(Impp.icq(imsData));
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Index 5: address. More than two entries are read as indexes 1 to 6; with
					// only four entries, get(4) throws after the PO box, street and locality are
					// set, and the inner catch keeps those three. One or two entries become a
					// label from index 0. The address is added even when the list is empty.
					if (sp.getBoolean(contactData[5], true)) {
						try {

							ArrayList<String> addressList = ContactUtils
									.getAddress(context, cr, cursor, contactId);
							Address adr = new Address();
							if (addressList.size() > 2) {
								try {
									adr.setPoBox(addressList.get(1));
									adr.setStreetAddress(addressList.get(2));
									adr.setLocality(addressList.get(3));
									adr.setRegion(addressList.get(4));
									adr.setPostalCode(addressList.get(5));
									adr.setCountry(addressList.get(6));

								} catch (Exception e) {
									e.printStackTrace();
								}

							} else if (addressList.size() > 0) {
								try {
									adr.setLabel(addressList.get(0));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							vcard.addAddress(adr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Index 6: every note of the contact, in list order.
					if (sp.getBoolean(contactData[6], true)) {
						try {
							ArrayList<String> nList = ContactUtils.getNotes(
									cr, contactId);
							for (int i = 0; i < nList.size(); i++) {
								vcard.addNote(nList.get(i));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Index 7: each website becomes a URL property.
					if (sp.getBoolean(contactData[7], true)) {
						try {
							ArrayList<String> websites = ContactUtils
									.getWebsites(context, cr, cursor, contactId);
							for (int i = 0; i < websites.size(); i++) {
								vcard.addUrl(websites.get(i));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Index 8: events, whose first element is the Event type as a decimal string.
					// Only birthday and anniversary are used, and because both are set rather than
					// added, a later event of the same type replaces the earlier one.
					if (sp.getBoolean(contactData[8], true)) {
						try {
							ArrayList<String[]> eventList = ContactUtils
									.getEvents(context, cr, cursor, contactId);
							for (int i = 0; i < eventList.size(); i++) {
								String[] event = eventList.get(i);
								if (event[0].equals(Event.TYPE_BIRTHDAY + "")) {
									Birthday b = new Birthday(event[1]);
									vcard.setBirthday(b);
								} else if (event[0]
										.equals(Event.TYPE_ANNIVERSARY + "")) {
									Anniversary anniversary = new Anniversary(
											event[1]);
									vcard.setAnniversary(anniversary);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Index 9: relations; only the related text goes into each Related property.
					if (sp.getBoolean(contactData[9], true)) {
						try {
							ArrayList<Pair<String, String>> list = ContactUtils
									.getRelations(context, cr, cursor,
											contactId);
							for (int i = 0; i < list.size(); i++) {
								Pair<String, String> pair = list.get(i);
								String relatedType = pair.first;
								String related = pair.second;
								Related r = new Related();
								r.setText(related);
								vcard.addRelated(r);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						// Each card is written as vCard 4.0.
						vcf = Ezvcard.write(vcard).version(VCardVersion.V4_0)
								.go();
					} catch (Exception e) {
						e.printStackTrace();
					}
					PrintWriter out = null;
					try {

						// A new FileWriter in append mode is opened for each contact, so each card
						// follows the previous ones and the file is closed between contacts;
						// println puts a line separator after each card.
						out = new PrintWriter(new BufferedWriter(
								new FileWriter(pathName, true)));
						out.println(vcf);
						out.close();

					} catch (Exception ex) {
					}
					cursor.moveToNext();
				}
				cursor.close();
			}

			// The same File comes back on success and on failure, so the return value alone does
			// not tell them apart.
			return file;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * Asynchronous counterpart of backupFileMaking, with the same field mapping and output format,
	 * writing Contacts.vcf. isworkingBackground suppresses the progress dialog and the share step;
	 * shareOption picks the share step and must not be null when that step runs.
	 */
	public static File exportToVcfSelectedField(final Context context,
			boolean isworkingBackground, final String shareOption) {
		final String path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "Contacts.vcf";

		final File file = new File(path);

		final String[] contactData = context.getResources().getStringArray(
				R.array.advanced_backup);
		final ContentResolver cr = context.getContentResolver();

		// Only deleted here; the first append in the task creates the file again.
		if (file.exists()) {
			file.delete();
		}

		try {
			new AsyncTask<String, String, String>() {

				// Task fields shared across its callbacks: count and ContactName are set in
				// doInBackground and read in onProgressUpdate on the UI thread.
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				ProgressDialog pDialog;
				String vcf = "";
				int count = 0, pp = 0;
				PrintWriter out = null;
				int totalContacts = 0;
				String ContactName = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					if (!isworkingBackground) {
						pDialog = new ProgressDialog(context);
						pDialog.setTitle("Exporting contacts");
						pDialog.setMessage("Please wait----\n\n");
						pDialog.setIndeterminate(false);
						pDialog.setCancelable(false);
						// totalContacts is still 0 at this point; the real maximum is set once
						// doInBackground has counted the cursor.
						pDialog.setMax(totalContacts);
						pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pDialog.show();
					}
				}

				@Override
				protected String doInBackground(String... params) {

					String sortString = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Contacts.DISPLAY_NAME
							: Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

					Cursor cursor = cr.query(
							ContactsContract.Contacts.CONTENT_URI,
							null,
							Contacts.HAS_PHONE_NUMBER + "=1",
							null,
							sortString);
					if (cursor != null && cursor.getCount() > 0) {
						// The number of contacts to export, used as the progress maximum so the
						// bar is full when count reaches it.
						totalContacts = cursor.getCount();
						if (!isworkingBackground) {
							pDialog.setMax(totalContacts);
						}

						cursor.moveToFirst();

						String contactId = "";
						while (!cursor.isAfterLast()) {

							VCard vcard = new VCard();
							contactId = cursor.getString(cursor
									.getColumnIndex(Contacts._ID));
							// Also kept in a field so the progress message can show the contact
							// just written.
							String name = ContactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
							byte[] contactPictureByte = ContactUtils
									.getContactPictureByte(context, cr, cursor,
											contactId);
							FormattedName formattedName = new FormattedName(name);
							vcard.setFormattedName(formattedName);
							vcard.addPhoto(new Photo(contactPictureByte,
									ImageType.JPEG));

							if (sp.getBoolean(contactData[0], true)) {
								try {
									ArrayList<Pair<String, String>> listMobile = ContactUtils
											.getPhoneNumbers(context, cr,
													cursor, contactId);
									for (int i = 0; i < listMobile.size(); i++) {
										Pair<String, String> pair = listMobile
												.get(i);
										String typeStr = pair.first;
										String number = pair.second;
										TelephoneType type = TelephoneType
												.get(typeStr);
										vcard.addTelephoneNumber(number, type);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[1], true)) {
								try {
									ArrayList<Pair<String, String>> listEmails = ContactUtils
											.getEmails(context, cr, cursor,
													contactId);
									for (int i = 0; i < listEmails.size(); i++) {
										Pair<String, String> pair = listEmails
												.get(i);
										String emailType = pair.first;
										String email = pair.second;
										EmailType type = EmailType
												.get(emailType);
										vcard.addEmail(email, type);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (sp.getBoolean(contactData[2], true)) {

							}

							if (sp.getBoolean(contactData[3], true)) {
								ArrayList<String> orgList = ContactUtils
										.getOrganisation(context, cr, cursor,
												contactId);
								try {
									if (orgList.size() > 0) {
										String orgCompanyName = orgList.get(0);
										String orgTitle = orgList.get(1);
										Organization org = new Organization();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							if (sp.getBoolean(contactData[4], true)) {
								try {
									ArrayList<Pair<String, String>> listIMS = ContactUtils
											.getIMs(context, cr, cursor,
													contactId);
									for (int i = 0; i < listIMS.size(); i++) {
										Pair<String, String> pair = listIMS
												.get(i);
										String imsType = pair.first;
										String imsData = pair.second;
										int im = Integer.parseInt(imsType);
										switch (im) {
										case Im.PROTOCOL_SKYPE:
											vcard.addImpp(Impp.skype(imsData));
											break;
										case Im.PROTOCOL_MSN:
											vcard.addImpp(Impp.msn(imsData));
											break;
										case Im.PROTOCOL_YAHOO:
											vcard.addImpp(Impp.yahoo(imsData));
											break;
										case Im.PROTOCOL_GOOGLE_TALK:
											vcard.addImpp(Impp.xmpp(imsData));
											break;
										case Im.PROTOCOL_AIM:
											vcard.addImpp(Impp.aim(imsData));
											break;
										case Im.PROTOCOL_ICQ:
											vcard.addImpp(Impp.icq(imsData));
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[5], true)) {
								try {

									ArrayList<String> addressList = ContactUtils
											.getAddress(context, cr, cursor,
													contactId);
									Address adr = new Address();
									if (addressList.size() > 2) {
										try {
											adr.setPoBox(addressList.get(1));
											adr.setStreetAddress(addressList
													.get(2));
											adr.setLocality(addressList.get(3));
											adr.setRegion(addressList.get(4));
											adr.setPostalCode(addressList.get(5));
											adr.setCountry(addressList.get(6));

										} catch (Exception e) {
											e.printStackTrace();
										}

									} else if (addressList.size() > 0) {
										try {
											adr.setLabel(addressList.get(0));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									vcard.addAddress(adr);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (sp.getBoolean(contactData[6], true)) {
								try {
									ArrayList<String> nList = ContactUtils
											.getNotes(cr, contactId);
									for (int i = 0; i < nList.size(); i++) {
										vcard.addNote(nList.get(i));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[7], true)) {
								try {
									ArrayList<String> websites = ContactUtils
											.getWebsites(context, cr, cursor,
													contactId);
									for (int i = 0; i < websites.size(); i++) {
										vcard.addUrl(websites.get(i));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (sp.getBoolean(contactData[8], true)) {
								try {
									ArrayList<String[]> eventList = ContactUtils
											.getEvents(context, cr, cursor,
													contactId);
									for (int i = 0; i < eventList.size(); i++) {
										String[] event = eventList.get(i);
										if (event[0].equals(Event.TYPE_BIRTHDAY
												+ "")) {
											Birthday b = new Birthday(event[1]);
											vcard.setBirthday(b);
										} else if (event[0]
												.equals(Event.TYPE_ANNIVERSARY
														+ "")) {
											Anniversary anniversary = new Anniversary(
													event[1]);
											vcard.setAnniversary(anniversary);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[9], true)) {
								try {
									ArrayList<Pair<String, String>> list = ContactUtils
											.getRelations(context, cr, cursor,
													contactId);
									for (int i = 0; i < list.size(); i++) {
										Pair<String, String> pair = list.get(i);
										String relatedType = pair.first;
										String related = pair.second;
										Related r = new Related();
										r.setText(related);
										vcard.addRelated(r);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							try {
								vcf = Ezvcard.write(vcard)
										.version(VCardVersion.V4_0).go();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								out = new PrintWriter(new BufferedWriter(
										new FileWriter(path, true)));
								out.println(vcf);
								out.close();

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							// count rises and progress is published after each contact, so with 40
							// contacts the bar steps through 1, 2, … up to 40 of 40.
							cursor.moveToNext();
							count++;
							publishProgress();
						}
						cursor.close();
					} else {
						// No contacts: the maximum becomes 0 and the file is never created.
						totalContacts = 0;
						if (!isworkingBackground) {
							pDialog.setMax(totalContacts);
						}
						if (cursor != null)
							cursor.close();
					}

					return null;
				}

				@Override
				protected void onProgressUpdate(String... values) {
					// Progress and message change only when the dialog exists.
					try {
						if (!isworkingBackground)
						{
							pDialog.setProgress(count);
							if (ContactName != null) {
								pDialog.setMessage("Now in progress: \n\n"
										+ ContactName + "\n \n");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// In background mode pDialog is null; this catch lets the method continue to
					// the share step check.
					try {
						if (pDialog.isShowing())
							pDialog.dismiss();

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs only once the file is complete: "email" attaches it through sendEmail,
					// and the other recognised option opens WiFiDirectActivity with the upload
					// name; any other value just leaves the file in place.
					if (!isworkingBackground) {
						if (shareOption.equals("email")) {
							Utils.sendEmail(context, Constants.LANGUAGE_CODE,
									file);
						} else if (shareOption.equals("dropbox")) {
							Intent intent = new Intent(context, WiFiDirectActivity.class);
							intent.putExtra("fileNameToUpload", "MyContactBackUp");
							context.startActivity(intent);
						}
					}

				}

			}.execute();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Returned before the task has written anything.
		return file;
	}

	/**
	 * Reads the whole file into memory in 4096-byte chunks. Open and read failures propagate to
	 * the caller; errors while closing are ignored in the finally block so they never hide the
	 * result.
	 */
	public static byte[] read(File file) throws IOException {
		ByteArrayOutputStream ous = null;
		InputStream ios = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1) {
				ous.write(buffer, 0, read);
			}

		} finally {
			try {
				if (ous != null) {
					ous.close();
				}
			} catch (IOException e) {
			}

			try {
				if (ios != null) {
					ios.close();
				}
			} catch (IOException e) {
			}
		}

		// ous is not null here, because if either stream had failed to open, the method would
		// already have thrown.
		return ous.toByteArray();

	}
	
	/**
	 * Offline variant of the export: writes mycontacts.vcf and, when done, sends it to the Wi-Fi
	 * Direct peer with sendVcf. The progress dialog is shown in every mode, and context must be an
	 * AppCompatActivity because onPostExecute casts it.
	 */
	public static File exportToVcfOfflineSelectedField(final Context context,
			boolean isworkingBackground) {
		 String timeStamp = new SimpleDateFormat("yyyy_MM_dd HH_mm")
				.format(new Date());
		final String path = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "mycontacts.vcf";

		final File file = new File(path);
		// If nothing exists at the path, mkdirs makes a directory there and the check below
		// deletes it again, so either way the first append creates a plain file.
		if(!file.exists()){
			file.mkdirs();
		}

		final String[] contactData = context.getResources().getStringArray(
				R.array.advanced_backup);
		final ContentResolver cr = context.getContentResolver();

		if (file.exists()) {
			file.delete();
		}

		try {
			new AsyncTask<String, String, String>() {

				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				ProgressDialog pDialog;
				String vcf = "";
				int count = 0, pp = 0;
				PrintWriter out = null;
				int totalContacts = 0;
				String ContactName = "";

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Created before doInBackground runs, so it exists in every callback of this
					// task.
					pDialog = new ProgressDialog(context);
					pDialog.setTitle("Exporting contacts");
					pDialog.setMessage("Please wait...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.setMax(totalContacts);
					pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {

					String sortString = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? Contacts.DISPLAY_NAME
							: Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

					Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, Contacts.HAS_PHONE_NUMBER + "=1", null, sortString);
					if (cursor != null && cursor.getCount() > 0) {
						// Same progress scheme as exportToVcfSelectedField: the maximum is the
						// contact count, with one step per contact.
						totalContacts = cursor.getCount();
						if (!isworkingBackground) {
							pDialog.setMax(totalContacts);
						}

						cursor.moveToFirst();

						String contactId = "";
						while (!cursor.isAfterLast()) {

							VCard vcard = new VCard();
							contactId = cursor.getString(cursor
									.getColumnIndex(Contacts._ID));
							String name = ContactName = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
							byte[] contactPictureByte = ContactUtils
									.getContactPictureByte(context, cr, cursor,
											contactId);
							FormattedName formattedName = new FormattedName(name);
							vcard.setFormattedName(formattedName);
							vcard.addPhoto(new Photo(contactPictureByte,
									ImageType.JPEG));

							if (sp.getBoolean(contactData[0], true)) {
								try {
									ArrayList<Pair<String, String>> listMobile = ContactUtils
											.getPhoneNumbers(context, cr,
													cursor, contactId);
									for (int i = 0; i < listMobile.size(); i++) {
										Pair<String, String> pair = listMobile
												.get(i);
										String typeStr = pair.first;
										String number = pair.second;
										TelephoneType type = TelephoneType
												.get(typeStr);
										vcard.addTelephoneNumber(number, type);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[1], true)) {
								try {
									ArrayList<Pair<String, String>> listEmails = ContactUtils
											.getEmails(context, cr, cursor,
													contactId);
									for (int i = 0; i < listEmails.size(); i++) {
										Pair<String, String> pair = listEmails
												.get(i);
										String emailType = pair.first;
										String email = pair.second;
										EmailType type = EmailType
												.get(emailType);
										vcard.addEmail(email, type);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (sp.getBoolean(contactData[2], true)) {

							}

							if (sp.getBoolean(contactData[3], true)) {
								ArrayList<String> orgList = ContactUtils
										.getOrganisation(context, cr, cursor,
												contactId);
								try {
									if (orgList.size() > 0) {
										String orgCompanyName = orgList.get(0);
										String orgTitle = orgList.get(1);
										Organization org = new Organization();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							if (sp.getBoolean(contactData[4], true)) {
								try {
									ArrayList<Pair<String, String>> listIMS = ContactUtils
											.getIMs(context, cr, cursor,
													contactId);
									for (int i = 0; i < listIMS.size(); i++) {
										Pair<String, String> pair = listIMS
												.get(i);
										String imsType = pair.first;
										String imsData = pair.second;
										int im = Integer.parseInt(imsType);
										switch (im) {
										case Im.PROTOCOL_SKYPE:
											vcard.addImpp(Impp.skype(imsData));
											break;
										case Im.PROTOCOL_MSN:
											vcard.addImpp(Impp.msn(imsData));
											break;
										case Im.PROTOCOL_YAHOO:
											vcard.addImpp(Impp.yahoo(imsData));
											break;
										case Im.PROTOCOL_GOOGLE_TALK:
											vcard.addImpp(Impp.xmpp(imsData));
											break;
										case Im.PROTOCOL_AIM:
											vcard.addImpp(Impp.aim(imsData));
											break;
										case Im.PROTOCOL_ICQ:
											vcard.addImpp(Impp.icq(imsData));
											break;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[5], true)) {
								try {

									ArrayList<String> addressList = ContactUtils
											.getAddress(context, cr, cursor,
													contactId);
									Address adr = new Address();
									if (addressList.size() > 2) {
										try {
											adr.setPoBox(addressList.get(1));
											adr.setStreetAddress(addressList
													.get(2));
											adr.setLocality(addressList.get(3));
											adr.setRegion(addressList.get(4));
											adr.setPostalCode(addressList.get(5));
											adr.setCountry(addressList.get(6));

										} catch (Exception e) {
											e.printStackTrace();
										}

									} else if (addressList.size() > 0) {
										try {
											adr.setLabel(addressList.get(0));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									vcard.addAddress(adr);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (sp.getBoolean(contactData[6], true)) {
								try {
									ArrayList<String> nList = ContactUtils
											.getNotes(cr, contactId);
									for (int i = 0; i < nList.size(); i++) {
										vcard.addNote(nList.get(i));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[7], true)) {
								try {
									ArrayList<String> websites = ContactUtils
											.getWebsites(context, cr, cursor,
													contactId);
									for (int i = 0; i < websites.size(); i++) {
										vcard.addUrl(websites.get(i));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							if (sp.getBoolean(contactData[8], true)) {
								try {
									ArrayList<String[]> eventList = ContactUtils
											.getEvents(context, cr, cursor,
													contactId);
									for (int i = 0; i < eventList.size(); i++) {
										String[] event = eventList.get(i);
										if (event[0].equals(Event.TYPE_BIRTHDAY
												+ "")) {
											Birthday b = new Birthday(event[1]);
											vcard.setBirthday(b);
										} else if (event[0]
												.equals(Event.TYPE_ANNIVERSARY
														+ "")) {
											Anniversary anniversary = new Anniversary(
													event[1]);
											vcard.setAnniversary(anniversary);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (sp.getBoolean(contactData[9], true)) {
								try {
									ArrayList<Pair<String, String>> list = ContactUtils
											.getRelations(context, cr, cursor,
													contactId);
									for (int i = 0; i < list.size(); i++) {
										Pair<String, String> pair = list.get(i);
										String relatedType = pair.first;
										String related = pair.second;
										Related r = new Related();
										r.setText(related);
										vcard.addRelated(r);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							try {
								vcf = Ezvcard.write(vcard)
										.version(VCardVersion.V4_0).go();
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								out = new PrintWriter(new BufferedWriter(
										new FileWriter(path, true)));
								out.println(vcf);
								out.close();

							} catch (Exception ex) {
								ex.printStackTrace();
							}
							cursor.moveToNext();
							count++;
							publishProgress();
						}
						cursor.close();
					} else {
						totalContacts = 0;
						if (!isworkingBackground) {
							pDialog.setMax(totalContacts);
						}
						if (cursor != null)
							cursor.close();
					}

					return null;
				}

				@Override
				protected void onProgressUpdate(String... values) {
					try {
						// Shows the count so far and the name of the contact last written.
						pDialog.setProgress(count);
						pDialog.setMessage("Backuping now: \n\n"
								+ ContactName);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// The file is complete here, so the transfer starts; the toast is shown
					// whatever sendVcf did.
					Utils.sendVcf((AppCompatActivity) context,file);
					
					if (pDialog.isShowing())
						pDialog.dismiss();
					
					Toast.makeText(context, "Contacts are send successfully!!", Toast.LENGTH_LONG).show();

				}

			}.execute();

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return file;
	}
	
	
	/**
	 * This api sends the vcf file to the connected Wi-Fi Direct peer through
	 * FileTransferService.
	 * 
	 * @param activity
	 * @param file
	 */
	public static void sendVcf(Activity activity, File file) {
		// Sends the file to the Wi-Fi Direct peer by starting FileTransferService with its URI,
		// host and port. The role stored under ServerBoolean picks the host: "true" targets the
		// saved client address, anything else targets the group owner on port 8888.
		Uri uri=null;
		String url=null;
		uri=Uri.fromFile(file);
		
		try {
			// CommonMethods turns the file URI back into a path; if that fails or gives null, the
			// method ends after a log line.
			url = CommonMethods.getPath(uri, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(url!=null)
		{
			File localFile=new File(url);
			String fileName="";
			System.out.println("file name is   ::"+localFile.getName());
			
			try
			{
				fileName=localFile.getName();
			}  
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			Intent intent = new Intent(activity, FileTransferService.class);
			intent.setAction("com.example.android.wifidirect.SEND_FILE");
			intent.putExtra("file_url", uri.toString());
			
			// Addresses and role come from values stored through SharedPreferencesHandler under
			// the keys WiFiClientIp, GroupOwnerAddress and ServerBoolean.
			String clientIp = SharedPreferencesHandler.getStringValues(activity, "WiFiClientIp");
			  
			String ownerAddress = SharedPreferencesHandler.getStringValues(activity, "GroupOwnerAddress");
			
			String ip=null;
			
			int port=-1;
			// Without a stored group owner address, no transfer starts, whatever the role.
			if(ownerAddress!=null && ownerAddress.length()>0)
			{
				CommonMethods.e("", "inside the check -- >");
				
				String server= SharedPreferencesHandler.getStringValues(activity, "ServerBoolean");
				// This device is the server: it can send only when a client address has been
				// saved, and it uses the current FileTransferService.PORT.
				if(server!=null && !server.equals("") && server.equalsIgnoreCase("true"))
				{
					if(clientIp!=null&&!clientIp.equals(""))
					{
						CommonMethods.e("in if condition", "Sending data to "+clientIp);
						ip=clientIp;
						port=FileTransferService.PORT;
						intent.putExtra("go_host", clientIp );
					}
				}
				else {
					CommonMethods.e("in else condition", "Sending data to " + ownerAddress);
					// PORT is a static field of FileTransferService, so assigning 8888 here also
					// changes the port every later send reads.
					FileTransferService.PORT = 8888;
					port = FileTransferService.PORT;
					ip=ownerAddress;

					intent.putExtra("go_host", ownerAddress);

				}
				// The file name goes in as "extension" and the length as the fixed string "10",
				// both extras under these keys for the service.
				intent.putExtra("extension", fileName);
				intent.putExtra("filelength", "10");
				intent.putExtra("go_port", FileTransferService.PORT );
				
				// ip stays null and port stays -1 only in the server case without a client
				// address, which shows the second message; the two messages differ so the two
				// failing cases can be told apart.
				if(ip!=null && port!=-1)
				{
					CommonMethods.e("Going to intiate service", "service intent for initiating transfer");
					activity.startService(intent);
				}
				else
				{
					CommonMethods.DisplayToast(activity, "222222Host Address not found, Please Re-Connect");
				}
			}
			else
			{
				CommonMethods.DisplayToast(activity, "11111Host Address not found, Please Re-Connect");
			}
			
		}
		else
		{
			CommonMethods.e("", "path is null");
		}
	}
	
	public static String getDeviceId(Context context) {
		// The ANDROID_ID string is hashed with getMD5 and upper-cased, giving 32 hex characters.
		return Utils
				.getMD5(
						Settings.Secure.getString(
								context.getContentResolver(),
								Settings.Secure.ANDROID_ID))
				.toUpperCase();
	}
	
	public static final String getMD5(String inputString) {
		// An empty string comes back when the platform has no MD5 digest.
		String md5String = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			digest.update(inputString.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns the signed byte into 0 to 255 before formatting: byte -1
				// gives "ff", and byte 10 gives "a", which the loop below pads to "0a" so every
				// byte takes exactly two digits.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			md5String = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5String;
	}

	public static String getEmailBody(String languageCode) {
		// The same English text is returned for every languageCode.
		return "Full backup of your contact book is in the attachment. At the time you need to restore, simply find this mail from your inbox & tap on the attachment from any smartphone (iphone, android..) that supports .vcf, All contacts will be added to your phone book in few seconds/minutes (depending on contact list size).\n\nIMPORTANT: Please send this mail to yourself only and do not delete. Northwind Labs won't access, save or store your backups.\n\nSome email providers may block mails if the attachment size is too large. Please try with another email account to backup your file in that case.";
	}

	/**
	 * Opens the messaging app with the text as the message body; nothing is sent by this app.
	 */
	public static void sendSMS(Context context, String message) {
		// smsto: with no number opens the messaging app's composer with no recipient; sms_body
		// pre-fills the text.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", message);
		context.startActivity(intent);
	}

	/** The screen's banner, the AdView of id adView in its layout. */
	public static AdView initBannerAd(Activity activity) {
		// Returns null when the activity's layout has no view with this id; a view of another type
		// would fail the cast.
		return (AdView) activity.findViewById(R.id.adView);
	}

	/** Loads the screen's banner when the device is online and Play services is there. */
	public static void showBannerAd(Activity activity) {
		AdView adView = initBannerAd(activity);
		if (CustomAdUtils.isDeviceOnline(activity) && CustomAdUtils.isGooglePlayServiceAvailable(activity)) {
			CustomAdUtils.showBannerAd(adView);
		}
	}

	/** Shows the interstitial after a restore. */
	public static void loadAdmobAd(AppCompatActivity activity) {
		// Loading and showing are called back to back; whether the show finds an ad ready is up to
		// AdUtils.
		AdUtils.LoadInterstitalAd(activity);
		AdUtils.ShowInterstitalAd();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// A missing package throws NameNotFoundException, which becomes false; flags 0 ask for
			// no extra package details.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isAppEnabled(Context context, String packageName) {
		try {
			// Both an installed but disabled app and an absent one give false here, so false alone
			// does not tell them apart; isAppInstalled does.
			return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	/**
	 * A short pulse of the view, drawing the eye to it.
	 */
	public static void imageBackupAnimation(Activity activity, View view) {
		// Scales from 1 to 1.1 on both axes about the view's centre (pivot at 0.5 of its own
		// size).
		ScaleAnimation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		// One reversed repeat makes the view grow for 300 ms and shrink back for 300 ms, 600 ms in
		// all, ending at normal size.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/**
	 * Opens the file in an app that views its type, through the app's FileProvider.
	 */
	public static void openFile(Activity activity, File file) {
		// The file must sit under a path the FileProvider exposes, or getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(activity,
				Constants.FILE_PROVIDER_AUTHORITY, file);
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type != null ? type : "*/*");
		// Lets the viewing app read the content URI without file permissions of its own.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}

	/**
	 * Hands the PDF at the path to Android's print framework; the printer is the device's.
	 */
	public static void printWithGoolePrint(Context context, final String path) {
		// The adapter serves the file as it is; the print framework first asks it for layout, then
		// for content.
		PrintManager printManager = (PrintManager) context
				.getSystemService(Context.PRINT_SERVICE);
		final String jobName = new File(path).getName();
		printManager.print(jobName, new PrintDocumentAdapter() {

			@Override
			public void onLayout(PrintAttributes oldAttributes,
					PrintAttributes newAttributes,
					CancellationSignal cancellationSignal,
					LayoutResultCallback callback, Bundle extras) {
				// A cancelled layout is reported as cancelled and nothing more is done.
				if (cancellationSignal.isCanceled()) {
					callback.onLayoutCancelled();
					return;
				}
				// The page count is left unknown and the layout is always marked as changed, so
				// the framework always asks for a fresh write.
				callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName)
						.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
						.build(), true);
			}

			@Override
			public void onWrite(PageRange[] pages,
					ParcelFileDescriptor destination,
					CancellationSignal cancellationSignal,
					WriteResultCallback callback) {
				try {
					// The whole file is copied into the destination in 4096-byte chunks, whatever
					// pages were asked for, and ALL_PAGES is reported; any I/O error is passed on
					// as a failed write.
					InputStream in = new FileInputStream(path);
					FileOutputStream out = new FileOutputStream(
							destination.getFileDescriptor());
					byte[] buffer = new byte[4096];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					in.close();
					out.close();
					callback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
				} catch (IOException e) {
					callback.onWriteFailed(e.getMessage());
				}
			}
		}, null);
	}
}
