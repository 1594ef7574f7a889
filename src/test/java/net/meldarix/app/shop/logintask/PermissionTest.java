/*
 * Checks the runtime permissions the login screen asks for on start and its reaction to the
 * answers. answer delivers a result array straight to onRequestPermissionsResult and runs the main
 * looper, since Robolectric does not answer permission requests itself. Granting all permissions
 * leaves the screen open. A denial with rationale allowed closes it with a toast. A denial with no
 * rationale shows a dialog that leads to the app's settings page.
 */
package net.meldarix.app.shop.logintask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J03: the login screen asks for the runtime permissions it needs through PermissDialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The order matters: assertArrayEquals compares position by position, and every result array
     * passed to answer lines up with these entries.
     */
    private static final String[] ASKED = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Short names keep the five-value result lists readable.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void askedOnStartAndGrantingClosesTheDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The request the login screen made during setup, with the request code its callback
        // expects.
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(ASKED, asked.requestedPermissions);

        // Granting in the application shadow also makes later permission checks report granted,
        // not just the callback.
        shadowOf(login.getApplication()).grantPermissions(ASKED);
        answer(login, asked, G, G, G, G, G);

        assertNull(login.getSupportFragmentManager().findFragmentByTag(""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void refusalLeavesOrSendsToTheAppSettings() {
        // refused, may ask again: the app closes
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With rationale allowed for CAMERA, its denial counts as one the app may ask again.
        shadowOf(login.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The third value denies CAMERA.
        answer(login, shadowOf(login).getLastRequestedPermission(), G, G, D, G, G);
        assertEquals(login.getString(R.string.reduse_useless), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());

        // refused for good: the user is sent to the app's settings page
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The second value denies READ_PHONE_STATE; no rationale is set for it, so the denial
        // counts as final.
        answer(login, shadowOf(login).getLastRequestedPermission(), G, D, G, G, G);
        AlertDialog goToSettings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.go_setting) + login.getString(R.string.phone_power),
                shadowOf(goToSettings).getMessage().toString());
        goToSettings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the handler the button click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this package through a package: URI.
        assertEquals("package:" + login.getPackageName(), settings.getDataString());
    }

    /**
     * The results must follow ASKED's order, one value for each requested permission.
     */
    private static void answer(LoginActivity login, ShadowActivity.PermissionsRequest asked, int... results) {
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
