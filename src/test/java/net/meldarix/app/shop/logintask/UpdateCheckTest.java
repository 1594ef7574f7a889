/*
 * Checks the update check the login screen runs on start against the version record in the stub
 * server's store. checkOnLoginStart builds a login screen and waits until the update library holds
 * a new last update entity. The first check sees the app's own version and offers nothing. After
 * the store's code and description are raised, the second check offers the update and shows the
 * description in a prompt.
 */
package net.meldarix.app.shop.logintask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.xuexiang.xupdate.UpdateManager;
import com.xuexiang.xupdate.entity.UpdateEntity;

import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J02: the login screen asks the server for the latest version on start and offers a newer one. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void newerVersionOnServerIsOfferedSameVersionIsNot() {
        // the seed holds the app's own version (133)
        UpdateEntity same = checkOnLoginStart();
        assertFalse(same.isHasUpdate());
        assertEquals(133, same.getVersionCode());

        // Edits the store's version object in place, so the next login screen's check reads 134
        // and the new text.
        JsonObject version = shop.server().store().getAsJsonObject("version");
        version.addProperty("code", 134);
        version.addProperty("desc", "修复结账问题");
        UpdateEntity newer = checkOnLoginStart();
        assertTrue(newer.isHasUpdate());
        assertEquals(134, newer.getVersionCode());
        // The newer version leads to a visible dialog whose message is the server's description.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("修复结账问题", shadowOf(prompt).getMessage().toString());
    }

    private UpdateEntity checkOnLoginStart() {
        // The check counts as done once the last entity is a different object than the one held
        // before, so two checks with equal values can still be told apart.
        UpdateEntity before = UpdateManager.getLastUpdateEntity();
        Robolectric.buildActivity(LoginActivity.class).setup();
        Waits.until("the update check", () -> UpdateManager.getLastUpdateEntity() != before);
        return UpdateManager.getLastUpdateEntity();
    }
}
