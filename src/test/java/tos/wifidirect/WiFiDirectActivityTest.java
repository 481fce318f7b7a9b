/*
 * Tests WiFiDirectActivity: the whole path from contacts ticked in ContactListActivity to their
 * restore on a receiver, plus the peer list and a send with no group owner address. The end-to-end
 * test plays both phones in one process. It writes the VCF as the sender, wipes the contacts
 * database to act as the empty receiver, and gives both activities a formed group. It then runs
 * FileTransferService by hand and waits for RestoreContactsActivity to restore the contacts.
 * Background threads take part, so waitFor polls the main looper repeatedly instead of idling
 * once.
 */
package tos.wifidirect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvolio.contact.R;
import com.melvolio.contactrestore.RestoreContactsActivity;
import com.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import contacts.ContactListActivity;
import testutil.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class WiFiDirectActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void contactsChosenInContactListReachTheReceiversContacts() throws Exception {
        TestContacts.install();
        TestContacts.add(app, "Ada Lovelace", "5550101", null);
        TestContacts.add(app, "Alan Turing", "5550102", "alan@example.com");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AsyncTask is not made inline in this test, so the share's outcome is awaited with
        // waitFor.
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ((CompoundButton) list.findViewById(R.id.chkAll)).setChecked(true);
        list.findViewById(R.id.imgDirect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonShare).performClick();
        final Intent[] direct = new Intent[1];
        // The array lets the lambda hand back what it saw; each call removes the intent from the
        // queue, so it is kept once found.
        waitFor(() -> (direct[0] = shadowOf(list).getNextStartedActivity()) != null);
        File vcf = new File(direct[0].getStringExtra("path"));

        // The receiving phone has contacts of its own: none yet.
        app.deleteDatabase("contacts2.db");
        TestContacts.install();

        // The receiver gets its group owner info before the sender's info starts the send.
        WiFiDirectActivity receiver = start(new Intent().putExtra("type", "receiver"));
        receiver.onConnectionInfoAvailable(groupInfo(true));
        WiFiDirectActivity sender = start(direct[0]);
        sender.onConnectionInfoAvailable(groupInfo(false));

        // The sender's connection info sent the file through Utils.sendVcf: run that service.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(FileTransferService.class.getName(), send.getComponent().getClassName());
        // Robolectric records started services without running them, so the service is built and
        // onHandleIntent is called on this thread with the same intent.
        Robolectric.buildIntentService(FileTransferService.class, send).create().get().onHandleIntent(send);

        final Intent[] restore = new Intent[1];
        waitFor(() -> (restore[0] = shadowOf(receiver).getNextStartedActivity()) != null);
        assertEquals(RestoreContactsActivity.class.getName(), restore[0].getComponent().getClassName());
        File received = new File(restore[0].getStringExtra("path"));
        // The receiver stores the file under ContactBackup/VCF files in external storage with the
        // same file name, and its bytes must equal the sent file's.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ContactBackup/VCF files/ContactsNew.vcf"),
                received);
        assertArrayEquals(Files.readAllBytes(vcf.toPath()), Files.readAllBytes(received.toPath()));

        // Building the restore screen starts the import. Contacts are then read back until both
        // appear, and are compared in name order.
        Robolectric.buildActivity(RestoreContactsActivity.class, restore[0]).setup();
        waitFor(() -> contactNames().size() == 2);
        assertEquals(Arrays.asList("Ada Lovelace", "Alan Turing"), contactNames());
    }

    @Test
    public void peersAreListedByNameAndTappingOneConnects() {
        WiFiDirectActivity sender = start(new Intent().putExtra("type", "send"));
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = "Pixel";
        device.deviceAddress = "02:00:00:00:00:01";
        // A single peer with only a name and an address; the list must show deviceName.
        sender.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(Arrays.asList(device))));

        ListView list = sender.findViewById(R.id.listPeers);
        assertEquals("Pixel", list.getAdapter().getItem(0));
        // Tapping the first peer should start a connection and show a status that names the
        // device.
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connecting to Pixel…", ((TextView) sender.findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void withoutOwnerAddressNothingIsSent() {
        WiFiDirectActivity sender = start(new Intent().putExtra("type", "send"));
        // This sender never got connection info, so there is no owner address: sendVcf must show a
        // toast and start no service.
        Utils.sendVcf(sender, new File(Environment.getExternalStorageDirectory(), "ContactsNew.vcf"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Host Address not found"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Starts the screen. Without the location permission it asks for it instead of searching for
     * peers (Robolectric's WifiP2pManager has no discovery); the request is taken off the queue.
     */
    private WiFiDirectActivity start(Intent intent) {
        // setClass keeps the given intent's extras, including those from the list screen, and aims
        // it at WiFiDirectActivity.
        intent.setClass(app, WiFiDirectActivity.class);
        WiFiDirectActivity activity = Robolectric.buildActivity(WiFiDirectActivity.class, intent).setup().get();
        // The permission request must come first, so a test that granted the location permission
        // would fail here.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        return activity;
    }

    /** The group as both phones see it once formed, the owner being this machine. */
    private static WifiP2pInfo groupInfo(boolean isGroupOwner) {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = isGroupOwner;
        info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        return info;
    }

    /** Runs the main looper until condition holds, for at most 20 seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" once 20000 ms pass. Each round sleeps 20 ms so that other threads
        // can progress, then idles the main looper to run what they posted.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Queries the contacts view sorted by display name, so the result compares directly with a
     * sorted expected list; try-with-resources closes the cursor.
     */
    private List<String> contactNames() {
        List<String> names = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
