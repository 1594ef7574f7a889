/*
 * Recharges a member's stored value from the home drawer against the stub server and the UPOS
 * printer stub. openRecharge sets up a UMS terminal, imports the payment means and printer setup
 * through ShopPrep, opens the recharge screen and waits for plans and tags. Helpers fill in the
 * member, choose a means in the pay sheet, deliver scanner results and click list items by their
 * text. The tests cover cash with a plan, a QR payment to a card, scan-to-pay with polling, and an
 * unknown member or foreign QR. Results are read from the stub server's members and recharge list,
 * and from the printed lines.
 */
package net.meldarix.app.shop.membertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorsaza.upos.sdk.printer.PrinterManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.membertask.view.MemberRechargeActivity;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.tabletask.Tables;
import net.meldarix.app.shop.utils.CommonUtil;
import net.meldarix.app.shop.utils.DeviceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.MemberArea;

/**
 * J58: recharging a member's stored value from the home drawer (会员充值): find the member, pick a plan and
 * tags, pay in cash (the balance grows at once, the slip prints) or through a payment provider (QR or
 * scan-to-pay: unpaid until the provider reports it paid).
 */
@RunWith(RobolectricTestRunner.class)
public class MemberRechargeTest {

    /**
     * Its store holds the members, cards and recharge records that the assertions read.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();
    /**
     * The controller is kept so a test can drive the screen's lifecycle to its end.
     */
    private ActivityController<MemberRechargeActivity> screen;
    private MemberRechargeActivity recharge;

    @Before
    public void openRecharge() throws Exception {
        // a UMS terminal whose built-in printer the shop set up for recharge slips (print type 21)
        ShadowBuild.setManufacturer("UMS");
        // The UPOS stub's printed list is static, so lines from earlier tests are cleared first.
        PrinterManager.printed.clear();
        TableActivity home = AppStart.home();
        // The printer entry ShopPrep stores carries this device's serial in its ip field.
        ShopPrep.prepare(DeviceUtil.getDeviceSerial());
        // Two more requests, for the plans and for the tags, must be answered before their texts
        // can be on screen.
        int before = shop.server().requestCount();
        screen = Members.open(home, Members.RECHARGE, MemberRechargeActivity.class);
        recharge = screen.get();
        // the deposit plans and the member tags
        Waits.until("plans and tags", () -> shop.server().requestCount() >= before + 2 && Tables.find(recharge.getWindow().getDecorView(), "充100送20") != null
                && Tables.find(recharge.getWindow().getDecorView(), "常客") != null);
    }

    @Test
    public void cashRechargeWithPlanGrowsTheBalanceAndPrintsTheSlip() {
        findMember("13900000001");
        assertEquals("姓名：王小美", Members.text(recharge, R.id.tv_name));
        click(recharge.getWindow().getDecorView(), "充100送20", R.id.rl_item);
        // Choosing the plan fills in its amount.
        assertEquals("100.0", Members.text(recharge, R.id.et_money));
        click(recharge.getWindow().getDecorView(), "常客", R.id.ll_tag);

        pay("现金");
        Waits.until("the recharge", recharge::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        JsonObject member = member(501);
        assertEquals(220.0, member.get("balance").getAsDouble(), 0.001);
        assertEquals(30.0, member.get("giftAmount").getAsDouble(), 0.001);
        assertEquals(400, member.get("point").getAsInt());
        assertEquals("[1,2]", member.get("tags").toString());
        Waits.until("the slip", () -> PrinterManager.printed.stream().anyMatch(l -> l.contains("客户签名")));
        assertTrue(PrinterManager.printed.stream().anyMatch(l -> l.contains("储值凭证")));
        assertTrue(PrinterManager.printed.stream().anyMatch(l -> l.matches("支付金额：\\s+100\\.00\\s*")));
        assertTrue(PrinterManager.printed.stream().anyMatch(l -> l.matches("支付方式：\\s+现金\\s*")));
        assertTrue(PrinterManager.printed.stream().anyMatch(l -> l.matches("储值余额：\\s+250\\.00\\s*")));
    }

    @Test
    public void qrRechargeOfACardStaysUnpaidUntilTheProviderReportsIt() {
        // 王小美's level and her two cards: the 储值卡 is recharged
        findMember("13900000001");
        // Three pages, the level and two cards; page 1 is the card recharged here, whose card
        // number is then shown.
        assertEquals(3, ((ViewPager) recharge.findViewById(R.id.vip_cards)).getAdapter().getCount());
        ((ViewPager) recharge.findViewById(R.id.vip_cards)).setCurrentItem(1);
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.tv_card_number).getVisibility());
        Members.type(recharge, R.id.et_money, "60");

