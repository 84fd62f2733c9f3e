package com.brivevel.waimai.utils;

import com.brivevel.waimai.fragment.CompleteFragment;
import com.brivevel.waimai.fragment.ToCompleteFragment;
import com.brivevel.waimai.model.Cate;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.Order;
import com.brivevel.waimai.model.OrderInfos;
import com.brivevel.waimai.model.Shop;

import java.util.List;

/**
 * App-wide state shared between screens.
 */
public class Global {
    // request envelope: CLIENT_API, CLIENT_OS and CITY_ID of every api.php call
    public static final String CUSTOM = "customer";
    public static final String ANDROID = "android";
    public static String city_id = "1";
    public static String token;
    /** Page size of the list calls; a shorter page is the last one. */
    public static final int PAGESIZE = 10;

    // one-shot flags
    public static boolean SHOPCART_REFRESH;
    public static boolean BALENCE_REFRESH;
    public static boolean ENTRY_ORDER;
    public static boolean isAddress;
    public static boolean isBack;
    public static boolean isHongBao;
    public static boolean online;
    public static boolean newShop;
    public static boolean youhuiChecked;
    public static boolean subChecked;

    // location
    public static String lat;
    public static String lng;
    public static double mylat;
    public static double mylng;
    public static String city;
    public static String road;

    public static String note;
    public static String shopName;
    /** Opening and closing times, "HH:mm". */
    public static String startTime;
    public static String overTime;
    public static String drop_cancel;

    // WeChat sign-in state
    public static String wx_type = "";
    public static String wx_login = "";
    public static String wx_back = "";
    public static String WX_TAG = "";

    // home filter
    public static Shop shop = new Shop();
    public static int pei_type;

    // shop and cart
    public static float first_amount;
    public static float firstAmount;
    public static float fright;
    public static int comments;
    public static int score_fuwu;
    public static int score_kouwei;
    public static int number;
    public static float totalprice;
    public static float packageprice;
    public static List<OrderInfos> list;
    public static List<Order> mShopCarList;
    public static List<Data> mShopCates;
    public static List<Cate> cateList;

    // order confirmation
    public static float amount;
    public static int hongbao_id;
    /** Chosen payment row; see ConfirmOrderActivity and OrderPayAdapter. */
    public static int position;
    public static Data chooseAddress;

    // the two pages of the order tab
    public static ToCompleteFragment toCompleteFragment = new ToCompleteFragment();
    public static CompleteFragment completeFragment = new CompleteFragment();
}
