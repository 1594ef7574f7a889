/*
 * Exercises set meals ordered from the menu's 套餐 category. A meal with per-tag choices opens
 * PackageSelectActivity, where rows are added with +, flavours are picked in FlavorFragmentDialog
 * and the choice is confirmed in PackageDetailFragment; its result intent is handed back to the
 * menu by hand, and the menu then puts one package into the server cart. A fixed meal goes to the
 * cart at its tap. Both are placed with 下单 and the order's single line is checked by packageId and
 * by its goods, written by contents as gid:num pairs.
 */
package net.meldarix.app.shop.ordertask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.meldarix.app.shop.R;
import net.meldarix.app.shop.ShopServerRule;
import net.meldarix.app.shop.Waits;
import net.meldarix.app.shop.activity.PackageSelectActivity;
import net.meldarix.app.shop.fragment.FlavorFragmentDialog;
import net.meldarix.app.shop.fragment.PackageDetailFragment;
import net.meldarix.app.shop.ordertask.view.OrderActivity;
import net.meldarix.app.shop.shopcar.ShoppingCarActivity;
import net.meldarix.app.shop.tabletask.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * J29 a set meal whose contents are picked per tag (单人套餐: one dish, one rice), placed from the cart as one line;
 * a fixed set meal (双人套餐) goes into the cart at its tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageTest {

    @Rule
    public final ShopServerRule shop = new ShopServerRule();

    @Test
    public void aSetMealsPickedContentsArePlacedAsOneLine() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        PackageSelectActivity select = open(menu);
        add(select, "宫保鸡丁");
        select.findViewById(R.id.tv_submit).performClick();
        // The flavour rule is checked before the count rule: with no 辣度 picked for 宫保鸡丁, submit is
        // refused.
        assertEquals("宫保鸡丁的辣度必须选择1个口味", ShadowToast.getTextOfLatestToast());
        row(select, "宫保鸡丁").findViewById(R.id.ll_add_kouwei).performClick();
        FlavorFragmentDialog flavours = flavourDialog(select);
        View window = flavours.getDialog().getWindow().getDecorView();
        Ordering.tap(window, "微辣");
        window.findViewById(R.id.tv_queding).performClick();
        select.findViewById(R.id.tv_submit).performClick();
        // With the flavour set, submit now fails on the rice tag, which needs at least one
        // portion.
        assertEquals("选饭下总数量小于1份", ShadowToast.getTextOfLatestToast());
        add(select, "米饭");
        select.findViewById(R.id.tv_submit).performClick();
        // PackageDetailFragment sits in the platform fragment manager, unlike the support-library
        // flavour dialog, so its pending transactions are run there before the lookup.
        select.getFragmentManager().executePendingTransactions();
        PackageDetailFragment detail = null;
        // Keeps the last PackageDetailFragment found; detail stays null if none was added.
        for (android.app.Fragment f : select.getFragmentManager().getFragments()) {
            detail = f instanceof PackageDetailFragment ? (PackageDetailFragment) f : detail;
        }
        detail.getDialog().findViewById(R.id.tv_queding).performClick(); // the contents confirmed
        // The menu receives the select screen's result against the intent it started, the one open
        // only peeked at, so the menu handles it as if the screen had returned.
        shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // A package counts by its num in Ordering.units, so the whole set meal is 1.
        Waits.until("the set meal in the cart", () -> Ordering.units(shop.server(), oid, 0) == 1);

        ShoppingCarActivity cart = Ordering.cart(menu);
        cart.findViewById(R.id.bt_bottom_right).performClick(); // 下单
        Waits.until("the order's line", () -> Tables.order(shop.server(), oid).getAsJsonArray("lines").size() == 1);
        JsonObject line = Tables.order(shop.server(), oid).getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals(302, line.get("packageId").getAsInt());
        // One of each picked good, in the order packageGoods lists them.
        assertEquals("203:1 206:1", contents(line.getAsJsonArray("packageGoods")));
    }

    @Test
    public void aFixedSetMealGoesIntoTheCartAtItsTap() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        String oid = Ordering.oid(menu);
        Ordering.tap(menu, "套餐");
        Ordering.tap(menu, "双人套餐"); // no selection screen, no flavour to choose
        Waits.until("the set meal in the cart", () -> Ordering.units(shop.server(), oid, 0) == 1);
        Ordering.cart(menu).findViewById(R.id.bt_bottom_right).performClick(); // 下单
        Waits.until("the order's line", () -> Tables.order(shop.server(), oid).getAsJsonArray("lines").size() == 1);
        JsonObject line = Tables.order(shop.server(), oid).getAsJsonArray("lines").get(0).getAsJsonObject();
        assertEquals(301, line.get("packageId").getAsInt());
        // The fixed contents come with the meal itself: one of gid 211 and two of gid 206.
        assertEquals("211:1 206:2", contents(line.getAsJsonArray("packageGoods")));
    }

    @Test
    public void aTagTakesNoMoreThanItsTotal() {
        OrderActivity menu = Ordering.openTable(Ordering.board(), "大厅—A1", 2);
        PackageSelectActivity select = open(menu);
        add(select, "宫保鸡丁");
        // The second + on the same dish goes over that dish's own one-portion cap.
        add(select, "宫保鸡丁");
        assertEquals("宫保鸡丁最多可选1份", ShadowToast.getTextOfLatestToast());
        // 酸菜鱼 is refused on the tag's total instead, since the tag already holds its one pick.
        add(select, "酸菜鱼");
        assertEquals("已达到最大可选数量", ShadowToast.getTextOfLatestToast());
    }

    /** The menu's 套餐 category, the set meal tapped: its selection screen. */
    private static PackageSelectActivity open(OrderActivity menu) {
        Ordering.tap(menu, "套餐");
        Ordering.tap(menu, "单人套餐");
        // peek leaves the intent queued for the result handed back in the set-meal test.
        Intent intent = shadowOf(menu).peekNextStartedActivity();
        assertEquals(PackageSelectActivity.class.getName(), intent.getComponent().getClassName());
        PackageSelectActivity select = Robolectric.buildActivity(PackageSelectActivity.class, intent).setup().get();
        // Lays the selection pages out so their rows can be found by text.
        Tables.layout(select.getWindow().getDecorView());
        return select;
    }

    /** Presses + on a good's row of the selection pages. */
    private static void add(PackageSelectActivity select, String good) {
        row(select, good).findViewById(R.id.tv_add).performClick();
    }

    private static View row(PackageSelectActivity select, String good) {
        // Rows are labelled with the good's name and its 可选1份 cap; the wait covers rows that
        // appear after the screen is built.
        Waits.until(good, () -> Tables.find(select, good + " (可选1份)") != null);
        View v = Tables.find(select.getWindow().getDecorView(), good + " (可选1份)");
        // Climbs from the label to the row holding that row's + button.
        while (v.findViewById(R.id.tv_add) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String contents(JsonArray goods) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : goods) {
            // Puts one space between pairs and none before the first; gids 211 and 206 with nums 1
            // and 2 give "211:1 206:2".
            b.append(b.length() == 0 ? "" : " ").append(e.getAsJsonObject().get("gid").getAsInt()).append(':')
                    .append(e.getAsJsonObject().get("num").getAsInt());
        }
        return b.toString();
    }

    private static FlavorFragmentDialog flavourDialog(PackageSelectActivity select) {
        // Waits until the fragment has built its dialog, since the caller reads the window from it
        // right after.
        Waits.until("the flavour dialog", () -> {
            for (Fragment f : select.getSupportFragmentManager().getFragments()) {
                if (f instanceof FlavorFragmentDialog && ((DialogFragment) f).getDialog() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof FlavorFragmentDialog) {
                return (FlavorFragmentDialog) f;
            }
        }
        throw new AssertionError();
    }
}
