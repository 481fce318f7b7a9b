/*
 * Lets the user pick one backup destination (email, Dropbox, SD card or print) and one format (VCF
 * or PDF) with mutually exclusive checkboxes, remembers the last destination, and starts the
 * backup when the button is pressed. Email, Dropbox and SD-card VCF backups are handed to
 * RestoreActivityWithCircularProgress through a "backupoption" extra and started for result; a
 * successful result shows an interstitial ad. PDF output is built here: getNumber reads every
 * phone row from the contacts provider, sortContacts orders the rows by name into the shared arobj
 * array, and an AsyncTask writes one paragraph per entry with iText. That file is either a
 * timestamped backup or a fixed file that is then opened for printing. Permissions are requested
 * on demand, and onRequestPermissionsResult resumes the matching action by request code.
 */
package com.melvolio.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.melvolio.contact.R;
import com.utils.AdUtils;
import com.utils.Constants;
import com.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupOptionsActivity extends AppCompatActivity {

    /**
     * Sorted name and number entries shared by getNumber, sortContacts and both PDF tasks; each
     * entry is a JSONObject with "name" and "number" keys. sortContacts replaces the whole array
     * on each call, and the progress dialogs read its length on the UI thread while the worker
     * thread fills it.
     */
    private JSONArray arobj =new JSONArray();
    private Context context;
    /**
     * Four destination boxes (email, Dropbox, SD card, print) and two format boxes (VCF, PDF); the
     * listeners in initCheckListener keep at most one box of each group checked and enable only
     * the formats the chosen destination accepts.
     */
    private AppCompatCheckBox chkEmail, chkDropBox, chkSdcard, chkVcf, chkPdf, chkPrint;
    private AppCompatButton btnBackup;
    /**
     * Name of the private preferences file that holds the last chosen destination under the
     * "backUpOption" key.
     */
    public static final String MyCheckboxSavingPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferencesForCheckboxSaving ;
    private SharedPreferences sharedPreferences;
    private SharedPreferences sp;
    /**
     * Contact list loaded once in onCreate; in this class only its size is used, as the starting
     * maximum of the PDF progress dialogs.
     */
    private List<String[]> items;

    private AdRequest adRequest;
    private InterstitialAd mInterstitial;
    private Handler mHandler;

    private Thread admobShowdelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_backup_options);

        // Kept so the anonymous listeners and the AsyncTasks can reach resources and show toasts
        // and dialogs.
        context = this;

        toolbar();

        bannerAd();

        try {
            // Loaded before the tasks can run, because both PDF tasks read items.size() when they
            // are created.
            items = Utils.getUniqueNameList(context, "");
        } catch (Exception e) {
            // items is left empty when the contact list can't be loaded
            items = new ArrayList<>();
        }

        // initUI must come first because it finds the checkboxes and opens the preferences that
        // the next two calls use.
        initUI();
        // Listeners are set before initCheckedState on purpose: restoring a saved destination
        // fires its listener, which unchecks the other destinations and sets the format boxes just
        // as a tap would.
        initCheckListener();
        initCheckedState();

        // Loads an interstitial that is shown later, after a successful progress-screen result or
        // after a print export starts.
        AdUtils.LoadInterstitalAd(this);

    }


    /**
     * When true, onResume runs the Dropbox VCF export, but only once the contact permissions are
     * granted.
     */
    boolean dropboxLoggedinForOnResume = false;

    private void initUI() {
        chkEmail = (AppCompatCheckBox) findViewById(R.id.chkEmail);
        chkDropBox = (AppCompatCheckBox) findViewById(R.id.chkDropbox);
        chkSdcard = (AppCompatCheckBox) findViewById(R.id.chkSdcard);
        chkPrint = (AppCompatCheckBox) findViewById(R.id.chkPrint);

        chkVcf = (AppCompatCheckBox) findViewById(R.id.chkVcf);
        chkPdf = (AppCompatCheckBox) findViewById(R.id.chkPdf);

        // Must be opened before initCheckedState reads it and before saveCheckedStatus writes to
        // it.
        sharedpreferencesForCheckboxSaving = getSharedPreferences(MyCheckboxSavingPREFERENCES, Context.MODE_PRIVATE);

        btnBackup = (AppCompatButton) findViewById(R.id.btnBackup);
        // Backup needs write-storage permission. If it is missing, checkPermissions asks for it
        // with code 101 and onRequestPermissionsResult calls doBackUp once it is granted, so this
        // toast shows while the system dialog is up.
        btnBackup.setOnClickListener((v) -> {

            if (checkPermissions()) doBackUp();
            else Toast.makeText(context, "Read Contacts permission is required to backup contacts", Toast.LENGTH_SHORT).show();
        });
    }


    /**
     * Stores the destination as "mail", "dropbox" or "sdcard". apply writes asynchronously, which
     * is enough because in this class the value is read only by initCheckedState on a later
     * launch.
     */
    public void saveCheckedStatus(String status) {
        SharedPreferences.Editor editor = sharedpreferencesForCheckboxSaving.edit();
        editor.putString("backUpOption", status);
        editor.apply();
    }

    /**
     * Returns true only when read contacts, write contacts and read external storage are all
     * granted. Otherwise it requests all three with code 121 and returns false, and on a grant
     * onRequestPermissionsResult runs the Dropbox VCF export.
     */
    public boolean checkContactPermissions() {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED))
            return true;
        else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE}, 121);
            return false;
        }
    }

    /**
     * Performs the same write-storage check as checkPermissionStorage but uses request code 101,
     * so a later grant leads to doBackUp rather than straight to the SD-card save.
     */
    public boolean checkPermissions() {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return false;
        } else return true;
    }

    /**
     * Request code 102 routes a later grant to the SD-card path, which saves "sdcard" as the
     * status and calls saveOnSdcard.
     */
    public boolean checkPermissionStorage() {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return false;
        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each code comes from one of the checks above: 101 from checkPermissions, 102 from
        // checkPermissionStorage and 121 from checkContactPermissions. An empty grantResults,
        // which Android delivers when the request is cancelled, counts as a denial.
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doBackUp();
                } else {
                    Toast.makeText(context, "Storage permission is required to backup contacts", Toast.LENGTH_SHORT).show();
                }
                break;

            case 102: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCheckedStatus("sdcard");
                    saveOnSdcard();
                } else {
                    Toast.makeText(context, "Read Contacts permission is required to share contacts", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 121: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.exportToVcfSelectedField(context, false, "dropbox");
                } else {
                    Toast.makeText(context, "Read Contacts permission is required.", Toast.LENGTH_SHORT).show();
                }
                break;
            }

        }
    }

    /**
     * Only the first checked destination runs, in the order email, Dropbox, SD card, print. The
     * checkbox listeners keep at most one destination checked. Print saves no status, so it is
     * never restored on the next launch.
     */
    private void doBackUp() {
        if (chkEmail.isChecked()) {
            saveCheckedStatus("mail");
            sendEmail();
        } else if (chkDropBox.isChecked()) {
            saveCheckedStatus("dropbox");
            sendToDropbox();
        } else if (chkSdcard.isChecked()) {
            saveCheckedStatus("sdcard");
            saveOnSdcard();
        } else if (chkPrint.isChecked()) {
            printPdf();
        }
    }

    /**
     * Restores the destination saved by saveCheckedStatus. A stored value other than the three
     * known strings checks nothing, and the "def" fallback is never used because contains was
     * checked first. With no saved value, email and VCF are preselected.
     */
    private void initCheckedState() {

        if (sharedpreferencesForCheckboxSaving.contains("backUpOption")) {
            String seletedBackup = sharedpreferencesForCheckboxSaving.getString("backUpOption","def");
            if (seletedBackup.equalsIgnoreCase("mail")) chkEmail.setChecked(true);
            else if (seletedBackup.equalsIgnoreCase("dropbox")) chkDropBox.setChecked(true);
            else if (seletedBackup.equalsIgnoreCase("sdcard")) chkSdcard.setChecked(true);
        } else {
            chkEmail.setChecked(true);
            chkVcf.setChecked(true);
        }
    }

    /**
     * Each destination listener acts only when its box becomes checked: it unchecks the other
     * three, whose own listeners then receive false and do nothing. Unchecking a box leaves the
     * others alone, so no destination may be checked, and doBackUp then does nothing.
     */
    private void initCheckListener() {
        chkEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                    if (b) {
                                                        chkDropBox.setChecked(false);
                                                        chkSdcard.setChecked(false);
                                                        chkPrint.setChecked(false);
                                                        chkVcf.setEnabled(true);
                                                        // Email takes VCF only, so PDF is disabled and VCF
                                                        // is forced on, and the VCF listener then clears
                                                        // PDF.
                                                        chkPdf.setEnabled(false);
                                                        chkVcf.setChecked(true);
                                                    }
                                                }
                                            }
        );

        chkDropBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    chkEmail.setChecked(false);
                    chkSdcard.setChecked(false);
                    chkPrint.setChecked(false);
                    chkVcf.setEnabled(true);
                    // Dropbox takes VCF only, with the same format handling as email.
                    chkPdf.setEnabled(false);
                    chkVcf.setChecked(true);
                }
            }
        });

        chkSdcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                 @Override
                                                 public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                                     if (b) {
                                                         chkEmail.setChecked(false);
                                                         chkDropBox.setChecked(false);
                                                         chkPrint.setChecked(false);
                                                         chkVcf.setEnabled(true);
                                                         // The SD card is the one destination that accepts
                                                         // both formats; both are enabled and VCF becomes the
                                                         // default choice.
                                                         chkPdf.setEnabled(true);
                                                         chkVcf.setChecked(true);
                                                         chkPdf.setChecked(false);
                                                     }
                                                 }
                                             }

        );

        chkPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    chkEmail.setChecked(false);
                    chkDropBox.setChecked(false);
                    chkSdcard.setChecked(false);
                    // Print works from a PDF only, so VCF is disabled and PDF is forced on, and
                    // the PDF listener then clears VCF.
                    chkVcf.setEnabled(false);
                    chkPdf.setEnabled(true);
                    chkPdf.setChecked(true);
                }
            }
        });

        // VCF and PDF exclude each other. Each listener clears the other box only when its own box
        // becomes checked, so both can end up unchecked.
        chkVcf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    chkPdf.setChecked(false);
                }

            }
        });

        chkPdf.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) chkVcf.setChecked(false);

            }
        });
    }

    /**
     * Email backup uses VCF: it opens the field chooser, whose OK button starts the progress
     * screen.
     */
    private void sendEmail() {
        if (chkVcf.isChecked()) {
            suggestionDialog();
        } else if (chkPdf.isChecked()) {
        }
    }

    private void suggestionDialog() {
        showDialogAskFields(this);
    }

    private void sendToDropbox() {

        // A Dropbox VCF backup is handed to the progress screen with the "dropbox" option; its
        // REQUEST_RESTORE_PROGRESS result is handled in onActivityResult.
        if (chkVcf.isChecked()) {
            Intent intentr = new Intent(context, RestoreActivityWithCircularProgress.class);
            intentr.putExtra("backupoption", "dropbox");
            this.startActivityForResult(intentr, Constants.REQUEST_RESTORE_PROGRESS);

        } else if (chkPdf.isChecked()) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The permission check runs only when the flag is set, thanks to short-circuit evaluation,
        // because checkContactPermissions itself raises a permission request when anything is
        // missing.
        if (dropboxLoggedinForOnResume && checkContactPermissions())
            Utils.exportToVcfSelectedField(context, false, "dropbox");
        // Plays the button animation each time the screen comes back to the foreground.
        Utils.imageBackupAnimation(BackupOptionsActivity.this, btnBackup);
    }


    /**
     * Print needs PDF. The interstitial is shown right after the export task is started, not after
     * it finishes, because execute returns at once.
     */
    private void printPdf() {
        if (chkPdf.isChecked()) {
            exportToPdfFileForPrint();
            AdUtils.ShowInterstitalAd();
        }
    }

    /**
     * Asks which fields go into the backup: the field-selection dialog, whose OK starts the email
     * progress screen.
     */
    private void showDialogAskFields(Context context) {
        showDialogFieldSelection(context);
    }

    /**
     * Each field in the advanced_backup array is stored as a boolean in the default preferences,
     * keyed by its own label and defaulting to true, so on a first run every field is selected.
     */
    private void showDialogFieldSelection(Context context) {
        String[] items = context.getResources().getStringArray(R.array.advanced_backup);
        boolean[] itemsChecked = new boolean[items.length];

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        for (int i = 0; i < items.length; i++) {
            itemsChecked[i] = sp.getBoolean(items[i], true);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.select_fields_string));
        builder.setPositiveButton(context.getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Choices are saved only when OK is pressed. Toggles change only the local
                // itemsChecked array, so dismissing the dialog leaves the stored choices as they
                // were.
                for (int i = 0; i < items.length; i++) {

                    sp.edit().putBoolean(items[i], itemsChecked[i]).apply();
                }
                // Email needs a network connection. Without one only a toast is shown, although
                // the field choices above have already been saved.
                if (Utils.isNetworkAvailable(context)) {

                    Intent intentr = new Intent(context, RestoreActivityWithCircularProgress.class);
                    intentr.putExtra("backupoption", "email");
                    BackupOptionsActivity.this.startActivityForResult(intentr, Constants.REQUEST_RESTORE_PROGRESS);
                } else
                    Toast.makeText(context, "Your internet connection is not enabled", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setMultiChoiceItems(items, itemsChecked, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                itemsChecked[which] = isChecked;
            }
        });

        builder.show();

    }


    /**
     * PDF is tested before VCF: a PDF is built here, while a VCF goes through the progress screen
     * with the "sdcard" option. With neither format checked nothing happens.
     */
    private void saveOnSdcard() {

        if (chkPdf.isChecked()) {
            exportToPdfFileBackup();
        } else if (chkVcf.isChecked()) {
            Intent intentr = new Intent(context, RestoreActivityWithCircularProgress.class);
            intentr.putExtra("backupoption", "sdcard");
            this.startActivityForResult(intentr, Constants.REQUEST_RESTORE_PROGRESS);

        }
    }

    /**
     * Writes every phone entry to a new PDF named Contacts_ plus the year, month, day, hour and
     * minute joined by underscores. Two backups in the same minute share a name, and
     * FileOutputStream overwrites the first file. Whatever the outcome, LocalfileTabsActivity is
     * then opened at tab index 1.
     */
    @SuppressLint("StaticFieldLeak")
    public void exportToPdfFileBackup() {
        try {

            AsyncTask<String, String, String> Asynctask = new AsyncTask<String, String, String>() {
                // The timestamp, file name and folder are fixed when the task object is created on
                // the UI thread, before execute is called.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd HH_mm");
                String currentDateandTime = sdf.format(new Date());
                final String fileName = "Contacts_" + currentDateandTime + ".pdf";
                // The folder sits under the root of external storage:
                // Constants.STORAGE_FOLDER_NAME, then "PDF files".
                String path = Environment.getExternalStorageDirectory().toString() + File.separator+Constants.STORAGE_FOLDER_NAME+File.separator+"PDF files";
                private ProgressDialog progressDialog;
                // The bar starts with the size of the list loaded in onCreate. onProgressUpdate then
                // sets it to the number of phone rows that the loop below writes.
                private int totalContacts = items.size();
                private int currentIndex = 0;


                protected void onPreExecute() {
                    try {
                        File dir = new File(path);
                        // If the folder cannot be created, opening the file in doInBackground
                        // throws, and the returned error string leads to the failure toast.
                        if (!dir.exists())
                            dir.mkdirs();
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle(context.getResources().getString(R.string.exporting_pdf_string));
                        progressDialog.setMessage(context.getResources().getString(R.string.please_wait_string));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMax(totalContacts);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs on the UI thread for each publishProgress and reads currentIndex and arobj
                // as the worker thread has left them at that moment.
                protected void onProgressUpdate(String... arr) {
                    try {
                        progressDialog.setMax(arobj.length());
                        progressDialog.setProgress(currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                protected String doInBackground(String... params) {
                    // getNumber runs on the worker thread and replaces arobj with a freshly sorted
                    // array before any page is written.
                    getNumber();
                    // path starts as the directory and becomes the full file path here.
                    path = path + File.separator + fileName;
                    File f = new File(path);
                    Document document = new Document();
                    try {

                        // getInstance ties the writer to the document, and open must follow before
                        // anything can be added.
                        PdfWriter.getInstance(document, new FileOutputStream(f));
                        document.open();
                        Paragraph paragraph2 = new Paragraph(context.getResources().getString(R.string.your_contact_list_string));
                        paragraph2.setAlignment(Element.ALIGN_CENTER);
                        document.add(paragraph2);
                        currentIndex = 0;
                        // Adds one left-aligned paragraph per entry: the name, seven spaces, then
                        // the number in parentheses. For example, name Ann and number 555 give
                        // "Ann       ( 555 )".
                        while (currentIndex < arobj.length()) {
                            JSONObject obj = arobj.getJSONObject(currentIndex);
                            String name = obj.getString("name");
                            String number = obj.getString("number");
                            System.out.println(name + " " + number);
                            Paragraph paragraph = new Paragraph((name + "       ( " + number + " )"));
                            paragraph.setAlignment(Element.ALIGN_LEFT);
                            document.add(paragraph);
                            publishProgress();
                            currentIndex++;
                        }

                    } catch (DocumentException | IOException e) {
                        // onPostExecute reports the failure; the document is still closed below
                        return e.toString();
                    } catch (JSONException e) {
                        // A JSON error ends the loop and falls through to return null, which
                        // onPostExecute treats as success.
                        e.printStackTrace();
                    } finally {
                        document.close();

                    }
                    return null;
                }

                // A null argument picks pdf_saved_successfully_string, and any other value picks
                // backup_failed_string.
                protected void onPostExecute(String error) {
                    progressDialog.dismiss();
                    Toast.makeText(context, context.getResources().getString(error == null ? R.string.pdf_saved_successfully_string : R.string.backup_failed_string), Toast.LENGTH_LONG).show();
                    Intent i = new Intent(context, LocalfileTabsActivity.class);
                    i.putExtra("key_index", 1);
                    context.startActivity(i);
                }
            };
            Asynctask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the name and number of every row in the phone-data table with no filter, so a contact
     * with two numbers yields two entries. The sorted result lands in arobj; if the query returns
     * a null cursor, arobj keeps its previous contents.
     */
    private void getNumber() {

        ContentResolver cr = getContentResolver();
        JSONObject jsonObject = new JSONObject();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (phones != null) {


            // Both arrays are sized to the cursor count. A row that throws is skipped, and only the
            // filled slots are sorted. A missing name or number is kept as an empty string.
            String[] arrname = new String[phones.getCount()];
            String[] arrPhone = new String[phones.getCount()];
            int i = 0;
            while (phones.moveToNext()) {
                try {
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    arrname[i] = name == null ? "" : name;
                    arrPhone[i] = phoneNumber == null ? "" : phoneNumber;
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For example, with 5 cursor rows and one that throws, i ends at 4 and both copies
            // hold 4 entries with no null slots, which the compareTo calls in sortContacts need.
            arobj = sortContacts(Arrays.copyOf(arrname, i), Arrays.copyOf(arrPhone, i));
            try {

                jsonObject.put("contacts", arobj);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {

                // The cursor is closed in this finally block. Read errors are caught per row
                // inside the loop, so they cannot skip this close.
                phones.close();
            }
        }
    }


    /**
     * Reports whether the entry at currentIndex matches an earlier entry by exact name and by
     * number with spaces, dashes and parentheses removed; for example "555-12 34" and "(555)1234"
     * both become "5551234". It scans indices 0 to currentIndex-1 and returns false on a JSON
     * error.
     */
    private boolean isDuplicateNameNumber(JSONArray jsonArray, int currentIndex) {

        try {
            JSONObject obj = jsonArray.getJSONObject(currentIndex);
            String name = obj.getString("name");
            String number = obj.getString("number");
            number = replacePhoneNumber(number);

            for (int i = 0; i < currentIndex; i++) {

                JSONObject objTemp = jsonArray.getJSONObject(i);
                String tempName = objTemp.getString("name");
                String tempNumber = objTemp.getString("number");
                tempNumber = replacePhoneNumber(tempNumber);

                if (name.equals(tempName) && number.equals(tempNumber))
                    return true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Only these four characters are removed, so "+1 555" becomes "+1555" and still differs from
     * "1555".
     */
    private String replacePhoneNumber(String number) {

        return number.replace(" ", "")
                .replace("-", "")
                .replace("(", "")
                .replace(")", "");

    }

    /**
     * Sorts both arrays in place by name with a bubble sort of n passes, swapping the phone
     * entries at the same indices so each pair stays aligned, then rebuilds arobj from them and
     * returns it. compareTo is case-sensitive, so "Zoe" sorts before "adam". Equal names keep
     * their order because only a strictly greater name is swapped.
     */
    public JSONArray sortContacts(String[] nameArray, String[] phoneArray) {
        // Reassigning the field here means the caller's assignment in getNumber points at this
        // same new array.
        arobj = new JSONArray();

        for (int i = 0; i < nameArray.length; i++) {
            for (int j = 0; j < nameArray.length - 1; j++)
                if ((nameArray[j].compareTo(nameArray[j + 1])) > 0) {
                    String temp = nameArray[j];
                    String temp2 = phoneArray[j];
                    nameArray[j] = nameArray[j + 1];
                    phoneArray[j] = phoneArray[j + 1];
                    nameArray[j + 1] = temp;
                    phoneArray[j + 1] = temp2;
                }
        }

        try {

            for (int i = 0; i < nameArray.length; i++) {
                JSONObject obj = new JSONObject();
                obj.put("name", nameArray[i]);
                obj.put("number", phoneArray[i]);
                // With i counting up from 0, put(i, obj) appends the entries in sorted order.
                arobj.put(i, obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arobj;

    }

    /**
     * Builds the same contact PDF as exportToPdfFileBackup but always under the fixed name
     * contactspdf.pdf, deleting any old copy first, then hands the file to Utils.openFile. Errors
     * are only printed, and the file is opened after the task whatever happened.
     */
    @SuppressLint("StaticFieldLeak")
    public void exportToPdfFileForPrint() {
        try {

            AsyncTask<String, String, String> Asynctask = new AsyncTask<String, String, String>() {
                String pathDirectory = "";
                String path = "";
                private ProgressDialog progressDialog;
                private int totalContacts = items.size();
                private int currentIndex = 0;
                private String fileName = "contactspdf.pdf";

                protected void onPreExecute() {
                    try {

                        // Unlike the backup task, the folder and path are built in onPreExecute on
                        // the UI thread, which AsyncTask runs before doInBackground reads path.
                        pathDirectory = Environment.getExternalStorageDirectory().toString() + File.separator+Constants.STORAGE_FOLDER_NAME+File.separator+"PDF files";

                        File dir = new File(pathDirectory);
                        // Both branches set the same path. An old contactspdf.pdf can only exist
                        // if the folder already existed, so only that branch deletes it.
                        if (!dir.exists()) {
                            dir.mkdirs();
                            path = pathDirectory + File.separator + fileName;
                        } else {
                            path = pathDirectory + File.separator + fileName;
                            File f = new File(path);
                            if (f.exists()) {
                                f.delete();
                            }

                        }

                        progressDialog = new ProgressDialog(context);
                        progressDialog.setTitle(context.getResources().getString(R.string.exporting_pdf_string));
                        progressDialog.setMessage(context.getResources().getString(R.string.please_wait_string));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMax(totalContacts);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                protected void onProgressUpdate(String... arr) {
                    try {
                        progressDialog.setMax(arobj.length());
                        progressDialog.setProgress(currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                protected String doInBackground(String... params) {
                    getNumber();


                    File f = new File(path);
                    Document document = new Document();


                    try {
                        PdfWriter.getInstance(document, new FileOutputStream(f));
                        document.open();
                        Paragraph paragraph2 = new Paragraph(context.getResources().getString(R.string.your_contact_list_string));
                        paragraph2.setAlignment(Element.ALIGN_CENTER);
                        document.add(paragraph2);


                        currentIndex = 0;
                        // Uses the same one-paragraph-per-entry layout as the backup export.
                        while (currentIndex < arobj.length()) {

                            JSONObject obj = arobj.getJSONObject(currentIndex);
                            String name = obj.getString("name");
                            String number = obj.getString("number");

                            Paragraph paragraph = new Paragraph((name + "       ( " + number + " )"));
                            paragraph.setAlignment(Element.ALIGN_LEFT);

                            document.add(paragraph);

                            publishProgress();

                            currentIndex++;
                        }
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {

                        document.close();

                    }
                    return null;
                }

                // The result is always null here. The file at path is opened even if writing it
                // failed.
                protected void onPostExecute(String unused) {
                    progressDialog.dismiss();
                    File f = new File(path);

                    Utils.openFile(BackupOptionsActivity.this, f);
                }
            };
            Asynctask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the default title in favour of the toolbar_title text view and makes the navigation
     * icon act as back.
     */
    private void toolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enable the Up button
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_chevron_left);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AppCompatTextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.BackUp_Options));
    }

    /**
     * The banner view is set up every time, but it is shown only when both CustomAdUtils checks
     * pass.
     */
    private void bannerAd() {
        AdView adView = Utils.initBannerAd(this);
        if (CustomAdUtils.isDeviceOnline(this) && CustomAdUtils.isGooglePlayServiceAvailable(this)) {
            CustomAdUtils.showBannerAd(adView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every launch of the progress screen uses REQUEST_RESTORE_PROGRESS, so email, Dropbox and
        // SD-card VCF backups all show the interstitial on RESULT_OK; any other result shows
        // nothing.
        if (requestCode == Constants.REQUEST_RESTORE_PROGRESS) {
            if (resultCode == RESULT_OK) {
                AdUtils.ShowInterstitalAd();
            }
        }
    }
}
