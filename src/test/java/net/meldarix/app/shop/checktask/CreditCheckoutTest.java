/*
 * Checks charging a table's order to a credit account from the checkout screen. The search helper
 * opens the credit dialog through Checkout.more, chooses company or personal accounts, searches
 * and waits until the result list has rows; pick then taps one row. The company test confirms and
 * reads the charge back from the order in the store, while the personal test walks through the
 * refusals for no account, no signer and a bill above the account's limit.
 */
package net.meldarix.app.shop.checktask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.entity.Order;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J35 charging an order to a credit account (挂账) from the checkout's more actions: the accounts found by
 * the search, a company account taking the whole bill (status 6, as the shift report counts it); a
 * personal account wants the person who signs, and an order above the account's limit is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditCheckoutTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void orderIsChargedToACompanyAccount() {
        TableActivity board = Tables.board("包间—牡丹厅");
        // Two 可乐 and one 米饭 make 10.00, the amount the whole charge must carry.
        CheckActivity check = Checkout.check(Checkout.order(board, "大厅—A1", "可乐", "可乐", "米饭"), "10.00");
        String oid = ((Order) check.getIntent().getSerializableExtra("order")).getOid();
        // The first company account the search on 星河 lists is the one charged.
        Dialog credit = search(check, false, "星河");
        pick(credit, 0);
        credit.findViewById(R.id.btn_credit_confirm).performClick();
        Waits.until("the checkout", check::isFinishing);
        assertTrue(ShadowToast.showedToast("挂账成功"));

        JsonObject order = Tables.order(shop.server(), oid);
        // Status 6 marks the charged order; billId and billPerson record the account and the
        // person on it.
        assertEquals(6, order.get("status").getAsInt());
        assertEquals(71, order.get("billId").getAsInt());
        assertEquals("刘经理", order.get("billPerson").getAsString());
        // A single payment, 挂账, for the full 10.00.
        assertEquals("挂账 10.00", CheckoutTest.payment(order.getAsJsonArray("payments"), 0));
    }

    @Test
    public void personalAccountWantsItsSignerAndKeepsItsLimit() {
        TableActivity board = Tables.board("包间—牡丹厅");
        JsonObject order = Checkout.putOrder(shop.server(), 21, new Object[]{204, "酸菜鱼", 58, 2});
        CheckActivity check = Checkout.open(board, "包间—牡丹厅", "116.00");
        // An empty search text still lists personal accounts; search returns once there is at
        // least one row.
        Dialog credit = search(check, true, "");
        credit.findViewById(R.id.btn_credit_confirm).performClick();
        // Confirming before any row is picked is refused on the dialog itself.
        assertEquals("请选择挂账账户", ShadowToast.getTextOfLatestToast());
        pick(credit, 0); // 李记商行, 100.00 an order: asks who signs
        AlertDialog persons = ShadowAlertDialog.getLatestAlertDialog();
        // The picked account's signer list has two entries, and confirming before one is chosen is
        // refused.
        assertEquals(2, persons.getListView().getAdapter().getCount());
        credit.findViewById(R.id.btn_credit_confirm).performClick();
        assertEquals("请选择挂账人", ShadowToast.getTextOfLatestToast());

        // Position 1 picks the second signer; the view may be null, as the list's click listener
        // gets the position and id.
        persons.getListView().performItemClick(null, 1, 1); // 李太太
        int before = shop.server().requestCount();
        credit.findViewById(R.id.btn_credit_confirm).performClick();
        // The limit is checked by the server: the request count must rise, and the 116.00 bill
        // above the account's 100.00 is refused, leaving status 3.
        Waits.until("the refusal", () -> "超出挂账额度".equals(ShadowToast.getTextOfLatestToast()) && shop.server().requestCount() > before);
        assertFalse(check.isFinishing());
        assertEquals(3, order.get("status").getAsInt());
    }

    /** 挂账 among the more actions: the credit dialog, the accounts of one type searched. */
    private static Dialog search(CheckActivity check, boolean person, String content) {
        Checkout.more(check, "挂账");
        Dialog credit = ShadowDialog.getLatestDialog();
        ((RadioButton) credit.findViewById(person ? R.id.rb_credit_person : R.id.rb_credit_company)).setChecked(true);
        ((EditText) credit.findViewById(R.id.et_credit_search)).setText(content);
        credit.findViewById(R.id.btn_credit_search).performClick();
        RecyclerView list = credit.findViewById(R.id.rv_credit);
        Waits.until("the accounts", () -> list.getAdapter().getItemCount() > 0);
        return credit;
    }

    private static void pick(Dialog credit, int row) {
        RecyclerView list = credit.findViewById(R.id.rv_credit);
        // Without a measure and layout pass the RecyclerView has bound no rows, so
        // findViewHolderForAdapterPosition would return null; 0, 0 measures unspecified and the
        // 1000 by 1000 layout leaves room for the first rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ll_credit_item).performClick();
    }
}
