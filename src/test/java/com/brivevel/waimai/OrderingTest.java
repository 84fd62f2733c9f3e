package com.brivevel.waimai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivevel.waimai.activity.ConfirmOrderActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.activity.ShopDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static com.brivevel.waimai.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16-J25: ordering food and following up on the orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {
    private TimeZone zone;

    /** The device clock reads about 10:00 (the shops' hours and delivery windows depend on it). */
    @Before
    public void tenOClock() {
        zone = TimeZone.getDefault();
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis() % day;
        long offset = ((10 * 3600 * 1000L - now) % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "device"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void addDishesToTheCart() {
        login();
        MainActivity main = open(MainActivity.class);
        ActivityController<ShopActivity> ctl = enterShop(main, "老杭州面馆");
        ShopActivity shop = ctl.get();
        ListView menu = (ListView) shop.findViewById(R.id.pinnedListView);
        assertEquals("￥15.0起送", text(shop, R.id.order_sendprice));
        assertEquals(View.GONE, shop.findViewById(R.id.order_settlement).getVisibility());
        clickIn(row(menu, "片儿川"), R.id.body_sub);
        assertEquals("不能再少啦", toast());
        clickIn(row(menu, "片儿川"), R.id.body_add);
        assertEquals("1", text(shop, R.id.shopcar_msg));
        assertEquals("¥18.0", text(shop, R.id.shopcar_totalprice));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.order_settlement).getVisibility());

        // dish details: one 虾爆鳝面 more, seen in the menu on return
        clickRow(menu, "虾爆鳝面");
        ctl.pause();
        ShopDetailsActivity dish = next(shop, ShopDetailsActivity.class);
        assertEquals("现炒河虾鳝片", text(dish, R.id.details_intro));
        click(dish, R.id.details_add);
        assertEquals("1", text(dish, R.id.details_number));
        click(dish, R.id.title_back);
        ctl.resume();
        assertEquals("1", shown(row(menu, "虾爆鳝面"), R.id.body_number));
        assertEquals("¥50.0", text(shop, R.id.shopcar_totalprice));

        // the cart popup: ± and clear
        click(shop, R.id.shop_order_bottom);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView cart = (ListView) popup.getContentView().findViewById(R.id.shopcar_list);
        assertEquals(2, cart.getCount());
        clickIn(row(cart, "片儿川"), R.id.shop_dishes_add);
        assertEquals("¥68.0", shown(popup.getContentView(), R.id.shopcar_totalprice));
        clickIn(popup.getContentView(), R.id.order_clean);
        assertFalse(popup.isShowing());
        assertEquals("0", text(shop, R.id.shopcar_msg));
        click(shop, R.id.shop_order_bottom);
        assertEquals("暂无商品", toast());

        // the cart is kept when the shop is left
        clickIn(row(menu, "卤蛋"), R.id.body_add);
        clickIn(row(menu, "片儿川"), R.id.body_add);
        click(shop, R.id.title_back);
        ctl.pause().stop().destroy();
        shop = enterShop(main, "老杭州面馆").get();
        assertEquals("2", text(shop, R.id.shopcar_msg));
        assertEquals("21.0", text(shop, R.id.shopcar_totalprice));
        assertEquals("1", shown(row((ListView) shop.findViewById(R.id.pinnedListView), "卤蛋"), R.id.body_number));
        click(shop, R.id.order_settlement);
        Intent confirm = shadowOf(shop).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(21f, confirm.getFloatExtra("totalprice", 0), 0.001);
    }

    @Test
    public void aShopNotYetOpenTakesNoOrder() {
        login();
        MainActivity main = open(MainActivity.class);
        ShopActivity shop = enterShop(main, "深夜烧烤").get();
        ListView menu = (ListView) shop.findViewById(R.id.pinnedListView);
        for (int i = 0; i < 4; i++) {
            clickIn(row(menu, "啤酒"), R.id.body_add);
        }
        click(shop, R.id.order_settlement);
        assertEquals("尚未开始营业", toast());
        assertNull(shadowOf(shop).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the shop's row in the home list and opens the shop page once its menu is shown. */
    private static ActivityController<ShopActivity> enterShop(MainActivity main, String title) {
        ListView shops = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> shops.getCount() > 0);
        clickRow(shops, title);
        ActivityController<ShopActivity> ctl = start(main, ShopActivity.class);
        ListView menu = (ListView) ctl.get().findViewById(R.id.pinnedListView);
        waitFor(() -> menu.getCount() > 0);
        return ctl;
    }

    /** Like Screens.next, keeping the controller so the test can pause, resume and leave it. */
    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The list row showing the text, scrolled into view. */
    private static View row(ListView list, String text) {
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (texts(list.getChildAt(c)).contains(text)) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row shows " + text + ": " + texts(list));
    }

    private static void clickRow(ListView list, String text) {
        View v = row(list, text);
        int p = list.getPositionForView(v);
        list.performItemClick(v, p, list.getItemIdAtPosition(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickIn(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
