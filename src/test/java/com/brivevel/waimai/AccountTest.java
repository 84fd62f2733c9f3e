/*
 * Robolectric tests that drive the account screens through their views against a running server.
 * They cover password, SMS, registration and WeChat login, password change and recovery, profile
 * edits, addresses, logout and the Mine tab's rows. Each test reaches its screens the way a user
 * would: it starts from MainActivity or LoginActivity and takes each next screen from the one that
 * started it. It then checks toasts, HUD text, view text and the saved login token. Tests that
 * change an account first log in a new one through smsLogin with a freshPhone number, whose code
 * sms reads back from the server's log file, so no two tests edit the same account. Login state is
 * checked both in memory (AccountInfo, Global.token) and in the "userInfo" preferences that
 * prefsToken reads.
 */
package com.brivevel.waimai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivevel.waimai.activity.AboutActivity;
import com.brivevel.waimai.activity.AddressActivity;
import com.brivevel.waimai.activity.ClipActivity;
import com.brivevel.waimai.activity.CollectActivity;
import com.brivevel.waimai.activity.HelpCenterActivity;
import com.brivevel.waimai.activity.IntegralExchangeActivity;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.MapActivity;
import com.brivevel.waimai.activity.MdyPwdActivity;
import com.brivevel.waimai.activity.ModifyActivity;
import com.brivevel.waimai.activity.NameActivity;
import com.brivevel.waimai.activity.NoticeCenterActivity;
import com.brivevel.waimai.activity.OrderDetailsActivity;
import com.brivevel.waimai.activity.PhoneActivity;
import com.brivevel.waimai.activity.ProductDetailsActivity;
import com.brivevel.waimai.activity.RedpaperActivity;
import com.brivevel.waimai.activity.RegisterActivity;
import com.brivevel.waimai.activity.RegistersActivity;
import com.brivevel.waimai.activity.ShareAboutActivity;
import com.brivevel.waimai.activity.ShareActivity;
import com.brivevel.waimai.activity.ShareDetailWebActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.activity.UserActivity;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Global;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;

