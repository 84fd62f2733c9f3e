/*
 * These Robolectric tests drive the takeaway app's screens through ordering and what follows it.
 * They cover building a cart in a shop, confirming with a delivery time, note, address and red
 * packet, placing and paying, then listing, tracking, cancelling, urging, confirming, complaining
 * about and rating orders. Most tests log in, open MainActivity, and then click views and read
 * their texts through helpers statically imported from Screens and the private ones at the end.
 * After each click the main looper is idled so posted UI work runs before anything is asserted.
 * When one screen opens another, the one left behind is paused and later resumed through resume(),
 * so its onResume work is what the assertions see. Before each test the default time zone is set
 * so the local clock reads 10:05, and after each test it is put back.
 */
package com.brivevel.waimai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivevel.waimai.activity.AddressActivity;
import com.brivevel.waimai.activity.ComplainActivity;
import com.brivevel.waimai.activity.ConfirmOrderActivity;
import com.brivevel.waimai.activity.EvaluationMerchantActivity;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.NoteActivity;
import com.brivevel.waimai.activity.OrderDetailsActivity;
import com.brivevel.waimai.activity.OrderPayActivity;
import com.brivevel.waimai.activity.RedpaperActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.activity.ShopDetailsActivity;
import com.brivevel.waimai.dialog.PayBalanceDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.brivevel.waimai.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16-J25: ordering food and following up on the orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {
    /** A 1x1 PNG for the picker's folder. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
    /**
     * The default zone from before the test, kept so restoreZone can put it back for later tests
     * in the same JVM.
     */
    private TimeZone zone;

    /** The device clock reads 10:05 (shop hours and delivery windows depend on it): a zone of whole minutes. */
    @Before
    public void tenOClock() {
        zone = TimeZone.getDefault();
        // now is the count of minutes past UTC midnight, because currentTimeMillis counts from the
        // UTC epoch and a day has 1440 minutes. The seconds are dropped, so the device reads 10:05
        // plus a few seconds, and the clock keeps running while the test goes on.
        long day = 24 * 60, now = System.currentTimeMillis() / 60000 % day;
        // offset is the number of minutes to add to UTC to reach 10:05 (605), brought into
        // 0..1439. In Java the inner % can give a negative result, which is why day is added and %
        // is taken a second time. For example, at UTC 20:00 now is 1200, 605-1200 = -595, and
        // -595+1440 = 845.
        long offset = ((10 * 60 + 5 - now) % day + day) % day;
        // An offset over 12 hours is taken the other way round, so the zone stays between -12 and
        // +12 hours. In the example 845 becomes 845-1440 = -595, and 20:00 less 9:55 is 10:05. At
        // UTC 02:00 the offset is 485, which makes a +8:05 zone. Minutes times 60000 gives the
        // milliseconds SimpleTimeZone takes, and 720*60000 fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset) * 60000, "device"));
    }

    @After
    public void restoreZone() {
        // Restores the zone whether the test passed or failed.
        TimeZone.setDefault(zone);
    }

    /**
     * The prices follow from the totals. One 片儿川 is 18, and adding a 虾爆鳝面 makes 50, so that dish
     * is 32. Two 片儿川 and one 虾爆鳝面 make 68. One 卤蛋 with one 片儿川 makes 21, so 卤蛋 is 3. The settle
     * button stays hidden until the cart holds something.
     */
    @Test
    public void addDishesToTheCart() {
        login();
        MainActivity main = open(MainActivity.class);
        ActivityController<ShopActivity> ctl = enterShop(main, "老杭州面馆");
        ShopActivity shop = ctl.get();
        ListView menu = (ListView) shop.findViewById(R.id.pinnedListView);
        assertEquals("￥15.0起送", text(shop, R.id.order_sendprice));
        assertEquals(View.GONE, shop.findViewById(R.id.order_settlement).getVisibility());
        // Taking away a dish that is not in the cart is refused with a toast, and the count stays
        // at zero.
        clickIn(row(menu, "片儿川"), R.id.body_sub);
        assertEquals("不能再少啦", toast());
        clickIn(row(menu, "片儿川"), R.id.body_add);
        assertEquals("1", text(shop, R.id.shopcar_msg));
        assertEquals("¥18.0", text(shop, R.id.shopcar_totalprice));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.order_settlement).getVisibility());

        // dish details: one 虾爆鳝面 more, seen in the menu on return
        clickRow(menu, "虾爆鳝面");
        // The shop is paused before the details screen is built, as happens when another activity
        // comes on top. Going back then passes through onResume, where the menu row and total must
        // already show the dish added on the details screen.
        ctl.pause();
        ShopDetailsActivity dish = next(shop, ShopDetailsActivity.class);
        assertEquals("现炒河虾鳝片", text(dish, R.id.details_intro));
        click(dish, R.id.details_add);
        assertEquals("1", text(dish, R.id.details_number));
        click(dish, R.id.title_back);
        resume(ctl);
        assertEquals("1", shown(row(menu, "虾爆鳝面"), R.id.body_number));
        assertEquals("¥50.0", text(shop, R.id.shopcar_totalprice));

        // the cart popup: ± and clear
        click(shop, R.id.shop_order_bottom);
        // The cart is a PopupWindow, not an activity, so it is read from the application's shadow
        // as the latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView cart = (ListView) popup.getContentView().findViewById(R.id.shopcar_list);
        // The popup has one row per dish kind in the cart, here 片儿川 and 虾爆鳝面.
        assertEquals(2, cart.getCount());
        clickIn(row(cart, "片儿川"), R.id.shop_dishes_add);
        assertEquals("¥68.0", shown(popup.getContentView(), R.id.shopcar_totalprice));
        // Clearing the cart closes the popup and sets the badge to 0. A tap on the bottom bar with
        // an empty cart then only toasts and does not reopen the popup.
        clickIn(popup.getContentView(), R.id.order_clean);
        assertFalse(popup.isShowing());
        assertEquals("0", text(shop, R.id.shopcar_msg));
        click(shop, R.id.shop_order_bottom);
        assertEquals("暂无商品", toast());

        // the cart is kept when the shop is left
        clickIn(row(menu, "卤蛋"), R.id.body_add);
        clickIn(row(menu, "片儿川"), R.id.body_add);
        click(shop, R.id.title_back);
        // The shop activity is destroyed before it is entered again, so the badge, total and menu
        // count seen afterwards must come from a cart that outlives the activity instance.
        ctl.pause().stop().destroy();
        shop = enterShop(main, "老杭州面馆").get();
        assertEquals("2", text(shop, R.id.shopcar_msg));
        assertEquals("21.0", text(shop, R.id.shopcar_totalprice));
        assertEquals("1", shown(row((ListView) shop.findViewById(R.id.pinnedListView), "卤蛋"), R.id.body_number));
        click(shop, R.id.order_settlement);
        // Settling starts ConfirmOrderActivity with the cart total as the float extra
        // "totalprice": 3 + 18 = 21.
        Intent confirm = shadowOf(shop).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(21f, confirm.getFloatExtra("totalprice", 0), 0.001);
    }

    /**
     * This shop is not yet open at 10:05. With four items in its cart, the settle tap only toasts
     * and starts no activity.
     */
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

    /**
     * For the first order, goods of 18 + 3 = 21, plus 3 delivery and 1 packing, make 25. The 满20减5
     * packet takes 5 off, leaving 20, which both the pay screen and the stored order show.
     */
    @Test
    public void confirmAndPlaceAnOrder() {
        login();
        MainActivity main = open(MainActivity.class);
        ActivityController<ConfirmOrderActivity> ctl = confirmScreen(main, "片儿川", "卤蛋");
        ConfirmOrderActivity confirm = ctl.get();
        // The fee rows fill in only after the confirm screen has loaded its data, so the test
        // waits for the delivery fee row.
        waitFor(() -> confirm.findViewById(R.id.ll_fright).getVisibility() == View.VISIBLE);
        assertEquals("¥3.0", text(confirm, R.id.tv_fright));
        assertEquals("¥1.0", text(confirm, R.id.tv_packageprice));
        ListView tips = (ListView) confirm.findViewById(R.id.order_tip);

        // delivery time: a window from the dialog
        clickRow(tips, "送达时间");
        Dialog times = ShadowDialog.getLatestDialog();
        ListView windows = (ListView) times.findViewById(R.id.time_select);
        // Item 0 is the as-soon-as-possible entry. Item 1 is the first fixed window, which depends
        // on the 10:05 clock set before the test.
        assertEquals("尽快送达", windows.getAdapter().getItem(0));
        String window = (String) windows.getAdapter().getItem(1);
        assertEquals("11:00-11:15", window);
        clickRow(windows, window);
        assertFalse(times.isShowing());
        assertTrue(texts(tips).contains(window));

        // note: empty is refused, a quick tip is taken
        clickRow(tips, "订单备注");
        // Paused as the note screen comes on top, so resuming later runs the confirm screen's
        // onResume.
        ctl.pause();
        NoteActivity note = next(confirm, NoteActivity.class);
        click(note, R.id.note_sure_btn);
        assertEquals("尚未添加备注", toast());
        // A quick tip fills the note field. The filled text is read back, so the check on the
        // confirm screen needs no copy of the tip.
        click(note, R.id.tip1);
        String noteText = text(note, R.id.note_edit);
        click(note, R.id.note_sure_btn);
        assertTrue(note.isFinishing());
        resume(ctl);
        assertTrue(texts(tips).contains(noteText));

        // address picker
        click(confirm, R.id.confirm_order_address);
        ctl.pause();
        AddressActivity picker = next(confirm, AddressActivity.class);
        ListView addrs = ((PullToRefreshListView) picker.findViewById(R.id.mlistView)).getRefreshableView();
        waitFor(() -> addrs.getCount() > 0);
        // The last address row is taken. Split on " | ", its text gives the name later shown as
        // the title and the start of the address.
        View last = rowAt(addrs, addrs.getCount() - 1);
        String[] chosen = texts(last).split(" \\| ");
        addrs.performItemClick(last, addrs.getCount() - 1, 0);
        assertTrue(picker.isFinishing());
        resume(ctl);
        assertEquals(chosen[0], text(confirm, R.id.title));
        assertTrue(text(confirm, R.id.address).startsWith(chosen[1]));

        // red packet: one whose minimum is not reached is refused, 满20减5 is taken
        click(confirm, R.id.order_hongbao);
        ctl.pause();
        RedpaperActivity packets = next(confirm, RedpaperActivity.class);
        ListView packetList = ((PullToRefreshListView) packets.findViewById(R.id.listview)).getRefreshableView();
        waitFor(() -> packetList.getCount() > 0);
        // The goods come to 21, which is under the 40 minimum, so the picker stays open and
        // toasts. 满20减5 fits and closes it.
        clickRow(packetList, "满40减10红包");
        assertEquals("满40.0元才能使用此红包", toast());
        clickRow(packetList, "满20减5红包");
        assertTrue(packets.isFinishing());
        resume(ctl);
        assertEquals("-¥5.0", shown(confirm.findViewById(R.id.order_hongbao), R.id.common_number));
        assertEquals("¥20.0", text(confirm, R.id.order_pay_price));

        // pay way, then order/create
        click(confirm, R.id.btn_firm_order);
        // The order is refused until a pay way is chosen. Row 0 of the pay ways is the online one.
        assertEquals("选择付款方式", toast());
        clickIn(rowAt((ListView) confirm.findViewById(R.id.order_pay_way), 0), R.id.payway_radio_btn);
        click(confirm, R.id.btn_firm_order);
        // The screen finishes only once the order is created, so the test waits for that instead
        // of asserting straight after the click.
        waitFor(confirm::isFinishing);
        assertEquals("创建订单成功", toast());
        OrderPayActivity pay = next(confirm, OrderPayActivity.class);
        assertEquals("¥20.0", text(pay, R.id.order_pay_discount));
        assertEquals("订单编号：" + pay.getIntent().getStringExtra("order_id"), text(pay, R.id.order_pay_orderid));
        // the order, as the pay screen's back shows it, stores that amount
        click(pay, R.id.title_back);
        // Back on the pay screen opens the order's details. Tab 1 is the details fragment, which
        // holds the stored total.
        View placed = tab(next(pay, OrderDetailsActivity.class), 1);
        assertTrue(texts(placed), texts(placed).contains("合计 ￥20.00"));

        // ¥64 of goods, free delivery, the red packet 满40减10 offered: cash on delivery drops it,
        // from the total as from the order
        ConfirmOrderActivity cash = confirmScreen(main, "虾爆鳝面", "虾爆鳝面").get();
        assertEquals(View.GONE, cash.findViewById(R.id.ll_fright).getVisibility());
        assertEquals("-¥10.0", shown(cash.findViewById(R.id.order_hongbao), R.id.common_number));
        // Row 1 of the pay ways is cash on delivery. Choosing it hides the packet row and drops
        // the 10, so the total goes from 50 to 60.
        clickIn(rowAt((ListView) cash.findViewById(R.id.order_pay_way), 1), R.id.payway_radio_btn);
        assertEquals(View.GONE, cash.findViewById(R.id.order_hongbao).getVisibility());
        assertEquals("¥60.0", text(cash, R.id.order_pay_price));
        click(cash, R.id.btn_firm_order);
        waitFor(cash::isFinishing);
        View cashOrder = tab(next(cash, OrderDetailsActivity.class), 1);
        assertTrue(texts(cashOrder), texts(cashOrder).contains("合计 ￥60.00") && texts(cashOrder).contains("货到付款"));

        // the same paid online: the red packet goes with the order
        ConfirmOrderActivity free = confirmScreen(main, "虾爆鳝面", "虾爆鳝面").get();
        clickIn(rowAt((ListView) free.findViewById(R.id.order_pay_way), 0), R.id.payway_radio_btn);
        // Paid online, the total is the same 60 less the 10 packet.
        assertEquals("¥50.0", text(free, R.id.order_pay_price));
        click(free, R.id.btn_firm_order);
        waitFor(free::isFinishing);
        OrderPayActivity freePay = next(free, OrderPayActivity.class);
        assertEquals("¥50.0", text(freePay, R.id.order_pay_discount));
        click(freePay, R.id.title_back);
        View freeOrder = tab(next(freePay, OrderDetailsActivity.class), 1);
        assertTrue(texts(freeOrder), texts(freeOrder).contains("合计 ￥50.00"));
    }

    /**
     * ¥19 in the balance dialog is the amount the confirm screen put on the order of one 片儿川.
     */
    @Test
    public void payAnOrderFromTheBalance() {
        login();
        OrderPayActivity pay = placeOrder(open(MainActivity.class));
        ListView ways = (ListView) pay.findViewById(R.id.order_pay_listview);
        click(pay, R.id.order_pay_btn);
        assertEquals("选择支付方式", toast());
        // Alipay and WeChat Pay: their billing stand-in answers unpaid, the screen stays
        for (int way = 0; way < 2; way++) {
            // Rows 0 and 1 are the two external ways. They do not pay, so the pay screen must
            // still be open after the looper settles.
            clickIn(rowAt(ways, way), R.id.order_pay_choose);
            click(pay, R.id.order_pay_btn);
            settle();
            assertFalse(pay.isFinishing());
        }
        // Row 2 is the balance, which asks for the pay password in a PayBalanceDialog.
        clickIn(rowAt(ways, 2), R.id.order_pay_choose);
        click(pay, R.id.order_pay_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View box = dialog.getWindow().getDecorView();
        assertEquals("¥19.0", shown(box, R.id.pay_balance_price));
        clickIn(box, R.id.pay_balance_pay);
        assertEquals("密码为空请输入", toast());
        ((EditText) box.findViewById(R.id.pay_balance_edit)).setText("000000");
        clickIn(box, R.id.pay_balance_pay);
        waitFor(() -> "支付密码错误".equals(toast()));
        ((EditText) box.findViewById(R.id.pay_balance_edit)).setText(PASSWORD);
        clickIn(box, R.id.pay_balance_pay);
        waitFor(pay::isFinishing);
        assertEquals("余额支付成功", toast());
        assertFalse(dialog.isShowing());
        // the order's details, as the pay screen opens them: the amount paid and how
        View paid = tab(open(OrderDetailsActivity.class, new Intent().putExtra("order_id", pay.getIntent().getStringExtra("order_id"))), 1);
        assertTrue(texts(paid), texts(paid).contains("合计 ￥19.00") && texts(paid).contains("余额支付"));
    }

    /**
     * The orders tab shows pages of ten: the refresh leaves exactly 10 rows, and a pull-up adds
     * more.
     */
    @Test
    public void listMyOrders() {
        login();
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        // Lets the home screen's first loads end before the tab is switched, so their results do
        // not land mid-test.
        quiet();
        click(main, R.id.order_page);
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.tocomplete_listview);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getCount() > 0);
        assertTrue(texts(rowAt(list, 0)).contains("老杭州面馆"));
        // paging: enough orders of my own for a second page, then pull up at the end of the first
        int missing = 11 - list.getCount();
        click(main, R.id.home_page);
        ShopActivity shop = enterShop(main, "老杭州面馆").get();
        // MainActivity is paused while orders are placed from the shop on top of it.
        ctl.pause();
        for (int i = 0; i < missing; i++) {
            order(shop);
        }
        resume(ctl);
        click(main, R.id.order_page);
        quiet();
        pull(pull, false); // a refresh, which also allows paging again after the short first page
        quiet();
        // After the refresh the first page holds exactly ten of the orders.
        assertEquals(10, list.getCount());
        pull(pull, true);
        waitFor(() -> list.getCount() > 10);
        // the completed tab
        click(main, R.id.order_complete);
        ListView done = ((PullToRefreshListView) main.findViewById(R.id.complete_listview)).getRefreshableView();
        waitFor(() -> done.getCount() > 0);
        // A cancelled order is listed under the completed tab with its status.
        assertTrue(texts(row(done, "武林小炒")).contains("已取消"));
        assertTrue(texts(row(done, "老杭州面馆", "订单已评价")).contains("￥30.0"));
    }

    /**
     * Logs in by hand as an account with no orders, instead of through login(), so the tab shows
     * its empty panel.
     */
    @Test
    public void noOrdersShowsTheEmptyPanel() {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phonenumber, "13900139000");
        type(login, R.id.login_password, "654321");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.order_page);
        View empty = main.findViewById(R.id.nomsg);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("居然没有新订单", text(main, R.id.nomsg_txt));
        click(main, R.id.nomsg_commitbtn);
        // The empty panel's button restarts MainActivity with page "0", the home tab.
        assertEquals("0", next(main, MainActivity.class).getIntent().getStringExtra("page"));
    }

    /**
     * Uses a rated order from the completed list, whose progress log holds the shop's and the
     * courier's phone rows.
     */
    @Test
    public void trackAnOrderAndCallTheShopOrCourier() {
        login();
        OrderDetailsActivity details = openOrder(open(MainActivity.class), true, "老杭州面馆", "订单已评价");
        ListView logs = (ListView) details.findViewById(R.id.schedule_listview);
        waitFor(() -> logs.getCount() > 0);
        assertEquals("订单完成", text(details, R.id.schedule_status));
        assertTrue(texts(logs).contains("商家已接单"));
        // the shop's phone: the dialog's 取消 calls nobody, 确认 calls
        clickIn(row(logs, "商家电话"), R.id.schedule_phone);
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定拨打商家电话0571-87000001?", shown(box, R.id.title));
        clickIn(box, R.id.negative);
        assertNull(shadowOf(details).getNextStartedActivity());
        clickIn(row(logs, "商家电话"), R.id.schedule_phone);
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.positive);
        // The positive button starts ACTION_CALL with a tel: URI built from the number shown in
        // the dialog.
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0571-87000001", call.getDataString());
        // the courier's
        clickIn(row(logs, "配送电话"), R.id.schedule_phone);
        clickIn(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.positive);
        assertEquals("tel:13700000002", shadowOf(details).getNextStartedActivity().getDataString());
        // the details tab
        click(details, R.id.text2);
        String info = texts(tab(details, 1));
        assertTrue(info, info.contains("订单号：1008") && info.contains("虾爆鳝面") && info.contains("合计 ￥30.00"));
        assertTrue(info, info.contains("服务地址：杭州市西湖区文三路200号") && info.contains("配送电话13700000002"));
    }

    /**
     * Both tabs load the pending status before the cancel. The details tab then keeps that earlier
     * state, which shows that the server itself refuses a second cancel.
     */
    @Test
    public void cancelAnOrder() {
        login();
        OrderPayActivity pay = placeOrder(open(MainActivity.class));
        click(pay, R.id.title_back);
        OrderDetailsActivity details = next(pay, OrderDetailsActivity.class);
        View progress = tab(details, 0), more = tab(details, 1);
        waitFor(() -> "订单待支付".equals(shown(progress, R.id.schedule_status)));
        waitFor(() -> "订单待支付".equals(shown(more, R.id.details_status)));
        // Cancelling from the progress tab updates that tab and hides its button.
        clickIn(progress, R.id.schedule_exit_order);
        waitFor(() -> "订单已取消".equals(shown(progress, R.id.schedule_status)));
        assertEquals("退单成功", toast());
        assertEquals(View.GONE, progress.findViewById(R.id.schedule_exit_order).getVisibility());
        // the details tab, loaded before, still offers 退单: the server refuses
        click(details, R.id.text2);
        clickIn(more, R.id.details_exit_order);
        waitFor(() -> "订单已取消".equals(toast()));
    }

    /**
     * An order paid from the details screen's own pay button must survive the end of the 30-minute
     * pay window.
     */
    @Test
    public void anOrderPaidFromItsDetailsIsNotCancelledWhenTheCountdownEnds() {
        login();
        OrderPayActivity placed = placeOrder(open(MainActivity.class));
        click(placed, R.id.title_back);
        ActivityController<OrderDetailsActivity> ctl = start(placed, OrderDetailsActivity.class);
        View more = tab(ctl.get(), 1);
        waitFor(() -> "订单待支付".equals(shown(more, R.id.details_status)));
        // The pay button on the details tab opens the pay screen, so the details screen is paused
        // first.
        clickIn(more, R.id.schedule_paybtn);
        ctl.pause();
        OrderPayActivity pay = next(ctl.get(), OrderPayActivity.class);
        clickIn(rowAt((ListView) pay.findViewById(R.id.order_pay_listview), 2), R.id.order_pay_choose);
        click(pay, R.id.order_pay_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        View box = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) box.findViewById(R.id.pay_balance_edit)).setText(PASSWORD);
        clickIn(box, R.id.pay_balance_pay);
        waitFor(pay::isFinishing);
        resume(ctl);
        // After resuming, the reloaded status shows the order waiting to be accepted.
        waitFor(() -> "订单待接单".equals(shown(more, R.id.details_status)));
        // paid, it offers the reminder and complaint bar again
        assertEquals(View.VISIBLE, more.findViewById(R.id.schedule_bottom_ll).getVisibility());
        // the 30 minutes to pay run out: the paid order stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        quiet();
        // A pause and resume reload the status after the window ends, and it must still show the
        // order as paid and waiting.
        ctl.pause();
        resume(ctl);
        quiet();
        assertEquals("订单待接单", shown(more, R.id.details_status));
    }

    /**
     * The second urge comes straight after the first with no time advanced, so it falls inside the
     * five-minute wait and is refused.
     */
    @Test
    public void urgeAnOrder() {
        login();
        View progress = tab(openOrder(open(MainActivity.class), false, "已接单"), 0);
        waitFor(() -> "订单已接单".equals(shown(progress, R.id.schedule_status)));
        clickIn(progress, R.id.schedule_bottom_reminder);
        waitFor(() -> "催单成功".equals(toast()));
        clickIn(progress, R.id.schedule_bottom_reminder);
        waitFor(() -> "您已催过单了，请5分钟后再试".equals(toast()));
    }

    /**
     * As with the cancel, the details tab loaded before the confirm still offers the button, so
     * the second confirm is refused by the server.
     */
    @Test
    public void confirmDelivery() {
        login();
        OrderDetailsActivity details = openOrder(open(MainActivity.class), false, "已送达");
        View progress = tab(details, 0), more = tab(details, 1);
        waitFor(() -> "配送完成".equals(shown(progress, R.id.schedule_status)));
        assertEquals(View.VISIBLE, progress.findViewById(R.id.schedule_bottom_service).getVisibility());
        clickIn(progress, R.id.schedule_service_pay);
        waitFor(() -> "订单完成".equals(shown(progress, R.id.schedule_status)));
        assertEquals("确认送达成功", toast());
        assertEquals(View.GONE, progress.findViewById(R.id.schedule_bottom_service).getVisibility());
        // the details tab, loaded before, still offers 确认送达: the server refuses
        click(details, R.id.text2);
        clickIn(more, R.id.schedule_service_pay);
        waitFor(() -> "订单已完成".equals(toast()));
    }

    /**
     * Submitting checks the complaint type first and then the content, each with its own toast.
     */
    @Test
    public void complainAboutAnOrder() {
        login();
        OrderDetailsActivity details = openOrder(open(MainActivity.class), true, "老杭州面馆", "订单已评价");
        View progress = tab(details, 0);
        waitFor(() -> "订单完成".equals(shown(progress, R.id.schedule_status)));
        clickIn(progress, R.id.schedule_bottom_complain);
        ComplainActivity complain = next(details, ComplainActivity.class);
        click(complain, R.id.complain_commit);
        assertEquals("选择投诉类型", toast());
        clickIn(row((ListView) complain.findViewById(R.id.lv_complain), "投诉其他"), R.id.complain_radio_btn);
        click(complain, R.id.complain_commit);
        assertEquals("输入投诉内容", toast());
        type(complain, R.id.et_complain_content, "汤洒了一半");
        click(complain, R.id.complain_commit);
        waitFor(complain::isFinishing);
        assertEquals("投诉提交成功", toast());
    }

    @Test
    public void rateAShopWithPhotos() throws Exception {
        // Four small PNG files are written to the public Pictures folder so the image picker lists
        // them. They are picked later by their names, dish1 to dish4.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (int i = 1; i <= 4; i++) {
            Files.write(new File(pictures, "dish" + i + ".png").toPath(), Base64.getDecoder().decode(PNG));
        }
        login();
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        quiet();
        click(main, R.id.order_page);
        click(main, R.id.order_complete);
        ListView done = ((PullToRefreshListView) main.findViewById(R.id.complete_listview)).getRefreshableView();
        waitFor(() -> done.getCount() > 0);
        // The row shows its completion date as yyyy.MM.dd.
        assertTrue(texts(row(done, "西湖甜品屋", "评价得积分")).matches(".*订单已完成 \\d{4}\\.\\d\\d\\.\\d\\d.*"));
        clickIn(row(done, "西湖甜品屋", "评价得积分"), R.id.button);
        // Paused as the rating screen comes on top, so the completed list can refresh on resume.
        ctl.pause();
        EvaluationMerchantActivity rate = next(main, EvaluationMerchantActivity.class);
        assertEquals("西湖甜品屋", text(rate, R.id.merchant_name));
        ((RatingBar) rate.findViewById(R.id.rating_bar_taste)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.rating_bar_service)).setRating(4);
        type(rate, R.id.envaluate_edit, "杨枝甘露很香");
        click(rate, R.id.ll_send_time);
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.time_select), "1小时10分钟");
        assertEquals("1小时10分钟送达", text(rate, R.id.tv_send_time));
        // photos: the add tile opens the picker; with four chosen the tile is gone
        RecyclerView photos = (RecyclerView) rate.findViewById(R.id.recycler_view);
        // While no photo is chosen, child 0 of the recycler is the add tile.
        clickIn(photos.getChildAt(0), R.id.iv_photo);
        ShadowActivity.IntentForResult ask = shadowOf(rate).getNextStartedActivityForResult();
        // The picker is built from the exact intent the rating screen started for a result, so it
        // runs with the settings that screen sent.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, ask.intent).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker's views are reached by position: the page is the first child of the content
        // view, and child 1 of the page is the list of images.
        ListView images = (ListView) page.getChildAt(1);
        for (int i = 1; i <= 4; i++) {
            clickRow(images, "dish" + i + ".png");
        }
        // Child 1 of the page's first child ends the pick. performClick returns true only if a
        // click listener ran.
        assertTrue(((ViewGroup) page.getChildAt(0)).getChildAt(1).performClick());
        // The picker's result code and intent are handed back to the rating screen for the same
        // request intent, then the looper is idled so the photo list updates.
        shadowOf(rate).receiveResult(ask.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, photos.getAdapter().getItemCount()); // four photos and no add tile
        // the multipart upload, then the order shows as rated
        click(rate, R.id.button);
        waitFor(rate::isFinishing);
        assertEquals("评论成功", toast());
        // a second rating page for the same order: the server refuses it, and the page stays
        EvaluationMerchantActivity again = open(EvaluationMerchantActivity.class, rate.getIntent());
        click(again, R.id.button);
        waitFor(() -> "评论失败".equals(toast()));
        assertFalse(again.isFinishing());
        resume(ctl);
        // Resuming MainActivity reloads the completed list, where the order now shows as rated.
        waitFor(() -> findRow(done, "西湖甜品屋", "订单已评价") != null);
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the shop's row in the home list and opens the shop page once its menu is shown. */
    private static ActivityController<ShopActivity> enterShop(MainActivity main, String title) {
        // Waits for the home list to load before looking up the shop's row by its title.
        ListView shops = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> shops.getCount() > 0);
        clickRow(shops, title);
        ActivityController<ShopActivity> ctl = start(main, ShopActivity.class);
        ListView menu = (ListView) ctl.get().findViewById(R.id.pinnedListView);
        // Waits for the menu to load so callers can find dish rows in it at once.
        waitFor(() -> menu.getCount() > 0);
        return ctl;
    }

    /** From the home list: the dishes into the cart of 老杭州面馆, then its settle button. */
    private static ActivityController<ConfirmOrderActivity> confirmScreen(MainActivity main, String... dishes) {
        // Always uses 老杭州面馆. A dish named twice is added twice, so two 虾爆鳝面 make a quantity of 2.
        ShopActivity shop = enterShop(main, "老杭州面馆").get();
        ListView menu = (ListView) shop.findViewById(R.id.pinnedListView);
        for (String dish : dishes) {
            clickIn(row(menu, dish), R.id.body_add);
        }
        click(shop, R.id.order_settlement);
        // Returns the controller so the caller can pause the confirm screen when it opens another.
        return start(shop, ConfirmOrderActivity.class);
    }

    /** J17 in short: one 片儿川 (no red packet reaches it), paid online; the pay screen it opens. */
    private static OrderPayActivity placeOrder(MainActivity main) {
        // The confirm screen that order returns has already started the pay screen, which next
        // builds.
        return next(order(enterShop(main, "老杭州面馆").get()), OrderPayActivity.class);
    }

    /** On a shop page of 老杭州面馆: one 片儿川, settled and placed, paid online. */
    private static ConfirmOrderActivity order(ShopActivity shop) {
        // One 片儿川 makes goods of 18, under the minimum of every red packet seen in these tests.
        clickIn(row((ListView) shop.findViewById(R.id.pinnedListView), "片儿川"), R.id.body_add);
        click(shop, R.id.order_settlement);
        ConfirmOrderActivity confirm = next(shop, ConfirmOrderActivity.class);
        ListView ways = (ListView) confirm.findViewById(R.id.order_pay_way);
        // The pay ways load with the screen, so row 0 exists only after the wait.
        waitFor(() -> ways.getCount() > 0);
        clickIn(rowAt(ways, 0), R.id.payway_radio_btn);
        click(confirm, R.id.btn_firm_order);
        waitFor(confirm::isFinishing);
        return confirm;
    }

    /** The order tab (its completed list or not), the order's row, paging on as needed: its details screen. */
    private static OrderDetailsActivity openOrder(MainActivity main, boolean completed, String... shows) {
        // completed picks between the completed list and the in-progress list, which have
        // different view ids.
        click(main, R.id.order_page);
        if (completed) {
            click(main, R.id.order_complete);
        }
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(completed ? R.id.complete_listview : R.id.tocomplete_listview);
        ListView list = pull.getRefreshableView();
        waitFor(() -> list.getCount() > 0);
        // Lets the first load end so the count read in the loop is final.
        quiet();
        int seen;
        // Pulls up page by page until a row matches all of shows, or until a pull-up adds no rows.
        // clickRow then fails if the order was never found.
        do {
            seen = list.getCount();
            if (findRow(list, shows) != null) {
                break;
            }
            pull(pull, true);
            // Waits for the loading footer text to go before the row count is compared.
            waitFor(() -> !texts(pull).contains("正在载入"));
        } while (list.getCount() > seen);
        clickRow(list, shows);
        return next(main, OrderDetailsActivity.class);
    }

    /** The root view of a tab (0 progress, 1 details) of the order details screen. */
    private static View tab(OrderDetailsActivity details, int index) {
        // Indexes the fragment manager's list, so this depends on the order the fragments were
        // added: 0 is progress and 1 is details.
        return details.getSupportFragmentManager().getFragments().get(index).getView();
    }

    /** Back on a screen: it resumes and redraws. */
    private static void resume(ActivityController<?> ctl) {
        ctl.resume();
        // Idling runs the work posted from onResume, such as reloads, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickIn(View root, int id) {
        // performClick returns true only if a click listener was set and ran. The idle then runs
        // the work that click posted.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown(View root, int id) {
        // Reads from any root view, such as popup content, a dialog's decor view or a list row,
        // not only from an activity.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
