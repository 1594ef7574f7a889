/*
 * Resets a forgotten password through the login screen's forgotten-password entry and an SMS code.
 * openFromLogin follows the login button to ForgetPasswordActivity. sendCode asks for a code for
 * MOBILE and reads the code the stub server recorded as sent. submit fills code and new password.
 * One test logs in with the new password. The other submits a wrong code and checks that the
 * stored password is unchanged and that resending opens only after the countdown.
 */
package net.meldarix.app.shop.forgetpwdtask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.selectshoptask.SelectShopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** J05: a forgotten password is reset with an SMS code from the login screen's "忘记密码". */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    /**
     * The same number is typed into the screens and used to look up the code the server recorded.
     */
    private static final String MOBILE = "13800000001";
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void resetPasswordWorksAtTheNextLogin() {
        ForgetPasswordActivity forget = openFromLogin();
        String code = sendCode(forget);
        submit(forget, code, "654321");
        // The screen finishing is taken as the reset having been accepted.
        Waits.until("the reset", forget::isFinishing);
        assertEquals(forget.getString(R.string.str_change_success), ShadowToast.getTextOfLatestToast());

        // A new login screen proves the server now accepts the new password; nextScreen returns
        // the intent the login started.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText("654321");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(SelectShopActivity.class.getName(), Waits.nextScreen(login).getComponent().getClassName());
    }

    @Test
    public void wrongCodeRefusedWithTheServersMessage() {
        ForgetPasswordActivity forget = openFromLogin();
        String code = sendCode(forget);
        // Picks a code sure to differ from the real one: 111111 when the sent code is 000000,
        // otherwise 000000.
        submit(forget, code.equals("000000") ? "111111" : "000000", "654321");
        Waits.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        // The first account's password still has the seed's value, so a refused code changed
        // nothing on the server.
        assertEquals("123456", shop.server().store().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .get("password").getAsString());
        // after the countdown a new code can be asked for
        TextView send = forget.findViewById(R.id.tv_send);
        assertFalse(send.isEnabled());
        // Robolectric's main looper is paused, so its clock is advanced by 60 seconds to run the
        // whole countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        // Once the countdown ends, the button shows menber_send again.
        assertEquals(forget.getString(R.string.menber_send), send.getText().toString());
    }

    private ForgetPasswordActivity openFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgetpassord).performClick();
        Intent next = Waits.nextScreen(login);
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgetPasswordActivity.class, next).setup().get();
    }

    private String sendCode(ForgetPasswordActivity forget) {
        ((EditText) forget.findViewById(R.id.et_phone)).setText(MOBILE);
        forget.findViewById(R.id.tv_send).performClick();
        // Waits for the send toast before reading the code, so the server has recorded it.
        Waits.until("the SMS code", () -> forget.getString(R.string.send_verify_code).equals(ShadowToast.getTextOfLatestToast()));
        return shop.server().codeSentTo(MOBILE);
    }

    /**
     * Fills code and new password, then presses submit; the callers wait for the outcome.
     */
    private static void submit(ForgetPasswordActivity forget, String code, String password) {
        ((EditText) forget.findViewById(R.id.et_code)).setText(code);
        ((EditText) forget.findViewById(R.id.et_pwd)).setText(password);
        forget.findViewById(R.id.tv_submit).performClick();
    }
}
