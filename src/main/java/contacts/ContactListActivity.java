/*
 * Lists the device's contacts in a searchable, checkable list and sends the checked ones by direct
 * Wi-Fi transfer, as a mail attachment or as SMS text. Two lists are kept: allContacts holds every
 * loaded contact and owns the checked state, while displayContacts holds the rows for the current
 * search and backs the adapter; checks are copied between them by lookup key. Each send action
 * first passes a write-storage permission check, and if that raises a request the same action
 * resumes in onRequestPermissionsResult. The direct and mail paths append each contact's vCard
 * into one file on external storage in a background task, then hand that file to
 * WiFiDirectActivity or a mail intent; SMS builds a text body of names and numbers instead.
 */
package contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.utils.Utils;

import com.melvolio.contact.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import tos.wifidirect.FileTransferService;
import tos.wifidirect.WiFiDirectActivity;

/**
 * Implements the adapter's click listener so row taps come back to onItemClicked with a position
 * in displayContacts.
 */
public class ContactListActivity extends AppCompatActivity implements ContactAdapter.ViewHolder.ClickListener {

    /**
     * Filled once in onCreate; its checked flags decide what every send action sends and what the
     * selection strip shows.
     */
    private ArrayList<Contact> allContacts;
    /**
     * Rebuilt as new Contact objects on every search, so its flags are copies taken from
     * allContacts, not shared objects. The adapter holds this same list instance, so it is cleared
     * and refilled, never reassigned.
     */
    private ArrayList<Contact> displayContacts;
    /**
     * Same object as this; used as the context inside the anonymous tasks and listeners.
     */
    private AppCompatActivity activity;
    private ImageView imgMessage, imgMail, imgDirect;
    private EditText searchEdit;
    private static final String TAG = MainActivityShare.class.getSimpleName();
    private CheckBox chkAll;
    RecyclerView recyclerView;
    ContactAdapter adapter;

