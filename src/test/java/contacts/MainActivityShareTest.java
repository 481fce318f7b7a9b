/*
 * Tests the send button of MainActivityShare against the READ_CONTACTS permission. When the
 * permission is granted, the button opens ContactListActivity directly; otherwise it requests only
 * that permission and opens nothing else. No contacts provider is installed, so these tests cover
 * navigation only.
 */
package contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.melvolio.contact.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sendOpensContactListWhenContactsMayBeRead() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivityShare activity = Robolectric.buildActivity(MainActivityShare.class).setup().get();
        // No looper idle is needed, so the next screen must start within the click itself.
        activity.findViewById(R.id.btnSend).performClick();

        assertEquals(ContactListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendAsksForContactsPermissionOtherwise() {
        // Nothing is granted here, so the permission check reports denied and the click has to
        // ask.
        MainActivityShare activity = Robolectric.buildActivity(MainActivityShare.class).setup().get();
        activity.findViewById(R.id.btnSend).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        // the only screen opened is the permission request
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
