/*
 * Checks the background sync on a 1280x800 screen with a fixed device serial, which the sync uses
 * to keep only the printers set up for this terminal. Each test edits the server's store or sync
 * versions, triggers the app through a table push or a version bump, then waits for shared
 * preferences or the local tables read through SQLManager and TableManager. The goods tests follow
 * two paths: a small version gap fetches only changed goods, while a rebuild resets the app's
 * version to "0" and needs another poll to fetch every page. The last test checks that a failed
 * parse is retried after a delay.
 */
package net.meldarix.app.shop.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.utils.CommonUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.db.SQLManager;
import net.meldarix.app.shop.manager.TableManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** J15: the background sync brings the shop's areas, tables, goods and settings from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp")
public class SyncTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Before
    public void terminal() {
        // Set before each test, so the sync sees this serial for every request.
        ShadowBuild.setSerial("PT2026000101"); // the front-desk terminal the shop's printer 7 is set up on
    }

    @Test
    public void theSyncSavesThisTerminalsPrintersAndTheGoodsVersion() {
        AppStart.home();
        AppStart.runStartedService();
        // Both must hold together: version "1" saved and printer 7 in the shop's printer list.
        Waits.until("the printers and the goods' version", () -> "1".equals(CommonUtil.getSharedPreferences("goodsConfigVer"))
                && CommonUtil.getSharedPreferences("v1_printer101").contains("\"id\":7"));
    }

    @Test
    public void aStaleGoodsVersionFetchesTheChangedGoodsAndRecaptureFetchesThemAll() {
        AppStart.syncedHome(shop.server());
        // good returns the store's own object, so the price edit changes what the server serves.
        JsonObject kungPao = good(203);
        kungPao.addProperty("price", 35);
        // Marking 203 changed and pushing a table event makes the app see a newer goods version
        // and fetch the change, ending at version "2".
        shop.server().sync().goodsChanged(101, 203);
        shop.server().sync().pushTableVer(101); // a table event: the app polls the versions
        Waits.until("the changed good", () -> SQLManager.getInstance().queryGoodBygid(203).getPrice() == 35);
        assertEquals("2", CommonUtil.getSharedPreferences("goodsConfigVer"));

        // the shop's goods were rebuilt with a new one: the app's version is too old for changes, it fetches all
        JsonObject soyMilk = good(207).deepCopy();
        soyMilk.addProperty("id", 208);
        soyMilk.addProperty("goodsName", "豆浆");
        shop.server().store().getAsJsonArray("goods").add(soyMilk);
        shop.server().sync().goodsReloaded(101);
        shop.server().sync().pushTableVer(101);
        // The first poll after the rebuild only resets the saved version to "0", so good 208 is
        // not local yet.
        Waits.until("the recapture", () -> "0".equals(CommonUtil.getSharedPreferences("goodsConfigVer")));
        assertNull(SQLManager.getInstance().queryGoodBygid(208));
        // A further poll starts the full download from version 0.
        shop.server().sync().pushTableVer(101);
        // ten goods, four pages: the last one's good is there once every page came
        Waits.until("the full download", () -> SQLManager.getInstance().queryGoodBygid(208) != null);
        assertEquals("豆浆", SQLManager.getInstance().queryGoodBygid(208).getGoodsName());
        // Price 35 surviving the full download shows the earlier pages were saved too.
        assertEquals(35, SQLManager.getInstance().queryGoodBygid(203).getPrice(), 0); // the goods of pages 1 and 2 came too
    }

    @Test
    public void newConfigurationComesOverTheSocketAndTheTerminalKeepsOnlyItsOwnPrinter() {
        AppStart.syncedHome(shop.server());
        // Assumes the first printer in the store is printer 7.
        JsonObject printer7 = shop.server().store().getAsJsonArray("printers").get(0).getAsJsonObject();
        assertEquals(7, printer7.get("id").getAsInt());
        // Moving the printer to another serial means this terminal keeps no printer, so the saved
        // list becomes "".
        printer7.addProperty("ip", "PT2026000999"); // the front-desk printer moved to another terminal
        JsonObject patio = new JsonObject();
        // The new table copies the first table's fields, then takes its own id 14 and name A4.
        for (String key : new String[]{"id", "shopId", "areaId", "areaName", "tableName", "normalSeat", "minSeat", "maxSeat", "sort", "status"}) {
            patio.add(key, shop.server().store().getAsJsonArray("tables").get(0).getAsJsonObject().get(key));
        }
        patio.addProperty("id", 14);
        patio.addProperty("tableName", "A4");
        shop.server().store().getAsJsonArray("tables").add(patio);
        // Only the other-config version is bumped, with no table push, yet table 14 must still
        // reach the local tables.
        shop.server().sync().bump(101, "otherConfigVer");

        Waits.until("the new configuration", () -> TableManager.getTableBytableId(14) != null);
        assertEquals("", CommonUtil.getSharedPreferences("v1_printer101"));
    }

    @Test
    public void anAnswerThatFailsToParseIsAskedAgainThreeSecondsLaterNotAtOnce() {
        AppStart.syncedHome(shop.server());
        // The non-numeric reservation version makes the versions answer fail to parse.
        shop.server().store().getAsJsonObject("syncVersions").getAsJsonObject("101").addProperty("reservationVer", "x");
        int before = shop.server().requestCount();
        shop.server().sync().pushTableVer(101); // a table event: the app polls the versions
        long end = System.currentTimeMillis() + 2000;
        // Waits two real seconds, with a 5000 ms limit, and expects only one request in that time.
        Waits.until("two seconds", 5000, () -> System.currentTimeMillis() > end);
        assertEquals(1, shop.server().requestCount() - before);
        // Advancing the main looper's clock by three seconds runs the delayed retry, which makes
        // the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Waits.until("the retry", () -> shop.server().requestCount() - before == 2);
    }

    private JsonObject good(int id) {
        for (JsonElement g : shop.server().store().getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("id").getAsInt() == id) {
                return g.getAsJsonObject();
            }
        }
        // Fails with the missing id if the store has no such good.
        throw new AssertionError(id);
    }
}
