/*
 * Shows a run-errand order as two swipeable pages, a progress page and a details page, both built
 * for the order id passed in the launching intent. onCreate reads that id before calling initView,
 * because both fragments take it in their constructors. Two title tabs above the pager follow its
 * position. Tapping a tab moves the pager, and every page change, from a tab or a swipe, recolors
 * the tab texts and moves the underline image. The starting page comes from NUM.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.BaseFragmentActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.PagerAdapter;
import com.raldebex.waimai.fragment.RunOrderDetailsFragment;
import com.raldebex.waimai.fragment.RunOrderScheduleFragment;
import com.raldebex.waimai.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑腿订单详情页面
 */
public class RunOrderDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * fragments and titleList are filled in the same order, so index 0 is the progress page titled
     * 订单进度 and index 1 is the details page titled 订单详情.
     */
    private List<Fragment> fragments = new ArrayList<>();
    LazyViewPager mViewPager;
    String run_id="51";
    private ImageView mBackIv;
    private TextView mTitleTv;
    private List<String> titleList = new ArrayList<String>();
    /**
     * Page shown first. It is read only at the end of initView.
     */
    private int NUM = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_order_details);

        Intent i = getIntent();
        // Overwrites the default id. The extras must carry paotui_id, because the fragments below
        // are built from it.
        run_id= i.getExtras().getString("paotui_id");

        initView();
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mBackIv.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mViewPager = (LazyViewPager) findViewById(R.id.run_order_details_viewpager);
        mTitleTv.setText(getString(R.string.订单详情));
        titleList.add(getString(R.string.订单进度));
        titleList.add(getString(R.string.订单详情));
        fragments.add(new RunOrderScheduleFragment(getApplicationContext(),run_id));
        fragments.add(new RunOrderDetailsFragment(getApplicationContext(),run_id));

        // The tab views must be found here, before setTabTitleColor and show are first called at
        // the end of initView.
        allText = (TextView) findViewById(R.id.text1);
        prePayText = (TextView) findViewById(R.id.text2);
        all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
        prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);

        allText.setOnClickListener(new OnTitleClickListener(0));
        prePayText.setOnClickListener(new OnTitleClickListener(1));
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(),
                fragments, titleList));

        mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                show(position);
                setTabTitleColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tab color and underline are also applied directly, so the tabs match the start page
        // even when no page-change callback fires.
        mViewPager.setCurrentItem(NUM);
        setTabTitleColor(NUM);
        show(NUM);
    }

    /**
     * For position 1, prePayText gets theme_color and allText gets black. Only indexes 0 and 1 can
     * match, so any other position leaves both tabs black.
     */
    private void setTabTitleColor(int position) {
        TextView[] tabs = {allText, prePayText};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(
                    position==i?R.color.theme_color:R.color.black));
        }
    }

    /**
     * The unselected underline is INVISIBLE rather than GONE, so it keeps its layout space and the
     * tabs do not shift.
     */
    private void show(int position) {
        all_text_bottom.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        prepay_text_bottom.setVisibility(position == 1 ? View.VISIBLE
                : View.INVISIBLE);
    }

    TextView allText,prePayText;
    ImageView all_text_bottom, prepay_text_bottom;
    /**
     * Only has an effect if called before initView runs, because NUM is read nowhere else.
     */
    public void setNum(int num){
        NUM =num;
    }

    /**
     * Each tab gets its own listener that holds the page index it selects. The resulting page
     * change then updates colors and underlines through onPageSelected.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here. The tabs use their own listeners.
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }
}