        pay("支付宝");
        Waits.until("the pay QR", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pay_wv) != null);
        Dialog qr = ShadowDialog.getLatestDialog();
        // The QR payment has already created a recharge record on the server; its serialId is used
        // later to mark it paid.
        String serial = MemberArea.rechargeList(shop.server()).get(0).getAsJsonObject().get("serialId").getAsString();
        int before = shop.server().requestCount();
        qr.findViewById(R.id.iv_query).performClick();
        // With the request count taken just before the tap, Members.answered waits for the query's
        // reply.
        Members.answered(shop, before);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_tip).getVisibility()); // not paid yet
        assertFalse(recharge.isFinishing());
        // Before payment the card still holds its 500.
        assertEquals(500.0, card(member(501), 9001).get("balance").getAsDouble(), 0.001);
        assertEquals(0, MemberArea.rechargeList(shop.server()).get(0).getAsJsonObject().get("status").getAsInt());

        // The provider's report is stood in for by marking the record paid on the server; the next
        // query then finishes the screen.
        MemberArea.markRechargePaid(shop.server(), serial);
        qr.findViewById(R.id.iv_query).performClick();
        Waits.until("the recharge", recharge::isFinishing);
        // The controller ends the finished screen as the system would, before the balances and
        // slip are checked.
        screen.pause().stop().destroy(); // as the system ends a finished screen
        // Worked numbers: the card's 500 plus the 60 typed gives 560, the same figure the slip's
        // balance line shows.
        assertEquals(560.0, card(member(501), 9001).get("balance").getAsDouble(), 0.001);
        assertEquals(120.0, member(501).get("balance").getAsDouble(), 0.001);
        Waits.until("the slip", () -> PrinterManager.printed.stream().anyMatch(l -> l.matches("储值余额：\\s+560\\.00\\s*")));
    }

    @Test
    public void scanToPayWaitsForThePaymentThenConfirms() {
        // the member shows the member QR of the shop's app
        recharge.findViewById(R.id.titleView).findViewById(R.id.ll_image_2).performClick();
        // The member's QR token is delivered as the scanner's result and leads to the member
        // lookup.
        scanned("VIP502QR91ab");
        Waits.until("the member", () -> "姓名：赵大力".equals(Members.text(recharge, R.id.tv_name)));
        Members.type(recharge, R.id.et_money, "88");
        pay("扫码支付");
        // The second scan is the customer's pay code, which starts the status dialog that polls
        // the payment.
        scanned("284612345678901234"); // the customer's pay code
        Waits.until("the poll", () -> ShadowDialog.getLatestDialog() != null && "等待用户输入密码".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_status_tv)).getText().toString()));
        // While the payment is unconfirmed, the balance stays 0.
        assertEquals(0.0, member(502).get("balance").getAsDouble(), 0.001);

        // Once the record is marked paid, the polling switches the dialog to success and shows its
        // confirm button.
        MemberArea.markRechargePaid(shop.server(), MemberArea.rechargeList(shop.server()).get(0).getAsJsonObject().get("serialId").getAsString());
        Dialog status = ShadowDialog.getLatestDialog();
        Waits.until("the payment", () -> status.findViewById(R.id.dialog_pay_status_bt_confirm).getVisibility() == View.VISIBLE);
        assertEquals("支付成功", ((TextView) status.findViewById(R.id.dialog_pay_status_tv)).getText().toString());
        status.findViewById(R.id.dialog_pay_status_bt_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's dismissal stops the polling
        assertTrue(recharge.isFinishing());
        // The 88 typed lands on the balance only after the confirmation.
        assertEquals(88.0, member(502).get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void unknownMemberOrQrTokenIsNotFoundAndNothingIsCharged() {
        // A number no member has brings up both a tip dialog and a toast.
        findMember("13900000099");
        Waits.until("the hint", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog) != null);
        assertEquals("未搜索到该会员", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog)).getText().toString());
        assertEquals("会员信息有误", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        // 钱多多 is a member of another shop: her member QR is not this shop's
        recharge.findViewById(R.id.titleView).findViewById(R.id.ll_image_2).performClick();
        // A QR of another shop's member leaves no member selected, so submitting is refused with
        // menber_id_null.
        scanned("VIP601QR55cd");
        Waits.until("the hint", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Members.type(recharge, R.id.et_money, "50");
        recharge.findViewById(com.wanxingrowth.pos.R.id.tv_submit).performClick();
        assertEquals(recharge.getString(R.string.menber_id_null), ShadowToast.getTextOfLatestToast());
        // No recharge record was created for either refusal.
        assertEquals(0, MemberArea.rechargeList(shop.server()).size());
    }

    /**
     * Types the number and searches, returning only after the server's reply has arrived.
     */
    private void findMember(String mobile) {
        Members.type(recharge, R.id.et_phone, mobile);
        int before = shop.server().requestCount();
        recharge.findViewById(R.id.tv_send).performClick();
        Members.answered(shop, before);
    }

    /** Submits the amount and pays by the named means in the app's pay sheet. */
    private void pay(String means) {
        // The submit opens the pay sheet as the latest dialog.
        recharge.findViewById(com.wanxingrowth.pos.R.id.tv_submit).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View list = sheet.findViewById(R.id.rl_recharge_pays);
        // The sheet's list is measured and laid out by hand at 1080 wide so that its item views
        // exist and can be found by text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        click(list, means, R.id.item_pay);
        // Commits with the chosen means; any follow-up screen is left to the caller.
        sheet.findViewById(R.id.recharge_commit).performClick();
    }

    /** The camera scanner reads a code and hands it back to the screen that opened it. */
    private void scanned(String code) {
        // The screen must have just started the scanner, and this intent is the one the result
        // answers.
        Intent scan = shadowOf(recharge).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        // The screen reads the code from the result extra, and idling runs its reaction.
        shadowOf(recharge).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item (the view with the given id) that shows the text. */
    private static void click(View root, String text, int item) {
        // Walks up from the view showing the text to its ancestor with the item id, so the text
        // must lie inside such an item.
        View v = Tables.find(root, text);
        while (v.getId() != item) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the store's live object, not a copy, so reads after later changes see the new
     * values; a missing id fails the test.
     */
    private JsonObject member(int memberId) {
        for (JsonElement m : shop.server().store().getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("memberId").getAsInt() == memberId) {
                return m.getAsJsonObject();
            }
        }
        throw new AssertionError(memberId);
    }

    /**
     * Finds a card by id within one member record; a missing id fails the test.
     */
    private static JsonObject card(JsonObject member, int id) {
        for (JsonElement c : member.getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                return c.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** What the sync brings for the shop: the means that may recharge and the printer setup. */
    static final class ShopPrep {
        /**
         * Imports three payment means, all with isAllowRecharge set to 1, so each can appear in
         * the pay sheet.
         */
        static void prepare(String serial) throws Exception {
            SQLManager.getInstance().parseImortAllData(new JSONObject("{\"payment\":["
                    + "{\"id\":1,\"paymentName\":\"现金\",\"isOperation\":1,\"sort\":1,\"isOpen\":1,\"trueId\":1,\"isAllowRecharge\":1,\"isAllowSettle\":1},"
                    + "{\"id\":2,\"paymentName\":\"银行卡\",\"isOperation\":1,\"sort\":2,\"isOpen\":1,\"trueId\":2,\"isAllowRecharge\":1,\"isAllowSettle\":1},"
                    + "{\"id\":39,\"paymentName\":\"扫码支付\",\"isOperation\":1,\"sort\":3,\"isOpen\":1,\"trueId\":39,\"isAllowRecharge\":1,\"isAllowSettle\":1}]}"));
            // Stores the printer entry under v1_printer101, asking for one print of order type 21.
            CommonUtil.saveSharedPreferences("v1_printer101", "{\"id\":7,\"type\":3,\"ip\":\"" + serial
                    + "\",\"printSet\":[{\"orderType\":21,\"printTimes\":1}]}");
        }
    }
}
