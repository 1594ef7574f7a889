/*
 * Robolectric tests of the member login screen against a stub shop server, driving its views the
 * way a cashier would. A member found by SMS code or a scanned member QR opens the card screen,
 * and the card picked there becomes the login screen's own result. A wrong code, an unknown mobile
 * or another shop's QR stops at a toast. Each test starts from openMemberLogin, which sets up the
 * server and opens the screen with an empty intent. The helpers sendCode, scanned, type and text
 * work on that screen, and loginAndPickShop is shared with the NFC card test.
 */
package net.meldarix.app.shop.viptask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.membertask.Members;
import net.meldarix.app.shop.tabletask.Tables;
import net.meldarix.app.shop.viptask.view.MemberInfoActivity;
import net.meldarix.app.shop.viptask.view.MemberLoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.MemberArea;

/**
 * J59: identifying a member at checkout (会员登录) by SMS code or member QR, and picking one of the
 * member's cards. Its one caller (the coupon screen of checkout) starts it without extras.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();
    /**
     * The screen under test, built anew by openMemberLogin before each test.
     */
    private MemberLoginActivity login;

    @Before
    public void openMemberLogin() {
        Members.codes(shop.server(), "loginValidate", true); // the shop asks members for an SMS code at checkout
        shadowOf(Tables.board("大厅—A1")).clearNextStartedActivities(); // the shift's petty cash: not this test's
        // setup() takes the activity through create, start and resume, so its views exist. The
        // code row is checked next because every SMS test types into it.
        login = Robolectric.buildActivity(MemberLoginActivity.class, new Intent()).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_code).getVisibility());
    }

    @Test
    public void smsCodeFindsTheMemberAndACardIsPicked() {
        sendCode("13900000001");
        type(R.id.et_code, MemberArea.codeSentTo(shop.server(), "13900000001"));
        login.findViewById(R.id.tv_login).performClick();

        // The login click is answered by the server, so the test waits for the started screen
        // rather than reading it at once.
        Intent cards = Waits.nextScreen(login);
        assertEquals(MemberInfoActivity.class.getName(), cards.getComponent().getClassName());
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, cards).setup().get();
        assertEquals("王小美", text(info, R.id.vip_name));
        assertEquals("金卡会员", text(info, R.id.vip_level));
        assertEquals("130.00", text(info, R.id.vip_money));
        ViewPager pager = info.findViewById(R.id.vip_cards);
        assertEquals(3, pager.getAdapter().getCount());
        // Page index 2 is the third of the three cards, and the card number shown follows the
        // current page.
        pager.setCurrentItem(2);
        assertEquals("880002", text(info, R.id.vip_card_number));
        info.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        Intent chosen = shadowOf(info).getResultIntent();
        // The extra vipout carries the pick; after moving to page index 2 the test expects 3.
        assertEquals(3, chosen.getIntExtra("vipout", -1));
        // Separately built activities do not pass results to each other here, so the card screen's
        // result is handed to the login screen by hand. The login screen then finishes with the
        // chosen VipMember as its result.
        shadowOf(login).receiveResult(cards, Activity.RESULT_OK, chosen);
        assertTrue(login.isFinishing());
        VipMember card = (VipMember) shadowOf(login).getResultIntent().getSerializableExtra("vipMember");
        assertEquals("生日卡", card.getCardTypeName());
        assertEquals(9002, card.getId());
    }

    @Test
    public void memberQrFindsTheMember() {
        login.findViewById(R.id.ll_image_2).performClick();
        scanned("VIP502QR91ab");
        Intent cards = Waits.nextScreen(login);
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, cards).setup().get();
        assertEquals("赵大力", text(info, R.id.vip_name));
        assertEquals(1, ((ViewPager) info.findViewById(R.id.vip_cards)).getAdapter().getCount());
    }

    @Test
    public void wrongCodeUnknownMobileOrForeignQrFindNobody() {
        sendCode("13900000099");
        assertEquals("该手机号不是本店会员", ShadowToast.getTextOfLatestToast());
        // A number that is not a member gets no code stored on the server.
        assertNull(MemberArea.codeSentTo(shop.server(), "13900000099"));

        type(R.id.et_phone, "13900000001");
        type(R.id.et_code, "123456");
        login.findViewById(R.id.tv_login).performClick();
        // no code was sent to this number yet: the screen refuses before asking the server
        assertEquals(login.getString(R.string.menber_code_no), ShadowToast.getTextOfLatestToast());

        sendCode("13900000001");
        // This types a code that always differs from the one sent: "111111" if the server sent
        // "000000", else "000000".
        type(R.id.et_code, "000000".equals(MemberArea.codeSentTo(shop.server(), "13900000001")) ? "111111" : "000000");
        login.findViewById(R.id.tv_login).performClick();
        Waits.until("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // 钱多多 is a member of another shop
        login.findViewById(R.id.ll_image_2).performClick();
        scanned("VIP601QR55cd");
        Waits.until("the refusal", () -> "会员码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // This drains every intent started so far. An intent without a component passes, and any
        // other must not be the card screen.
        for (Intent next; (next = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertTrue(next.getComponent() == null || !MemberInfoActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    private void sendCode(String mobile) {
        type(R.id.et_phone, mobile);
        // The count is taken before the click so that Members.answered can tell this click's
        // request from earlier ones.
        int before = shop.server().requestCount();
        login.findViewById(R.id.tv_send).performClick();
        Members.answered(shop, before);
    }

    private void scanned(String code) {
        // Clicking the QR row must have started ScanActivity. Its answer is faked with the decoded
        // text in the extra "result".
        Intent scan = shadowOf(login).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
        // Idling the main looper lets the login screen handle the scan result before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Logs in as the seed's manager and picks shop 101, as the login and shop screens do. */
    static void loginAndPickShop(ShopServerRule shop) {
        shadowOf(Members.loginAndPickShop(shop)).clearNextStartedActivities(); // the shift's petty cash: not this test's
    }
}
