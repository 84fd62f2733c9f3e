package com.brivevel.waimai.adapter;

/**
 * 收藏
 */
public class CollectAdapter {
}
