package com.brivevel.waimai.model;

/**
 * One order line. Every numeric value, including price, count and amount, is a string.
 */
public class ProductInfo {
    public String shop_id; ///批发商家ID
    public String pid; ///";: 批发产品ID",
    public String package_price; ///";: 包装费",
    public String product_id; //;:"商品ID",
    public String product_price;//;单价:"商品单价",
    public String product_number;//;: 数量",
    public String product_name;//;: 商品名字",
    public String amount;//;:"产品最终金额",
}
