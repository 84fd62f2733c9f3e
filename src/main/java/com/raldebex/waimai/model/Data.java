/*
 * Catch-all record parsed from reply items such as DataInfos.items. One class carries order, shop,
 * address, message, product, comment and hongbao fields; a given reply fills only those matching
 * its keys and leaves the rest null or zero. It is Serializable, so it can be put into an Intent
 * or Bundle.
 */
package com.raldebex.waimai.model;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {


    /**
     * Kept as a String; ToCompleteFragment passes it unchanged as the order_id extra for the
     * details screen.
     */
    public String order_id;
    public String content;
    public String contact;
    /**
     * pay_status and order_status are ints here but Strings in DataInfos, so values moved between
     * the two must be converted.
     */
    public int pay_status;
    public float package_price;

    public String uid;
    public String order_status_label;
    public int order_status;

    public String yy_ltime;
    public String pay_code;
    public int shop_id;

    public int city_id;
    public String nickname;
    public String thumb;
    public String photo;
    public String city_name;

    public String addr_id;
    public String mobile;
    public int is_default;
    public String sku;
    public int sale_type;
    public int sale_sku;
    public int sale_count;
    /**
     * logs, cate_list and shop are filled only when the reply nests arrays under those keys;
     * otherwise they stay null.
     */
    public List<Logs> logs;
    public int yy_status;
    public List<Cate> cate_list;
    public List<Shop> shop;
    public int cate_id;

    public int score;
    public String addr;
    public String house;

    public String stime;
    public String ltime;
    public String pei_amount;

    public String title;
    public String message_id;
    public String type;
    public String link;
    public String dateline;
    public String d;
    public String info;
    public int is_read;

    public String icon;
    public String logo;
    public String cate_name;

    public int comment_status;

    public String paotui_id;
    public String paotui_amount;

    public String o_mobile;
    public String log_id;
    public String used_ip;

    public String o_contact;



    public int hongbao_id;
    public String number;
    public String note;
    public String pay_label;
    public String o_addr;
    public float amount;

    public String jifen;

    public String yy_stime;
    public String intro;
    /**
     * intro and intor are separate fields, and each is set only from its own key.
     */
    public String intor;
    public float price;
    public String staff_id;

    public String jiesuan_amount;
    public float first_amount;
    public String o_time;
    public String o_house;
    public String o_lat;
    public String o_lng;
    public String orders;
    public String hongbao;
    public String used_time;
    public String hongbao_sn;
    public String money;
    public String chong;
    public int pei_type;
    public String lat;
    public String lng;
    public String closed;
    public int comments;

    public String freight;
    /**
     * Each entry is a PhotoInfo carrying its own photo_id and comment_id.
     */
    public List<PhotoInfo> photos;
    public int score_kouwei;
    public int score_fuwu;
    public String first_youhui;
    public String youhui;
    public String youhui_title;
    public float min_amount;
    public int online_pay;
    public int is_new;
    public Staff staff;
    public float praise_num;
    public String danbao_amount;

    public String clientip;
    public String pay_time;
    public String orderby;
    public String voice;
    public String voice_time;
    public String time;

    public String phone;
    public String song;

    public String product_number;
    public String product_name;
    public String product_price;
    public String product_jifen;
    public int product_id;

    public String views;
    public String range;

    public int sales;
    public String cate_title;

    public String reply;
    public String reply_time;
}
