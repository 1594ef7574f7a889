/*
 * Drives the checkout's online payments end to end against the stub shop server. One path has the
 * scan screen read a customer's pay code; the other has the checkout show a QR code, with cash
 * sometimes covering part of the bill. Orders live in the server's JSON store, which the app and
 * the test share. The test moves a payment record along with CheckoutArea.markPaid and watches the
 * order's status go from 3 to 4, or stay at 3. lastPay reads the newest online payment record,
 * while scan and payWay hold the UI steps the tests share.
 */
package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.ScanActivity;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.ordertask.Ordering;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import net.zxing.view.PictureLuminanceSource;
import stub.server.CheckoutArea;

/**
 * J37 scan the customer's pay code and J38 show a QR code, the rest of the bill beside cash: the payment
 * provider's answer is unpaid until the test marks the payment paid, then the order is paid (a WeChat code
 * as pay way 3, 微信支付); giving up on a scanned payment releases the order (pos/Order/unlock), and a later
 * payment report pays nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePayTest {

    /**
     * The text put into the picture the scan screen decodes, handed on as the customer's pay code.
     */
    private static final String WECHAT_CODE = "131234567890123456";

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    /**
     * Before each test, adds pay way 4 (支付宝) to the store as open, so the checkout lists it beside
     * the store's other ways. The write is made under the server's lock, as other writes to its
     * store are.
     */
    @Before
    public void alipayIsOpen() {
        synchronized (shop.server()) {
            JsonObject alipay = new JsonObject();
            alipay.addProperty("id", 4);
            alipay.addProperty("name", "支付宝");
            alipay.addProperty("paymentName", "支付宝");
            alipay.addProperty("isBill", 1);
            alipay.addProperty("isOperation", 1);
            alipay.addProperty("sort", 4);
            alipay.addProperty("isOpen", 1);
            alipay.addProperty("trueId", 4);
            shop.server().store().getAsJsonArray("payments").add(alipay);
        }
    }

    @Test
    public void scannedCodeStaysUnpaidUntilTheProviderReportsIt() throws Exception {
        TableActivity board = Tables.board("包间—牡丹厅");
        // Three items on 大厅—A1 come to 10.00, so the 4 in cash that scan types leaves 6.00 for the
        // scanned code.
        CheckActivity check = Checkout.check(Checkout.order(board, "大厅—A1", "可乐", "可乐", "米饭"), "10.00");
        // The server's live JSON object for this order, so later reads of its status see the
        // server's own updates.
        JsonObject order = Tables.order(shop.server(), ((Order) check.getIntent().getSerializableExtra("order")).getOid());
        scan(check);

        // Counting requests from here shows the checkout asked the server again after the scan. It
        // did so while the record was still unpaid, so the order must stay at 3 and the screen
        // open.
        String serialId = lastPay().get("serialId").getAsString();
        int before = shop.server().requestCount();
        Waits.until("a poll", () -> shop.server().requestCount() > before); // pos/Payment/query: still waiting
        assertEquals(3, order.get("status").getAsInt());
        assertFalse(check.isFinishing());

        // Only once the record is paid does the next poll close the checkout. The payments are
        // stored in order: cash first, then the scanned code.
        CheckoutArea.markPaid(shop.server(), serialId);
        Waits.until("the checkout", check::isFinishing);
        assertEquals(4, order.get("status").getAsInt());
        JsonArray payments = order.getAsJsonArray("payments");
        assertEquals("现金 4.00", CheckoutTest.payment(payments, 0));
        assertEquals("微信支付 6.00", CheckoutTest.payment(payments, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR picture is decoded to be shown
    public void qrCodeIsPaidOnceTheProviderReportsIt() {
        // the picture's fetch may take 20 s, as Waits does, not Glide's 2.5 s: a loaded machine is slow
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setDefaultRequestOptions(new RequestOptions().timeout(20000)));
        TableActivity board = Tables.board("包间—牡丹厅");
        // Put straight into the store: 2 × 58 = 116.00. No cash is typed, so the whole bill goes
        // on the QR code.
        JsonObject order = Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 2});
        CheckActivity check = Checkout.open(board, "包间—牡丹厅", "116.00");
        payWay(check, "支付宝支付", "二维码收款");
        // The dialog's view is null until the dialog has been created, and exactly one online
        // payment record must exist for it.
        Waits.until("the QR code", () -> check.getSupportFragmentManager().findFragmentByTag("OnlineQRFragment") != null
                && ((DialogFragment) check.getSupportFragmentManager().findFragmentByTag("OnlineQRFragment")).getView() != null
                && CheckoutArea.onlinePays(shop.server()).size() == 1);
        View qr = ((DialogFragment) check.getSupportFragmentManager().findFragmentByTag("OnlineQRFragment")).getView();
        // the picture the server draws holds the payment's own address, for the customer to scan
        String address = shop.server().url() + "pay/" + lastPay().get("serialId").getAsString();
        // read returns null while Glide is still fetching or the picture does not decode, so the
        // comparison just fails and the wait tries again.
        Waits.until("the QR picture", () -> address.equals(read(qr.findViewById(R.id.pay_wv))));
        qr.findViewById(R.id.iv_query).performClick(); // pos/pay/payQuery: not paid
        Waits.until("the unpaid answer", () -> qr.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
        // An unpaid answer shows tv_tip and leaves the order at status 3.
        assertEquals(3, order.get("status").getAsInt());

        CheckoutArea.markPaid(shop.server(), lastPay().get("serialId").getAsString());
        // After markPaid, the same query button shows rl_success. Confirming closes the checkout,
        // and the whole 116.00 is then stored under 支付宝.
        qr.findViewById(R.id.iv_query).performClick();
        Waits.until("the paid answer", () -> qr.findViewById(R.id.rl_success).getVisibility() == View.VISIBLE);
        qr.findViewById(R.id.tv_confirm).performClick();
        Waits.until("the checkout", check::isFinishing);
        assertEquals(4, order.get("status").getAsInt());
        assertEquals("支付宝 116.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 0));
    }

    @Test
    public void cancelledScanReleasesTheOrderAndALateReportPaysNothing() throws Exception {
        TableActivity board = Tables.board("包间—牡丹厅");
        JsonObject order = Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 2});
        CheckActivity check = Checkout.open(board, "包间—牡丹厅", "116.00");
        // Cancelling in the waiting dialog opens the DFScanCodeHint confirmation. Its ensure_tv
        // sends the release, seen as the record's status turning 3.
        DialogFragment waiting = scan(check);
        waiting.getView().findViewById(R.id.cancel_tv).performClick(); // the customer gave up
        Waits.until("the hint", () -> check.getSupportFragmentManager().findFragmentByTag("DFScanCodeHint") != null
                && ((DialogFragment) check.getSupportFragmentManager().findFragmentByTag("DFScanCodeHint")).getView() != null);
        ((DialogFragment) check.getSupportFragmentManager().findFragmentByTag("DFScanCodeHint")).getView().findViewById(R.id.ensure_tv).performClick();
        Waits.until("the release", () -> lastPay().get("status").getAsInt() == 3);
        Waits.until("the waiting dialog closed", () -> !waiting.isAdded());

        // The record was released, so marking it paid now must neither pay the order nor close the
        // checkout.
        CheckoutArea.markPaid(shop.server(), lastPay().get("serialId").getAsString());
        assertEquals(3, order.get("status").getAsInt());
        assertFalse(check.isFinishing());
    }

    @Test
    public void releaseAnsweredWhileTheCheckoutIsInTheBackgroundClosesTheHint() throws Exception {
        TableActivity board = Tables.board("包间—牡丹厅");
        Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 2});
        // The checkout is built here from the bill's started intent, so the test holds its
        // ActivityController and can send it to the background.
        Tables.waitStatus(board, "包间—牡丹厅", "未结账");
        Tables.cell(board, "包间—牡丹厅").performClick();
        ShoppingCarActivity bill = Robolectric.buildActivity(ShoppingCarActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        Waits.until("the bill", () -> Tables.find(bill, "￥116.00") != null);
        Tables.find(bill, "结账").performClick();
        ActivityController<CheckActivity> screen = Robolectric.buildActivity(CheckActivity.class, shadowOf(bill).getNextStartedActivity()).setup();
        CheckActivity check = screen.get();
        Checkout.waitText(check, R.id.check_yinshoujine, "应收：￥116.00");
        DialogFragment waiting = scan(check);
        waiting.getView().findViewById(R.id.cancel_tv).performClick();
        Waits.until("the hint", () -> check.getSupportFragmentManager().findFragmentByTag("DFScanCodeHint") != null
                && ((DialogFragment) check.getSupportFragmentManager().findFragmentByTag("DFScanCodeHint")).getView() != null);
        ((DialogFragment) check.getSupportFragmentManager().findFragmentByTag("DFScanCodeHint")).getView().findViewById(R.id.ensure_tv).performClick();
        // Saving state before stop matches the real lifecycle, after which ordinary fragment
        // transactions are refused. The hint must still be gone once the release answers.
        screen.pause().saveInstanceState(new Bundle()).stop(); // home pressed while pos/Order/unlock is on its way

        Waits.until("the release", () -> lastPay().get("status").getAsInt() == 3);
        Waits.until("the hint closed", () -> check.getSupportFragmentManager().findFragmentByTag("DFScanCodeHint") == null);
    }

    /** 4 in cash, then 微信支付 among the pay ways, 扫描付款码: the camera reads the customer's WeChat code. */
    private DialogFragment scan(CheckActivity check) throws Exception {
        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("4");
        payWay(check, "微信支付", "扫描付款码");
        // Choosing 扫描付款码 starts ScanActivity for a result, and the test builds that activity from
        // the recorded intent.
        Intent asked = shadowOf(check).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), asked.getComponent().getClassName());
        ScanActivity camera = Robolectric.buildActivity(ScanActivity.class, asked).setup().get();
        // Hands the decoder a picture of the code as if the camera had seen it.
        Ordering.camera(camera).decodePicture(Ordering.picture(WECHAT_CODE));
        Waits.until("the scan screen to close", camera::isFinishing);
        // The two activities are built separately, so the scan screen's result intent is passed to
        // the checkout by hand.
        shadowOf(check).receiveResult(asked, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // DFCheckScanCode is the waiting dialog; by the time its view exists, the server must hold
        // exactly one online payment record.
        Waits.until("the waiting dialog", () -> check.getSupportFragmentManager().findFragmentByTag("DFCheckScanCode") != null
                && ((DialogFragment) check.getSupportFragmentManager().findFragmentByTag("DFCheckScanCode")).getView() != null);
        assertEquals(1, CheckoutArea.onlinePays(shop.server()).size());
        return (DialogFragment) check.getSupportFragmentManager().findFragmentByTag("DFCheckScanCode");
    }

    /**
     * Taps the wallet in the pay way list, then picks the method by its label in the alert dialog
     * that the tap opens.
     */
    private static void payWay(CheckActivity check, String wallet, String how) {
        Ordering.tap(check.findViewById(R.id.pay_way_list), wallet);
        Ordering.tap(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), how);
    }

    /** The QR code an image view shows, read with the zxing core (null while it shows none). */
    private static String read(ImageView view) {
        // Glide sets a BitmapDrawable once the picture has loaded. With no drawable, or one of
        // another type, there is nothing to read yet.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // getPixels copies the picture row by row (stride = width) into one array of width ×
        // height ints, the form passed to PictureLuminanceSource.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        try {
            // HybridBinarizer turns luminance into black and white, and QRCodeReader finds and
            // decodes the code. ReaderException covers no code found, a checksum error and a
            // format error, all treated as no code shown yet.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PictureLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /**
     * The newest online payment record in the store. Callers use it only after a payment was
     * created, since an empty array has no last element.
     */
    private JsonObject lastPay() {
        JsonArray pays = CheckoutArea.onlinePays(shop.server());
        return pays.get(pays.size() - 1).getAsJsonObject();
    }
}
