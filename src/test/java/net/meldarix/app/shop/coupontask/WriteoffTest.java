/*
 * Drives the counter's coupon write-off screen and checks the result dialog against the stub
 * server's couponCodes store. The first test types codes and reads the result dialog for each: a
 * valid one, the same one again, an unknown one and another brand's. The second test opens the
 * camera scanner from the title bar and feeds it a picture of a member QR code. It passes the scan
 * result back, follows the screen into the member's coupon list, and writes one coupon off through
 * its confirm dialog. writeoff, type and result carry the screen steps, and code reads a coupon's
 * stored record.
 */
package net.meldarix.app.shop.coupontask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.service.AppStart;
import net.meldarix.app.shop.writeoff.view.CouponwriteActivity;
import net.meldarix.app.shop.writeoff.view.WriteoffActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.ShopServer;

/** J42: writing off (核销) a coupon code at the counter, typed, or through a member's scanned QR code. */
@RunWith(RobolectricTestRunner.class)
public class WriteoffTest {

    /**
     * The stub server's store holds the couponCodes array that code searches.
     */
    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void typedCodeIsWrittenOffThenRefusedAsUsed() {
        WriteoffActivity screen = writeoff(AppStart.home());
        type(screen, "6600000001");
        assertEquals("核销成功 优惠券已核销", result(screen, "核销成功"));
        // Status 1 in the store marks the code as written off, which is why the same code is
        // refused next.
        assertEquals(1, code(shop.server(), "6600000001").get("status").getAsInt());

        type(screen, "6600000001");
        assertEquals("核销失败 该优惠券已使用", result(screen, "核销失败"));
        type(screen, "6600009999");
        assertEquals("核销失败 优惠券不存在", result(screen, "核销失败"));
        type(screen, "7700000001"); // another brand's coupon
        assertEquals("核销失败 该优惠券不能在本店使用", result(screen, "核销失败"));
        // A refused code keeps status 0, so a failed write-off leaves the store unchanged.
        assertEquals(0, code(shop.server(), "7700000001").get("status").getAsInt());
    }

    @Test
    public void scannedMemberQrListsTheMembersCouponsToWriteOff() throws Exception {
        WriteoffActivity screen = writeoff(AppStart.home());
        // The second image in the title bar opens the scanner; its intent is captured from the
        // shadow rather than launched.
        screen.findViewById(R.id.titleview).findViewById(R.id.ll_image_2).performClick();
        Intent asked = shadowOf(screen).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, asked).setup().get();
        String qr = "https://m.api-host.example/api/Coupon/memberCoupon?memberId=501";
        // The scanner's camera decodes a picture made from the QR text, standing in for a real
        // camera frame.
        Ordering.camera(scan).decodePicture(Ordering.picture(qr));
        Waits.until("the scan screen to close", scan::isFinishing);
        // Robolectric does not return activity results by itself, so the scanner's result intent
        // is delivered against the same request intent.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(scan).getResultIntent());

        // The write-off screen reacts to the scanned member QR by starting the member's coupon
        // list.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CouponwriteActivity.class.getName(), next.getComponent().getClassName());
        CouponwriteActivity member = Robolectric.buildActivity(CouponwriteActivity.class, next).setup().get();
        RecyclerView list = member.findViewById(R.id.rv_coupon);
        // 王小美's two coupons not used yet (the third one is)
        Waits.until("the member's coupons", () -> list.getAdapter().getItemCount() == 2);
        // The tap opens the DFHintText confirm dialog, and ensure presses its 确定.
        Coupons.tapCoupon(member, list, 0); // 会员满50减10
        Coupons.ensure(member);
        assertEquals("核销成功 优惠券已核销", result(member, "核销成功"));
        assertEquals(1, code(shop.server(), "8800000001").get("status").getAsInt());
        // After the write-off, the list reloads without the used coupon.
        Waits.until("the list again", () -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * The home screen's write-off entry starts WriteoffActivity; it is built from the recorded
     * intent.
     */
    static WriteoffActivity writeoff(TableActivity home) {
        home.findViewById(R.id.tv_write_off).performClick();
        return Robolectric.buildActivity(WriteoffActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Sets the code and presses OK without waiting; result does the waiting for the reply dialog.
     */
    private static void type(WriteoffActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_excode)).setText(code);
        screen.findViewById(R.id.tv_ok).performClick();
    }

    /** Waits for the result dialog with this title, returns "title content" and closes it. */
    static String result(FragmentActivity screen, String title) {
        // A one-element array lets the lambda hand out the found fragment, since captured locals
        // must be effectively final.
        DialogFragment[] shown = new DialogFragment[1];
        // Matching the title as well as the dialog keeps the wait going while the dialog shows no
        // text yet or the other outcome.
        Waits.until(title, () -> {
            shown[0] = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("couponView");
            return shown[0] != null && shown[0].getDialog() != null && title.equals(
                    ((TextView) shown[0].getDialog().findViewById(R.id.tv_title)).getText().toString());
        });
        String text = title + " " + ((TextView) shown[0].getDialog().findViewById(R.id.tv_content)).getText();
        shown[0].getDialog().findViewById(R.id.tv_submit).performClick();
        // Waiting for the fragment's removal stops the next type and result pair from reading this
        // dialog again.
        Waits.until("the dialog to close", () -> screen.getSupportFragmentManager().findFragmentByTag("couponView") == null);
        return text;
    }

    /**
     * Holds the server object's monitor while walking couponCodes and returns a Gson deep copy, so
     * later store writes do not change the caller's snapshot; gives null when no entry has that
     * code.
     */
    static JsonObject code(ShopServer server, String code) {
        synchronized (server) {
            for (JsonElement e : server.store().getAsJsonArray("couponCodes")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
            return null;
        }
    }
}
