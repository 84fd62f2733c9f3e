/*
 * Shop detail as the API returns it: identity, scores, opening hours, location, delivery type and
 * amounts. min_amount, first_amount, freight and pei_amount are floats.
 */
package com.brivevel.waimai.model;

public class DetailInfo {
    public String title;
    public String cate_title;
    public String pmid;
    public String info;
    public float min_amount;
    /**
     * score_kouwei, score_fuwu and praise_num are strings here but numbers in Shop and Data, so
     * they need parsing before comparison.
     */
    public String score_kouwei;
    public String score_fuwu;
    public String praise_num;
    public int orders;
    public int comments;
    public String clientip;
    public String mobile;
    public String closed;
    public String collect;
    public String audit;
    public String views;
    public String pei_time;
    public String yy_ltime;
    public String yy_stime;
    public String pid;
    public String passwd;
    public String verify_name;//： 电信认证",

    public int score;
    public int city_id;
    public int shop_id;
    public float first_amount;// ： 起步价",
    public int is_new;// ： 新店",
    public String lat;// ： 纬度",
    public String lng;// ： 经度",
    public int pei_type;//配送类型  0 由店铺自己配送，1  平台配送

    public int cate_id;//分类ID
    public String phone;// ： 电话",
    public String youhui_title;// ： 优惠说明",
    public int online_pay;// ： 在线支付",
    public String yy_xiuxi;

    public String city_name;

    public int yy_status;
    public String dateline;
    public String logo;// ： logo
    public String banner;
    public float freight;// ": "运费",
    public float pei_amount;
    public String addr;
}
