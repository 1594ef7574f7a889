/*
 * Checks that version pushes from the stub server make the synced home raise its alerts: the
 * WeChat order fragment, the printer error banner, and the take-out counters kept in preferences.
 * A recharge_ok broadcast comes only once the recharge is marked paid. Local broadcasts are
 * collected through LiveEventsTest.listen. Each change is queued on the server's sync() before
 * pushTableVer makes the app poll.
 */
package net.meldarix.app.shop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.TableActivity;
import net.meldarix.app.shop.entity.VipMember;
import net.meldarix.app.shop.fragment.ShowLastestWctOrder;
import net.meldarix.app.shop.membertask.model.MemberRechargeModel;
import net.meldarix.app.shop.utils.CommonUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stub.server.MemberArea;

/** J17: alerts the sync raises: a new WeChat order, a print error, take-out counters, a paid member recharge. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class AlertsTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void newVersionsRaiseTheirAlertsAndOnlyAPaidRechargeIsReported() {
        TableActivity home = AppStart.syncedHome(shop.server());
        List<Intent> events = LiveEventsTest.listen("take_out_new_num", "take_out_urge_num", "recharge_ok");
        // a member recharges by scan at this terminal: the payment provider has not paid yet
        VipMember member = new VipMember();
        member.setVipId(501);
        // Submits a scan recharge of 60 for member 501 with an empty callback; the serial it
        // leaves in CommonUtil.serialId, starting with "CZ", is what later marks it paid.
        new MemberRechargeModel().sumbitRecharge("", member, "60", 3, "0", (qr, serial, pay, done, values) -> { });
        Waits.until("the recharge's serial", () -> CommonUtil.serialId.startsWith("CZ"));

        shop.server().sync().wechatOrder(101);
        shop.server().sync().printFailed(101, "后厨打印机缺纸");
        shop.server().sync().takeOut(101, "newOrder");
        shop.server().sync().takeOut(101, "urgeOrder");
        shop.server().sync().pushTableVer(101); // the app polls the versions

        // The two expected events are the take-out new and urge broadcasts; recharge_ok must not
        // be among them while the recharge is unpaid.
        Waits.until("the alerts", () -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShowLastestWctOrder)
                && home.findViewById(R.id.rl_printer_err).getVisibility() == View.VISIBLE && events.size() == 2);
        // one more than the seed's take-out orders count
        assertEquals("3", CommonUtil.getSharedPreferences("101TakeOutNewNum"));
        // The urge counter is stored per shop under a key prefixed with the shop id, here 101.
        assertEquals("2", CommonUtil.getSharedPreferences("101TakeOutUrgeNum"));
        assertFalse(events.stream().anyMatch(e -> e.getAction().equals("recharge_ok")));

        // Marking the serial paid and pushing the version again makes the next poll send
        // recharge_ok as the third event.
        MemberArea.markRechargePaid(shop.server(), CommonUtil.serialId);
        shop.server().sync().pushTableVer(101);
        Waits.until("the recharge", () -> events.size() == 3);
        assertTrue(events.get(2).getAction().equals("recharge_ok"));
    }
}
