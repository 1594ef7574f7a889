package net.meldarix.app.shop.prepaid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;
import net.meldarix.app.shop.sellmode.SellMainActivity;
import net.meldarix.app.shop.shifttask.view.PettyCashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The retail shop's start as a user goes through it: log in, pick the shop without brand (103, retail), start the shift. */
final class Retail {

    private Retail() {
    }

    /** Login → select shop 103 → petty cash → the sell home the login screen opens for a retail shop. */
    static SellMainActivity home() {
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
        select.findViewById(R.id.but_nobrand).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) select.findViewById(R.id.rv_shop)).getChildAt(0).findViewById(R.id.rl_content).performClick();
        select.findViewById(R.id.tv_queding).performClick();
        Waits.until("the shop", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent cashIntent = shadowOf(select).getNextStartedActivity();
        PettyCashActivity cash = Robolectric.buildActivity(PettyCashActivity.class, cashIntent).setup().get();
        ((EditText) cash.findViewById(R.id.et_petty_money)).setText("100");
        cash.findViewById(R.id.btn_submit).performClick();
        Waits.until("the shift", cash::isFinishing);
        shadowOf(select).receiveResult(cashIntent, Activity.RESULT_OK, null);
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SellMainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SellMainActivity.class, next).setup().get();
    }
}
