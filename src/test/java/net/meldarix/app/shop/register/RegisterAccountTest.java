/*
 * Registers a merchant account from the login screen and adds a brand with a logo, all against the
 * stub server. The test types the phone number, takes the SMS code the server recorded for it, and
 * registers, which reveals the brand step. A generated 8×8 PNG is returned as the gallery pick and
 * is uploaded. After the brand is added, the account is found by its number in the store and its
 * password, name, brand name and logo path are checked.
 */
package net.meldarix.app.shop.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.logintask.LoginActivity;
import net.meldarix.app.shop.register.registeraccount.view.RegisterAccountActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** J05: a merchant account is registered from the login screen's "注册", then a brand is added to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked logo is decoded to be shown
public class RegisterAccountTest {
    /**
     * The phone number is used to type, to fetch the code the server sent, and to find the account
     * afterwards.
     */
    private static final String MOBILE = "13900000002";
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void registerAccountThenAddBrandWithLogo() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        Intent open = Waits.nextScreen(login);
        assertEquals(RegisterAccountActivity.class.getName(), open.getComponent().getClassName());
        RegisterAccountActivity register = Robolectric.buildActivity(RegisterAccountActivity.class, open).setup().get();

        type(register, R.id.et_phone, MOBILE);
        register.findViewById(R.id.tv_send).performClick();
        // Waits for the toast that reports the code was sent.
        Waits.until("the SMS code", () -> register.getString(R.string.send_verify_code).equals(ShadowToast.getTextOfLatestToast()));
        // after the countdown the button offers a new code again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(register.findViewById(R.id.tv_send).isEnabled());
        assertEquals(register.getString(R.string.menber_send), ((TextView) register.findViewById(R.id.tv_send)).getText().toString());
        // The code is the one the stub server recorded for this number.
        type(register, R.id.et_code, shop.server().codeSentTo(MOBILE));
        type(register, R.id.et_pwd, "abc123");
        type(register, R.id.et_name, "赵老板");
        register.findViewById(R.id.tv_register).performClick();
        // Registering reveals the brand step in the same activity.
        Waits.until("the brand step", () -> register.findViewById(R.id.ll_brand).getVisibility() == View.VISIBLE);

        // the logo, picked from the gallery, is uploaded at once
        register.findViewById(R.id.iv_logo).performClick();
        // Picking the logo starts an activity whose intent is answered below.
        Intent pick = shadowOf(register).getNextStartedActivity();
        File logo = File.createTempFile("logo", ".png");
        // Writes a real 8×8 PNG so the picked image can be decoded.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", logo);
        // The dialog showing now is remembered so the wait can tell when a new dialog has appeared
        // and closed, which marks the upload's end.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        Waits.until("the upload", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());

        type(register, R.id.et_brand_name, "赵记小馆");
        register.findViewById(R.id.tv_add_brand).performClick();
        // Adding the brand finishes the activity.
        Waits.until("the brand", register::isFinishing);
        assertEquals(register.getString(R.string.register_brand_success), ShadowToast.getTextOfLatestToast());
        JsonObject account = null;
        // Looks through the stored accounts by mobile; if several share the number, the last one
        // is kept.
        for (JsonElement a : shop.server().store().getAsJsonArray("accounts")) {
            if (MOBILE.equals(a.getAsJsonObject().get("mobile").getAsString())) {
                account = a.getAsJsonObject();
            }
        }
        assertEquals("abc123", account.get("password").getAsString());
        assertEquals("赵老板", account.get("name").getAsString());
        JsonObject brand = account.getAsJsonArray("brands").get(0).getAsJsonObject();
        assertEquals("赵记小馆", brand.get("name").getAsString());
        // Only the first nine characters of the logo path are fixed; the rest varies.
        assertEquals("upload/8/", brand.get("logoImage").getAsString().substring(0, 9));
    }

    /**
     * Sets the text of the EditText with this id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
