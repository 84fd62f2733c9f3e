package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Global;

/**
 * The shop's position. Every caller of ShopActivity leaves the shop's name and coordinates in
 * Global; there is no map renderer, so the place is shown as text.
 */
public class ShopMapActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.商家地址);
        ((TextView) findViewById(R.id.shop_map_name)).setText(Global.shopName);
        ((TextView) findViewById(R.id.shop_map_position)).setText(Global.lat + ", " + Global.lng);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
