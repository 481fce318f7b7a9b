/*
 * Each start exports the contacts, then on one background task either uploads the file or offers
 * it to a mail app on the main thread, and finally stops the service for that start id. The backup
 * method is read once per start, so changing it during a run does not affect that run.
 */
package com.melvolio.activities;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import com.utils.Constants;
import com.utils.DropboxConfig;
import com.utils.Utils;

import java.io.File;

/**
 * Started by the weekly alarm that SettingsActivity sets for auto backup. It writes the contacts'
 * chosen fields to the backup VCF (Contacts.vcf on external storage) in the background, without
 * a progress dialog, hands the file on by the auto-backup method (0: mailed to receiver_email,
 * 1: uploaded to the linked Dropbox account) and stops itself.
 */
public class ContactBackupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it refuses binding by returning null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final File file = Utils.exportToVcfSelectedField(this, true, "email");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Any value other than 1, including the missing-key default 0, takes the mail path.
        final boolean toDropbox = prefs.getInt("key_autobackup_method", 0) == 1;
        // The export is an AsyncTask on the serial executor, so this runs after the file is
        // written. The upload stays on this background thread; the mail and stopping are posted
        // to the main thread, behind the export's onPostExecute.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            if (toDropbox) {
                new DropboxConfig(this).upload(file);
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!toDropbox) {
                    Intent mail = new Intent(Intent.ACTION_SEND);
                    // A service has no task of its own, so starting an activity from it needs
                    // NEW_TASK; without it startActivity throws.
                    mail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{prefs.getString("receiver_email", "")});
                    // The file goes out as a content Uri from the app's FileProvider, and the read
                    // grant added below lets the receiving mail app open it.
                    mail.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                            Constants.FILE_PROVIDER_AUTHORITY, file));
                    mail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mail.setType("vnd.android.cursor.dir/email");
                    startActivity(mail);
                }
                // stopSelf with this start id stops the service only if no later start has arrived
                // since, so an overlapping alarm's run is not cut short.
                stopSelf(startId);
            });
        });
        // If the process is killed mid-backup, the system does not restart the service; the next
        // alarm starts a fresh run.
        return START_NOT_STICKY;
    }
}
