package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.orderdetailtask.view.PrepaidModeCheckOrderDetailActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.prepaid.FastDetailTest;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J36 the table-number plate (桌牌号) of a counter order: a fast-food order placed from fast mode's cart,
 * on from its detail to checkout; the shop picks plates from its cards (tableNumSwitch 1), so paying asks
 * for one first. A plate held by another unpaid order is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class TableNumberTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void counterOrderIsPaidWithThePlatePicked() {
        CheckActivity check = counterCheckout();
        JsonObject order = Tables.order(shop.server(), ((Order) check.getIntent().getSerializableExtra("order")).getOid());
        View plates = pay(check);
        plates.findViewById(R.id.dialog_confirm).performClick();
        assertEquals("请选择一个桌牌号", ShadowToast.getTextOfLatestToast());
        Ordering.tap(plates, "9");
        plates.findViewById(R.id.dialog_confirm).performClick();
        Waits.until("the checkout", check::isFinishing);
        assertEquals("9", order.get("tableNum").getAsString());
        assertEquals(4, order.get("status").getAsInt());
        assertEquals("现金 6.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 0));
    }

    @Test
    public void aPlateHeldByAnotherUnpaidOrderIsRefused() {
        JsonObject other = Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 1});
        synchronized (shop.server()) {
            other.addProperty("tableNum", "9");
        }
        CheckActivity check = counterCheckout();
        JsonObject order = Tables.order(shop.server(), ((Order) check.getIntent().getSerializableExtra("order")).getOid());
        View plates = pay(check);
        Ordering.tap(plates, "9");
        plates.findViewById(R.id.dialog_confirm).performClick();
        Waits.until("the refusal", () -> "桌牌号9已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());
        assertFalse(order.has("tableNum"));
        assertTrue(order.get("status").getAsInt() < 4);
    }

    /** A fast-food order (可乐, 米饭) placed from fast mode's cart; 结账 on its detail. */
    private CheckActivity counterCheckout() {
        PrepaidModeCheckOrderDetailActivity detail = FastDetailTest.placeFastOrder(shop.server());
        // 结账 once the detail has the order from the server: before that it hands the checkout no order
        Waits.until("the order's detail", () -> "合计6元".equals(((TextView) detail.findViewById(R.id.all_price_tv)).getText().toString()));
        detail.findViewById(R.id.check_tv).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(CheckActivity.class.getName(), started.getComponent().getClassName());
        CheckActivity screen = Robolectric.buildActivity(CheckActivity.class, started).setup().get();
        Checkout.waitText(screen, R.id.check_yinshoujine, "应收：￥6.00");
        return screen;
    }

    /** 6 in cash, 结账: the plate dialog with the shop's three cards. */
    private static View pay(CheckActivity check) {
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("6");
        check.findViewById(R.id.check_but).performClick();
        Waits.until("the plates", () -> {
            DialogFragment d = (DialogFragment) check.getSupportFragmentManager().findFragmentByTag("TextTableNumber");
            return d != null && d.getDialog() != null
                    && ((RecyclerView) d.getDialog().findViewById(R.id.ryl_table_number)).getAdapter().getItemCount() == 3;
        });
        DialogFragment d = (DialogFragment) check.getSupportFragmentManager().findFragmentByTag("TextTableNumber");
        return d.getDialog().getWindow().getDecorView();
    }
}
