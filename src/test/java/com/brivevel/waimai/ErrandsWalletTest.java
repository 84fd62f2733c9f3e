/*
 * Robolectric tests for the errand (run tab), wallet, red-packet and points screens, driven
 * through their views with the shared Screens helpers. Results are checked through toasts, HUD
 * text and list rows. Most tests log in, then reach each screen from a new MainActivity through
 * runTab or mine and take each next screen from the one that started it. When a started screen
 * finishes, back hands its result to the caller, or resume reruns the caller's onResume. Lists are
 * found by list, which searches a view tree depth first for the first AdapterView, so row and
 * clickRow work whether given a pull-to-refresh view, a tab or the list itself.
 */
package com.brivevel.waimai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brivevel.waimai.activity.AddressActivity;
import com.brivevel.waimai.activity.BalanceActivity;
import com.brivevel.waimai.activity.ConfirmOrderActivity;
import com.brivevel.waimai.activity.ExChangeActivity;
import com.brivevel.waimai.activity.IntegralActivity;
import com.brivevel.waimai.activity.IntegralExchangeActivity;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.MallListActivity;
import com.brivevel.waimai.activity.MapActivity;
import com.brivevel.waimai.activity.PhotoViewActivity;
import com.brivevel.waimai.activity.ProductDetailsActivity;
import com.brivevel.waimai.activity.PullDownActivity;
import com.brivevel.waimai.activity.RechargeActivity;
import com.brivevel.waimai.activity.RecordActivity;
import com.brivevel.waimai.activity.RedpaperActivity;
import com.brivevel.waimai.activity.RunMapActivity;
import com.brivevel.waimai.activity.RunOrderActivity;
import com.brivevel.waimai.activity.RunOrderDetailsActivity;
import com.brivevel.waimai.activity.RunOrderPayActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.activity.SongActivity;
import com.brivevel.waimai.dialog.PayBalanceDialog;
import com.brivevel.waimai.fragment.RunOrderDetailsFragment;
import com.brivevel.waimai.fragment.RunOrderScheduleFragment;
import com.brivevel.waimai.widget.CycleWheelView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static com.brivevel.waimai.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J26-J37: errands, wallet, red packets and points. */
@RunWith(RobolectricTestRunner.class)
public class ErrandsWalletTest {

