/*
 * Takes the stub server down under a synced home and waits for the DFHintText tagged "socket断开"
 * that the app shows once its reconnect tries fail. It then brings the server back and taps the
 * hint's ensure_tv. The test passes once the server counts one socket login for shop 101.
 */
package net.meldarix.app.shop.service;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.checktask.dialog.DFHintText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J14: the server goes away; after its reconnect tries the app warns, and 重新连接 reconnects once the server is back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class NetworkLossTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void afterTheReconnectTriesTheHintShowsAndReconnectWorksOnceTheServerIsBack() {
        TableActivity home = AppStart.syncedHome(shop.server());
        shop.server().setDown(true);
        // five tries, 3 s apart
        Waits.until("the hint", 40000, () -> home.getSupportFragmentManager().findFragmentByTag("socket断开") != null);
        DFHintText hint = (DFHintText) home.getSupportFragmentManager().findFragmentByTag("socket断开");
        // The fragment is found before its view exists, so the click waits for getView to be
        // non-null.
        Waits.until("the hint's view", () -> hint.getView() != null);

        shop.server().setDown(false);
        hint.getView().findViewById(R.id.ensure_tv).performClick();
        // The longer 10000 limit leaves room for the app to fetch the address and log in again.
        Waits.until("the reconnect", 10000, () -> shop.server().sync().loggedIn(101) == 1);
    }
}
