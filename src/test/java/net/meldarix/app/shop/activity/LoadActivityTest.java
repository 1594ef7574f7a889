/*
 * Builds the launcher activity with no server and checks that, by the time setup() returns, it has
 * started LoginActivity and is finishing, so the back key does not return to it.
 */
package net.meldarix.app.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.meldarix.app.shop.logintask.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01: the launcher hands over to the login screen and leaves the back stack. */
@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @Test
    public void launcherOpensLoginAndFinishes() {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();

        Intent next = shadowOf(load).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing true means the activity called finish, not that it is already destroyed.
        assertTrue(load.isFinishing());
    }
}
