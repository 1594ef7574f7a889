/*
 * Drives the take-out screen's wait-meal dialog against the stub shop server. It opens the screen
 * through TakeOuts, hands out the two seeded orders (one with no tip, one with a 5 yuan tip), and
 * checks the fields of those orders in the server's store. It then switches auto-accept on through
 * its confirmation dialog and checks the toast, the store counter and the label. Every step waits
 * on the screen or the store before the next tap, because the screen's answers arrive later than
 * the clicks.
 */
package net.meldarix.app.shop.takeouttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.service.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J56: handing out the meals of the accepted orders (待出餐, with a tip) and switching auto-accept on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class TakeOutDispatchTest {

    /**
     * The rule supplies the stub server whose store the assertions read through shop.server().
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void waitingMealsAreHandedOutAndAutoAcceptIsSwitchedOn() {
        TakeOutActivity screen = TakeOuts.open();
        // The dialog is opened only once the label counts two waiting orders, so its list will
        // hold both rows to hand out.
        Waits.until("the wait-meal orders", () -> AppStart.shows(screen, "待出餐(2)"));
        screen.findViewById(R.id.tv_wait_meal).performClick();
        RecyclerView meals = TakeOuts.dialog(screen, "DFWaitMeal").findViewById(R.id.waiter_meal_rv);
        // getChildCount counts laid-out row views, so two means both rows are bound before the
        // first one's button is tapped.
        Waits.until("the rows", () -> meals.getChildCount() == 2);

        meals.getChildAt(0).findViewById(R.id.ensure_bt).performClick(); // #7 out, no tip
        // The adapter's count drops from 2 to 1 once #7 leaves the list.
        Waits.until("#7 handed out", () -> meals.getAdapter().getItemCount() == 1);
        assertFalse(TakeOuts.order(shop.server(), "TO1006").get("waitMeal").getAsBoolean());

        // With #7's row gone, child 0 is now #8's row.
        meals.getChildAt(0).findViewById(R.id.add_tip).performClick(); // #8 out with a 5 yuan tip
        View tip = TakeOuts.dialog(screen, "DFAddTip");
        Ordering.tap(tip, "5元");
        tip.findViewById(R.id.ensure_tv).performClick();
        // The wait is on the store's waitMeal flag, because the tip path ends on the server, not
        // in this dialog's list.
        Waits.until("#8 handed out", () -> !TakeOuts.order(shop.server(), "TO1007").get("waitMeal").getAsBoolean());
        assertEquals(5, TakeOuts.order(shop.server(), "TO1007").get("tip").getAsInt());
        Waits.until("the list reloaded", () -> AppStart.shows(screen, "待出餐(0)"));

        screen.findViewById(R.id.tv_auto_order).performClick();
        TakeOuts.dialog(screen, "DFOpenOrCloseAutoOrders").findViewById(R.id.ensure_bt).performClick(); // 确认开启
        Waits.until("the switch", () -> "开启自动接单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The counter is read from the first object of the store's takeOutCounters, so 1 means
        // exactly one switch request reached the server.
        assertEquals(1, TakeOuts.counter(shop.server(), "printSwitch"));
        assertEquals(true, AppStart.shows(screen, "自动接单：已开启"));
    }
}
