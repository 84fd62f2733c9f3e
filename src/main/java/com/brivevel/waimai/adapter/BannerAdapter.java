/*
 * Reuses GuideAdapter unchanged: one page per ImageView, added when created and removed when
 * destroyed.
 */
package com.brivevel.waimai.adapter;

import android.widget.ImageView;

import java.util.List;

/**
 * 轮播图适配器：每页显示列表中的一张图片，与引导页相同
 */
public class BannerAdapter extends GuideAdapter {

    public BannerAdapter(List<ImageView> list) {
        super(list);
    }
}
