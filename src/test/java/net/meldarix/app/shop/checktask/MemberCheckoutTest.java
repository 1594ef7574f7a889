/*
 * Drives a member checkout on the checkout screen against the stub server. memberLogsIn does not
 * run the coupon screen: it builds the member login screen itself, logs in, and passes the results
 * on by hand, from the member's info screen to the login and from the login to the checkout.
 * Paying from stored value opens the SMS verify dialog; verifyDialog asks for a code,
 * MemberArea.codeSentTo reads it from the server, and enterCode submits it. Assertions read the
 * order and the member's JSON in the server's store, comparing balances as BigDecimal so their
 * scale does not matter.
 */
package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.coupontask.view.CouponActivity;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.tabletask.Tables;
import net.meldarix.app.shop.viptask.view.MemberInfoActivity;
import net.meldarix.app.shop.viptask.view.MemberLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stub.server.MemberArea;

/**
 * J34 a member at checkout: logged in from the checkout's 会员登录 (the coupon screen hands on the member
 * login's result), points taken off the bill, the rest paid from the member's stored value once the SMS
 * code sent to the member is entered; a wrong code and a balance too low are refused; 退出 on the member's
 * screen takes the member off the order.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberCheckoutTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void memberPaysWithPointsAndStoredValueAfterTheSmsCode() {
        TableActivity board = Tables.board("包间—牡丹厅");
        // 10.00 due for two 可乐 and one 米饭, before the member logs in.
        CheckActivity check = Checkout.check(Checkout.order(board, "大厅—A1", "可乐", "可乐", "米饭"), "10.00");
        String oid = ((Order) check.getIntent().getSerializableExtra("order")).getOid();
        memberLogsIn(check, "13900000001");
        Checkout.waitText(check, R.id.tv_member_info, "王小美  13900000001  金卡会员");
        // Logging in puts the member's id on the order in the store.
        assertEquals(501, Tables.order(shop.server(), oid).get("vipId").getAsInt());

        check.findViewById(R.id.tv_point_btn).performClick(); // 使用积分: 300 points, 100 a yuan
        // 300 points at 100 a yuan take 3.00 off: 10.00 minus 3.00 is 7.00.
        Checkout.waitText(check, R.id.check_yinshoujine, "应收：￥7.00");
        Checkout.waitText(check, R.id.tv_point_btn, "取消积分");

        ((EditText) check.findViewById(R.id.check_vip_edit)).setText("7");
        // Stored value for the whole 7.00 due; the payment then waits for the SMS code.
        check.findViewById(R.id.check_but).performClick();
        VerifyCodeFragment verify = verifyDialog(check);
        // The code the server recorded for the member's mobile, so the right one is entered.
        enterCode(verify, MemberArea.codeSentTo(shop.server(), "13900000001"));
        Waits.until("the checkout", check::isFinishing);

        JsonObject order = Tables.order(shop.server(), oid);
        assertEquals(4, order.get("status").getAsInt());
        assertEquals("会员储值 7.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 0));
        JsonObject member = member(501);
        // 120.00 stored before, minus the 7.00 paid, leaves 113; compareTo ignores the scale that
        // equals would also compare.
        assertEquals(0, new BigDecimal("113").compareTo(member.get("balance").getAsBigDecimal()));
        // All 300 points were spent.
        assertEquals(0, member.get("point").getAsInt());
    }

    @Test
    public void wrongSmsCodeAndTooLowABalanceLeaveTheOrderUnpaid() {
        TableActivity board = Tables.board("包间—牡丹厅");
        // Three at 58 make 174.00, above the member's 120.00 stored value.
        JsonObject order = Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 3});
        CheckActivity check = Checkout.open(board, "包间—牡丹厅", "174.00");
        memberLogsIn(check, "13900000001"); // 120.00 stored
        Checkout.waitText(check, R.id.tv_member_info, "王小美  13900000001  金卡会员");

        ((EditText) check.findViewById(R.id.check_vip_edit)).setText("174");
        check.findViewById(R.id.check_but).performClick();
        VerifyCodeFragment verify = verifyDialog(check);
        String sent = MemberArea.codeSentTo(shop.server(), "13900000001");
        // A code sure to differ from the one sent: when that is 000000, 111111 is used instead.
        enterCode(verify, "000000".equals(sent) ? "111111" : "000000");
        TextView hint = verify.getView().findViewById(R.id.verify_error_hint);
        Waits.until("the refusal", () -> "验证码错误".equals(hint.getText().toString()));
        // The wrong code keeps the dialog open with its hint and leaves the order unpaid.
        assertTrue(verify.isAdded());
        assertEquals(3, order.get("status").getAsInt());

        enterCode(verify, sent);
        // With the right code the server refuses for the balance, and balance and status stay as
        // they were.
        Waits.until("the refusal", () -> "会员余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());
        assertEquals(3, order.get("status").getAsInt());
        assertEquals(0, new BigDecimal("120").compareTo(member(501).get("balance").getAsBigDecimal()));

        // The member button now opens the member's info screen, whose 退出 result the test hands
        // back to the checkout.
        check.findViewById(R.id.tv_member_btn).performClick(); // 会员信息, then 退出
        Intent shown = shadowOf(check).getNextStartedActivity();
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, shown).setup().get();
        Ordering.tap(info, "退出");
        shadowOf(check).receiveResult(shown, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        Checkout.waitText(check, R.id.tv_member_info, "未登录会员");
        // Logging out also removes vipId from the order in the store.
        assertFalse(order.has("vipId"));
    }

    /**
     * 会员登录 on the checkout: the coupon screen's member login by mobile (as seeded, the shop asks no SMS
     * code at login: the code row is hidden), the member itself picked.
     */
    private void memberLogsIn(CheckActivity check, String mobile) {
        // Opens the coupon screen; the test only checks that intent and builds the login screen on
        // its own, with an empty intent.
        check.findViewById(R.id.tv_member_btn).performClick();
        Intent coupons = shadowOf(check).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        MemberLoginActivity login = Robolectric.buildActivity(MemberLoginActivity.class, new Intent()).setup().get();
        // The code row is hidden, so logging in needs only the mobile.
        assertEquals(View.GONE, login.findViewById(R.id.ll_code).getVisibility());
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        login.findViewById(R.id.tv_login).performClick();
        // A successful login starts the member's info screen; pressing back there sets the result
        // the login gets.
        Intent cards = Waits.nextScreen(login);
        MemberInfoActivity info = Robolectric.buildActivity(MemberInfoActivity.class, cards).setup().get();
        info.onBackPressed();
        // Results are delivered by hand, innermost first: info to login, then login to the
        // checkout under the coupon intent.
        shadowOf(login).receiveResult(cards, Activity.RESULT_OK, shadowOf(info).getResultIntent());
        // the coupon screen hands the member login's result on as its own
        shadowOf(check).receiveResult(coupons, Activity.RESULT_OK, shadowOf(login).getResultIntent());
    }

    private static VerifyCodeFragment verifyDialog(CheckActivity check) {
        // The dialog is a fragment tagged VerifyCodeFragment; its view exists only once the
        // fragment is created, hence the second wait.
        Waits.until("the SMS code dialog", () -> check.getSupportFragmentManager().findFragmentByTag("VerifyCodeFragment") != null);
        VerifyCodeFragment verify = (VerifyCodeFragment) check.getSupportFragmentManager().findFragmentByTag("VerifyCodeFragment");
        Waits.until("the dialog's view", () -> verify.getView() != null);
        verify.getView().findViewById(R.id.verify_code).performClick(); // 获取验证码
        // The countdown showing means the code was requested, so the server holds one to read.
        Waits.until("the code sent", () -> verify.getView().findViewById(R.id.verify_code_time).getVisibility() == View.VISIBLE);
        return verify;
    }

    private static void enterCode(VerifyCodeFragment verify, String code) {
        ViewGroup box = verify.getView().findViewById(R.id.verify_code_view);
        ((EditText) box.getChildAt(1)).setText(code);
        verify.getView().findViewById(R.id.dialog_confirm).performClick();
    }

    private JsonObject member(int id) {
        synchronized (shop.server()) {
            // Linear search by memberId under the server's monitor; null when no member has the
            // id.
            for (JsonElement m : shop.server().store().getAsJsonArray("members")) {
                if (m.getAsJsonObject().get("memberId").getAsInt() == id) {
                    return m.getAsJsonObject();
                }
            }
            return null;
        }
    }
}
