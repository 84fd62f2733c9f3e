/*
 * Product line in Order.products; every value, including prices and ids, is stored as a String.
 */
package com.raldebex.waimai.model;

public class ProductInfo {
    public String product_number;
    public String product_name;
    public String product_id;
    public String amount;
    public String package_price;
    public String product_price;
    public String shop_id;
    public String pid;
}
