package com.melvolio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import ezvcard.Ezvcard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import testutil.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupServiceTest {

    @Test
    public void writesBackupVcfAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        TestContacts.install();
        TestContacts.add(app, "Ann Lee", "5550101", null);

        ContactBackupService service = Robolectric.buildService(ContactBackupService.class).create().startCommand(0, 1).get();
        BackupOptionsActivityTest.waitUntil(() -> shadowOf(service).isStoppedBySelf());
        File vcf = new File(Environment.getExternalStorageDirectory(), "Contacts.vcf");
        assertEquals("Ann Lee", Ezvcard.parse(vcf).first().getFormattedName().getValue());
    }
}
