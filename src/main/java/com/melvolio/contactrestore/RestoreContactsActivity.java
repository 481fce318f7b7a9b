/*
 * Shows its layout and hands the source to a VCardParser, which does the rest. A data Uri takes
 * precedence over the path extra.
 */
package com.melvolio.contactrestore;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvolio.contact.R;

/**
 * Restores a VCF file into the device contacts: the file named by the extra "path", or the
 * content Uri the activity is opened with. VCardParser shows the progress and result dialogs.
 */
public class RestoreContactsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_restore_contacts);

        Uri data = getIntent().getData();
        if (data != null) {
            new VCardParser(this, data);
        } else {
            // With neither a Uri nor the extra, a null path is passed on.
            new VCardParser(this, getIntent().getStringExtra("path"));
        }
    }
}
