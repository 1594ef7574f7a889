package net.meldarix.app.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: fast-mode ordering's scan opens ScanActivity; a code the camera sees goes back to the order screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void scannedCodeGoesBackToFastModeOrdering() throws Exception {
        WebViewTest.login();
        pickFirstBrandShop();
        TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
        table.findViewById(R.id.tv_change_fast).performClick();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class,
                shadowOf(table).getNextStartedActivity()).setup().get();

        order.findViewById(R.id.tv_title).findViewById(R.id.ll_image_1).performClick();
        Intent asked = shadowOf(order).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), asked.getComponent().getClassName());
        assertTrue(asked.hasExtra("goods"));
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, asked).setup().get();

        String code = "6901234567892";
        assertEquals(code, Ordering.camera(scan).decodePicture(Ordering.picture(code)));
        Waits.until("the scan screen to close", scan::isFinishing);
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(code, result.getStringExtra("result"));
        assertEquals(-1, result.getIntExtra("payType", 0));
        assertFalse("an empty cart is not handed back", result.hasExtra("goods"));

        // the shop has no goods with this bar code (nor a weighed one with its first seven digits)
        shadowOf(order).receiveResult(asked, Activity.RESULT_OK, result);
        assertEquals("未找到该商品", ShadowToast.getTextOfLatestToast());
    }

    /** Picks the brand's first shop the way the shop screen's presenter does. */
    private void pickFirstBrandShop() {
        int sent = shop.server().requestCount();
        SelectShopActivity screen = Robolectric.buildActivity(SelectShopActivity.class,
                new Intent().putExtra("title", "选择门店")).setup().get();
        SelectShopPresenter presenter = new SelectShopPresenter(screen);
        presenter.selectShop(0, UserInfoManager.getInstance().getBrandList().get(0).getDirects().get(0));
        presenter.commitShop();
        Waits.until("the app", () -> shadowOf(screen).peekNextStartedActivity() != null && shop.server().requestCount() == sent + 2);
    }
}
