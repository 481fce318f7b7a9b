package com.melvolio.activities;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.utils.Utils;

/**
 * Started by the weekly alarm that SettingsActivity sets for auto backup. It writes the contacts'
 * chosen fields to the backup VCF (Contacts.vcf on external storage) in the background, without
 * a progress dialog, and stops itself once the file is written.
 */
public class ContactBackupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Utils.exportToVcfSelectedField(this, true, "email");
        // The export is an AsyncTask on the serial executor, so this runs after the file is
        // written; stopping is posted to the main thread, behind the export's onPostExecute.
        AsyncTask.SERIAL_EXECUTOR.execute(() ->
                new Handler(Looper.getMainLooper()).post(() -> stopSelf(startId)));
        return START_NOT_STICKY;
    }
}
