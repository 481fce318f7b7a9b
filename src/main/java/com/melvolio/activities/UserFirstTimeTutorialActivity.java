/*
 * Runs the first-run setup screen. Picking a language in the radio group stores a language name in
 * preferences, applies the matching locale to the app's resources and opens the auto-backup
 * question. Either answer leads to the first-backup question. Agreeing there clears the
 * "firstLaunchUserFirstTimeTutorialActivity" flag and starts the restore screen for a result,
 * while declining goes to MainActivity. onStart reads that flag on each start and, once it is
 * cleared, swaps the language choices for a go-to-app button and a notice dialog. The three
 * dialogs are built once in onCreate and reused, and an interstitial ad loaded in onCreate is
 * shown after a successful restore.
 */
package com.melvolio.activities;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvolio.contact.R;
import com.utils.AdUtils;
import com.utils.Constants;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class UserFirstTimeTutorialActivity extends AppCompatActivity {

    /**
     * Default shared preferences, assigned in onCreate before any listener that writes to it can
     * fire. Every write uses commit, so it is stored synchronously before the next step runs.
     */
    private SharedPreferences prefs;

    /**
     * Locale code read by ChangeLanguage. Each language branch sets it immediately before calling
     * ChangeLanguage, so the two always match.
     */
    public String myLanguage = "en";

    /**
     * Filled by getEmailListFromMobile with the device account names that look like email
     * addresses, followed by a final "Set Email" entry. showEmailList treats that entry as a
     * request to type an address, and showBackupDestination labels its first option with entry 0.
     */
    ArrayList<String> recevier_email_address = new ArrayList<>();

    /**
     * Either "email" or "auto", chosen in the backup-destination dialog. It defaults to "auto"
     * until a choice is made.
     */
    String backupOption = "auto";

    /**
     * Built once in initiateDialogs and reused. Each show call attaches fresh click listeners to
     * the same views, replacing the earlier ones.
     */
    Dialog dialogAskForFirstTimeBackUp, dialogAskForAutobackup, dialogTellAboutTakenBackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialogs must exist before onStart runs, because onStart dismisses or shows two of
        // them.
        initiateDialogs();
        setContentView(R.layout.user_first_time_tutorial);
        prefs = PreferenceManager.getDefaultSharedPreferences(UserFirstTimeTutorialActivity.this);
        getLanguageFromUser();
        // The ad is loaded early so that onActivityResult can show it as soon as a restore
        // succeeds.
        AdUtils.LoadInterstitalAd(UserFirstTimeTutorialActivity.this);
    }

    /**
     * Each dialog uses the FullHeightDialog style with its own layout. The bare blocks only group
     * the statements.
     */
    private void initiateDialogs() {
        {
            dialogAskForFirstTimeBackUp = new Dialog(UserFirstTimeTutorialActivity.this,R.style.FullHeightDialog);
            dialogAskForFirstTimeBackUp.setContentView(R.layout.backup_now_custom_dialog);
        }

        {
            dialogAskForAutobackup = new Dialog(UserFirstTimeTutorialActivity.this,R.style.FullHeightDialog);
            dialogAskForAutobackup.setContentView(R.layout.ask_for_auto_backup_custom_dialog);
        }

        {
            dialogTellAboutTakenBackup = new Dialog(UserFirstTimeTutorialActivity.this,R.style.FullHeightDialog);
            dialogTellAboutTakenBackup.setContentView(R.layout.tell_about_backup_custom_dialog);
        }
    }

    /**
     * Wires the OK button to skip straight to MainActivity. It also wires the language group so
     * that any selection stores the language, applies the locale and opens the auto-backup dialog.
     */
    private void getLanguageFromUser() {

        TextView okButton = (TextView) findViewById(R.id.okBtn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainActivity();
            }
        });


        final RadioGroup radiogroup = (RadioGroup) findViewById(R.id.languageRadioButtonGroup);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                /** Store the language selected by the user in the shared preferences **/

                RadioButton selectedLanguage = (RadioButton) group.findViewById(checkedId);

                // checkedId is -1 when the group is cleared. That case, and an id that finds no
                // button, take the else branch, which behaves like choosing English.
                if (selectedLanguage != null && checkedId > -1) {

                    // Chooses by the button's position among the group's children, not by its id,
                    // so reordering the layout changes which language each button sets. For
                    // example, the third child (index 2) stores "english" and sets the code "en".
                    switch (radiogroup.indexOfChild(findViewById(checkedId))) {

                        case 0:

                            // Preferences keep a language name while myLanguage keeps the locale
                            // code used for resources. Each branch sets both together.
                            prefs.edit().putString("key_language", "arabic").commit();
                            myLanguage = "ar";
                            ChangeLanguage();
                            askForAutoBackUp();

                            break;

                        case 1:

                            prefs.edit().putString("key_language", "Bengali").commit();
                            myLanguage = "bn";
                            ChangeLanguage();
                            askForAutoBackUp();
                            break;

                        case 2:

                            prefs.edit().putString("key_language", "english").commit();
                            myLanguage = "en";
                            ChangeLanguage();
                            askForAutoBackUp();
                            break;

                        case 3:

                            prefs.edit().putString("key_language", "france").commit();
                            myLanguage = "fr";
                            ChangeLanguage();
                            askForAutoBackUp();
                            break;

                        case 4:

                            prefs.edit().putString("key_language", "German").commit();
                            myLanguage = "de";
                            ChangeLanguage();
                            askForAutoBackUp();
                            break;

                        case 5:

                            prefs.edit().putString("key_language", "Indonesian").commit();
                            // Java's Locale uses "in" as the code for Indonesian.
                            myLanguage = "in";
                            ChangeLanguage();
                            askForAutoBackUp();
                            break;

                        case 6:

                            prefs.edit().putString("key_language", "Spanish").commit();
                            myLanguage = "es";
                            ChangeLanguage();
                            askForAutoBackUp();
                            break;

                        // Any child index above 6 falls back to English.
                        default:

                            prefs.edit().putString("key_language", "english").commit();
                            myLanguage = "en";
                            ChangeLanguage();
                            askForAutoBackUp();
                            break;
                    }

                } else {
                    prefs.edit().putString("key_language", "english").commit();
                    myLanguage = "en";
                    ChangeLanguage();
                    askForAutoBackUp();
                }
            }
        });

    }

    /**
     * Shows the dialog and then attaches the listeners. Both buttons close the dialog and move on
     * to the first-backup question, and agreeing also records the backup type in preferences
     * first.
     */
    protected void askForAutoBackUp() {
        TextView AgreeAutobackup = (TextView) dialogAskForAutobackup.findViewById(R.id.agreeAutoBackup);
        TextView disagreeAutobackup = (TextView) dialogAskForAutobackup.findViewById(R.id.disagreeAutoBackup);

        dialogAskForAutobackup.show();

        AgreeAutobackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obtain Autobackup Permission
                prefs.edit().putInt("key_backup_type", 1).commit();
                prefs.edit().putString("key_backup_type", "Auto backup").commit();

                // The isShowing check skips dismissing a dialog that is already closed.
                if (dialogAskForAutobackup.isShowing()) {
                    dialogAskForAutobackup.dismiss();
                }
                askForFirstTimeBackUp();
            }
        });

        disagreeAutobackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogAskForAutobackup.isShowing()) {
                    dialogAskForAutobackup.dismiss();
                }
                askForFirstTimeBackUp();
            }
        });
    }

    /**
     * Collects account names that match Patterns.EMAIL_ADDRESS, then appends "Set Email". Each
     * call appends again, so calling it twice duplicates every entry. With one matching account
     * and one non-email account, the list becomes that address followed by "Set Email".
     */
    private void getEmailListFromMobile() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccounts();
        for (Account account : accounts) {

            if (emailPattern.matcher(account.name).matches()) {
                String possibleEmail = account.name;
                if (possibleEmail != null && possibleEmail.length() > 0) {
                    recevier_email_address.add(possibleEmail);
                }

            }
        }

        recevier_email_address.add("Set Email");
    }

    /**
     * Agreeing leads to the restore screen, while declining closes the dialog and opens
     * MainActivity.
     */
    protected void askForFirstTimeBackUp() {
        TextView agree = (TextView) dialogAskForFirstTimeBackUp.findViewById(R.id.agree);

        TextView disagree = (TextView) dialogAskForFirstTimeBackUp.findViewById(R.id.disagree);

        dialogAskForFirstTimeBackUp.show();

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Restore backup from here. Later starts of this screen show the backup notice.
                    prefs.edit().putBoolean("firstLaunchUserFirstTimeTutorialActivity", false).commit();
                    // The dialog is not dismissed here. When this activity starts again, the flag
                    // is now false, so onStart dismisses it. The request code is the one that
                    // onActivityResult checks.
                    Intent startRestoreActivity = new Intent(getApplicationContext(), RestoreActivityWithCircularProgress.class);
                    startRestoreActivity.putExtra("backupoption","email");
                    startActivityForResult(startRestoreActivity, Constants.REQUEST_RESTORE_PROGRESS);
            }
        });

        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAskForFirstTimeBackUp.dismiss();
                goToMainActivity();
            }
        });
    }

    /**
     * Builds a new dialog on each call. recevier_email_address must already hold at least one
     * entry, or get(0) throws IndexOutOfBoundsException. After getEmailListFromMobile it always
     * holds at least "Set Email".
     */
    protected void showBackupDestination() {
        final Dialog dialog = new Dialog(UserFirstTimeTutorialActivity.this);
        dialog.setContentView(R.layout.backup_destination_dialog);

        final TextView okBtn = (TextView) dialog.findViewById(R.id.okBtnBackupOption);

        RadioButton sendBackupToThisEmail = (RadioButton) dialog.findViewById(R.id.sendToThisEmail);
        sendBackupToThisEmail.setText("Send Backup here," + recevier_email_address.get(0));

        final RadioGroup radiogroup = (RadioGroup) dialog.findViewById(R.id.backupOptionRadioButtonGroup);
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                RadioButton selectedOption = (RadioButton) group.findViewById(checkedId);

                if (selectedOption != null && checkedId > -1) {

                    // The buttons live in the dialog, so look them up there
                    switch (radiogroup.indexOfChild(group.findViewById(checkedId))) {

                        case 0:
                            backupOption = "email";
                            break;

                        case 1:
                            backupOption = "auto";
                            break;

                        default:
                            backupOption = "auto";
                            break;
                    }

                } else {
                    backupOption = "auto";
                }

                // The OK listener is attached only when a selection changes, so OK does nothing
                // until a radio button has been checked. Each later change replaces the listener.
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!backupOption.equalsIgnoreCase("email")) {
                            prefs.edit().putString("key_language", "arabic").commit();
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * Lists every collected entry. Choosing "Set Email" (any letter case) opens the typed-address
     * dialog. Choosing any other entry stores it as "receiver_email" and opens MainActivity.
     */
    private void showEmailList() {

        // An array snapshot of the list, so the clicked item index is resolved against the entries
        // that were actually shown.
        final CharSequence[] emailList = recevier_email_address.toArray(new String[recevier_email_address.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(UserFirstTimeTutorialActivity.this);
        builder.setTitle("Select Email:");
        builder.setItems(emailList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                String selectedEmail = emailList[item].toString();  //Selected item in listview

                if (selectedEmail != null) {
                    if (selectedEmail.equalsIgnoreCase("Set Email")) {
                        getCustomEmailFromUser();
                    } else {

                        prefs.edit().putString("receiver_email", selectedEmail).commit();
                        goToMainActivity();
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks for an address in an EditText dialog. If the address fails the check, a toast is shown
     * and this method calls itself to open a new dialog. The prompt therefore repeats until a
     * passing address is entered or the dialog is dismissed.
     */
    protected void getCustomEmailFromUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserFirstTimeTutorialActivity.this);

        // setup your EditText
        final EditText customEmail = new EditText(getApplicationContext());
        // set dialog message
        alertDialogBuilder.setMessage("Enter Your Email");
        alertDialogBuilder.setTitle("Email:");
        alertDialogBuilder.setView(customEmail);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String email = customEmail.getText().toString();
                        // Accept the address only if it has an "@" and ".com"
                        if (email.contains("@") && email.contains(".com") && email != null) {
                            // For example, an address that contains "@" but ends in ".org" fails
                            // the ".com" test and reopens the dialog instead of being stored.
                            prefs.edit().putString("receiver_email", email).commit();
                            goToMainActivity();
                        } else {
                            Toast.makeText(getApplicationContext(), "Please enter a correct email", Toast.LENGTH_LONG).show();
                            getCustomEmailFromUser();
                        }

                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Finishes this activity after starting MainActivity, so Back from the main screen does not
     * return here.
     */
    protected void goToMainActivity() {
        Intent startMainActivity = new Intent(UserFirstTimeTutorialActivity.this, MainActivity.class);
        startActivity(startMainActivity);
        finish();
    }

    /**
     * Sets the JVM default locale and pushes a fresh Configuration that carries only that locale
     * into the base context's resources. Strings looked up afterwards come from the chosen
     * language.
     */
    private void ChangeLanguage() {
        Locale locale = new Locale(myLanguage);
        Locale.setDefault(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * The super call finishes this activity, and the main screen is then started, so Back from
     * setup leads into the app rather than out of it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goToMainActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The flag is cleared in preferences when the user agrees to the first backup, so the
        // starts before that keep the first-run choices. Every later start goes to this branch,
        // including the return from the restore screen.
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("firstLaunchUserFirstTimeTutorialActivity", true)) {

         // The first-backup dialog is left open when the user agrees, so it is closed here after
         // the return from the restore screen.
         if(dialogAskForFirstTimeBackUp.isShowing()){
             dialogAskForFirstTimeBackUp.dismiss();
         }

        final LinearLayout languageOptions = (LinearLayout) findViewById(R.id.languageOptions);
        final TextView language = (TextView) findViewById(R.id.language);
        final TextView restore = (TextView) findViewById(R.id.goToMainApp);
        final RelativeLayout decision = (RelativeLayout) findViewById(R.id.decision);
            // Hides the language choices and the decision area and shows a single button into the
            // app.
            languageOptions.setVisibility(View.INVISIBLE);
            language.setVisibility(View.INVISIBLE);
            decision.setVisibility(View.INVISIBLE);
            restore.setVisibility(View.VISIBLE);

            restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMainActivity();
                    Toast.makeText(getApplicationContext(),"sk",Toast.LENGTH_LONG).show();
                }
            });

            // Show dialog telling the user about the backup already taken

            TextView askLater = (TextView) dialogTellAboutTakenBackup.findViewById(R.id.okBtn);

            // Shown on every start once the flag is cleared. Its OK button closes it and opens
            // MainActivity.
            dialogTellAboutTakenBackup.show();
            askLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTellAboutTakenBackup.dismiss();
                    goToMainActivity();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a restore that returns RESULT_OK shows the interstitial, so a cancelled restore
        // shows no ad.
        if (requestCode == Constants.REQUEST_RESTORE_PROGRESS) {
            if (resultCode == RESULT_OK) {
                AdUtils.ShowInterstitalAd();
            }
        }
    }
}
