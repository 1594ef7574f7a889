package net.meldarix.app.shop.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.shifttask.view.PettyCashActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import stub.server.ShopServer;

/** The app's start as a user goes through it: log in, pick the brand's first shop (101), start the shift, the home. */
public final class AppStart {

    /**
     * Static helpers only.
     */
    private AppStart() {
    }

    /** Login → select shop → petty cash → the home screen the login screen opens (TableActivity in table mode). */
    public static TableActivity home() {
        // Default pick: expand the first brand and take its first direct shop. The idle lays out
        // the expanded list before its row is clicked.
        return home(select -> {
            View brand = ((RecyclerView) select.findViewById(R.id.rv_brandshop)).getChildAt(0);
            brand.findViewById(R.id.itemshop_rl_r1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) brand.findViewById(R.id.brand_direct)).getChildAt(0).findViewById(R.id.rl_content).performClick();
        }, "200", TableActivity.class);
    }

    /**
     * Login → the shop pickShop picks on the select screen → petty cash of this amount → the home screen the
     * login screen opens, which must be of this class.
     */
    public static <T extends Activity> T home(Consumer<SelectShopActivity> pickShop, String pettyCash, Class<T> homeClass) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        Waits.until("the login", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent pick = shadowOf(login).getNextStartedActivity();
        SelectShopActivity select = Robolectric.buildActivity(SelectShopActivity.class, pick).setup().get();
        // Must leave a shop selected; otherwise the confirm is refused with a toast and the wait
        // below times out.
        pickShop.accept(select);
        select.findViewById(R.id.tv_queding).performClick();
        // Expects a started screen, the petty cash. A shop whose shift is already open finishes
        // without one, so it cannot be picked here.
        Waits.until("the shop", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent cashIntent = shadowOf(select).getNextStartedActivity();
        PettyCashActivity cash = Robolectric.buildActivity(PettyCashActivity.class, cashIntent).setup().get();
        ((EditText) cash.findViewById(R.id.et_petty_money)).setText(pettyCash);
        cash.findViewById(R.id.btn_submit).performClick();
        Waits.until("the shift", cash::isFinishing);
        // Results are forwarded by hand, shop screen first, then login, in the order of the back
        // stack. Login then opens the home.
        shadowOf(select).receiveResult(cashIntent, Activity.RESULT_OK, null);
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(homeClass.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(homeClass, next).setup().get();
    }

    /** Runs the service the screens last started (Robolectric only records startService) as the system would. */
    public static LocalBaseService runStartedService() {
        // Drains every recorded start and keeps only the last. If none was started, started stays
        // null and the next line throws.
        Intent started = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started = i;
        }
        assertEquals(LocalBaseService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        return Robolectric.buildService(LocalBaseService.class, started).create().startCommand(0, 1).get();
    }

    /** The home after the sync ran: the seeded tables shown and the socket logged in. */
    static TableActivity syncedHome(ShopServer server) {
        TableActivity home = Tables.board("大厅—A1");
        // Exactly one login frame for shop 101. A duplicate login would also make this wait time
        // out.
        Waits.until("the socket's login", () -> server.sync().loggedIn(101) == 1);
        return home;
    }

    /** Whether a shown TextView of the screen, laid out first (Tables.find), has exactly this text. */
    public static boolean shows(Activity screen, String text) {
        return Tables.find(screen, text) != null;
    }
}
