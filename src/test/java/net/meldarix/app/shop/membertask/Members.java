package net.meldarix.app.shop.membertask;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonElement;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.activity.WebViewTest;
import net.meldarix.app.shop.manager.UserInfoManager;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopPresenter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.ThreadPoolExecutor;

import stub.server.ShopServer;

/** Shared steps of the member tests: log in, pick the shop, open a member screen from the home drawer. */
public final class Members {

    private Members() {
    }

    /** Turns one of the shop's SMS-code switches (registerValidate, loginValidate, payValidate) on or off in the store; the app syncs it. */
    public static void codes(ShopServer server, String key, boolean on) {
        // The store is shared with the server's threads, so the switch is changed under the
        // server's lock and never while a request is being answered.
        synchronized (server) {
            for (JsonElement s : server.store().getAsJsonArray("shopSettings")) {
                // Only shop 101's settings change; the switches of other shops in the seed stay as
                // they are.
                if (s.getAsJsonObject().get("shopId").getAsInt() == 101) {
                    // The switch is stored as 1 or 0, not as a JSON boolean.
                    s.getAsJsonObject().getAsJsonObject("validateConfig").addProperty(key, on ? 1 : 0);
                }
            }
        }
    }

    /** Logs in as the seed's manager and picks shop 101 as the login and shop screens do: the shop screen, once it went on. */
    public static SelectShopActivity loginAndPickShop(ShopServerRule shop) {
        WebViewTest.login();
        // Counted before the shop screen is built, so the wait below sees only the requests that
        // picking the shop sends.
        int sent = shop.server().requestCount();
        SelectShopActivity screen = Robolectric.buildActivity(SelectShopActivity.class,
                new Intent().putExtra("title", "选择门店")).setup().get();
        SelectShopPresenter presenter = new SelectShopPresenter(screen);
        // The first direct shop of the first brand in the logged-in user's list.
        presenter.selectShop(0, UserInfoManager.getInstance().getBrandList().get(0).getDirects().get(0));
        presenter.commitShop();
        // Both must hold: the next screen was started and at least two requests went out since
        // `sent`. The started screen alone can come before the server has answered.
        Waits.until("the shop", () -> shadowOf(screen).peekNextStartedActivity() != null && shop.server().requestCount() >= sent + 2);
        return screen;
    }

    /** Clicks a drawer item of the home and builds the screen it starts (its controller: a finished screen is destroyed through it). */
    static <T extends android.app.Activity> ActivityController<T> open(TableActivity home, int item, Class<T> screen) {
        home.findViewById(item).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // A click that starts another screen fails here, with the class that did start as the
        // message.
        if (!screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError(next.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Waits until the app's requests since `before` came back and their results reached the screen. */
    public static void answered(ShopServerRule shop, int before) {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A higher request count alone is not enough. The AsyncTask pool must also be idle, or the
        // task may still be handling the answer.
        Waits.until("the server's answer", () -> shop.server().requestCount() > before && pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // a result that its task posted after the last idle
    }

    static String text(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(android.app.Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    static final int REGISTER = R.id.tv_menber_register;
    static final int RECHARGE = R.id.tv_menber_rechange;
}
