/*
 * Builds a three-page ViewPager (menu, reviews, merchant), and each page can also be reached by
 * clicking its tab label; the selected label is drawn in the theme colour. shop_id, info,
 * min_amount and praise arrive as Intent extras, while the shop name and the cart come from
 * Global. When the activity finishes, onPause writes the cart in Global into the StorageInfo
 * store, under shop_id.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.BaseFragmentActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.PagerAdapter;
import com.brivevel.waimai.fragment.ShopEvaluationFragment;
import com.brivevel.waimai.fragment.ShopMerchantFragment;
import com.brivevel.waimai.fragment.ShopOrderFragment;
import com.brivevel.waimai.model.ShopCache;
import com.brivevel.waimai.model.Storage;
import com.brivevel.waimai.model.StorageInfo;
import com.brivevel.waimai.utils.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop page: the shop's name and info over three tabs, the menu, the reviews and the merchant
 * details. mTransparentLl dims the page while ShopOrderFragment's cart popup is up, and the root
 * view (id main) anchors that popup. Leaving the page keeps this shop's cart in StorageInfo, where
 * ShopOrderFragment restores it and ConfirmOrderActivity removes it once the order is placed.
 */
public class ShopActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Static so that code outside this activity can reach the dim overlay; it holds the view of
     * the most recently created ShopActivity.
     */
    public static LinearLayout mTransparentLl;
    private ViewPager mViewPager;
    private TextView[] mTabs;
    /**
     * The key of this shop's cart entry in storage, and the argument passed to all three
     * fragments.
     */
    private int shop_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        Intent i = getIntent();
        shop_id = i.getIntExtra("shop_id", 0);
        String praise = i.getStringExtra("praise");
        mTransparentLl = (LinearLayout) findViewById(R.id.shop_transparent);
        ((TextView) findViewById(R.id.title_name)).setText(Global.shopName);
        ((TextView) findViewById(R.id.shop_info)).setText(i.getStringExtra("info"));
        findViewById(R.id.title_back).setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new ShopOrderFragment(shop_id, i.getFloatExtra("min_amount", 0f)));
        // A missing praise extra becomes "0", so the review fragment never receives null.
        fragments.add(new ShopEvaluationFragment(shop_id, praise == null ? "0" : praise));
        fragments.add(new ShopMerchantFragment(shop_id));
        // The tab order matches the fragment list, so tab t selects page t.
        mTabs = new TextView[]{(TextView) findViewById(R.id.shop_tab_order),
                (TextView) findViewById(R.id.shop_tab_evaluation), (TextView) findViewById(R.id.shop_tab_merchant)};
        List<String> titles = new ArrayList<String>();
        for (int t = 0; t < mTabs.length; t++) {
            titles.add(mTabs[t].getText().toString());
            // Copied into a final local because the anonymous listener may only capture final
            // variables.
            final int index = t;
            mTabs[t].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        // The tab listeners read mViewPager only when clicked, so it only has to be set before the
        // first click.
        mViewPager = (ViewPager) findViewById(R.id.shop_viewpager);
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments, titles));
        // A limit of 2 with three pages keeps every page alive, so switching tabs never rebuilds a
        // fragment's view.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTabTitleColor(position);
            }
        });
        // The listener fires only on a change of page, so the first tab is coloured here by hand.
        setTabTitleColor(0);
    }

    private void setTabTitleColor(int selected) {
        for (int t = 0; t < mTabs.length; t++) {
            mTabs[t].setTextColor(getResources().getColor(selected == t ? R.color.theme_color : R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a real exit saves the cart; leaving for another screen or a configuration change
        // does not.
        if (isFinishing()) {
            keepCart();
        }
    }

    /**
     * Stores the menu with its quantities and the totals under this shop, replacing an older entry.
     * An empty cart only drops the older entry.
     */
    private void keepCart() {
        // With an empty cart and nothing stored, there is nothing to write.
        if (Global.number == 0 && !StorageInfo.getInstance().isExist()) {
            return;
        }
        // Loads the stored Storage, or starts a new one when none exists.
        Storage storage = StorageInfo.getInstance().isExist() ? StorageInfo.getInstance().loadAccount() : new Storage();
        if (storage.shopCache == null) {
            storage.shopCache = new ArrayList<ShopCache>();
        }
        // Removes at most one older entry for this shop; removing before adding keeps one entry
        // per shop, which the break relies on.
        for (int i = 0; i < storage.shopCache.size(); i++) {
            if (storage.shopCache.get(i).shop_id == shop_id) {
                storage.shopCache.remove(i);
                break;
            }
        }
        // An empty cart writes back storage without this shop. For example, adding two dishes and
        // then removing both leaves Global.number at 0, so the old entry is dropped and no new one
        // is stored.
        if (Global.number > 0 && Global.list != null) {
            ShopCache cache = new ShopCache();
            cache.shop_id = shop_id;
            cache.OrderInfos = Global.list;
            cache.cateList = Global.cateList;
            cache.number = Global.number;
            cache.totalprice = Global.totalprice;
            storage.shopCache.add(cache);
        }
        StorageInfo.getInstance().saveAccount(storage);
    }
}
