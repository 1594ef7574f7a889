/*
 * Takes a retail basket through the hang (挂单) path. Two goods typed into SellShopCarActivity are
 * placed with btn_check and left unpaid. PendOrderActivity then lists the order, shows its detail,
 * asks the server to print it, and voids it. The void step first checks that the reason dialog
 * refuses an empty reason, then that the store's first order ends with status 5 and the typed
 * delReason.
 */
package net.meldarix.app.shop.prepaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.pendordertask.view.PendOrderActivity;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.sellmode.SellShopCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J45: a retail basket placed and left unpaid hangs (挂单): listed, its detail, printed by the server, voided with a reason. */
@RunWith(RobolectricTestRunner.class)
public class PendOrderTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void anUnpaidOrderIsListedPrintedAndVoided() {
        SellMainActivity home = Retail.home();
        SellShopCarActivity cart = RetailTest.cart(home);
        RetailTest.type(cart, "6901000000011");
        Waits.until("矿泉水", () -> RetailTest.rows(cart) == 1);
        RetailTest.type(cart, "6901000000028");
        Waits.until("方便面", () -> RetailTest.rows(cart) == 2);
        cart.findViewById(R.id.btn_check).performClick();
        Waits.until("the order placed", () -> shadowOf(cart).peekNextStartedActivity() != null); // not paid: it hangs

        home.findViewById(R.id.tv_wait).performClick();
        PendOrderActivity pend = Robolectric.buildActivity(PendOrderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = pend.findViewById(R.id.lv_pend_order);
        // The adapter is set only once the list reply arrives, so the wait checks it for null
        // before counting.
        Waits.until("the hung order", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A null view and an id of 0 are enough to select position 0, the only hung order.
        list.performItemClick(null, 0, 0);
        TextView price = pend.findViewById(R.id.tv_detail_price);
        // 6.50 is 矿泉水 plus 方便面, the same total RetailTest expects at checkout.
        Waits.until("its detail", () -> "应收：￥6.50".equals(price.getText().toString()));
        assertNotNull(Tables.find(pend, "1瓶")); // 矿泉水 with its unit

        pend.findViewById(R.id.btn_pend_print).performClick();
        // The print goes through the server: it shows up as a job added to the store's printJobs.
        Waits.until("the server's print job", () -> printJobs() == 1);

        pend.findViewById(R.id.btn_pend_discard).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        // Confirming with the field empty is refused with a toast, and the dialog stays open for
        // the retry below.
        reason.findViewById(R.id.checkorderdialog_confrim).performClick();
        assertEquals("请输入作废原因", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.checkorder_dialog_et)).setText("顾客不要了");
        reason.findViewById(R.id.checkorderdialog_confrim).performClick();
        Waits.until("no hung order", () -> pend.findViewById(R.id.tv_no_pend).getVisibility() == View.VISIBLE);
        synchronized (shop.server()) {
            JsonElement order = shop.server().store().getAsJsonArray("orders").get(0);
            // The void is stored as status 5, together with the reason typed in the dialog.
            assertEquals(5, order.getAsJsonObject().get("status").getAsInt());
            assertEquals("顾客不要了", order.getAsJsonObject().get("delReason").getAsString());
        }
    }

    private int printJobs() {
        synchronized (shop.server()) {
            // Gives 0 while the store has no printJobs array, so the wait starts counting from 0.
            return shop.server().store().has("printJobs") ? shop.server().store().getAsJsonArray("printJobs").size() : 0;
        }
    }
}
