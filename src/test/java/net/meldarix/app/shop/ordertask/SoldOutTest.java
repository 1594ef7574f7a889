/*
 * Drives the sold-out (估清) screen opened from the board's drawer against the stub shop server.
 * Tapping 酸菜鱼 and confirming the DFEstimateClear dialog moves good 204's status in the server's
 * JSON store from 0 to 1, and the same two steps move it back to 0. status() and version() read
 * that store while holding the server object's lock, as every store access in these tests does.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.estimateclear.EstimateClearActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J30: a good marked sold out (估清) from the board's drawer, and undone. */
@RunWith(RobolectricTestRunner.class)
public class SoldOutTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aGoodIsSoldOutAndBackFromTheEstimateClearScreen() {
        TableActivity board = Ordering.board();
        board.findViewById(R.id.tv_estimate_clear).performClick();
        // The drawer's tap only records the intent it started, so the screen is built from that
        // intent by hand.
        EstimateClearActivity screen = Robolectric.buildActivity(EstimateClearActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        Ordering.tap(screen, "酸菜鱼");
        confirm(screen);
        // The UI call is asynchronous, so the test polls the store instead of asserting right
        // away.
        Waits.until("酸菜鱼 sold out", () -> status(204) == 1);
        assertEquals(2, version()); // the goods version went up: the sync brings the good to the terminals

        // The same tap and confirm on a sold-out good takes it back off, so the status returns to
        // 0.
        Ordering.tap(screen, "酸菜鱼");
        confirm(screen);
        Waits.until("酸菜鱼 back", () -> status(204) == 0);
    }

    /**
     * Waits until the dialog is attached, taps ensure_bt, then waits until the fragment is gone,
     * so the next tap never lands while the old dialog is still up.
     */
    private void confirm(EstimateClearActivity screen) {
        Waits.until("the dialog", () -> screen.getSupportFragmentManager().findFragmentByTag("DFEstimateClear") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DFEstimateClear");
        dialog.getDialog().findViewById(R.id.ensure_bt).performClick();
        Waits.until("the dialog gone", () -> screen.getSupportFragmentManager().findFragmentByTag("DFEstimateClear") == null);
    }

    /**
     * Gives -1 when no good has the id; neither wait accepts -1, so a missing good ends in a
     * timed-out wait rather than an exception here.
     */
    private int status(int gid) {
        synchronized (shop.server()) {
            for (JsonElement g : shop.server().store().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("id").getAsInt() == gid) {
                    return g.getAsJsonObject().get("status").getAsInt();
                }
            }
            return -1;
        }
    }

    private int version() {
        synchronized (shop.server()) {
            // Reads goodsConfigVer under syncVersions for key 101; Gson returns null for a missing
            // key, so a store without it throws NullPointerException.
            return shop.server().store().getAsJsonObject("syncVersions").getAsJsonObject("101").get("goodsConfigVer").getAsInt();
        }
    }
}
