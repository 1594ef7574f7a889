package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import cn.weipass.pos.sdk.LatticePrinter;

/**
 * J39 a table's order paid by bank card (点佰趣) from its bill's 结账: the pay message from the server
 * (pos/pay/jfbPayMessage), the pay SDK reading the card and taking the PIN on its keyboard, the acquirer
 * approving, the order paid in the store and the customer's card slip printed.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    private TableActivity board;
    private JsonObject order;

    @Before
    public void frontDeskTerminal() {
        ShadowBuild.setSerial("PT2026000101"); // the front-desk WangPOS terminal, its printer prints the slips
        ShadowBuild.setManufacturer("WANGPOS");
        LatticePrinter.PRINTED.clear();
        IccCardReader.reset();
    }

    @Test
    public void orderIsPaidByCardWithItsPinAndTheSlipPrinted() throws Exception {
        CheckActivity check = checkout();

        BankCard.start(check);
        cardApproved(check);

        assertEquals(4, order.get("status").getAsInt());
        assertEquals("点佰趣 70.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 0));
        assertTrue(LatticePrinter.PRINTED.containsAll(java.util.Arrays.asList("客户回执单", "付款金额:¥70.00",
                "付款卡号:622202******3445", "账户银行:工商银行")));
        Tables.waitStatus(board, "包间—兰花厅", "待清台");
    }

    @Test
    public void aBankAmountOfAllThatIsDueIsPaidByTheCardAlone() throws Exception {
        CheckActivity check = checkout();

        ((EditText) check.findViewById(R.id.check_bank_edit)).setText("70");
        BankCard.merchantCame(check);
        check.findViewById(R.id.check_but).performClick(); // 结账
        cardApproved(check);
        assertEquals(4, order.get("status").getAsInt());
        assertEquals("点佰趣 70.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 0));
    }

    @Test
    public void cashTypedBeforeTheSwipeIsCheckedOutWithTheCardForTheRest() throws Exception {
        CheckActivity check = checkout();

        ((EditText) check.findViewById(R.id.check_cash_edit)).setText("20");
        BankCard.start(check);
        cardApproved(check);

        synchronized (shop.server()) { // the card was charged what the cash left
            assertEquals(5000, shop.server().bankCard().transactions().get(0).getAsJsonObject().get("amount").getAsInt());
        }
        assertEquals(4, order.get("status").getAsInt());
        assertEquals("现金 20.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 0));
        assertEquals("银行卡 50.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 1));
    }

    /** 宫保鸡丁 ×2 and 米饭 ×3 on 包间—兰花厅 with 点佰趣 on: its checkout open, 70.00 due. */
    private CheckActivity checkout() {
        BankCard.switchOn(shop.server());
        board = Tables.board("包间—牡丹厅");
        order = Checkout.putOrder(shop.server(), 22, new Object[]{203, "宫保鸡丁", 32, 2}, new Object[]{201, "米饭", 2, 3});
        return Checkout.open(board, "包间—兰花厅", "70.00");
    }

    /** The card presented, its bank saying yes and its PIN typed, until the checkout closes. */
    private void cardApproved(CheckActivity check) throws Exception {
        BankCard.present(0);
        shop.server().bankCard().approveNext();
        BankCard.typePin(BankCard.keyboard(), "147258");
        Waits.until("the checkout", check::isFinishing);
    }
}
