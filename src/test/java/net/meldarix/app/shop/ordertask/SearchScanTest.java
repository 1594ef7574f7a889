package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.service.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J27 search and scan: the menu's search lists the goods whose initials hold the text typed; in fast mode a
 * scanned bar code adds its good, and a weighing scale's code (the good's 7-digit code, then its weight) adds
 * the weight the scale's settings (weighGoods) read from it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScanTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void searchListsGoodsByTheirInitialsAndATapAddsOne() {
        TableActivity board = Ordering.board();
        OrderActivity menu = Ordering.openTable(board, "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        // The search sits behind ll_image_2 in the title bar, and the scan behind ll_image_1.
        menu.findViewById(R.id.tv_title).findViewById(R.id.ll_image_2).performClick();
        Waits.until("the search bar", () -> menu.findViewById(R.id.et_search) != null);
        ((EditText) menu.findViewById(R.id.et_search)).setText("mf");
        Waits.until("米饭 alone", () -> AppStart.shows(menu, "米饭") && !AppStart.shows(menu, "宫保鸡丁"));
        Ordering.tap(menu, "米饭");
        Waits.until("米饭 in the cart", () -> Ordering.cartLine(shop.server(), oid, 206) != null);
        assertEquals(1, Ordering.cartLine(shop.server(), oid, 206).get("itemNum").getAsInt());
    }

    @Test
    public void aScannedBarCodeAddsItsGood() throws Exception {
        OrderActivity menu = fastMenu();
        scan(menu, "6900000000017");
        // A fast-food cart has "" as its oid.
        Waits.until("可乐 in the cart", () -> Ordering.cartLine(shop.server(), "", 207) != null);
        assertEquals(1, Ordering.cartLine(shop.server(), "", 207).get("itemNum").getAsInt());
    }

    @Test
    public void aWeighingScaleCodeAddsItsWeight() throws Exception {
        OrderActivity menu = fastMenu();
        scan(menu, "2000205000158"); // 凉拌花生米, 00015 read with weighType 1: 1.5 斤
        Waits.until("凉拌花生米 in the cart", () -> Ordering.cartLine(shop.server(), "", 205) != null);
        assertEquals(1.5, Ordering.cartLine(shop.server(), "", 205).get("itemNum").getAsDouble(), 0);
    }

    @Test
    public void soldOutGoodsAndUnknownCodesAreRefused() throws Exception {
        // The goods are marked before fastMenu, so the terminal loads them already sold out.
        soldOut(207);
        soldOut(205);
        OrderActivity menu = fastMenu();
        scan(menu, "6900000000017");
        assertEquals("该商品已估清！！！", ShadowToast.getTextOfLatestToast());
        scan(menu, "2000205000158");
        assertEquals("该商品已估清！！！", ShadowToast.getTextOfLatestToast());
        scan(menu, "2000206000158"); // no good has 2000206 as its code
        assertEquals("未找到该商品", ShadowToast.getTextOfLatestToast());
        scan(menu, "205"); // too short for a scale's code
        assertEquals("未找到该商品", ShadowToast.getTextOfLatestToast());
        // None of the refused scans may create a basket.
        assertEquals(0, Ordering.baskets(shop.server(), "").size());
    }

    /** The home in fast mode: the menu of a fast-food order. */
    private OrderActivity fastMenu() {
        TableActivity board = Ordering.board();
        board.findViewById(R.id.tv_change_fast).performClick();
        OrderActivity menu = Ordering.menu(shadowOf(board).getNextStartedActivity());
        // Robolectric does not run a started service on its own, so it is run here by hand.
        AppStart.runStartedService();
        return menu;
    }

    /** The menu's scan: the camera sees the code as a QR code and the scan screen hands it back. */
    private void scan(OrderActivity menu, String code) throws Exception {
        menu.findViewById(R.id.tv_title).findViewById(R.id.ll_image_1).performClick();
        Intent asked = shadowOf(menu).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, asked).setup().get();
        // Only the decoded text reaches the menu, so a bar code's digits are drawn as a QR code
        // too.
        Ordering.camera(scan).decodePicture(Ordering.picture(code));
        Waits.until("the scan screen to close", scan::isFinishing);
        // The menu must still be open to take the result.
        assertFalse(menu.isFinishing());
        // Robolectric does not deliver the result, so it is handed to the menu with the intent
        // that asked for it.
        shadowOf(menu).receiveResult(asked, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
    }

    /** Another terminal marked the good sold out before this one started. */
    private void soldOut(int gid) {
        // This is the same lock that Ordering.baskets takes on the store.
        synchronized (shop.server()) {
            for (JsonElement g : shop.server().store().getAsJsonArray("goods")) {
                if (g.getAsJsonObject().get("id").getAsInt() == gid) {
                    // Status 1 is what this test uses to mark a good sold out.
                    g.getAsJsonObject().addProperty("status", 1);
                }
            }
        }
    }
}