    /**
     * Body text placed above the signature in the mail built by mailSelectedContact; the SMS path
     * uses its own local message instead.
     */
    private String message = "IMPORTANT: IF YOU ARE RESTORING THE ATTACHMENT ON IPHONE, YOU MUST HAVE TO OPEN IT " +
            "ON DEFAULT 'MAIL' APP. OTHER APPS WILL FAIL TO RESTORE CONTACTS." +
            "ANDROID DOWNLOADS .VCF INTO SD CARD.\n\nAt the time you need to restore, simply find this mail from your inbox & tap on the attachment from any " +
            "(!!!) smartphone (iphone, android..) that supports .vcf, All Selected contacts will be added to your phone book in few seconds/minutes (depending on contact list size).";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.contactlist_activity);
        activity = this;

        // Both lists exist before anything fills them, because the adapter keeps a reference to
        // displayContacts.
        allContacts = new ArrayList<>();
        displayContacts = new ArrayList<>();

        // Order matters: allContacts must be loaded before setDisplayContactList, since
        // setDisplayCheck reads check state from it, and the adapter is made last, so the adapter
        // null check skips the notify on this first fill.
        setAllContactList();
        setDisplayContactList("");
        initializeRView();

        searchEdit = findViewById(R.id.searchEdit);

        // Hides the soft keyboard using the search field's window token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        imgDirect = findViewById(R.id.imgDirect);
        imgDirect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Direct share only asks for confirmation here; the dialog's YES button is what
                // calls sendContacts.
                showBetaDialog();
            }
        });

        imgMail = findViewById(R.id.imgMail);
        imgMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 102 marks this as the mail action; on false the request has been
                // raised and mail resumes from onRequestPermissionsResult.
                if (checkPermissions(102)) {
                    // The selection is read from allContacts, not displayContacts, so contacts
                    // checked earlier but hidden by the current search are still sent.
                    ArrayList<Contact> list = new ArrayList<>();
                    for (int i = 0; i < allContacts.size(); ++i) {
                        Contact contact = allContacts.get(i);
                        if (contact.isChecked()) {
                            list.add(contact);
                        }
                    }
                    mailSelectedContact(list);
                }
            }
        });

        imgMessage = findViewById(R.id.imgMessage);
        imgMessage.setOnClickListener(v -> {
            // Same flow as mail under request code 103, ending in the SMS path.
            if (checkPermissions(103)) {
                ArrayList<Contact> list = new ArrayList<>();
                for (int i = 0; i < allContacts.size(); ++i) {
                    Contact contact = allContacts.get(i);
                    if (contact.isChecked()) {
                        list.add(contact);
                    }
                }
                smsSelectedContact(list);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field passes "", the same key onCreate uses for the first fill.
                String searchText = s.toString();
                if (searchText.length() > 0) {
                    setDisplayContactList(searchText);
                } else {
                    setDisplayContactList("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chkAll = findViewById(R.id.chkAll);
        // Sets every contact in allContacts to the new state, and rows in displayContacts by the
        // same index while it is below that list's size, because rows are separate objects.
        // Example: 50 contacts and a search showing 3 rows gives i 0..2 setting the rows and i
        // 0..49 setting allContacts.
        chkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < allContacts.size(); ++i) {
                        if (displayContacts.size() > i) {
                            displayContacts.get(i).setChecked(true);
                        }
                        allContacts.get(i).setChecked(true);
                    }
                } else {
                    for (int i = 0; i < allContacts.size(); ++i) {
                        if (displayContacts.size() > i) {
                            displayContacts.get(i).setChecked(false);
                        }
                        allContacts.get(i).setChecked(false);
                    }
                }
                // A full refresh redraws every checkbox; the strip is rebuilt from allContacts
                // afterwards.
                adapter.notifyDataSetChanged();
                updateSelectionStrip();
            }
        });
    }

    private void initializeRView() {
        recyclerView = findViewById(R.id.recycler_view);
        // The adapter is bound to displayContacts itself, so later clear-and-refill changes show
        // after notifyDataSetChanged.
        adapter = new ContactAdapter(this, this, displayContacts);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Direct-send path under request code 101, reached from the confirmation dialog's YES button.
     */
    private void sendContacts() {
        if (checkPermissions()) {
            ArrayList<Contact> list = new ArrayList<>();
            for (int i = 0; i < allContacts.size(); ++i) {
                Contact contact = allContacts.get(i);
                if (contact.isChecked()) {
                    list.add(contact);
                }
            }
            sendSelectedContact(list);
        }
    }

    /**
     * Only YES starts the send; NO, the close icon and a back-press cancel (setCancelable true)
     * just dismiss.
     */
    private void showBetaDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_open_share);
        // A transparent window background leaves only the layout's own drawing visible instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView tvSiteName = dialog.findViewById(R.id.tvSiteName);
        tvSiteName.setText("Direct Share (BETA)");

        AppCompatImageView ivClose = dialog.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(view -> dialog.dismiss());

        Button buttonShare = dialog.findViewById(R.id.buttonShare);
        buttonShare.setText("YES");

        buttonShare.setOnClickListener(view -> {
            dialog.dismiss();
            sendContacts();
        });

        TextView tvReadMe = dialog.findViewById(R.id.tvReadMe);
        tvReadMe.setText("You can directly transfer contacts to a receiver device. Open 'Contact Backup' application from receiver device and go to the receiving screen. Are you ready to send contacts?");

        Button buttonOpen = dialog.findViewById(R.id.buttonOpen);
        buttonOpen.setText("NO");

        buttonOpen.setOnClickListener(view -> {
            dialog.dismiss();
        });

        dialog.show();
    }


    /**
     * Flips the tapped row's flag and mirrors it into allContacts by lookup key, since the row and
     * the allContacts entry are distinct objects; without the mirror the check would be lost on
     * the next search and never sent.
     */
    @Override
    public void onItemClicked(int position) {
        if (!displayContacts.get(position).isChecked()) {
            displayContacts.get(position).setChecked(true);
            updateAllContactList(displayContacts.get(position), true);
        } else {
            displayContacts.get(position).setChecked(false);
            updateAllContactList(displayContacts.get(position), false);
        }
        adapter.notifyDataSetChanged();
        updateSelectionStrip();
    }

    /**
     * The result of getUniqueNameList for an empty key becomes the master list that every check is
     * kept in.
     */
    private void setAllContactList() {
        allContacts.clear();
        List<String[]> list = Utils.getUniqueNameList(this, "");
        for (int i = 0; i < list.size(); ++i) {
            // Array fields go to Contact in order 1, 0, 2; setDisplayContactList uses the same
            // order, and both must stay in step for lookup keys to match.
            Contact contact = new Contact(list.get(i)[1], list.get(i)[0], list.get(i)[2]);
            allContacts.add(contact);
        }
    }

    /**
     * Queries afresh for each key and builds new Contact objects, then carries over each one's
     * checked state from allContacts.
     */
    private void setDisplayContactList(String key) {
        displayContacts.clear();
        List<String[]> list = Utils.getUniqueNameList(this, key);
        for (int i = 0; i < list.size(); ++i) {
            Contact contact = new Contact(list.get(i)[1], list.get(i)[0], list.get(i)[2]);
            setDisplayCheck(contact);
            displayContacts.add(contact);
        }
        // Null only during the first call from onCreate, before initializeRView has made the
        // adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that stops at the first lookup-key match; with no match nothing changes.
     */
    private void updateAllContactList(Contact contact, boolean isCheck) {
        for (int i = 0; i < allContacts.size(); ++i) {
            if (contact.lookUpKey.equals(allContacts.get(i).getLookUpKey())) {
                allContacts.get(i).setChecked(isCheck);
                break;
            }
        }
    }

    /**
     * Copies the check from the matching allContacts entry; a contact with no match keeps whatever
     * state Contact started with.
     */
    private void setDisplayCheck(Contact contact) {
        for (int i = 0; i < allContacts.size(); ++i) {
            if (contact.lookUpKey.equals(allContacts.get(i).getLookUpKey())) {
                contact.setChecked(allContacts.get(i).isChecked);
                break;
            }
        }
    }

    /**
     * Rebuilds the strip from scratch in allContacts order: each checked contact adds a name label
     * and a spacer label, so two checked contacts give four views; with none checked a single
     * placeholder label is shown.
     */
    private void updateSelectionStrip() {
        ViewGroup layout = findViewById(R.id.lnSelectionContainer);
        layout.removeAllViews();
        boolean isZeroSelected = true;
        LinearLayoutCompat.LayoutParams params = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < allContacts.size(); ++i) {
            Contact contact = allContacts.get(i);
            if (contact.isChecked()) {
                isZeroSelected = false;
                TextView dynamicTextView = new TextView(this);
                dynamicTextView.setLayoutParams(params);
                dynamicTextView.setBackgroundColor(Color.parseColor("#3f51b5"));
                dynamicTextView.setText("  " + contact.getDisplayName() + "  ");
                dynamicTextView.setTextColor(Color.WHITE);
                layout.addView(dynamicTextView);

                dynamicTextView = new TextView(this);
                dynamicTextView.setLayoutParams(params);
                dynamicTextView.setBackgroundColor(Color.parseColor("#303b7c"));
                dynamicTextView.setText("   ");
                dynamicTextView.setTextColor(Color.WHITE);
                layout.addView(dynamicTextView);
            }
        }
        if (isZeroSelected) {
            TextView dynamicTextView = new TextView(this);
            dynamicTextView.setLayoutParams(params);
            dynamicTextView.setText("No contact is selected");
            dynamicTextView.setTextColor(Color.WHITE);
            layout.addView(dynamicTextView);
        }
    }

    /**
     * Exports the given contacts into ContactsNew.vcf, restarts Wi-Fi, opens WiFiDirectActivity
     * with type "send" and the file path, and finishes this screen.
     */
    @SuppressLint("StaticFieldLeak")
    public void sendSelectedContact(final List<Contact> items) {
        try {
            // Runs on the thread-pool executor, so it doesn't queue behind tasks started with
            // plain execute(), such as the mail export.
            new AsyncTask<String, String, String>() {

                // Fixed when the task is built; it bounds the loop and sets the progress bar's
                // maximum.
                private final int totalContacts = items.size();
                private int contactCount = 0;
                private String fileName = "ContactsNew.vcf";
                private String path = Environment.getExternalStorageDirectory().toString() + File.separator + fileName;
                private List<Contact> item;
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    try {
                        File fileNew = new File(path);
                        // Deleted first because each contact is appended to the file; without this
                        // a previous export's cards would stay at the front.
                        if (fileNew.exists()) {
                            fileNew.delete();
                        }
                        progressDialog = new ProgressDialog(ContactListActivity.this);
                        progressDialog.setTitle("Exporting contacts");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        // Maximum is the contact count and progress is contactCount, so the bar is
                        // full once every contact has been processed.
                        progressDialog.setMax(totalContacts);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    try {
                        // publishProgress is called with no values; the count is read from the
                        // field directly.
                        progressDialog.setProgress(contactCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(String... params) {
                    // Append each selected contact's vCard to a single file
                    while (contactCount < totalContacts) {
                        // The contact's lookup key appended to the vCard URI addresses that one
                        // contact's card.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, items.get(contactCount).lookUpKey);
                        // The whole stream is copied: one read may return less than it holds.
                        try (AssetFileDescriptor fd = activity.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                            // A null descriptor appends nothing but the contact is still counted
                            // below.
                            if (fd != null) {
                                try (FileInputStream fis = fd.createInputStream();
                                     FileOutputStream mFileOutputStream = new FileOutputStream(path, true)) {
                                    FileTransferService.copyFile(fis, mFileOutputStream);
                                }
                            }
                            // The count rises on success, null and failure alike, so the loop
                            // always ends after totalContacts passes; e.g. with 10 contacts where
                            // the 4th throws, the loop still ends at 10. The failure branch skips
                            // publishProgress, so the bar catches up at the next success.
                            contactCount++;
                            publishProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                            contactCount++;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Wi-Fi is toggled off and on before the transfer screen opens.
                    restartWifi();
                    Intent intent = new Intent(activity, WiFiDirectActivity.class);
                    intent.putExtra("type", "send");
                    intent.putExtra("path", path);
                    // A failed dismiss is ignored so the handoff below still runs.
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the transfer screen skips
                    // it.
                    finish();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns Wi-Fi off and then on; nothing happens if the service is missing.
     */
    public void restartWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(false);
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Returns false right after raising the request, so callers stop there. The work resumes only
     * in onRequestPermissionsResult, under the caller's request code: 101 for the direct send,
     * 102 for mail and 103 for SMS.
     */
    public boolean checkPermissions() {
        return checkPermissions(101);
    }

    /**
     * The request code passes through to onRequestPermissionsResult and decides which action
     * continues there; true means permission is already held and the caller proceeds at once.
     */
    private boolean checkPermissions(int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant goes on with the action that asked: 102 mail, 103 SMS, 101 the direct send.
            case 101:
            case 102:
            case 103: {
                // An empty result or a denial shows a toast and sends nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The selection is rebuilt from allContacts at result time, so it reflects the
                    // checks as they stand then.
                    ArrayList<Contact> list = new ArrayList<>();
                    for (int i = 0; i < allContacts.size(); ++i) {
                        Contact contact = allContacts.get(i);
                        if (contact.isChecked()) {
                            list.add(contact);
                        }
                    }
                    if (requestCode == 102) {
                        mailSelectedContact(list);
                    } else if (requestCode == 103) {
                        smsSelectedContact(list);
                    } else {
                        sendSelectedContact(list);
                    }
                } else {
                    Toast.makeText(this, "Write storage permission is required to send contacts", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Same vCard export as the direct send, but into contacts.vcf, then hands that file and the
     * message text to Utils.sendEmail; this screen stays open.
     */
    @SuppressLint("StaticFieldLeak")
    public void mailSelectedContact(final List<Contact> items) {
        try {
            // Started with plain execute(), unlike the direct send's thread-pool executor.
            new AsyncTask<String, String, String>() {

                private final int totalContacts = items.size();
                private int contactCount = 0;
                private String fileName = "contacts.vcf";
                private String path = Environment.getExternalStorageDirectory().toString() + File.separator + fileName;
                private List<Contact> item;
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    try {
                        File fileNew = new File(path);
                        if (fileNew.exists()) {
                            fileNew.delete();
                        }
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("Exporting contacts");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMax(totalContacts);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    try {
                        progressDialog.setProgress(contactCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(String... params) {
                    while (contactCount < totalContacts) {
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, items.get(contactCount).lookUpKey);
                        // The whole stream is copied: one read may return less than it holds.
                        try (AssetFileDescriptor fd = activity.getContentResolver().openAssetFileDescriptor(uri, "r")) {
                            if (fd != null) {
                                try (FileInputStream fis = fd.createInputStream();
                                     FileOutputStream mFileOutputStream = new FileOutputStream(path, true)) {
                                    FileTransferService.copyFile(fis, mFileOutputStream);
                                }
                            }
                            // Same counting rule as the direct send: every contact advances the
                            // loop, whether it was written, absent or failed.
                            contactCount++;
                            publishProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                            contactCount++;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    // The same path the export wrote to becomes the mail attachment.
                    File attachment = new File(path);
                    com.utils.Utils.sendEmail(activity, message + "\n\n -- Example Apps.", attachment);
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a plain-text list of names and numbers off the main thread, since it looks up numbers
     * per contact, then hands it to Utils.sendSMS; no file is written.
     */
    @SuppressLint("StaticFieldLeak")
    public void smsSelectedContact(final List<Contact> items) {
        try {
            new AsyncTask<String, String, String>() {
                // Shadows the activity's message field, so the SMS never carries the mail notice.
                private String message;
                private ProgressDialog progressDialog;

                @Override
                protected void onPreExecute() {
                    try {
                        progressDialog = new ProgressDialog(activity);
                        progressDialog.setTitle("Creating message");
                        progressDialog.setMessage("Please wait...");
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        // A spinner rather than a bar, because this task reports no count.
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(String... params) {
                    message = createStringForSelectedContact(items);
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    com.utils.Utils.sendSMS(activity, message);
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Format per contact is a newline, the name, a newline, then each distinct number followed by
     * ";" and a newline; a signature line ends the text. Example: Ann with "555 1234" and
     * "555-1234" gives "\nAnn\n555 1234;\n", the second being skipped because its stripped form
     * matches.
     */
    public String createStringForSelectedContact(List<Contact> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); ++i) {
            // One number lookup per contact, keyed by its id.
            List<String> contactNumbers = com.utils.Utils.phoneNumbers(activity, items.get(i).id);
            sb.append("\n" + items.get(i).displayName);
            sb.append("\n");
            for (int j = 0; j < contactNumbers.size(); ++j) {
                // The first spelling of a number is kept exactly as stored; later equal forms are
                // dropped.
                if (!isDuplicatePhoneNumber(contactNumbers, j)) {
                    sb.append(contactNumbers.get(j));
                    sb.append(";\n");
                }
            }
        }
        sb.append("\n -- Example Apps");
        return sb.toString();
    }

    // True if an earlier number in the list matches this one once formatting is stripped
    private boolean isDuplicatePhoneNumber(List<String> list, int j) {
        String phoneJ = replacePhoneNumber(list.get(j));
        for (int index = 0; index < j; ++index) {
            if (phoneJ.equals(replacePhoneNumber(list.get(index)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Strips only spaces, hyphens and parentheses: "(555) 123-4567" becomes "5551234567", while
     * "555.1234" keeps its dot and so differs from "5551234".
     */
    private String replacePhoneNumber(String phoneNumber) {
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("-", "");
        phoneNumber = phoneNumber.replace("(", "");
        return phoneNumber.replace(")", "");
    }
}
