/*
 * Edits one Order in place inside Global.list, so a quantity changed here is the same object the
 * menu shows. Each change also moves the cart totals in Global.number, Global.totalprice and
 * Global.packageprice.
 */
package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Order;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;

/**
 * One dish of the shop menu (Global.list at section, pos) with the same plus and minus as the menu
 * rows. A change sets Global.isBack, so the menu re-reads Global.list when it comes back.
 */
public class ShopDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Order order;
    private TextView mNumberTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_details);
        // section and pos default to 0, so missing extras open the first dish of the first
        // section.
        order = Global.list.get(getIntent().getIntExtra("section", 0)).orderList.get(getIntent().getIntExtra("pos", 0));
        Utils.displayImage("http://img.example/attachs/" + order.photo, (ImageView) findViewById(R.id.details_pic));
        ((TextView) findViewById(R.id.details_title)).setText(order.title);
        ((TextView) findViewById(R.id.details_intro)).setText(order.intro);
        ((TextView) findViewById(R.id.details_sales)).setText(getString(R.string.月销量, order.sales));
        ((TextView) findViewById(R.id.details_price)).setText("¥" + order.price);
        mNumberTv = (TextView) findViewById(R.id.details_number);
        mNumberTv.setText(order.number + "");
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.details_sub).setOnClickListener(this);
        findViewById(R.id.details_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.details_sub:
                // The quantity stays between 0 and 99; minus at 0 or plus at 99 only shows a
                // toast.
                if (order.number == 0) {
                    Toast.makeText(this, R.string.不能再少啦, Toast.LENGTH_SHORT).show();
                } else {
                    change(-1);
                }
                break;
            case R.id.details_add:
                if (order.number == 99) {
                    Toast.makeText(this, R.string.不能再加啦, Toast.LENGTH_SHORT).show();
                } else {
                    change(1);
                }
                break;
        }
    }

    /** One unit more or less, with the totals rounded to cents as the menu rows do. */
    private void change(int step) {
        order.number += step;
        Global.number += step;
        // order.totalprice is the unit price rounded to cents, not price times quantity; for
        // example, price 8.456 gives 845.6, which rounds to 846 and becomes 8.46.
        order.totalprice = (float) (Math.round(order.price * 100)) / 100;
        // The cart total moves by one unit price and is rounded to cents again; for example, 20.5
        // plus 8.46 gives 28.96.
        Global.totalprice = (float) (Math.round((Global.totalprice + step * order.totalprice) * 100)) / 100;
        // The packaging cost is added without rounding.
        Global.packageprice = Global.packageprice + step * order.package_price;
        // Emptying the cart forces the total to exactly 0, which drops any float residue left by
        // repeated adds and subtracts.
        if (Global.number == 0) {
            Global.totalprice = 0f;
        }
        mNumberTv.setText(order.number + "");
        // Set on every change, even when a later change brings the number back to its old value.
        Global.isBack = true;
    }
}
