package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.rennemex.jfpalpay.pos.act.SDKKeyBoardActivity;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.Waits;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicReference;

/** Paying at the checkout by bank card (点佰趣) as a user does: the button, the card, the SDK's PIN keyboard. */
final class BankCard {

    static final String CARD = "6222020200112233445";

    private BankCard() {
    }

    /** The shop switches its card terminal pay way (点佰趣, 10) on in the backend, before the app starts. */
    static void switchOn(stub.server.ShopServer server) {
        synchronized (server) {
            for (com.google.gson.JsonElement way : server.store().getAsJsonArray("payments")) {
                if (way.getAsJsonObject().get("id").getAsInt() == 10) {
                    way.getAsJsonObject().addProperty("isOpen", 1);
                }
            }
        }
    }

    /** 点佰趣刷卡 on the checkout screen, once the shop's merchant number came (shop/Payment/getConfigById). */
    static void start(CheckActivity check) throws Exception {
        merchantCame(check);
        check.findViewById(R.id.tv_jf_bank).performClick();
    }

    static void merchantCame(CheckActivity check) throws Exception {
        java.lang.reflect.Field merchant = CheckActivity.class.getDeclaredField("mMerchantCode");
        merchant.setAccessible(true);
        Waits.until("the merchant number", () -> {
            try {
                return merchant.get(check) != null && !"".equals(merchant.get(check));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The card put into the terminal's chip reader once it waits for one (retCode 0: read, else the reader's error). */
    static void present(int retCode) {
        Bundle card = new Bundle();
        card.putString("CardType", "CPUCARD");
        card.putString("cardNo", CARD);
        Waits.until("the card reader", () -> {
            try {
                return IccCardReader.presentCard(1, retCode, card);
            } catch (android.os.RemoteException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The SDK's PIN keyboard, started by the pay SDK. */
    static SDKKeyBoardActivity keyboard() {
        AtomicReference<Intent> started = new AtomicReference<>();
        Waits.until("the PIN keyboard", () -> {
            started.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return started.get() != null;
        });
        assertEquals(SDKKeyBoardActivity.class.getName(), started.get().getComponent().getClassName());
        return Robolectric.buildActivity(SDKKeyBoardActivity.class, started.get()).setup().get();
    }

    /** Taps the digits on the scrambled keyboard (keys are tagged with the digit they show), then 确认. */
    static void typePin(SDKKeyBoardActivity keyboard, String pin) {
        View root = keyboard.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        for (char digit : pin.toCharArray()) {
            root.findViewWithTag(String.valueOf(digit)).performClick();
        }
        root.findViewById(-11).performClick();
    }

    /** The text of the card-payment result dialog the checkout shows next (a dialog other than the one before). */
    static String resultShown() {
        android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        AtomicReference<String> text = new AtomicReference<>();
        Waits.until("the card result", () -> {
            android.app.Dialog shown = ShadowAlertDialog.getLatestAlertDialog();
            View tip = shown == null || shown == before ? null : shown.findViewById(com.wanxingrowth.pos.R.id.tv_tip);
            text.set(tip == null ? null : ((TextView) tip).getText().toString());
            return text.get() != null;
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return text.get();
    }
}
