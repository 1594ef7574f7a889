/*
 * Tests member registration from the home drawer against the stub shop server, once without an SMS
 * code and once with registerValidate turned on. Each test drives the real MemberRegisterActivity
 * by typing into its fields and clicking its buttons. It then checks the toast and the members
 * array in the server's store, which the member helper searches by mobile. When a code is needed,
 * sendCode must run first so the server has a code for that number to compare against.
 */
package net.meldarix.app.shop.membertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.membertask.view.MemberRegisterActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.MemberArea;

/** J57: registering a new member from the home drawer (会员注册), with the SMS code when the shop asks for one. */
@RunWith(RobolectricTestRunner.class)
public class MemberRegisterTest {

    /**
     * Gives each test its own stub server with the seeded store, so members registered in one test
     * do not leak into the other.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();
    private MemberRegisterActivity register;

    @Test
    public void newMemberIsRegisteredWithoutACodeWhenTheShopAsksNone() {
        openRegister(); // as seeded, the shop asks no SMS code at registration
        // With registerValidate off, the code row ll_verical stays hidden, so no code is typed.
        assertEquals(View.GONE, register.findViewById(R.id.ll_verical).getVisibility());
        Members.type(register, R.id.et_phone, "13900000009");
        Members.type(register, com.wanxingrowth.pos.R.id.et_name, "孙小红");
        // The tv_weman click sets the gender that the assertion below expects to read back as 2.
        register.findViewById(R.id.tv_weman).performClick();
        register.findViewById(com.wanxingrowth.pos.R.id.tv_submit).performClick();

        // A successful registration finishes the activity, so isFinishing is the signal that the
        // server accepted it.
        Waits.until("the registration", register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject member = member("13900000009");
        assertEquals("孙小红", member.get("name").getAsString());
        assertEquals(2, member.get("gender").getAsInt());
        // The new member is tied to shop 101, the shop picked during login.
        assertEquals(101, member.get("shopId").getAsInt());
    }

    @Test
    public void wrongCodeOrRegisteredMobileIsRefusedAndTheSmsCodeRegisters() {
        // Switched on before openRegister, because the screen reads the shop's settings as the
        // sync brings them.
        Members.codes(shop.server(), "registerValidate", true);
        openRegister();
        sendCode("13900000009");
        // Chooses a code that differs from the one the server sent: if the sent code is "000000"
        // it types "111111", otherwise "000000". Either way the code is wrong.
        Members.type(register, R.id.et_vercial, "000000".equals(MemberArea.codeSentTo(shop.server(), "13900000009")) ? "111111" : "000000");
        Members.type(register, com.wanxingrowth.pos.R.id.et_name, "孙小红");
        register.findViewById(com.wanxingrowth.pos.R.id.tv_submit).performClick();
        Waits.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // member returns null when no entry has this mobile, so the refused attempt must have
        // stored nothing.
        assertNull(member("13900000009"));

        // 王小美 is a member of this shop already (the countdown keeps the code's token for another number)
        Members.type(register, R.id.et_phone, "13900000001");
        // Only the phone changes here; the refusal expected is for the already-registered mobile,
        // not for the code.
        register.findViewById(com.wanxingrowth.pos.R.id.tv_submit).performClick();
        Waits.until("the refusal", () -> "该手机号已注册会员".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the screen open, so the last attempt can reuse it without opening it
        // again.
        assertFalse(register.isFinishing());
        assertEquals("王小美", member("13900000001").get("name").getAsString());

        Members.type(register, R.id.et_phone, "13900000009");
        // Types the code the stub server actually sent to this number, so this submit is the one
        // that registers.
        Members.type(register, R.id.et_vercial, MemberArea.codeSentTo(shop.server(), "13900000009"));
        register.findViewById(com.wanxingrowth.pos.R.id.tv_submit).performClick();
        Waits.until("the registration", register::isFinishing);
        assertEquals("孙小红", member("13900000009").get("name").getAsString());
    }

    /** 会员注册 from the drawer of the home, once the sync brought the shop's settings. */
    private void openRegister() {
        register = Members.open(Tables.board("大厅—A1"), Members.REGISTER, MemberRegisterActivity.class).get();
    }

    /**
     * Records the request count before the click, so answered waits for a request made after it
     * and for its result to reach the screen.
     */
    private void sendCode(String mobile) {
        Members.type(register, R.id.et_phone, mobile);
        int before = shop.server().requestCount();
        register.findViewById(R.id.tv_send).performClick();
        Members.answered(shop, before);
    }

    /**
     * Linear scan of the store's members returning the first entry whose mobile matches, or null
     * if none does.
     */
    private JsonObject member(String mobile) {
        for (JsonElement m : shop.server().store().getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("mobile").getAsString().equals(mobile)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }
}