import static com.brivevel.waimai.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J2-J9 and J38-J42: the account, from logging in to the Mine tab's rows. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void passwordLoginLogsTheUserInEverywhere() {
        // Built with a controller rather than through main(), so the test can later drive this
        // activity's own lifecycle and watch it pick up the login.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = ctl.get();
        quiet();
        click(main, R.id.mine_page);
        click(main, R.id.mine_title);
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.login_phonenumber, PHONE);
        // A wrong password comes first, so the failure HUD is checked before the successful login
        // on the same screen.
        type(login, R.id.login_password, "654321");
        click(login, R.id.login);
        waitFor(() -> hud().contains("登录失败"));
        type(login, R.id.login_password, PASSWORD);
        click(login, R.id.login);
        // The login screen finishing marks success; the token in memory must then match the one
        // saved in the preferences.
        waitFor(login::isFinishing);
        assertTrue(AccountInfo.getInstance().isLogin());
        assertEquals(Global.token, prefsToken());
        // Stopping and restarting MainActivity brings it back to the front, where the Mine tab
        // must show the account's nickname and the logout button.
        ctl.pause().stop().restart().start().resume();
        waitFor(() -> text(main, R.id.mine_login_status).equals("杭州吃货"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.title_right).getVisibility());
    }

    @Test
    public void smsLoginCreatesAndLogsInTheAccount() {
        MainActivity main = main();
        click(main, R.id.mine_page);
        click(main, R.id.mine_title);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.register_text);
        RegisterActivity sms = next(login, RegisterActivity.class);
        // The SMS login screen is RegisterActivity opened from R.id.register_text, told apart from
        // registration by its title.
        assertEquals("短信登录", text(sms, R.id.title_name));
        String phone = freshPhone();
        type(sms, R.id.login_phonenumber, phone);
        click(sms, R.id.code);
        waitFor(() -> "获取验证码成功".equals(toast()));
        // "x" is not a code the server sent, so the first attempt must fail with the
        // wrong-or-expired message before the real code is typed.
        type(sms, R.id.login_verifynumber, "x");
        click(sms, R.id.login);
        waitFor(() -> hud().contains("验证码错误或已过期"));
        type(sms, R.id.login_verifynumber, sms(phone));
        click(sms, R.id.login);
        waitFor(sms::isFinishing);
        assertEquals("登陆成功", toast());
        // A successful SMS login closes the LoginActivity beneath it as well, so the user returns
        // to where they started.
        assertTrue(login.isFinishing());
        assertEquals(phone, AccountInfo.getInstance().loadAccount().mobile);
        assertEquals(Global.token, prefsToken());
    }

    @Test
    public void registerCreatesAnAccountAndLogsIn() {
        MainActivity main = main();
        click(main, R.id.mine_page);
        click(main, R.id.mine_title);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.title_tar);
        RegistersActivity reg = next(login, RegistersActivity.class);
        // PHONE already has an account, so this first attempt, with a made-up code, must be
        // refused as already registered.
        type(reg, R.id.user_name, PHONE);
        type(reg, R.id.user_pwd, "abc123");
        type(reg, R.id.user_code, "123456");
        click(reg, R.id.button);
        waitFor(() -> "该手机号已注册".equals(toast()));
        // A new number with a real code registers, logs the account in and closes both the
        // registration and login screens.
        String phone = freshPhone();
        type(reg, R.id.user_name, phone);
        click(reg, R.id.code);
        waitFor(() -> "获取验证码成功".equals(toast()));
        type(reg, R.id.user_code, sms(phone));
        click(reg, R.id.button);
        waitFor(reg::isFinishing);
        assertEquals("注册成功", toast());
        assertTrue(login.isFinishing());
        assertTrue(AccountInfo.getInstance().isLogin());
        assertEquals(phone, AccountInfo.getInstance().loadAccount().mobile);
        assertEquals(Global.token, prefsToken());
    }

    @Test
    public void wechatLoginEndsWhenWechatNeverAnswers() throws InterruptedException {
        MainActivity main = main();
        click(main, R.id.mine_page);
        click(main, R.id.mine_title);
        // LoginActivity is built from the intent MainActivity started, with a controller, so the
        // test can pause and resume it as a return from WeChat would.
        ActivityController<LoginActivity> ctl = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        LoginActivity login = ctl.get();
        click(login, R.id.login_wechat);
        // Tapping WeChat marks a WeChat login in progress with "0" in Global.wx_login and puts up
        // the redirect HUD.
        assertEquals("0", Global.wx_login);
        assertTrue(hud().contains("正在跳转"));
        ctl.pause().resume(); // back from the WeChat stand-in, which never answers
        assertEquals("", hud());
        // the screen polls on a java.util.Timer, on the real clock, for 20 s
        for (long end = System.currentTimeMillis() + 25000; Global.wx_login != null && System.currentTimeMillis() < end; ) {
            // The wait runs on the real clock for up to 25 s, 5 s past the screen's 20 s timer,
            // and ends early once Global.wx_login is cleared.
            Thread.sleep(100);
        }
        // When the timer gives up, wx_login is null again, the login screen stays open and nobody
        // is logged in.
        assertNull(Global.wx_login);
        assertFalse(login.isFinishing());
        assertFalse(AccountInfo.getInstance().isLogin());
    }

    @Test
    public void changeThenRecoverThePassword() {
        String phone = freshPhone();
        // A new account logged in by SMS, so changing its password touches no other test's
        // account.
        smsLogin(phone);
        MainActivity main = main();
        click(main, R.id.mine_page);
        click(main, R.id.mine_title);
        UserActivity user = next(main, UserActivity.class);
        click(user, R.id.modify_passwd);
        MdyPwdActivity change = next(user, MdyPwdActivity.class);
        assertEquals("修改密码", text(change, R.id.title_name));
        // When changing a password, the form fills in the logged-in account's number and disables
        // the field, so the number cannot be edited here.
        assertEquals(phone, text(change, R.id.phonenumber));
        assertFalse(change.findViewById(R.id.phonenumber).isEnabled());
        // newPassword sets abc123 after first trying the mismatched repeat abc124; a successful
        // change logs the user out, which clears Global.token and leaves an empty token in the
        // preferences.
        LoginActivity login = newPassword(change, "abc123", "abc124");
        assertNull(Global.token);
        assertEquals("", prefsToken());
        // The same MdyPwdActivity, opened from the login screen's forgot link, is the recovery
        // form; its number field is typed in rather than filled in.
        click(login, R.id.login_forget_password);
        MdyPwdActivity forgot = next(login, MdyPwdActivity.class);
        assertEquals("找回密码", text(forgot, R.id.title_name));
        type(forgot, R.id.phonenumber, phone);
        // No mistyped repeat this time; logging in afterwards with the recovered password xyz789
        // must succeed.
        login = newPassword(forgot, "xyz789", null);
        type(login, R.id.login_phonenumber, phone);
        type(login, R.id.login_password, "xyz789");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        assertTrue(AccountInfo.getInstance().isLogin());
    }

    @Test
    public void editNicknamePhoneAndAvatar() throws Exception {
        String phone = freshPhone();
        smsLogin(phone);
        MainActivity main = main();
        click(main, R.id.mine_page);
        click(main, R.id.mine_title);
        // UserActivity is started with a controller so the test can pause and resume it to make it
        // show the edited profile.
        ActivityController<UserActivity> ctl = start(main, UserActivity.class);
        UserActivity user = ctl.get();
        // A new account's nickname is "用户" plus the number's last four digits: for 13756789012,
        // substring(7) gives "9012".
        assertEquals("用户" + phone.substring(7), text(user, R.id.name));
        assertEquals(phone, text(user, R.id.phone));

        click(user, R.id.name_layout);
        NameActivity name = next(user, NameActivity.class);
        type(name, R.id.name, "小明");
        click(name, R.id.button);
        waitFor(name::isFinishing);
        assertEquals("修改成功", toast());

        click(user, R.id.phone_layout);
        PhoneActivity phoneScreen = next(user, PhoneActivity.class);
        String newPhone = freshPhone();
        type(phoneScreen, R.id.login_phonenumber, newPhone);
        click(phoneScreen, R.id.code);
        waitFor(() -> "获取验证码成功".equals(toast()));
        // As with SMS login, a wrong code comes first; here the refusal arrives as a toast that
        // joins the rebind failure with the server's message.
        type(phoneScreen, R.id.login_verifynumber, "x");
        click(phoneScreen, R.id.login);
        waitFor(() -> "换绑失败验证码错误或已过期".equals(toast()));
        type(phoneScreen, R.id.login_verifynumber, sms(newPhone));
        click(phoneScreen, R.id.login);
        waitFor(phoneScreen::isFinishing);
        assertEquals("换绑成功", toast());
        // Resuming UserActivity makes it show both the new nickname and the new number.
        ctl.pause().resume();
        assertEquals("小明", text(user, R.id.name));
        assertEquals(newPhone, text(user, R.id.phone));

        // a photo the camera did not save cannot be clipped
        clipAfterCamera(user, false);
        assertEquals("图片加载失败", toast());
        // With the file written, the clip screen opens on it; its result is handed back to
        // UserActivity through receiveResult, using the clip screen's own intent, result code and
        // data.
        ClipActivity clip = clipAfterCamera(user, true);
        click(clip, R.id.id_action_clip);
        waitFor(clip::isFinishing);
        shadowOf(user).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The upload toast starts with its success text and may carry more; String.valueOf keeps
        // the check from throwing while no toast is up.
        waitFor(() -> String.valueOf(toast()).startsWith("上传成功"));
        ctl.pause().resume();
        // After resuming, the head view holds a decoded bitmap drawable.
        assertTrue(((ImageView) user.findViewById(R.id.head)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void addEditPickAndDeleteAnAddress() {
        smsLogin(freshPhone());
        MainActivity main = main();
        click(main, R.id.mine_page);
        // Row 1 of the Mine list opens the address book; start builds it with a controller so the
        // list can be reloaded by pause and resume after each edit.
        mineRow(main, 1);
        ActivityController<AddressActivity> ctl = start(main, AddressActivity.class);
        AddressActivity list = ctl.get();
        click(list, R.id.button);
        ModifyActivity add = next(list, ModifyActivity.class);
        assertEquals("新增地址", text(add, R.id.title_name));
        // Confirming the empty form must be refused with a message naming the contact, phone and
        // address it needs.
        click(add, R.id.confirmButton);
        waitFor(() -> "创建失败请填写联系人、电话和地址".equals(toast()));
        type(add, R.id.user_address, "延安路");
        click(add, R.id.map);
        // The map screen is started for a result, so it is built here from that intent, and its
        // result is later handed back with code 1.
        Intent mapIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        // The address typed so far is carried into the map's search box.
        assertEquals("延安路", text(map, R.id.search_edit));
        ListView places = (ListView) map.findViewById(R.id.search_listview);
        waitFor(() -> places.getAdapter().getCount() > 0); // the places near me
        // A search for one named place must narrow the list to a single row, which is then taken.
        type(map, R.id.search_edit, "杭州大厦");
        click(map, R.id.search_button);
        waitFor(() -> places.getAdapter().getCount() == 1);
        places.performItemClick(null, 0, 0);
        // Picking a place finishes the map with result code 1, the code the form is handed back.
        assertEquals(1, shadowOf(map).getResultCode());
        shadowOf(add).receiveResult(mapIntent, 1, shadowOf(map).getResultIntent());
        // The form then holds the place's name and its full street address in two separate fields.
        assertEquals("杭州大厦", text(add, R.id.user_address));
        assertEquals("杭州市下城区武林广场1号", text(add, R.id.user_address_context));
        type(add, R.id.user_name, "王五");
        type(add, R.id.user_phone, "13512345678");
        click(add, R.id.confirmButton);
        waitFor(add::isFinishing);
        assertTrue(toast().startsWith("创建成功"));

        ctl.pause().resume();
        // The address list sits inside a pull-to-refresh view, so rows are read from the ListView
        // it wraps.
        ListView rows = pullList(list, R.id.mlistView);
        // A row's text starts with name, phone and place; the first address of an account is its
        // default.
        waitFor(() -> rowText(rows, 0).startsWith("王五 13512345678 | 杭州大厦"));
        assertEquals(1, ((Data) rows.getAdapter().getItem(0)).is_default);
        // The row's R.id.delete view opens the same ModifyActivity in edit mode, titled for
        // modifying and filled with the saved contact.
        row(rows, 0).findViewById(R.id.delete).performClick();
        ModifyActivity edit = next(list, ModifyActivity.class);
        assertEquals("修改信息", text(edit, R.id.title_name));
        assertEquals("王五", text(edit, R.id.user_name));
        type(edit, R.id.user_name, "王六");
        click(edit, R.id.reviseButton);
        waitFor(edit::isFinishing);
        assertTrue(toast().startsWith("修改成功"));
        ctl.pause().resume();
        waitFor(() -> rowText(rows, 0).startsWith("王六 "));
        assertEquals(1, ((Data) rows.getAdapter().getItem(0)).is_default); // still the default

        // pick it for a points exchange: Found tab, a product, exchange, select the address
        click(main, R.id.found_page);
        // The Found tab's goods grid loads on its own; its first product leads to the exchange
        // screen, whose address picker is AddressActivity again, where tapping a row picks it and
        // closes the list.
        GridView goods = (GridView) main.findViewById(R.id.find_goods_gv);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        goods.performItemClick(null, 0, 0);
        ProductDetailsActivity product = next(main, ProductDetailsActivity.class);
        click(product, R.id.exchange_product);
        ActivityController<IntegralExchangeActivity> exCtl = start(product, IntegralExchangeActivity.class);
        click(exCtl.get(), R.id.select_address);
        AddressActivity pick = next(exCtl.get(), AddressActivity.class);
        ListView pickRows = pullList(pick, R.id.mlistView);
        waitFor(() -> pickRows.getAdapter().getCount() == 1);
        pickRows.performItemClick(null, 0, 0);
        assertTrue(pick.isFinishing());
        exCtl.pause().resume();
        // Once resumed, the exchange screen shows the picked address's contact and place.
        assertEquals("王六", text(exCtl.get(), R.id.buyer_name));
        assertEquals("杭州大厦", text(exCtl.get(), R.id.buyer_address));

        // Opening the row again and tapping the delete button in the title bar removes the
        // address; the reloaded list must then be empty.
        row(rows, 0).findViewById(R.id.delete).performClick();
        ModifyActivity delete = next(list, ModifyActivity.class);
        click(delete, R.id.title_right_delete);
        waitFor(delete::isFinishing);
        assertTrue(toast().startsWith("删除成功"));
        ctl.pause().resume();
        waitFor(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void logoutFromTheMineTab() {
        login();
        MainActivity main = main();
        click(main, R.id.mine_page);
        click(main, R.id.title_right);
        // The Mine tab's title button logs out at once: the status row returns to its logged-out
        // label, the saved token becomes an empty string and the button is hidden.
        assertEquals("退出登录成功", toast());
        assertEquals("立即登录", text(main, R.id.mine_login_status));
        assertFalse(AccountInfo.getInstance().isLogin());
        assertEquals("", prefsToken());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.title_right).getVisibility());
    }

    @Test
    public void mineTabShowsTheAccountSummary() {
        MainActivity out = main();
        click(out, R.id.mine_page);
        assertEquals("立即登录", text(out, R.id.mine_login_status));
        // Logged out, the balance shows with a yuan unit; logged in, the same field shows the bare
        // "0.00", so the two states differ in format too.
        assertEquals("0.00元", text(out, R.id.mine_mymoney));
        assertNotEquals(View.VISIBLE, out.findViewById(R.id.title_right).getVisibility());
        String phone = freshPhone();
        smsLogin(phone);
        MainActivity main = main();
        click(main, R.id.mine_page);
        // The new account's default nickname, such as "用户9012" for a number ending in 9012,
        // replaces the logged-out label.
        waitFor(() -> text(main, R.id.mine_login_status).equals("用户" + phone.substring(7)));
        assertEquals("0", text(main, R.id.mine_myintegral));
        assertEquals("0.00", text(main, R.id.mine_mymoney));
        assertEquals("0", text(main, R.id.mine_myredpaper));
        // One of the Mine list's rows shows the app's version text.
        assertTrue(texts(main.findViewById(R.id.mine_listview)).contains("当前版本：1.0"));
    }

    @Test
    public void favouritesListTheShopsIFollow() {
        MainActivity out = main();
        click(out, R.id.mine_page);
        // Row 2, the favourites, first sends a logged-out user to log in.
        mineRow(out, 2);
        next(out, LoginActivity.class);
        smsLogin(freshPhone());
        MainActivity main = main();
        ListView shops = (ListView) main.findViewById(R.id.home_listview);
        waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() > 0);
        // The first shop of the home list is followed from its merchant tab, which is ready once
        // it shows the shop's own name and the unfollowed button label.
        shops.performItemClick(null, 0, 0);
        ShopActivity shop = next(main, ShopActivity.class);
        String title = text(shop, R.id.title_name);
        click(shop, R.id.shop_tab_merchant);
        waitFor(() -> text(shop, R.id.merchant_name).equals(title) && text(shop, R.id.merchant_attention).equals("添加关注"));
        click(shop, R.id.merchant_attention);
        waitFor(() -> text(shop, R.id.merchant_attention).equals("已经关注"));

        click(main, R.id.mine_page);
        mineRow(main, 2);
        CollectActivity collect = next(main, CollectActivity.class);
        ListView rows = pullList(collect, R.id.listview);
        waitFor(() -> rowText(rows, 0).startsWith(title));
        // A new account follows only that shop, so the favourites list must hold exactly one row.
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        ShopActivity again = next(collect, ShopActivity.class);
        // The different defaults, -1 and -2, make the check fail if either intent lacks shop_id,
        // instead of passing on two missing extras.
        assertEquals(shop.getIntent().getIntExtra("shop_id", -1), again.getIntent().getIntExtra("shop_id", -2));
        assertEquals(title, text(again, R.id.title_name));
    }

    @Test
    public void noticesOpenWhatTheyTellOf() {
        MainActivity out = main();
        click(out, R.id.mine_page);
        // The notice button also asks a logged-out user to log in first.
        click(out, R.id.title_notice);
        next(out, LoginActivity.class);
        login();
        MainActivity main = main();
        click(main, R.id.mine_page);
        click(main, R.id.title_notice);
        NoticeCenterActivity notices = next(main, NoticeCenterActivity.class);
        ListView rows = pullList(notices, R.id.notice_listView);
        waitFor(() -> rowText(rows, 0).length() > 0);
        // order and packet record which kinds of notice have been opened, so that each kind is
        // opened once.
        boolean order = false, packet = false;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Data msg = (Data) rows.getAdapter().getItem(i);
            // A row is skipped when both kinds are done or when its own kind is: type "2" is an
            // order notice and any other type a red-packet one. For example, with rows typed 2, 2,
            // 1, the first opens the order, the second is skipped because order is true, and the
            // third opens the red packets.
            if (order && packet || ("2".equals(msg.type) ? order : packet)) {
                continue;
            }
            assertTrue(rowText(rows, i).contains(msg.title));
            rows.performItemClick(null, i, i);
            // The screen the row starts is waited for before its intent is inspected.
            waitFor(() -> shadowOf(notices).peekNextStartedActivity() != null);
            if ("2".equals(msg.type)) { // the order screen itself is J20's
                // For an order notice only the intent is checked: it must name
                // OrderDetailsActivity and carry the notice's order_id.
                Intent intent = shadowOf(notices).getNextStartedActivity();
                assertEquals(OrderDetailsActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(msg.order_id, intent.getStringExtra("order_id"));
                order = true;
            } else {
                // A red-packet notice opens RedpaperActivity with type "notice".
                assertEquals("notice", next(notices, RedpaperActivity.class).getIntent().getStringExtra("type"));
                packet = true;
            }
        }
        // The notice list must hold at least one notice of each kind.
        assertTrue(order && packet);
    }

    @Test
    public void inviteFriendsAndShare() {
        MainActivity out = main();
        click(out, R.id.mine_page);
        // Row 4 is the invitations screen, which also asks a logged-out user to log in.
        mineRow(out, 4);
        next(out, LoginActivity.class);
        login();
        MainActivity main = main();
        click(main, R.id.mine_page);
        mineRow(main, 4);
        ShareAboutActivity about = next(main, ShareAboutActivity.class);
        // The invitation screen loads its reward amounts from the server; the header shows the
        // reward to one decimal and the friend's-order line to two.
        waitFor(() -> text(about, R.id.tv_click_money).equals("邀请好友，得10.0元红包"));
        assertTrue(text(about, R.id.tv_share_count_person).startsWith("累计邀请"));
        assertEquals("好友下单，你得10.00元", text(about, R.id.tv_get_money));
        click(about, R.id.button);
        ShareActivity share = next(about, ShareActivity.class);
        assertEquals("送你一个外卖红包", text(share, R.id.share_title));
        assertEquals("http://shop.example/help/invite?pmid=1", text(share, R.id.share_url));
        click(share, R.id.share_button);
        // Sharing starts a chooser whose EXTRA_INTENT is a plain ACTION_SEND carrying the share
        // title, a space and the invitation link.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("送你一个外卖红包 http://shop.example/help/invite?pmid=1", send.getStringExtra(Intent.EXTRA_TEXT));
        click(about, R.id.share_detail);
        ShareDetailWebActivity rules = next(about, ShareDetailWebActivity.class);
        // The rules link opens a web screen on the invitation help page.
        assertEquals("http://shop.example/help/invite",
                shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void helpCentreAndAbout() {
        MainActivity main = main();
        click(main, R.id.mine_page);
        // The active network is removed before the help row is tapped, so the help screen opens
        // offline, shows its no-network view and loads nothing; the saved NetworkInfo is put back
        // before the refresh.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        mineRow(main, 6);
        HelpCenterActivity help = next(main, HelpCenterActivity.class);
        WebView web = (WebView) help.findViewById(R.id.webview);
        assertEquals(View.VISIBLE, help.findViewById(R.id.no_network).getVisibility());
        assertNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, the refresh button shows the WebView and loads the help index
        // page.
        click(help, R.id.fresh);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://shop.example/help/index", shadowOf(web).getLastLoadedUrl());
        // Row 5 is About, which shows the same version text as the Mine list.
        mineRow(main, 5);
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("当前版本：1.0", text(about, R.id.about_version));
    }

    // ------------------------------------------------------------------ helpers

    /** Closes a HUD left up: it is static, and the next test's first HUD would close it in another app. */
    /** Opens the main screen and lets its tabs' first loads arrive, so that their toasts come first. */
    private static MainActivity main() {
        MainActivity main = open(MainActivity.class);
        quiet();
        return main;
    }

    /**
     * Runs the main looper until no server call or image is on its way: Retrofit names its busy
     * threads, and Utils.displayImage's pool threads wait (not run) when idle.
     */
    /** A phone number no account has yet. */
    private static String freshPhone() {
        // nanoTime / 1000 gives microseconds, and % 100000000 keeps the last eight digits,
        // zero-padded. For example, 123456789012345 ns gives 123456789012, then 56789012, so the
        // number is "13756789012". The eight digits repeat every 100 s, so two calls give
        // different numbers only if they are at least a microsecond and less than 100 s apart.
        return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** The SMS the server sent to phone, from its log: it keeps one code a minute and sends it again; the reply holds none. */
    private static String sms(String phone) {
        // Posts a send-SMS request for phone as form fields; the JSON data holds only the mobile
        // number and is URL-encoded as UTF-8.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://waimai.example/api.php").openConnection();
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) {
                o.write(("API=magic/sendsms&data=" + URLEncoder.encode("{\"mobile\":\"" + phone + "\"}", "UTF-8"))
                        .getBytes("UTF-8"));
            }
            // The "\\A" delimiter makes Scanner return the whole body as one token.
            String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            // The reply must not contain the code; if it does, the failure message is the body
            // itself.
            assertFalse(body, new JSONObject(body).getJSONObject("data").has("code"));
            // The server's log file is read relative to the working directory.
            List<String> log = Files.readAllLines(Paths.get("target/server.log"));
            // Takes the last line for this number, since each request logs one. "SMS to " is 7
            // characters and ": " 2 more, so for an 11-digit number the code starts at 7 + 11 + 2
            // = 20, which is phone.length() + 9. With no such line, get() throws, and like every
            // failure here that is rethrown unchecked.
            return log.stream().filter(l -> l.startsWith("SMS to " + phone + ": ")).reduce((a, b) -> b).get().substring(phone.length() + 9);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs a new account in with an SMS code (J3's way), so that what the test changes is its own. */
    private static void smsLogin(String phone) {
        // Opens LoginActivity directly rather than through the Mine tab, so the MainActivity the
        // caller opens afterwards starts already logged in.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.register_text);
        RegisterActivity sms = next(login, RegisterActivity.class);
        type(sms, R.id.login_phonenumber, phone);
        click(sms, R.id.code);
        waitFor(() -> "获取验证码成功".equals(toast()));
        type(sms, R.id.login_verifynumber, sms(phone));
        click(sms, R.id.login);
        // The SMS screen finishing is what marks the login done.
        waitFor(sms::isFinishing);
    }

    /** Gets a code and sets pwd on MdyPwdActivity (after trying a mistyped repeat, if given); returns the login it opens. */
    private static LoginActivity newPassword(MdyPwdActivity mdy, String pwd, String mistyped) {
        // The code goes to whatever number the phonenumber field holds: filled in by the screen
        // when changing a password, typed by the caller when recovering one.
        click(mdy, R.id.codeBtn);
        waitFor(() -> "获取验证码成功".equals(toast()));
        type(mdy, R.id.codeEdt, sms(text(mdy, R.id.phonenumber)));
        type(mdy, R.id.newpwd, pwd);
        if (mistyped != null) {
            // The repeat goes into R.id.oldpwd; a mismatch is reported at once with a toast, with
            // no wait, and the form stays open for the matching repeat.
            type(mdy, R.id.oldpwd, mistyped);
            click(mdy, R.id.confirmBtn);
            assertEquals("密码不一致", toast());
        }
        type(mdy, R.id.oldpwd, pwd);
        click(mdy, R.id.confirmBtn);
        waitFor(mdy::isFinishing);
        assertEquals("修改成功", toast());
        // A successful change finishes the form and opens LoginActivity with type "modify", which
        // the caller uses next.
        LoginActivity login = next(mdy, LoginActivity.class);
        assertEquals("modify", login.getIntent().getStringExtra("type"));
        return login;
    }

    /** Takes a photo from UserActivity's head popup (saved or not) and opens the ClipActivity that follows. */
    private static ClipActivity clipAfterCamera(UserActivity user, boolean saved) throws Exception {
        click(user, R.id.head);
        // The head tap shows a PopupWindow, found through the application's shadow as the latest
        // one shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.photograph).performClick();
        // The camera intent is started for a result and names, through MediaStore.EXTRA_OUTPUT,
        // the file the screen reads back.
        Intent camera = shadowOf(user).getNextStartedActivityForResult().intent;
        if (saved) {
            Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // When saved, an 80 by 80 PNG is written at that path; otherwise the file stays
            // absent, which the screen reports as an image load failure.
            try (OutputStream o = new FileOutputStream(out.getPath())) {
                Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
        // The camera answers RESULT_OK with no data intent, so the image can only come from the
        // EXTRA_OUTPUT file; the screen then starts ClipActivity for a result, and that screen is
        // built here from its intent.
        shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null);
        Intent clip = shadowOf(user).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ClipActivity.class, clip).setup().get();
    }

    private static ListView pullList(Activity a, int id) {
        // The id names a PullToRefreshListView, whose refreshable view is the ListView that holds
        // the adapter.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The texts of the row at position, "" while the list is shorter. */
    private static String rowText(ListView list, int position) {
        // Returning "" while the list is still short lets waitFor conditions call this before the
        // rows arrive, without an index error.
        return list.getAdapter().getCount() > position ? texts(row(list, position)) : "";
    }

    /** The row view that the list's adapter shows at position. */
    private static View row(ListView list, int position) {
        // A fresh view from getView with no view to reuse, not the child on screen, so rows that
        // are not laid out can still be read and clicked.
        return list.getAdapter().getView(position, null, list);
    }

    private static String prefsToken() {
        // Mode 0 is Context.MODE_PRIVATE; a missing token reads as null, while after a logout
        // these tests expect "".
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("token", null);
    }

    private static void mineRow(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.mine_listview);
        // The clicked view is built from the adapter, as row builds it, and the looper is idled so
        // the screen the row starts is already recorded when the caller looks for it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