    @Test
    public void sendAnErrandFromTheRunTab() throws Exception {
        login();
        SongActivity song = runTab(R.id.run_song, SongActivity.class);
        // The fee starts at 8￥ before anything is filled in.
        waitFor(() -> text(song, R.id.money_text).equals("8￥"));
        // Submitting the empty form is refused with the pickup-time message.
        click(song, R.id.button);
        assertEquals("取件时间不能为空", toast());
        // Both times are set for tomorrow; the pickup time reads back as "明天 10:30".
        pickTime(song, R.id.get_time_layout, 10, 30);
        pickTime(song, R.id.out_time_layout, 11, 0);
        assertEquals("明天 10:30", text(song, R.id.get_time));
        // pickPlace searches each place by name and takes the row that shows it; the delivery
        // field then holds that place's street address.
        pickPlace(song, R.id.get_addr_layout, "武林广场");
        pickPlace(song, R.id.out_addr_layout, "断桥");
        assertEquals("杭州市西湖区北山街", text(song, R.id.out_addr));
        type(song, R.id.get_plate, "1号门");
        type(song, R.id.get_name, "张三");
        type(song, R.id.get_phone, "13800138000");
        type(song, R.id.out_plate, "亭子边");
        type(song, R.id.out_name, "李四");
        type(song, R.id.out_phone, "13900139000");
        type(song, R.id.require_Edit, "送一份合同");
        type(song, R.id.weight_Edit, "8");
        // With both places and a weight of 8 filled in, the distance reads 1.00 km and the fee has
        // risen from 8 to 14.
        assertEquals("1.00千米", text(song, R.id.distance_text));
        assertEquals("14￥", text(song, R.id.money_text));
        // the microphone: the recorder writes its file while the button is held for a second
        View mic = song.findViewById(R.id.microphone);
        // The two touch events carry times 0 and 1100 ms, and the real 1.1 s sleep runs between
        // them while the button is held; the length shown afterwards is "1s".
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The file is written at brivevel.mp3 in external storage while the button is down, so it
        // exists when the button is released.
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + "/brivevel.mp3")) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        Thread.sleep(1100);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("1s", text(song, R.id.time_text));
        // a photo on the device, picked through the image selector
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "parcel.png"));
        ImageView addImage = song.findViewById(R.id.addimage);
        // The placeholder drawable is kept to prove afterwards that picking replaced the image.
        Object placeholder = addImage.getDrawable();
        click(song, R.id.addimage);
        MultiImageSelectorActivity selector = next(song, MultiImageSelectorActivity.class);
        clickRow(selector.findViewById(android.R.id.content), "parcel.png");
        // back checks that the selector finished and hands its result to SongActivity.
        back(song, selector);
        assertNotSame(placeholder, addImage.getDrawable());

        // Submitting the full form finishes the screen and opens the errand list, where the new
        // errand waits for payment.
        click(song, R.id.button);
        waitFor(song::isFinishing);
        assertEquals("下单成功", toast());
        RunOrderActivity orders = next(song, RunOrderActivity.class);
        View ongoing = orders.findViewById(R.id.tocomplete_listview);
        waitFor(() -> list(ongoing).getCount() > 0);
        assertTrue(texts(row(ongoing, "送一份合同")).contains("去支付"));
        // the upload carried the voice note and the photo
        clickRow(ongoing, "送一份合同");
        // The new errand's details tab shows the fee 14.00, the 1 s voice length and the uploaded
        // photo.
        View details = page(next(orders, RunOrderDetailsActivity.class), 1);
        waitFor(() -> texts(details).contains("14.00"));
        assertEquals("1s", ((TextView) details.findViewById(R.id.tv_voice_time)).getText().toString());
        waitFor(() -> ((ImageView) details.findViewById(R.id.iv_photo)).getDrawable() != null);
    }

    @Test
    public void listMyErrands() {
        login();
        RunOrderActivity orders = runTab(R.id.run_orders, RunOrderActivity.class);
        View ongoing = orders.findViewById(R.id.tocomplete_listview);
        waitFor(() -> list(ongoing).getCount() > 0);
        String buy = texts(row(ongoing, "帮买一箱牛奶和一袋苹果"));
        // A buying errand's row shows its goods label and a balance-payment button; if the check
        // fails, the message is the row's text.
        assertTrue(buy, buy.contains("购货商品") && buy.contains("支付尾款"));
        assertTrue(texts(row(ongoing, "送一束花")).contains("配送中"));
        click(orders, R.id.order_complete);
        // The completed tab is page 1 of the order ViewPager.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.order_viewpager)).getCurrentItem());
        assertTrue(texts(row(orders.findViewById(R.id.complete_listview), "送一个蛋糕")).contains("已完成"));
    }

    @Test
    public void trackAnErrandWithItsPhotoAndVoiceNote() {
        login();
        RunOrderActivity orders = runTab(R.id.run_orders, RunOrderActivity.class);
        View ongoing = orders.findViewById(R.id.tocomplete_listview);
        waitFor(() -> list(ongoing).getCount() > 0);
        clickRow(ongoing, "送一束花");
        RunOrderDetailsActivity detail = next(orders, RunOrderDetailsActivity.class);
        // Page 0 is the progress tab and page 1 the details tab, both views of fragments already
        // added.
        View schedule = page(detail, 0), details = page(detail, 1);
        waitFor(() -> texts(schedule).contains("配送员正在配送"));
        assertTrue(texts(schedule).contains("配送中") && texts(schedule).contains("已支付"));
        // Tapping R.id.text2 must leave the progress tab's status lines as they were.
        click(detail, R.id.text2);
        assertTrue(texts(schedule), texts(schedule).contains("配送中") && texts(schedule).contains("已支付"));
        assertEquals("4s", ((TextView) details.findViewById(R.id.tv_voice_time)).getText().toString());
        // pickup from 张三, delivery to 赵六
        assertEquals("张三", ((TextView) details.findViewById(R.id.tv_contact_name_one)).getText().toString());
        // the device plays the 4 s clip at the errand's voice address
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/attachs/paotui/2003_voice.amr"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        // ShadowMediaPlayer reports the clip at that address as 4000 ms long, with no preparation
        // delay. The voice row must be unclickable while the clip plays and clickable again once 5
        // s of looper time, more than the 4 s clip, have passed.
        View voice = details.findViewById(R.id.yuying);
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(voice.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(voice.isClickable());
        // Tapping the loaded photo opens it full size, and tapping the full-size view closes it.
        ImageView photo = details.findViewById(R.id.iv_photo);
        waitFor(() -> photo.getDrawable() != null);
        photo.performClick();
        PhotoViewActivity big = next(detail, PhotoViewActivity.class);
        click(big, R.id.iv_photo);
        assertTrue(big.isFinishing());

        // an errand without photo or voice note: no voice row, and the photo opens nothing
        click(orders, R.id.order_complete);
        clickRow(orders.findViewById(R.id.complete_listview), "送一个蛋糕");
        RunOrderDetailsActivity cake = next(orders, RunOrderDetailsActivity.class);
        // The errand's own text appearing in the details tab marks the details as loaded.
        View cakeDetails = page(cake, 1);
        waitFor(() -> texts(cakeDetails).contains("送一个蛋糕"));
        assertEquals(View.GONE, cakeDetails.findViewById(R.id.yuying).getVisibility());
        cakeDetails.findViewById(R.id.iv_photo).performClick();
        assertNull(shadowOf(cake).getNextStartedActivity());
    }

    @Test
    public void payAnErrandFromTheBalance() {
        login();
        RunOrderActivity orders = runTab(R.id.run_orders, RunOrderActivity.class);
        View ongoing = orders.findViewById(R.id.tocomplete_listview);
        waitFor(() -> list(ongoing).getCount() > 0);
        row(ongoing, "送一份文件，请勿折叠").findViewById(R.id.button).performClick();
        RunOrderPayActivity pay = next(orders, RunOrderPayActivity.class);
        // The pay screen shows the errand's fee, ¥14.0.
        assertEquals("¥14.0", text(pay, R.id.order_pay_discount));
        // With no way chosen, paying is refused with a toast asking for one.
        click(pay, R.id.order_pay_btn);
        assertEquals("选择支付方式", toast());
        // Alipay: the billing service answers unpaid, and the screen stays
        chooseWay(pay, 0);
        click(pay, R.id.order_pay_btn);
        settle();
        assertFalse(pay.isFinishing());
        // Way 2 is the balance: paying opens PayBalanceDialog, which repeats the price and takes
        // the account password.
        chooseWay(pay, 2);
        click(pay, R.id.order_pay_btn);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("¥14.0", ((TextView) dialog.findViewById(R.id.pay_balance_price)).getText().toString());
        ((TextView) dialog.findViewById(R.id.pay_balance_edit)).setText(PASSWORD);
        dialog.findViewById(R.id.pay_balance_pay).performClick();
        // Paying from the balance finishes the screen; a fresh list then shows the errand awaiting
        // a courier.
        waitFor(pay::isFinishing);
        assertEquals("余额支付成功", toast());
        View again = runTab(R.id.run_orders, RunOrderActivity.class).findViewById(R.id.tocomplete_listview);
        waitFor(() -> list(again).getCount() > 0);
        assertTrue(texts(row(again, "送一份文件，请勿折叠")).contains("待接单"));
    }

    @Test
    public void cancelAnErrand() {
        login();
        RunOrderActivity orders = runTab(R.id.run_orders, RunOrderActivity.class);
        View ongoing = orders.findViewById(R.id.tocomplete_listview);
        waitFor(() -> list(ongoing).getCount() > 0);
        clickRow(ongoing, "送钥匙");
        RunOrderDetailsActivity detail = next(orders, RunOrderDetailsActivity.class);
        View schedule = page(detail, 0), details = page(detail, 1);
        // The test waits for the details tab's cancel link, then uses the progress tab's own
        // cancel link.
        waitFor(() -> details.findViewById(R.id.details_exit_order).getVisibility() == View.VISIBLE);
        schedule.findViewById(R.id.run_schedule_exit_order).performClick();
        // The cancel link asks for confirmation in a dialog, confirmed through its R.id.positive
        // view.
        dialogClick(R.id.positive);
        waitFor(() -> texts(schedule).contains("已取消"));
        assertEquals("退单成功", toast());
        // The progress tab then shows the errand cancelled, with the fee returned to the balance.
        assertTrue(texts(schedule).contains("费用已退回余额"));
        // the other tab still shows the cancel link it loaded before: the server refuses it now
        click(detail, R.id.text2);
        details.findViewById(R.id.details_exit_order).performClick();
        dialogClick(R.id.positive);
        waitFor(() -> "订单已取消".equals(toast()));
    }

    @Test
    public void confirmAnErrandIsDone() {
        login();
        // a list loaded before the errand gets confirmed (e.g. on the user's other phone)
        View stale = runTab(R.id.run_orders, RunOrderActivity.class).findViewById(R.id.tocomplete_listview);
        // Two lists, each opened from its own MainActivity: stale stays untouched while the errand
        // is confirmed from ongoing.
        RunOrderActivity orders = runTab(R.id.run_orders, RunOrderActivity.class);
        View ongoing = orders.findViewById(R.id.tocomplete_listview);
        waitFor(() -> list(ongoing).getCount() > 0 && list(stale).getCount() > 0);
        // For an errand awaiting the user's confirmation, the row's button reads "确认订单";
        // confirming removes the errand from the ongoing list, and a fresh list shows it
        // completed.
        View done = row(ongoing, "送充电器").findViewById(R.id.button);
        assertEquals("确认订单", ((TextView) done).getText().toString());
        done.performClick();
        waitFor(() -> "订单确认成功".equals(toast()));
        assertFalse(texts(list(ongoing)).contains("送充电器"));
        RunOrderActivity again = runTab(R.id.run_orders, RunOrderActivity.class);
        View complete = again.findViewById(R.id.complete_listview);
        waitFor(() -> list(complete).getCount() > 0);
        assertTrue(texts(row(complete, "送充电器")).contains("已完成"));

        // The stale list still offers the button, and the server refuses it with the
        // already-completed toast.
        row(stale, "送充电器").findViewById(R.id.button).performClick();
        waitFor(() -> "订单已完成".equals(toast()));
    }

    @Test
    public void seeMyBalanceAndItsLog() {
        login();
        BalanceActivity balance = mine(R.id.mine_mymoney, BalanceActivity.class);
        View log = balance.findViewById(R.id.listview);
        waitFor(() -> list(log).getCount() > 0);
        // The balance must show two decimals, such as 100.00.
        assertTrue(text(balance, R.id.balance).matches("\\d+\\.\\d\\d"));
        assertTrue(texts(row(log, "账户充值")).contains("+100.00"));
        // pull-up asks for the next page: no row shows twice
        pull((PullToRefreshBase<?>) balance.findViewById(R.id.scrollView), true);
        quiet();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list(log).getCount(); i++) {
            rows.add(texts(row(log, i)));
        }
        // The set of row texts is as large as the list only if no two rows read the same; the
        // failure message lists every row.
        assertEquals(rows.toString(), new HashSet<String>(rows).size(), rows.size());
    }

    @Test
    public void rechargeGoesToTheBillingServiceWhichAnswersUnpaid() {
        login();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.mine_page);
        // main is kept so the test can come back to the same MainActivity and open the balance
        // again afterwards.
        click(main, R.id.mine_mymoney);
        BalanceActivity balance = next(main, BalanceActivity.class);
        waitFor(() -> list(balance.findViewById(R.id.listview)).getCount() > 0);
        // The balance before recharging is kept for comparison at the end.
        String before = text(balance, R.id.balance);
        click(balance, R.id.recharge_button);
        RechargeActivity recharge = next(balance, RechargeActivity.class);
        View packages = recharge.findViewById(R.id.recharge_listview);
        // Three recharge packages load; one with a bonus red packet and the WeChat way are chosen
        // through their rows' radio buttons.
        waitFor(() -> list(packages).getCount() == 3);
        row(packages, "充100送15元红包一个").findViewById(R.id.recharge_radio_btn).performClick();
        row(recharge.findViewById(R.id.recway_listview), "微信支付").findViewById(R.id.recharge_radio_btn).performClick();
        click(recharge, R.id.button);
        // The waiting HUD must go away; it ends empty with the screen still open, so nothing was
        // paid.
        waitFor(() -> !hud().equals("请稍后"));
        assertEquals("", hud());
        assertFalse(recharge.isFinishing());
        click(main, R.id.mine_mymoney);
        BalanceActivity after = next(main, BalanceActivity.class);
        waitFor(() -> list(after.findViewById(R.id.listview)).getCount() > 0);
        // A fresh balance screen shows the same amount as before.
        assertEquals(before, text(after, R.id.balance));
    }

    @Test
    public void redPacketsListRedeemAndPickForAnOrder() {
        login();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.mine_page);
        click(main, R.id.mine_myredpaper);
        RedpaperActivity packets = next(main, RedpaperActivity.class);
        waitFor(() -> list(packets.findViewById(R.id.listview)).getCount() > 0);
        // Each packet row shows its spending threshold, such as usable from 20.0.
        assertTrue(texts(row(packets.findViewById(R.id.listview), "满20减5红包")).contains("满20.0元可用"));
        click(packets, R.id.title_tar);
        ExChangeActivity exchange = next(packets, ExChangeActivity.class);
        // Redeeming a code finishes the exchange screen; resuming the packet list reloads it with
        // the new packet.
        type(exchange, R.id.exchange_input_code, "HZ2024");
        click(exchange, R.id.exchange_exchangebtn);
        waitFor(exchange::isFinishing);
        assertEquals("兑换成功", toast());
        resume(packets);
        waitFor(() -> texts(list(packets.findViewById(R.id.listview))).contains("兑换码红包"));

        // picking it for an order of 2 × ¥32 at the first shop
        click(main, R.id.home_page);
        View shops = main.findViewById(R.id.home_listview);
        waitFor(() -> list(shops).getCount() > 0);
        clickRow(shops, "老杭州面馆");
        ShopActivity shop = next(main, ShopActivity.class);
        View menu = shop.findViewById(R.id.pinnedListView);
        waitFor(() -> list(menu).getCount() > 0);
        // Two taps on the add button put two of the dish in the cart.
        row(menu, "虾爆鳝面").findViewById(R.id.body_add).performClick();
        row(menu, "虾爆鳝面").findViewById(R.id.body_add).performClick();
        click(shop, R.id.order_settlement);
        ConfirmOrderActivity confirm = next(shop, ConfirmOrderActivity.class);
        // The confirm screen's red-packet row is visible once the order has loaded.
        waitFor(() -> confirm.findViewById(R.id.order_hongbao).getVisibility() == View.VISIBLE);
        click(confirm, R.id.order_hongbao);
        RedpaperActivity pick = next(confirm, RedpaperActivity.class);
        View choices = pick.findViewById(R.id.listview);
        waitFor(() -> list(choices).getCount() > 0);
        clickRow(choices, "新客红包");
        // An expired packet cannot be picked: the list stays open and shows a toast.
        assertEquals("红包已过期", toast());
        clickRow(choices, "兑换码红包");
        // Picking the redeemed packet closes the list; after resume, the row shows its value
        // subtracted as -¥8.0.
        assertTrue(pick.isFinishing());
        resume(confirm);
        assertEquals("-¥8.0", ((TextView) confirm.findViewById(R.id.order_hongbao).findViewById(R.id.common_number)).getText().toString());
        // the 满减 tier the new total reaches keeps its threshold label
        assertEquals("满35.0", text(confirm, R.id.tv_discount_desc));
    }

    @Test
    public void myPointsAndTheirLog() {
        login();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.mine_page);
        click(main, R.id.mine_myintegral);
        IntegralActivity points = next(main, IntegralActivity.class);
        View log = points.findViewById(R.id.listview);
        waitFor(() -> list(log).getCount() > 0);
        // Points must be a whole number.
        assertTrue(text(points, R.id.integral).matches("\\d+"));
        assertTrue(texts(row(log, "注册赠送")).contains("+500"));
        // The points screen's button closes it and switches MainActivity's pager to page 3.
        click(points, R.id.integral_button);
        assertTrue(points.isFinishing());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void browseThePointsMall() {
        // There is no login here: the mall is browsed logged out.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.found_page);
        View cates = main.findViewById(R.id.find_title_gv), goods = main.findViewById(R.id.find_goods_gv);
        waitFor(() -> list(cates).getCount() == 4 && list(goods).getCount() > 0);
        // The category grid's row texts are joined with " | ", and 10 goods show on the first
        // load.
        assertEquals("生活用品 | 数码配件 | 美食券 | 全部", texts(cates));
        assertEquals(10, list(goods).getCount());
        // A category opens MallListActivity, which must show four goods.
        clickRow(cates, "数码配件");
        MallListActivity mall = next(main, MallListActivity.class);
        View grid = mall.findViewById(R.id.mall_list_gv);
        waitFor(() -> list(grid).getCount() == 4);
        assertTrue(texts(grid).contains("充电宝"));
        // The more button opens PullDownActivity, whose pick is handed back by back; the grid then
        // shows the picked category's goods.
        click(mall, R.id.list_more);
        PullDownActivity categories = next(mall, PullDownActivity.class);
        waitFor(() -> list(categories.findViewById(R.id.list_pull_down)).getCount() == 4);
        clickRow(categories.findViewById(R.id.list_pull_down), "美食券");
        back(mall, categories);
        waitFor(() -> texts(grid).contains("奶茶兑换券"));
        clickRow(grid, "奶茶兑换券");
        ProductDetailsActivity product = next(mall, ProductDetailsActivity.class);
        assertEquals("奶茶兑换券", text(product, R.id.tv_product_title));
        // The product page shows the product's name and its price in points, 90.
        assertEquals("90", text(product, R.id.tv_product_details_points));
        // not logged in: exchanging asks to log in first
        click(product, R.id.exchange_product);
        next(product, LoginActivity.class);
    }

    @Test
    public void exchangePointsForGoodsAndSeeTheRecord() {
        login();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.found_page);
        View goods = main.findViewById(R.id.find_goods_gv);
        waitFor(() -> list(goods).getCount() > 0);
        clickRow(goods, "环保购物袋");
        ProductDetailsActivity product = next(main, ProductDetailsActivity.class);
        click(product, R.id.exchange_product);
        IntegralExchangeActivity exchange = next(product, IntegralExchangeActivity.class);
        // An address is needed: the first row of the address list is picked, which closes the
        // list.
        click(exchange, R.id.select_address);
        AddressActivity addresses = next(exchange, AddressActivity.class);
        View rows = addresses.findViewById(R.id.mlistView);
        waitFor(() -> list(rows).getCount() > 0);
        String address = texts(row(rows, 0));
        clickRow(rows, address);
        assertTrue(addresses.isFinishing());
        resume(exchange);
        // After resume, the contact name shown must be part of that row's text.
        assertTrue(address.contains(text(exchange, R.id.buyer_name)));
        click(exchange, R.id.bt_commit);
        // Committing with no quantity chosen is refused.
        waitFor(() -> "请选择兑换数量".equals(toast()));
        click(exchange, R.id.iv_record_add);
        click(exchange, R.id.iv_record_add);
        // Two taps on the add button bring the points needed to 100.
        assertEquals("100", text(exchange, R.id.tv_need_product_points));
        click(exchange, R.id.bt_commit);
        waitFor(() -> "兑换成功".equals(toast()));
        // The record link is on MainActivity's Found tab; the newest record comes first and joins
        // name, points and unit.
        main.findViewById(R.id.ll_my_record).performClick();
        RecordActivity records = next(main, RecordActivity.class);
        View record = records.findViewById(R.id.record_listview);
        waitFor(() -> list(record).getCount() > 0);
        assertEquals("环保购物袋 | 100 | 积分", texts(row(record, 0)));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsRefused() {
        login();
        // the token kept from an earlier run, which MainActivity restores and the server has forgotten
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("token", "f00d").commit();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.mine_page);
        click(main, R.id.mine_mymoney);
        BalanceActivity balance = next(main, BalanceActivity.class);
        // Each screen reports the refused session in its HUD: the balance, the payment request and
        // the points, each with its own message.
        waitFor(() -> hud().equals("获取数据失败"));
        click(balance, R.id.recharge_button);
        RechargeActivity recharge = next(balance, RechargeActivity.class);
        waitFor(() -> list(recharge.findViewById(R.id.recharge_listview)).getCount() > 0);
        click(recharge, R.id.button);
        waitFor(() -> hud().equals("请求支付失败"));
        click(main, R.id.mine_myintegral);
        next(main, IntegralActivity.class);
        waitFor(() -> hud().equals("加载数据失败"));
        click(main, R.id.run_page);
        RunMapActivity run = next(main, RunMapActivity.class);
        click(run, R.id.run_orders);
        ActivityController<RunOrderActivity> orders = start(run, RunOrderActivity.class);
        // The errand list shows its empty message instead of the errands.
        waitFor(() -> texts(orders.get().findViewById(R.id.order_viewpager)).contains("居然没有新订单"));
        // signed in again, the user comes back to the list and sees the errands
        login();
        // After login() again, pausing and resuming the same list reloads it: the ongoing list
        // shows rows and the empty message is hidden.
        orders.pause().resume();
        View ongoing = orders.get().findViewById(R.id.tocomplete_listview);
        waitFor(() -> ongoing.getVisibility() == View.VISIBLE && list(ongoing).getCount() > 0);
        assertEquals(View.GONE, orders.get().findViewById(R.id.nomsg).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    /** Main → the run tab → one of its buttons. */
    private static <T extends Activity> T runTab(int button, Class<T> expected) {
        // Each call opens a new MainActivity, so every screen reached this way starts from a fresh
        // load.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.run_page);
        RunMapActivity run = next(main, RunMapActivity.class);
        click(run, button);
        return next(run, expected);
    }

    /** Main → the Mine tab → one of its entries. */
    private static <T extends Activity> T mine(int entry, Class<T> expected) {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.mine_page);
        click(main, entry);
        return next(main, expected);
    }

    /** Brings a screen back to the front after the one it started has finished. */
    private static void resume(Activity a) {
        // callActivityOnResume runs the screen's onResume without a controller, so screens that
        // reload on resume do so; idling then runs what that posted.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the wheels of the time picker to tomorrow, hour:minute, and confirms. */
    private static void pickTime(Activity a, int field, int hour, int minute) {
        click(a, field);
        // The latest AlertDialog is the picker just opened; its three wheels are day, hour and
        // minute. Day index 1 gives tomorrow, and the hour and minute are passed as indices, so 10
        // and 30 read back as 10:30.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((CycleWheelView) dialog.findViewById(R.id.cycleWheelView)).setSelection(1);
        ((CycleWheelView) dialog.findViewById(R.id.cycleWheelView1)).setSelection(hour);
        ((CycleWheelView) dialog.findViewById(R.id.cycleWheelView2)).setSelection(minute);
        // The positive button confirms, and idling lets the screen write the time into its field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the place picker from field, searches keyword and takes the first place. */
    private static void pickPlace(Activity a, int field, String keyword) {
        click(a, field);
        // The map is taken as the next activity started by a; its result is handed back by back,
        // which also checks that the map finished.
        MapActivity map = next(a, MapActivity.class);
        type(map, R.id.search_edit, keyword);
        click(map, R.id.search_button);
        View list = map.findViewById(R.id.search_listview);
        waitFor(() -> ((AdapterView<?>) list).getCount() > 0);
        // Clicking the row that shows the keyword finishes the map with that place.
        clickRow(list, keyword);
        back(a, map);
    }

    /** The view of page i of a screen's tabs (fragments in the order they were added). */
    /** The view of the errand details' tab i: 0 progress, 1 details. */
    private static View page(FragmentActivity a, int i) {
        // Any i other than 0 gives the details tab. The first fragment of that class in the
        // support FragmentManager is returned, and an AssertionError naming i is thrown if none
        // has been added yet.
        Class<?> tab = i == 0 ? RunOrderScheduleFragment.class : RunOrderDetailsFragment.class;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + i);
    }

    /** Taps the view with this id in the dialog on top. */
    private static void dialogClick(int id) {
        // The tap goes to the dialog shown most recently; idling then runs what the tap posted.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the radio of row i of the pay screen's ways. */
    private static void chooseWay(Activity pay, int i) {
        // Pay-way rows are counted from 0; these tests use 0 for Alipay and 2 for the balance.
        row(pay.findViewById(R.id.order_pay_listview), i).findViewById(R.id.order_pay_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void back(Activity caller, Activity done) {
        // The done screen must have finished before its result is delivered, with the intent that
        // started it, its result code and its data.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row showing text in the list under root, scrolled into view. */
    private static View row(View root, String text) {
        return Screens.row(list(root), text);
    }

    /** Row i of the list under root, scrolled into view. */
    private static View row(View root, int i) {
        return rowAt(list(root), i);
    }

    private static void clickRow(View root, String text) {
        Screens.clickRow(list(root), text);
    }

    /** The list at root or the first one under it (inside a pull-to-refresh view, a tab, ...). */
    private static AdapterView<?> list(View root) {
        // root itself is returned when it is already a list.
        if (root instanceof AdapterView) {
            return (AdapterView<?>) root;
        }
        // The search is depth first, with children in order: each child is searched in full, and
        // an AssertionError from one only moves on to the next, so the first list found wins. A
        // leaf that is not a list skips the loop and throws, which its parent catches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            try {
                return list(((ViewGroup) root).getChildAt(i));
            } catch (AssertionError notUnderThisChild) {
                // look further
            }
        }
        throw new AssertionError("no list under " + root);
    }
}
