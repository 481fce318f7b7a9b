/*
 * onCreate reads the option and starts one BackupTask. The task writes the file in doInBackground
 * and stores it there for sdcard and dropbox. Then onPostExecute shows a toast or the mail
 * chooser, sets the result and finishes. context, backupOption and dropbox are set before execute
 * and only read by the task afterwards. An unknown or missing option still writes the file,
 * returns true and gives RESULT_OK, with nothing shown.
 */
package com.melvolio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melvolio.contact.R;
import com.utils.Constants;
import com.utils.DropboxConfig;
import com.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Progress screen of a backup. Under a circular progress bar it writes every contact, with the
 * fields chosen in the advanced_backup preferences, to one VCF off the main thread, then hands
 * the file on by the "backupoption" extra: "email" to the email chooser, "sdcard" to the VCF
 * folder, "dropbox" to the linked Dropbox account. RESULT_OK tells the caller the file was
 * handed on.
 */
public class RestoreActivityWithCircularProgress extends AppCompatActivity {

    private Context context;
    private String backupOption;
    private DropboxConfig dropbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_backup_progress);
        context = this;
        backupOption = getIntent().getStringExtra("backupoption");
        if ("dropbox".equals(backupOption)) {
            // The Dropbox helper is created only for this option, and the task uses it only on the
            // dropbox branch.
            dropbox = new DropboxConfig(this);
        }
        // The task starts on every creation of the activity, so a recreated screen starts another
        // backup.
        new BackupTask().execute();
    }

    /**
     * Writes the VCF and, for "sdcard" and "dropbox", stores it in the background. The result
     * is true when the file was handed on; "email" hands it on in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class BackupTask extends AsyncTask<Void, Void, Boolean> {
        private File file;
        /**
         * The flag is written in doInBackground and read in onPostExecute, which AsyncTask runs
         * afterwards on the main thread.
         */
        private boolean dropboxLinked;

        @Override
        protected Boolean doInBackground(Void... voids) {
            file = Utils.backupFileMaking(context);
            if ("sdcard".equals(backupOption)) {
                return saveOnSdcard();
            } else if ("dropbox".equals(backupOption)) {
                dropboxLinked = dropbox.getDropBoxAPI().getSession().isLinked();
                // The check short-circuits, so an unlinked account skips the upload and returns
                // false.
                return dropboxLinked && dropbox.upload(file);
            }
            // For email, the chooser opens later on the main thread, so the background step counts
            // as done.
            return true;
        }

        /**
         * Moves the file into the VCF folder, where the VCF tab lists it, under a dated name. A
         * second backup in the same minute replaces the first.
         */
        private boolean saveOnSdcard() {
            File dir = new File(Environment.getExternalStorageDirectory(), Constants.STORAGE_FOLDER_NAME + File.separator + "VCF files");
            // If creating the folder fails, the rename below fails too and the backup reports
            // false.
            if (!dir.exists())
                dir.mkdirs();
            // The name has minute resolution with underscores; a backup at 14:05 gives a name
            // ending in 14_05.vcf.
            String date = new SimpleDateFormat("yyyy_MM_dd HH_mm").format(new Date());
            File target = new File(dir, "Contacts_" + date + ".vcf");
            // renameTo returns false on failure, for example across file systems, and the file
            // then stays where it was.
            if (file.renameTo(target)) {
                // file is updated so the success toast names the VCF folder.
                file = target;
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean handedOn) {
            if ("email".equals(backupOption)) {
                Utils.sendEmail(context, Constants.LANGUAGE_CODE, file);
            } else if ("sdcard".equals(backupOption)) {
                if (handedOn) {
                    Toast.makeText(context, getString(R.string.vcf_saved_at_string, file.getParent()), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.backup_failed_string, Toast.LENGTH_LONG).show();
                }
            } else if ("dropbox".equals(backupOption)) {
                // The link is checked before handedOn so an unlinked account gets its own message
                // instead of the generic failure.
                if (!dropboxLinked) {
                    Toast.makeText(context, R.string.link_dropbox_in_settings_string, Toast.LENGTH_LONG).show();
                } else if (handedOn) {
                    Toast.makeText(context, R.string.dropbox_uploaded_string, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.backup_failed_string, Toast.LENGTH_LONG).show();
                }
            }
            // Without RESULT_OK the caller receives RESULT_CANCELED.
            if (handedOn) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}
