/*
 * Robolectric tests that walk the app's start and shop-finding screens through the Screens
 * helpers. Each test opens a screen, acts on it, then waits on the main looper for the server's
 * answers before reading texts, row counts and visibility. A screen that another one starts is
 * built from the intent that screen recorded, through next. Where a test keeps a MainActivity
 * controller, backHome pauses and resumes it, as when home returns to the front. offline cuts the
 * server off by changing the JVM's proxy port, and each test undoes it in a finally block so later
 * tests still reach the server.
 */
package com.brivevel.waimai;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;

import com.brivevel.waimai.activity.DropListActivity;
import com.brivevel.waimai.activity.GuideActivity;
import com.brivevel.waimai.activity.LocationActivity;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.RunMapActivity;
import com.brivevel.waimai.activity.SearchActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.activity.ShopMapActivity;
import com.brivevel.waimai.activity.ShopTypeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.ConnectionPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brivevel.waimai.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J1 and J10-J15: the start, and finding shops. */
@RunWith(RobolectricTestRunner.class)
public class StartAndShopsTest {

    @Test
    public void guidePagesLeadToTheMainTabs() {
        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
        // The pager holds four guide pages, and the start button stays hidden until the last one
        // shows.
        assertEquals(4, pager.getAdapter().getCount());
        assertNotEquals(android.view.View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
        // Index 3 is the last of the four pages; the button's visibility changes on a later looper
        // turn, hence the wait below.
        pager.setCurrentItem(3);
        waitFor(() -> guide.findViewById(R.id.btn_start).getVisibility() == android.view.View.VISIBLE);
        click(guide, R.id.btn_start);
        MainActivity main = next(guide, MainActivity.class);
        assertTrue(guide.isFinishing());
        // The main screen's pager holds five tabs.
        assertEquals(5, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        click(main, R.id.run_page);
        next(main, RunMapActivity.class);
    }

    /** J10: the header from the fix; then a searched place, a saved address and the current place. */
    @Test
    public void deliveryLocationFromTheFixASearchASavedAddressOrTheCurrentPlace() {
        // Logging in first lets the location screen list the account's saved addresses.
        login();
        // The controller is kept so that backHome can pause and resume this same instance after
        // each location screen finishes.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        waitFor(() -> text(main, R.id.home_title_tv).equals("武林广场"));
        // Lets the remaining answers from the first load arrive, so none of them overwrites the
        // header during a later step.
        quiet();

        LocationActivity loc = location(main);
        type(loc, R.id.search_view, "没有这个地方");
        // A place with no match answers only with a toast, so the toast text is the condition to
        // wait for.
        waitFor(() -> "没有搜索结果".equals(toast()));
        type(loc, R.id.search_view, "断桥");
        ListView found = (ListView) loc.findViewById(R.id.location_search);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        tapRow(found, "断桥残雪");
        backHome(home, loc);
        assertEquals("断桥残雪", text(main, R.id.home_title_tv));

        LocationActivity saved = location(main);
        ListView addrs = (ListView) saved.findViewById(R.id.location_listview);
        waitFor(() -> addrs.getAdapter() != null && addrs.getAdapter().getCount() > 0);
        // findViewById returns the first view with this id, so this reads the first saved address
        // row.
        String addr = text(saved, R.id.context);
        tapRow(addrs, addr);
        backHome(home, saved);
        // startsWith, because the header may show more than the address text.
        assertTrue(text(main, R.id.home_title_tv).startsWith(addr));

        LocationActivity here = location(main);
        // Choosing the current place brings the header back to its starting name.
        click(here, R.id.location_address_ll);
        backHome(home, here);
        assertEquals("武林广场", text(main, R.id.home_title_tv));
    }

    /** J11: categories, banners, nearby shops, pull-down and load-more, and the no-network panel. */
    @Test
    public void homeShowsCategoriesBannersAndNearbyShops() {
        MainActivity main = open(MainActivity.class);
        ListView shops = (ListView) main.findViewById(R.id.home_listview);
        AdapterView<?> cates = (AdapterView<?>) main.findViewById(R.id.home_title_gv);
        // The banner pager is the first child of the home_kanner container.
        ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_kanner)).getChildAt(0);
        waitFor(() -> shops.getAdapter().getCount() > 0 && cates.getCount() > 1
                && banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // After the first load the home list has nothing more to load and says so in a toast.
        assertEquals("已经到底啦", toast());
        assertTrue(texts(cates).startsWith("快餐简餐 | 水果生鲜 | 甜品饮品"));
        assertTrue(texts(cates).endsWith("更多"));
        String list = texts(shops);
        assertTrue(list, list.contains("老杭州面馆 | 已售") && list.contains("免配送费") && list.contains("满20减3,满35减6"));
        banners.getChildAt(0).performClick();
        // A banner tap starts an activity whose data is the banner's link.
        assertEquals("http://shop.example/help/index", shadowOf(main).getNextStartedActivity().getDataString());

        int count = shops.getAdapter().getCount();
        View refresh = main.findViewById(R.id.home_tryRefresh);
        // Clearing the toasts first makes toast() != null mean that this drag's answer has
        // arrived.
        ShadowToast.reset();
        drag(refresh, 20, 400);
        waitFor(() -> toast() != null);
        // The pull-down reloads the same shops, so the row count stays the same.
        assertEquals(count, shops.getAdapter().getCount());
        ScrollView scroll = (ScrollView) main.findViewById(R.id.home_scroll);
        // With the scroll view at its end, the upward drag below asks for more rows instead of a
        // reload; none come, so the count holds.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight()); // to the end of the list
        ShadowToast.reset();
        drag(refresh, 400, 20);
        waitFor(() -> toast() != null);
        assertEquals(count, shops.getAdapter().getCount());

        scroll.scrollTo(0, 0);
        // The finally block restores the proxy even if the wait times out, since a server left out
        // of reach would break every later test.
        offline(true);
        try {
            drag(refresh, 20, 400);
            waitFor(() -> main.findViewById(R.id.no_network).getVisibility() == View.VISIBLE);
        } finally {
            offline(false);
        }
        // The retry button reloads with the network back, and the list returns in place of the
        // no-network panel.
        click(main, R.id.fresh);
        waitFor(() -> main.findViewById(R.id.no_network).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, refresh.getVisibility());
    }

    /** J12: sort the home list, screen it by delivery, filter it to nothing, and change a category's type. */
    @Test
    public void filterAndSortFromTheHomePageAndFromACategory() {
        // Kept as a controller for backHome, as in the location test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        ListView shops = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> shops.getAdapter().getCount() > 0);
        quiet();

        click(main, R.id.home_sort);
        DropListActivity sort = next(main, DropListActivity.class);
        tapRow((ListView) sort.findViewById(R.id.drop_list), "销量最高");
        backHome(home, sort);
        assertEquals("销量最高", text(main, R.id.home_sort_txt));
        // Re-sorting is answered asynchronously, so the test polls until the sales run from most
        // to least.
        waitFor(() -> mostSoldFirst(texts(shops)));

        // platform delivery lists its two shops, also after the panel is confirmed again as it shows
        click(main, R.id.home_screen);
        DropListActivity platform = next(main, DropListActivity.class);
        click(platform, R.id.choose_platform);
        click(platform, R.id.drop_list_sure);
        backHome(home, platform);
        // Platform delivery leaves two shops in the list.
        waitFor(() -> shops.getAdapter().getCount() == 2);
        click(main, R.id.home_screen);
        DropListActivity again = next(main, DropListActivity.class);
        // Confirming the panel again without a change must keep the same two shops.
        click(again, R.id.drop_list_sure);
        backHome(home, again);
        quiet();
        assertEquals(2, shops.getAdapter().getCount());

        click(main, R.id.home_screen);
        DropListActivity screen = next(main, DropListActivity.class);
        ((CompoundButton) row((ListView) screen.findViewById(R.id.drop_list), "新店开业")
                .findViewById(R.id.drop_ios_sb)).setChecked(true);
        row((ListView) screen.findViewById(R.id.drop_discount_list), "新用户优惠")
                .findViewById(R.id.discount_radio_btn).performClick();
        click(screen, R.id.drop_list_sure);
        backHome(home, screen);
        // The new-shop filter combined with the new-user discount matches no shop, so the
        // empty-list panel shows.
        waitFor(() -> main.findViewById(R.id.home_none_shop).getVisibility() == View.VISIBLE);
        assertEquals(0, shops.getAdapter().getCount());

        tapRow((AdapterView<?>) main.findViewById(R.id.home_title_gv), "快餐简餐");
        ShopTypeActivity type = next(main, ShopTypeActivity.class);
        ListView list = ((PullToRefreshListView) type.findViewById(R.id.shop_type_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        click(type, R.id.shop_type_type);
        DropListActivity cate = next(type, DropListActivity.class);
        ListView cates = (ListView) cate.findViewById(R.id.drop_list);
        waitFor(() -> cates.getAdapter() != null && cates.getAdapter().getCount() > 1);
        tapRow(cates, "水果生鲜");
        ShadowActivity drop = shadowOf(cate);
        // The category screen gets the drop list's result code and intent by hand, because
        // Robolectric does not pass results between activities it built separately.
        shadowOf(type).receiveResult(cate.getIntent(), drop.getResultCode(), drop.getResultIntent());
        waitFor(() -> texts(list).contains("鲜果时光"));
        assertEquals("水果生鲜", text(type, R.id.shop_type_type_txt));
        // The category's list must be replaced, not merged: a shop of the first category no longer
        // shows.
        assertFalse(texts(list).contains("老杭州面馆"));
    }

    /** J13: a category's shops, a tap into one; offline the list gives way to the retry panel. */
    @Test
    public void aCategoryListsItsShops() {
        MainActivity main = open(MainActivity.class);
        AdapterView<?> cates = (AdapterView<?>) main.findViewById(R.id.home_title_gv);
        ListView shops = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> cates.getCount() > 1 && shops.getAdapter().getCount() > 0);
        ShopTypeActivity type;
        // The network goes down before the tap, so the category screen's first load fails.
        offline(true);
        try {
            tapRow(cates, "快餐简餐");
            type = next(main, ShopTypeActivity.class);
            waitFor(() -> type.findViewById(R.id.no_network).getVisibility() == View.VISIBLE);
        } finally {
            offline(false);
        }
        // While the retry panel shows, the list container is hidden.
        assertEquals(View.GONE, type.findViewById(R.id.network).getVisibility());
        click(type, R.id.fresh);
        ListView list = ((PullToRefreshListView) type.findViewById(R.id.shop_type_listview)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(View.VISIBLE, type.findViewById(R.id.network).getVisibility());
        assertEquals("快餐简餐", text(type, R.id.shop_type_type_txt));
        String shown = texts(list);
        // Only shops of the tapped category appear; a shop from another category must be absent.
        assertTrue(shown, shown.contains("老杭州面馆") && shown.contains("武林小炒") && !shown.contains("西湖甜品屋"));
        tapRow(list, "武林小炒");
        assertEquals("武林小炒", text(next(type, ShopActivity.class), R.id.title_name));
    }

    /** J14: the search icon; a name that no shop has, then one that a shop has. */
    @Test
    public void searchFindsShopsByName() {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.search);
        SearchActivity search = next(main, SearchActivity.class);
        type(search, R.id.search_edit, "火锅");
        click(search, R.id.search_button);
        waitFor(() -> search.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE);
        type(search, R.id.search_edit, "面馆");
        click(search, R.id.search_button);
        ListView found = (ListView) search.findViewById(R.id.search_listview);
        waitFor(() -> found.getAdapter().getCount() > 0);
        assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());
        // Exactly one shop matches the name searched for.
        assertEquals(1, found.getAdapter().getCount());
        tapRow(found, "老杭州面馆");
        assertEquals("老杭州面馆", text(next(search, ShopActivity.class), R.id.title_name));
    }

    /** J15: a shop's menu, reviews and merchant info; follow asks for a login, then toggles; the map. */
    @Test
    public void aShopShowsItsMenuReviewsAndMerchantAndCanBeFollowed() {
        MainActivity main = open(MainActivity.class);
        ListView shops = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> shops.getAdapter().getCount() > 0);
        tapRow(shops, "老杭州面馆");
        ShopActivity shop = next(main, ShopActivity.class);
        // The decor view covers every tab, so menu, reviews and merchant texts are all searched
        // together.
        View page = shop.getWindow().getDecorView();
        waitFor(() -> texts(page).contains("片儿川") && texts(page).contains("面很筋道，汤头鲜")
                && text(shop, R.id.merchant_name).equals("老杭州面馆"));
        assertEquals("老杭州面馆", text(shop, R.id.title_name));
        assertTrue(texts(page).contains("感谢惠顾，欢迎再来！"));
        assertTrue(text(shop, R.id.evaluation_percent).matches("\\d+\\.\\d%"));
        assertEquals("商家地址：杭州市上城区解放路88号", text(shop, R.id.merchant_msg));
        assertEquals("¥15.0", text(shop, R.id.merchant_send_price));
        // a turn of the device builds the page again from its saved state: the same shop on each tab
        ActivityController<ShopActivity> turned = Robolectric.buildActivity(ShopActivity.class, shop.getIntent()).setup();
        quiet();
        turned.recreate();
        View again = turned.get().getWindow().getDecorView();
        waitFor(() -> texts(again).contains("片儿川") && texts(again).contains("面很筋道，汤头鲜")
                && text(turned.get(), R.id.merchant_name).equals("老杭州面馆"));

        click(shop, R.id.merchant_attention);
        // Following without a login starts the login screen; login() then signs in on a screen of
        // its own.
        next(shop, LoginActivity.class);
        login();
        String before = text(shop, R.id.merchant_attention);
        // Two taps: the first toggles the follow state and the second toggles it back, each with a
        // toast that depends on the label before the tap.
        for (int i = 0; i < 2; i++) {
            String label = text(shop, R.id.merchant_attention);
            click(shop, R.id.merchant_attention);
            waitFor(() -> !text(shop, R.id.merchant_attention).equals(label));
            assertEquals(label.equals("添加关注") ? "关注成功" : "取消关注成功", toast());
        }
        // Two toggles leave the label as it started.
        assertEquals(before, text(shop, R.id.merchant_attention));

        click(shop, R.id.merchant_location_ll);
        ShopMapActivity map = next(shop, ShopMapActivity.class);
        assertEquals("老杭州面馆", text(map, R.id.shop_map_name));
        // The map screen shows the shop's coordinates as two numbers separated by a comma.
        assertEquals("30.2741, 120.1551", text(map, R.id.shop_map_position));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps the home header and opens the location screen it starts. */
    private static LocationActivity location(MainActivity main) {
        click(main, R.id.home_location_ll);
        return next(main, LocationActivity.class);
    }

    /** Waits for the screen to finish and brings the home page back to the front. */
    private static void backHome(ActivityController<MainActivity> home, Activity done) {
        waitFor(done::isFinishing);
        // The pause and resume run home's lifecycle as when it returns to the front; the idle runs
        // the work those calls post before the header or list is read.
        home.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shop rows' sales ("已售 N") run from most to least, over more than one row. */
    private static boolean mostSoldFirst(String rows) {
        Matcher sold = Pattern.compile("已售 (\\d+)").matcher(rows);
        int last = Integer.MAX_VALUE, n = 0;
        // Example: "已售 30 … 已售 12" compares 30 with MAX_VALUE, then 12 with 30, ends with n = 2
        // and returns true. Equal counts pass, and a single row returns false.
        for (; sold.find(); n++) {
            int next = Integer.parseInt(sold.group(1));
            if (next > last) {
                return false;
            }
            last = next;
        }
        return n > 1;
    }

    private static void tapRow(AdapterView<?> list, String text) {
        clickRow(list, text);
        // Waits a fixed 700 ms, because the tapped row's answer may change nothing that a
        // condition could test.
        settle();
    }

    /** One finger drag on a view, from y to y. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // Four points: down at fromY, a first move a tenth of the way, a move to toY, and an up at
        // toY. For drag(refresh, 20, 400) that gives 20, 58, 400, 400, at 20 ms steps.
        float[] ys = {fromY, fromY + (toY - fromY) / 10, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The device loses or regains its network: the server is out of reach while offline. */
    private static void offline(boolean off) {
        // The saved property wins when it is already set, so repeated calls keep the first real
        // port rather than "1". One of the two properties must be set, since setProperty throws on
        // a null value.
        String port = System.getProperty("server.port.saved", System.getProperty("http.proxyPort"));
        System.setProperty("server.port.saved", port);
        // Answers already in flight hand their connections back to the pool first, so evictAll can
        // close them.
        quiet(); // answers on their way give their connections back to the pool first
        // Without eviction, pooled connections would still reach the server and the offline state
        // would not take hold.
        ConnectionPool.getDefault().evictAll();
        System.setProperty("http.proxyPort", off ? "1" : port);
    }
}
