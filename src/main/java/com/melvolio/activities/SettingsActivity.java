/*
 * Builds a backup settings screen from a preferences resource and keeps it in step with the
 * default SharedPreferences. onResume rebuilds the whole screen with onCreateMethod, fills the
 * receiver list from device account names, and shows or hides entries by the stored backup type
 * and auto-backup method. Method 0 is checked against the receiver email and method 1 against the
 * Dropbox link state. The activity listens for preference changes only between onResume and
 * onPause; there it updates titles, toggles entries and schedules or cancels the weekly backup
 * alarm. A separate listener, registered in onCreate and removed in onDestroy, turns a language
 * choice into a locale and a restart.
 */
package com.melvolio.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.melvolio.contact.R;
import com.utils.AppCompatPreferenceActivity;
import com.utils.CustomRadioPreference;
import com.utils.DropboxConfig;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Registered as a preference listener only while resumed, so backup type, method, email and
 * Dropbox changes made elsewhere while paused are picked up by the next rebuild in onResume, not
 * by this callback.
 */
public class SettingsActivity extends AppCompatPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Replaced on every onCreateMethod call; entries are shown or hidden by removing them from
	 * this screen and adding them back.
	 */
	private PreferenceScreen prefScreen;
	private ListPreference backupType;
	private ListPreference numof_contact;
	private EditTextPreference receiverEmailPref;
	private Preference dropboxPref;
	private ListPreference receiverEmailPrefList;
	private ListPreference languagePrefList;
	private SharedPreferences prefs;
	public static final String AUTOBACKUP_TYPE = "key_autobackup_type";
	public static final String NUMBER_OF_CONTACT = "key_contact_num";
	private int numofContact;
	private String backup_type;
	private String receiverEmail;
	/**
	 * Dropbox link state, passed into startLoginProcess and replaced by its return value.
	 */
	private boolean mLoggedIn;
	private DropboxAPI<AndroidAuthSession> mAPI;
	private CustomRadioPreference autoBackuptypePref;
	/**
	 * Cached by checkEmailOrDropbox; showToastForEmailorDropbox and onBackPressed read this copy,
	 * so it is 0 until checkEmailOrDropbox has run.
	 */
	private int autobackupMethod;
	private int isFirstRun = 0;
	private SharedPreferences sharedPreferences;
	private boolean isNotificationOn;
	private List<String[]> items;
	private CheckBoxPreference notification;
	private SharedPreferences.OnSharedPreferenceChangeListener languagePrefListener;
	/**
	 * Language code handed to Locale by ChangeLanguage.
	 */
	public String myLanguage="en";
	/**
	 * Rebuilt on every resume; the "Set Email" marker is always appended after the account names.
	 */
	ArrayList<String> recevier_email_address = new ArrayList<>();
	private DropboxConfig configDropbox;
	/**
	 * Reacts only to the "IN_APP_PURCHASED_ITEM_CHANGED_TIME" key by rechecking the "adfree_cbu"
	 * purchase; any exception is printed and dropped.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener ospcl = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences preferences, final String key) {
			try {
				if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME"
						.equals(key)) {
					// The purchase check is posted to the UI thread instead of running inside the
					// listener callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								MainActivity.isPurchased(sharedPreferences,
										"adfree_cbu");

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setupActionBar, which looks up the toolbar root in the view hierarchy
		// this sets.
		setContentView(R.layout.activity_settings);

		setupActionBar();

		Utils.showBannerAd(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Registers the language listener once per instance; the preference entries themselves are
		// built later, in onResume.
		SetLanguage();
	}

	/**
	 * Set up the toolbar as the action bar.
	 */
	private void setupActionBar() {

		// When the root is not found, no toolbar is added and the title is left unset.
		ViewGroup root = (ViewGroup) findViewById(R.id.action_bar_root);
		if (root != null) {
			View view = getLayoutInflater().inflate(R.layout.toolbar_prefs,root, false);
			// Index 0 puts the toolbar above the preference list.
			root.addView(view, 0);
			Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(mToolbar);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeAsUpIndicator(R.drawable.ic_chevron_left);
			}
			mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			AppCompatTextView lab = (AppCompatTextView)findViewById(R.id.toolbar_title);
			lab.setText(getResources().getString(R.string.menu_settings));

		}

	}

	/**
	 * The order matters: the Dropbox API is created first because onResume reads mAPI. The screen
	 * is inflated before any lookup. initAccodingToPrefs needs those lookups, and the listeners
	 * are attached last, to the freshly inflated entries.
	 */
	private void onCreateMethod(){

		configDropbox = new DropboxConfig(SettingsActivity.this);
		mAPI = configDropbox.getDropBoxAPI();


		try {
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			sharedPreferences
					.registerOnSharedPreferenceChangeListener(ospcl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Start from an empty screen: inflating into the screen of the last resume adds every entry again.
		setPreferenceScreen(null);
		addPreferencesFromResource(R.xml.preferences);
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		prefScreen = getPreferenceScreen();


		backupType = (ListPreference) findPreference("key_backup_type");

		numof_contact = (ListPreference) findPreference(NUMBER_OF_CONTACT);
		// The entry is off screen, but the field keeps it, so its change listener below is still
		// attached.
		prefScreen.removePreference(numof_contact);


		receiverEmailPref = (EditTextPreference) findPreference("receiver_email");

		receiverEmailPrefList = (ListPreference) findPreference("receiverEmailList");

		languagePrefList = (ListPreference) findPreference("key_language");

		// The plain-text email entry is never shown; its summary is still kept current for the
		// checks that read receiverEmail.
		prefScreen.removePreference(receiverEmailPref);

		autoBackuptypePref = (CustomRadioPreference) findPreference(AUTOBACKUP_TYPE);

		dropboxPref = findPreference("dropboxlogin");

		prefs = PreferenceManager
				.getDefaultSharedPreferences(SettingsActivity.this);
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(SettingsActivity.this).getAccounts();
		recevier_email_address.clear();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;

				boolean isEmailMatched = (possibleEmail != null)
						&  (possibleEmail.length()>0);

				if(isEmailMatched)
					recevier_email_address.add(possibleEmail);
			}
		}

		// With no matching accounts, "Set Email" is the only and therefore first entry, so it
		// becomes the default value and the stored receiver below.
		recevier_email_address.add("Set Email");

		ListPreference emailListPref = (ListPreference) findPreference("receiverEmailList");

		// Avoid exception if for some reason pref is not found
		if (emailListPref != null)
		{
			if (recevier_email_address.size() > 0)
			{
				// Entries and values are the same strings, so a chosen value is the address
				// itself.
				CharSequence[] emailChars = recevier_email_address.toArray(new CharSequence[recevier_email_address.size()]);

				emailListPref.setDefaultValue(recevier_email_address.get(0));
				emailListPref.setEntries(emailChars);
				emailListPref.setEntryValues(emailChars);

				// The first address is stored only when no receiver exists yet; a stored address,
				// even one typed in the dialog and absent from the list, is kept.
				if (!prefs.contains("receiver_email")) // If not set, set default mail from list (first mail)
				{
					prefs.edit().putString("receiver_email",  recevier_email_address.get(0)).commit();
					receiverEmailPrefList.setSummary(prefs.getString("receiver_email",  recevier_email_address.get(0)));
				}
				else{

					receiverEmailPrefList.setSummary(prefs.getString("receiver_email",  ""));
				}
			}
			else // No emails found
			{
				CharSequence[] emailChar         = new CharSequence[]{ "Set Email" };
				emailListPref.setEntries(emailChar);
				emailListPref.setEntryValues(emailChar);
				emailListPref.setDefaultValue(recevier_email_address.get(0));
			}
		}


		// Uses the entries looked up above to hide those the stored backup type does not allow.
		initAccodingToPrefs();

		boolean firstStartAfterUpdate = PreferenceManager
				.getDefaultSharedPreferences(SettingsActivity.this).getBoolean(
						"isFirstStartAfterUpdate", true);
		// The flag is committed before the simulated click, so the auto-backup entry opens by
		// itself only once. The click goes to the entry's position in the shown list, and only
		// when the entry is shown.
		if (firstStartAfterUpdate) {
			PreferenceManager.getDefaultSharedPreferences(
					SettingsActivity.this).edit()
					.putBoolean("isFirstStartAfterUpdate", false).commit();
			ListAdapter shown = prefScreen.getRootAdapter();
			// The loop does not stop at a match. When Notify mode removed the entry, nothing
			// matches and nothing opens, but the flag has already been cleared.
			for (int indexOfAutoBackupClass = 0; indexOfAutoBackupClass < shown.getCount(); indexOfAutoBackupClass++)
				if (shown.getItem(indexOfAutoBackupClass) == autoBackuptypePref)
					prefScreen.onItemClick(null, null, indexOfAutoBackupClass, 0);
		}


		// Picking "Set Email" only opens the dialog, which stores the address later; any other
		// pick is stored at once. Returning true also lets the list entry persist the pick under
		// its own key.
		receiverEmailPrefList
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {

						if ((newValue.toString())
								.equalsIgnoreCase("Set Email")) {
							saveCustomEmailFromUser();

						} else {
							prefs.edit()
									.putString("receiver_email",
											newValue.toString()).commit();
							// If the key were missing, the summary would fall back to the first
							// list entry.
							receiverEmailPrefList.setSummary(prefs.getString(
									"receiver_email",
									recevier_email_address.get(0)));

						}

						return true;
					}
				});

		// Stores the chosen count and sets CONTACTS_LIMIT to the number of unique names plus that
		// count, e.g. 12 names and a pick of 5 give 17. parseInt throws on a non-numeric value.
		numof_contact
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {
						int contactNum = Integer.parseInt(newValue.toString());
						System.out.println("" + contactNum);
						prefs.edit()
								.putInt("key_num_of_contact", contactNum)
								.commit();

						items = Utils.getUniqueNameList(SettingsActivity.this, "");

						getSharedPreferences("CONTACTS", Context.MODE_PRIVATE).edit()
								.putInt("CONTACTS_LIMIT", items.size() + contactNum).commit();
						return true;
					}
				});


		// Returning false leaves the click to the default handling after the login flow is started
		// with the current link state.
		dropboxPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {


						mLoggedIn = configDropbox.startLoginProcess(mLoggedIn, false);
						return false;
					}
				});

	}


	/**
	 * Asks for an address in a dialog. Only emptiness is checked, so any non-empty text is stored
	 * as the receiver. Empty text shows a toast and stores the first list entry, which is "Set
	 * Email" when no account matched.
	 */
	protected void saveCustomEmailFromUser() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final EditText edittext = new EditText(getApplicationContext());
		edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		alert.setMessage("Email:");
		alert.setTitle("Enter Your Email");

		alert.setView(edittext);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String emailstr = edittext.getText().toString();

				boolean isEmailValid = (emailstr != null)
						&& (emailstr.length()>0);
				if (isEmailValid) {
					prefs.edit().putString("receiver_email", emailstr).commit();

					receiverEmailPrefList.setSummary(prefs.getString(
							"receiver_email", "Set Email"));

				} else {
					Toast.makeText(getApplicationContext(),
							"Please Enter a email address", Toast.LENGTH_LONG)
							.show();
					prefs.edit()
							.putString("receiver_email",
									recevier_email_address.get(0)).apply();
					receiverEmailPrefList.setSummary(prefs.getString(
							"receiver_email", "Set Email"));

				}
			}
		});
		alert.show();
	}

	private void SetLanguage() {
		// Maps the stored name case-insensitively to a code; an unknown or absent name gives "en".
		// The locale itself is applied later, by ChangeLanguage in onResume.
		SharedPreferences languagePrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String CurrentLanguage = languagePrefs.getString(
				"key_language", null);

		if (CurrentLanguage != null) {

			if (CurrentLanguage.equalsIgnoreCase("france")) {

				myLanguage = "fr";
			} else if (CurrentLanguage.equalsIgnoreCase("bengali")) {

				myLanguage = "bn";

			} else if (CurrentLanguage.equalsIgnoreCase("english")) {

				myLanguage = "en";

			} else if (CurrentLanguage.equalsIgnoreCase("arabic")) {
				myLanguage = "ar";

			} else if (CurrentLanguage.equalsIgnoreCase("Indonesian")) {
				myLanguage = "in";

			} else if (CurrentLanguage.equalsIgnoreCase("Spanish")) {
				myLanguage = "es";

			} else if (CurrentLanguage.equalsIgnoreCase("German")) {
				myLanguage = "de";

			} else {
				myLanguage = "en";
			}

		}
		else{

			myLanguage = "en";
		}
		// Each known name applies its locale and restarts the screen, e.g. "Spanish" gives "es"
		// and a restart. Any other name applies "en" without a restart.
		languagePrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {

				if (key.equals("key_language")) {
					String CurrentLanguage = sharedPreferences.getString(
							"key_language", null);
					if (CurrentLanguage != null) {
						if (CurrentLanguage.equalsIgnoreCase("bengali")) {

							myLanguage = "bn";
							ChangeLanguage();
							RestartActivity();
						} else if (CurrentLanguage.equalsIgnoreCase("france")) {

							myLanguage = "fr";
							ChangeLanguage();
							RestartActivity();
						} else if (CurrentLanguage.equalsIgnoreCase("english")) {

							myLanguage = "en";
							ChangeLanguage();
							RestartActivity();

						} else if (CurrentLanguage.equalsIgnoreCase("arabic")) {
							myLanguage = "ar";
							ChangeLanguage();
							RestartActivity();

						} else if (CurrentLanguage
								.equalsIgnoreCase("Indonesian")) {
							myLanguage = "in";
							ChangeLanguage();
							RestartActivity();

						} else if (CurrentLanguage.equalsIgnoreCase("Spanish")) {
							myLanguage = "es";
							ChangeLanguage();
							RestartActivity();

						} else if (CurrentLanguage.equalsIgnoreCase("German")) {
							myLanguage = "de";
							ChangeLanguage();
							RestartActivity();

						} else {
							myLanguage = "en";
							ChangeLanguage();
						}
					}
				}
			}
		};

		languagePrefs
				.registerOnSharedPreferenceChangeListener(languagePrefListener);
	}

	/**
	 * The new instance is started before this one finishes, so it builds its views under the
	 * updated locale.
	 */
	public void RestartActivity() {

		Context mContext = getApplicationContext();

		Intent i = new Intent(mContext, SettingsActivity.class);
		startActivity(i);
		finish();
	}

	/**
	 * Changes the process default locale and the base context's resources; only strings loaded
	 * afterwards change, which is why a language change also restarts the screen.
	 */
	private void ChangeLanguage() {

		Locale myLocale = new Locale(myLanguage);
		Locale.setDefault(myLocale);
		android.content.res.Configuration config = new android.content.res.Configuration();
		config.locale = myLocale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

	}

	/**
	 * showToastForEmailorDropbox and onBackPressed compare this title with the same link string
	 * resource, so the check holds in every language.
	 */
	public void setLoggedIn(boolean loggedIn) {
		// Kept as the input for the next startLoginProcess call.
		mLoggedIn = loggedIn;


		if (loggedIn == true) {
			dropboxPref.setTitle(getApplicationContext().getResources().getString(R.string.unlink_from_dropbox_string));
		} else {
			dropboxPref.setTitle(getApplicationContext().getResources().getString(R.string.link_to_dropbox_string));
		}

	}

	private void initAccodingToPrefs() {

		// The defaults are 5 contacts, "Notify to backup" and an empty receiver; backup_type must
		// be set here before onBackPressed compares it.
		numofContact = prefs.getInt("key_num_of_contact", 5);
		backup_type = prefs.getString("key_backup_type",
				"Notify to backup");
		receiverEmail = prefs.getString("receiver_email", "");

		backupType.setTitle(backup_type);
		receiverEmailPref.setSummary(receiverEmail);

		// Notify mode hides the auto-backup, email and Dropbox entries. Auto mode shows the
		// auto-backup method, and checkEmailOrDropbox adds Dropbox when that method is chosen.
		if (backup_type.equals("Notify to backup")) {
			prefScreen.removePreference(autoBackuptypePref);
			prefScreen.removePreference(receiverEmailPref);
			prefScreen.removePreference(dropboxPref);

		} else {
			prefScreen.removePreference(receiverEmailPref);
			prefScreen.removePreference(dropboxPref);
			checkEmailOrDropbox();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen is rebuilt before the listener is registered, so the rebuild's own writes,
		// such as the default receiver, do not reach onSharedPreferenceChanged. mAPI is created by
		// this call and read just below.
		onCreateMethod();
		ChangeLanguage();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// A linked session gives the unlink title, an unlinked one the link title.
		boolean loggedIn = mAPI.getSession().isLinked();
		setLoggedIn(loggedIn);

		AndroidAuthSession session = mAPI.getSession();

		// True after returning from the Dropbox login. The session is finished and stored, and the
		// title set to unlink. An IllegalStateException shows a toast and leaves the earlier
		// title.
		if (session.authenticationSuccessful()) {
			try {
				// Mandatory call to complete the auth
				session.finishAuthentication();

				// Store it locally in our app for later use
				configDropbox.storeAuth(session);
				setLoggedIn(true);

			} catch (IllegalStateException e) {
				Toast.makeText(this, "Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// This write happens while this activity is still registered. A changed method value
			// therefore reaches onSharedPreferenceChanged, which refreshes the Dropbox entry
			// before the listener is removed. Any exception is ignored so pausing continues.
			prefs.edit()
					.putInt("key_autobackup_method",
							autoBackuptypePref.getSelectedRadioBtnId()).commit();
		} catch (Exception e) {

		}
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in SetLanguage, so a finished screen no longer restarts itself.
		prefs.unregisterOnSharedPreferenceChangeListener(languagePrefListener);
	}

	/**
	 * Schedules the backup service 10 minutes from now and then every 7 days, so a call at 09:00
	 * first fires at 09:10. The RTC alarm type does not wake the device.
	 */
	public void setAlarm() {
		Intent intent = new Intent(this, ContactBackupService.class);
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 10);
		PendingIntent pintent = PendingIntent
				.getService(this, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		alarm.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY * 7, pintent);
		System.out.println("alarm set");
	}

	public void cancelAlarm() {

		Intent intent = new Intent(this, ContactBackupService.class);
		// An intent for the same service and request code 0 matches the PendingIntent built in
		// setAlarm, so this cancels that alarm.
		PendingIntent sender = PendingIntent.getService(
				this, 0, intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
		System.out.println("alarm cancelled");
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		// Values are read through prefs, the same default preferences this listener is registered
		// on.
		if (key.equals("key_backup_type")) {

			backup_type = prefs.getString("key_backup_type",
					"Notify to backup");
			backupType.setTitle(backup_type);

			// Notify mode hides the three entries and cancels the weekly backup. Auto mode shows
			// the method entry, checkEmailOrDropbox re-adds Dropbox when that method is chosen,
			// and the weekly backup is scheduled.
			if (backup_type.equals("Notify to backup")) {
				prefScreen.removePreference(autoBackuptypePref);
				prefScreen.removePreference(receiverEmailPref);
				prefScreen.removePreference(dropboxPref);
				// Cancelling when no alarm exists has no effect.
				cancelAlarm();

			} else {
				prefScreen.addPreference(autoBackuptypePref);
				prefScreen.removePreference(receiverEmailPref);
				prefScreen.removePreference(dropboxPref);
				checkEmailOrDropbox();
				// Relies on autobackupMethod having just been refreshed by checkEmailOrDropbox.
				showToastForEmailorDropbox();
				setAlarm();

			}

		} else if (key.equals("key_autobackup_method")) {
			checkEmailOrDropbox();
			showToastForEmailorDropbox();
		} else if (key.equals("receiver_email")) {

			receiverEmail = prefs.getString("receiver_email",
					"");

			receiverEmailPref.setSummary(receiverEmail);

		} else if (key.equals("dropboxlogin")) {
			// Re-reads the session link state and updates the entry title from it.
			boolean loggedIn = mAPI.getSession().isLinked();
			setLoggedIn(loggedIn);
		}
	}

	public void checkEmailOrDropbox() {
		// Method 0 hides Dropbox. Method 1 hides the email entry and shows Dropbox. Any other
		// value leaves the screen as it is but is still cached.
		autobackupMethod = prefs.getInt("key_autobackup_method", 0);
		if (autobackupMethod == 0) {

			try {
				prefScreen.removePreference(dropboxPref);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (autobackupMethod == 1) {
			try {
				prefScreen.removePreference(receiverEmailPref);
				prefScreen.addPreference(dropboxPref);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	public void showToastForEmailorDropbox() {
		// The link title doubles as the "not linked" test, so method 1 with the link title shown
		// means Dropbox still needs linking.
		if (autobackupMethod == 0 && receiverEmail.equals("")) {
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.enter_your_email_string), Toast.LENGTH_SHORT);
			toast.show();
		} else if (autobackupMethod == 1
				&& dropboxPref.getTitle().equals(getApplicationContext().getResources().getString(R.string.link_to_dropbox_string))) {
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.link_your_dropbox_account_string), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Auto mode without the matching setup asks before leaving. Yes commits Notify mode, which
		// reaches onSharedPreferenceChanged and cancels the alarm, then finishes; No keeps the
		// screen. Every other case opens the main screen.
		if (backup_type.equals("Auto backup")) {
			// && binds tighter than ||, so this reads as (method 0 and no email) or (method 1 and
			// not linked).
			if (autobackupMethod == 0 && receiverEmail.equals("")
					|| (autobackupMethod == 1 && dropboxPref.getTitle()
					.equals(getApplicationContext().getResources().getString(R.string.link_to_dropbox_string)))) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingsActivity.this);
				builder.setMessage(getResources().getString(R.string.autobackup_system_notconfigured_string))
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.yes_string),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										prefs.edit()
												.putString(
														"key_backup_type",
														"Notify to backup")
												.commit();
										finish();
									}
								})
						.setNegativeButton(getResources().getString(R.string.no_string),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				GoToMainActivity();
			}
		} else {
			GoToMainActivity();
		}

	}

	/**
	 * Starts the main screen without finishing this one.
	 */
	private void GoToMainActivity() {

		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
	}

	/**
	 * Yes closes the dialog and asks MainActivity to purchase "adfree_cbu" with sharedPreferences,
	 * which is set in onCreateMethod; No only closes the dialog.
	 */
	private void showPurchasePopup() {

		AlertDialog.Builder alertadd = new AlertDialog.Builder(
				SettingsActivity.this);


		alertadd.setTitle(getResources().getString(R.string.inapp_purchase_string));
		alertadd.setMessage(getResources().getString(R.string.would_you_want_to_purchase_string)+" ?");

		alertadd.setPositiveButton(getResources().getString(R.string.yes_string),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						MainActivity.requestPurchase(sharedPreferences, "adfree_cbu");

					}
				}).setNegativeButton(getResources().getString(R.string.no_string),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		AlertDialog alert = alertadd.create();
		alert.show();
	}

	public  void showDialogABoutAutoBackUP() {

		// Shows the auto-backup explanation full height; the agree button closes it and clears
		// "firstSettingLaunch".
		final Dialog dialog = new Dialog(SettingsActivity.this, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.show_dialog_about_autobackup_dialog);
		TextView agree_button = (TextView) dialog.findViewById(R.id.agree);

		dialog.show();

		agree_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// apply writes asynchronously; the flag is not read back in this class.
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("firstSettingLaunch" , false).apply();

			}
		});

	}
}
