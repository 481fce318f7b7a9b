/*
 * Drives ContactListActivity through its real views: ticking rows, searching, the check-all box
 * with its selection strip, and the mail, SMS and direct-share buttons. Every test starts from
 * three contacts with phones and READ_CONTACTS granted. start() builds the activity and idles the
 * main looper so the list is filled before rows are read. Outgoing intents are read back from the
 * shadow activity's queue of started activities, one per getNextStartedActivity call, so a
 * permission request must be taken off that queue before the screen that follows it.
 */
package contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvolio.contact.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import testutil.TestContacts;
import tos.wifidirect.WiFiDirectActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    /**
     * Action of the intent that requestPermissions starts; Robolectric records it as a started
     * activity.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final Application app = RuntimeEnvironment.getApplication();
    private ContactListActivity activity;

    @Before
    public void setUp() {
        TestContacts.install();
        TestContacts.add(app, "Ann Lee", "555-0101", null);
        TestContacts.add(app, "Bob Hart", "555-0202", null);
        TestContacts.add(app, "Cy Moss", "555-0303", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Runs AsyncTask work inline, so vCard writing started by a button finishes within the
        // click and the idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        // setup() runs the activity through create, start and resume, so its views exist; the idle
        // then lets list loading that was posted to the main looper finish.
        activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * position is a child index of the RecyclerView, not an adapter position; the two agree only
     * while the list is not scrolled.
     */
    private View row(int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    private String rowName(int position) {
        return ((TextView) row(position).findViewById(R.id.tvContactName)).getText().toString();
    }

    private boolean rowTicked(int position) {
        return ((CheckBox) row(position).findViewById(R.id.chkContact)).isChecked();
    }

    private void tap(int position) {
        row(position).performClick();
        idle();
    }

    /**
     * Setting the text fires the activity's text listeners; the idle lets any filtering posted to
     * the looper complete.
     */
    private void search(String text) {
        ((EditText) activity.findViewById(R.id.searchEdit)).setText(text);
        idle();
    }

    /**
     * Returns only the oldest intent not yet read, so an earlier queued one, such as a permission
     * request, would come back instead.
     */
    private Intent clickAndGetStarted(int id) {
        activity.findViewById(id).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void searchNarrowsListAndKeepsTicks() {
        start();
        // Ticks the first contact and then filters. After the search is cleared, that contact is
        // still ticked and the second is not, so ticks follow the contact, not the row.
        tap(0);
        search("ann");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ann Lee", rowName(0));
        assertTrue(rowTicked(0));

        search("");
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(rowTicked(0));
        assertFalse(rowTicked(1));
    }

    @Test
    public void checkAllFillsSelectionStrip() {
        start();
        ViewGroup strip = activity.findViewById(R.id.lnSelectionContainer);
        ((CheckBox) activity.findViewById(R.id.chkAll)).performClick();
        idle();
        // Six children for three contacts means two views per selected contact, with the third
        // contact's name at index 4.
        assertEquals(6, strip.getChildCount());
        assertEquals("Cy Moss", ((TextView) strip.getChildAt(4)).getText().toString().trim());
        assertTrue(rowTicked(2));

        ((CheckBox) activity.findViewById(R.id.chkAll)).performClick();
        // No idle comes before this check, so the strip must be rebuilt at once on the click. A
        // single placeholder text remains when nothing is ticked.
        assertEquals(1, strip.getChildCount());
        assertEquals("No contact is selected", ((TextView) strip.getChildAt(0)).getText().toString());
    }

    @Test
    public void mailAttachesCheckedContactsOnly() throws Exception {
        // Storage is granted up front, so the mail path goes straight to the share screen without
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        tap(1);

        // The email intent is wrapped in EXTRA_INTENT, as a chooser does. The attachment is a
        // content URI, so it is read through the ContentResolver rather than as a path.
        Intent email = clickAndGetStarted(R.id.imgMail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        Uri vcf = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", vcf.getScheme());
        String text = new String(app.getContentResolver().openInputStream(vcf).readAllBytes());
        assertTrue(text, text.contains("FN:Bob Hart") && text.contains("555-0202"));
        assertFalse(text, text.contains("Ann Lee") || text.contains("Cy Moss"));
    }

    @Test
    public void smsCarriesCheckedContactsOnlyEvenWhenSearchHidesThem() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        tap(1);
        // The search hides the ticked contact from the list, yet the SMS body must still carry it,
        // so sending works from the ticks, not from the visible rows.
        search("ann");

        Intent sms = clickAndGetStarted(R.id.imgMessage);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String body = sms.getStringExtra("sms_body");
        // Each contact is expected as its name, a newline and its number, followed by a semicolon.
        assertTrue(body, body.contains("Bob Hart\n555-0202;"));
        assertFalse(body, body.contains("Ann Lee") || body.contains("Cy Moss"));
    }

    @Test
    public void mailOrSmsWithoutStoragePermissionAsksThenGoesOnAfterGrant() {
        start();
        tap(1);

        // Without the storage grant, the click must only ask; the share screen may open only after
        // the grant is answered.
        activity.findViewById(R.id.imgMail).performClick();
        idle();
        // the only screen opened is the permission request
        assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent email = grantStorage().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".vcf"));

        // Storage is denied again and a new activity is built, so the SMS path has to ask too;
        // start() replaces the activity field that the helpers use.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        tap(1);
        activity.findViewById(R.id.imgMessage).performClick();
        idle();
        assertEquals(REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        Intent sms = grantStorage();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("Bob Hart"));
    }

    /** Answers the last storage request with a grant: the screen the asking action opens. */
    private Intent grantStorage() {
        // Robolectric records the request but never answers it, so the grant is set in the shadow
        // app and onRequestPermissionsResult is called by hand. The activity's follow-up to the
        // grant is what starts the share screen returned here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void directShareYesWritesVcfAndOpensWiFiDirectAsSender() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        tap(0);
        // The click opens a dialog, and its share button is the yes answer.
        activity.findViewById(R.id.imgDirect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.buttonShare).performClick();
        idle();

        // Expected fixed file name at the top of external storage, which Robolectric gives each
        // test separately.
        File vcf = new File(Environment.getExternalStorageDirectory(), "ContactsNew.vcf");
        String text = new String(Files.readAllBytes(vcf.toPath()));
        assertTrue(text, text.contains("FN:Ann Lee"));
        assertFalse(text, text.contains("Bob Hart"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WiFiDirectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("send", intent.getStringExtra("type"));
        assertEquals(vcf.getPath(), intent.getStringExtra("path"));
        assertFalse(dialog.isShowing());
        // Once the file is handed over, the dialog is dismissed and the list screen finishes.
        assertTrue(activity.isFinishing());
    }
}
