package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.entity.Table;
import net.meldarix.app.shop.fragment.JinLiangFragmentDialog;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.WebSocketManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J28 the weight dialog: a weighed good (凉拌花生米, sold by the 斤) takes its typed weight into the cart. */
@RunWith(RobolectricTestRunner.class)
public class WeighedGoodTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @After
    public void stopSocket() {
        WebSocketManager.getInstance().closeWebSocket();
    }

    @Test
    public void aWeighedGoodTakesItsTypedWeight() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = ((Table) menu.getIntent().getSerializableExtra("table")).getOid();
        Ordering.tap(menu, "凉拌花生米");
        View window = weightDialog(menu).getDialog().getWindow().getDecorView();
        ((EditText) window.findViewById(R.id.et_jin)).setText("0");
        window.findViewById(R.id.tv_queding).performClick(); // no weight
        assertEquals("数量不能为0", ShadowToast.getTextOfLatestToast());
        assertNull(Ordering.cartLine(shop.server(), oid, 205));
        ((EditText) window.findViewById(R.id.et_jin)).setText("1.5"); // the 斤's rule (weighType 1) keeps one decimal
        assertEquals("24.00", ((TextView) window.findViewById(R.id.tv_food_money)).getText().toString());
        window.findViewById(R.id.tv_queding).performClick();
        Waits.until("凉拌花生米 in the cart", () -> Ordering.cartLine(shop.server(), oid, 205) != null);
        assertEquals(1.5, Ordering.cartLine(shop.server(), oid, 205).get("itemNum").getAsDouble(), 0);
    }

    private static JinLiangFragmentDialog weightDialog(OrderActivity menu) {
        Waits.until("the weight dialog", () -> {
            for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
                if (f instanceof JinLiangFragmentDialog && ((DialogFragment) f).getDialog() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) {
            if (f instanceof JinLiangFragmentDialog) {
                return (JinLiangFragmentDialog) f;
            }
        }
        throw new AssertionError();
    }
}
