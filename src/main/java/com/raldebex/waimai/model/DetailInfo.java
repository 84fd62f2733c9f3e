/*
 * Record held in DataInfos.detail. It mixes shop fields such as shop_id, title, logo, scores,
 * min_amount and pei_amount with others such as passwd, audit, pid and pmid.
 */
package com.raldebex.waimai.model;

public class DetailInfo {

    public float freight;
    public int cate_id;

    public String addr;
    public String logo;
    public String lat;
    public String lng;

    public int online_pay;
    public int is_new;
    public String info;

    public String clientip;
    public String dateline;
    public String audit;




    public String cate_title;

    public String mobile;
    public int score;
    public int comments;

    public int pei_type;
    public String passwd;
    public String yy_ltime;
    public String yy_stime;
    public String yy_xiuxi;
    public int yy_status;

    public String title;
    public String youhui_title;

    public int city_id;
    public String city_name;
    public int shop_id;
    public String views;
    public int orders;

    public String verify_name;

    public float min_amount;
    public float first_amount;
    public float pei_amount;

    public String pei_time;
    public String closed;
    public String banner;//商户轮换图

    public String collect;//商户是否被收藏



    /**
     * praise_num and the two score fields are Strings here, while Shop and Data hold them as
     * numbers.
     */
    public String praise_num;
    public String score_kouwei;
    public String score_fuwu;
    public String phone;

    public String pid;
    public String pmid;
}
