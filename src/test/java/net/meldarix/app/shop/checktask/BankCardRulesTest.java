package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rennemex.jfpalpay.pos.act.SDKKeyBoardActivity;

import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J39 rules of a bank-card payment at the checkout: the card's bank declines unless it approves, a wrong PIN
 * is refused even then, a PIN entry given up and a card taken out while it is read end the payment; each time
 * the checkout says why and the order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardRulesTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    private JsonObject order;
    private CheckActivity check;

    @Before
    public void checkout() {
        // The reader's state is static, so it is reset here; otherwise a card left from an earlier
        // test would still be in it.
        IccCardReader.reset();
        BankCard.switchOn(shop.server());
        // One dish of 32 ordered once (status 3), so the checkout opens showing 32.00 due.
        order = Checkout.putOrder(shop.server(), 22, new Object[]{203, "宫保鸡丁", 32, 1});
        check = Checkout.open(Tables.board("包间—牡丹厅"), "包间—兰花厅", "32.00");
    }

    @Test
    public void declinedPaymentAndWrongPinLeaveTheOrderUnpaid() throws Exception {
        BankCard.start(check);
        // 0 is a card read normally; -1 is a card lost while it is read.
        BankCard.present(0);
        BankCard.typePin(BankCard.keyboard(), "147258");
        assertEquals("交易被拒绝，请联系发卡行", BankCard.resultShown()); // nobody approved it

        // approveNext covers one transaction only. The first attempt had no approval and was
        // declined. This one is approved, but it is refused because its PIN differs from the one
        // before.
        shop.server().bankCard().approveNext();
        BankCard.start(check);
        BankCard.present(0);
        BankCard.typePin(BankCard.keyboard(), "147259");
        assertEquals("密码错误", BankCard.resultShown());

        // Status 3 is still "ordered": no payment was recorded, and the screen stays open so the
        // payment can be tried again.
        assertEquals(3, order.get("status").getAsInt());
        assertEquals(0, order.getAsJsonArray("payments").size());
        assertFalse(check.isFinishing());
    }

    @Test
    public void givenUpPinEntryAndRemovedCardEndThePaymentUnsent() throws Exception {
        BankCard.start(check);
        BankCard.present(0);
        SDKKeyBoardActivity keyboard = BankCard.keyboard();
        keyboard.onBackPressed();
        assertEquals("刷卡失败", BankCard.resultShown());

        BankCard.start(check);
        BankCard.present(-1); // the reader lost the card while reading it
        assertEquals("刷卡失败", BankCard.resultShown());

        // The server's store is read under the server's lock, as every other read of it is.
        synchronized (shop.server()) { // no card and PIN reached the acquirer: both transactions are still open
            // Two starts make two transactions. Status 0 means neither one was completed.
            assertEquals(2, shop.server().bankCard().transactions().size());
            for (JsonElement t : shop.server().bankCard().transactions()) {
                assertEquals(0, t.getAsJsonObject().get("status").getAsInt());
            }
        }
        assertEquals(3, order.get("status").getAsInt());
        Waits.until("the checkout still open", () -> !check.isFinishing());
    }
}
