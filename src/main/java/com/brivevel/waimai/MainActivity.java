/*
 * Hosts the app's five bottom tabs on a pager that cannot be swiped, and keeps the tab icons and
 * label colours in step with the selected page. The pager's page-change listener calls show, and
 * both onClick and onNewIntent move the pager by index, so every page change repaints the bar
 * through show. On start it copies a saved login token into Global. The order tab checks the login
 * state first and opens LoginActivity when the user is not logged in. replaceFragment restyles the
 * order page's two filter buttons and swaps the shared to-complete fragment into that page's child
 * container; the order tab and incoming intents for page 2 both use it.
 */
package com.brivevel.waimai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.RunMapActivity;
import com.brivevel.waimai.adapter.MainPagerAdapter;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.NoSlideViewPager;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Static handle assigned in onCreate to the instance being created.
     */
    public static MainActivity instance = null;

    private LinearLayout
            home_page,
            found_page,
            order_page,
            mine_page,
            run_page;

    private ImageView
            mHomeIv,
            mOrderIv,
            mFoundIv,
            mMineIv,
            mRunIv;

    private TextView
            mHomeTv,
            mOrderTv,
            mFoundTv,
            mMineTv,
            mRunTv;

    private MainPagerAdapter adapter;

    /**
     * Index of the tab last chosen: 0 home, 1 run, 2 order, 3 found, 4 mine. It starts at 0, so
     * the home page opens first.
     */
    private int CUR = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means there has
     * been none yet.
     */
    private long time = 0;

    String token;
    String wx_type;
    NoSlideViewPager viewPager;
    SharedPreferences userInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        viewPager = (NoSlideViewPager) findViewById(R.id.viewPager);
        home_page = (LinearLayout) findViewById(R.id.home_page);
        found_page = (LinearLayout) findViewById(R.id.found_page);
        order_page = (LinearLayout) findViewById(R.id.order_page);
        mine_page = (LinearLayout) findViewById(R.id.mine_page);
        run_page = (LinearLayout) findViewById(R.id.run_page);
        /*
         * 底部
         */
        mHomeIv = (ImageView) findViewById(R.id.img_home);
        mOrderIv = (ImageView) findViewById(R.id.img_order);
        mFoundIv = (ImageView) findViewById(R.id.img_found);
        mMineIv = (ImageView) findViewById(R.id.img_mine);
        mRunIv = (ImageView) findViewById(R.id.img_run);


        mHomeTv = (TextView) findViewById(R.id.txt_home);
        mOrderTv = (TextView) findViewById(R.id.txt_order);
        mFoundTv = (TextView) findViewById(R.id.txt_found);
        mMineTv = (TextView) findViewById(R.id.txt_mine);
        mRunTv = (TextView) findViewById(R.id.txt_run);


        viewPager = (NoSlideViewPager) findViewById(R.id.viewPager);
        adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Fragments up to four positions away from the current page are kept rather than
        // destroyed, which lets replaceFragment find the order page's views while another tab is
        // showing.
        viewPager.setOffscreenPageLimit(4);
        // Every page change, whether from a tab click or from setCurrentItem elsewhere, repaints
        // the bottom bar through show.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position);
            }
        });

        viewPager.setCurrentItem(CUR, false);
        // show is called directly so the bar is painted for the starting tab whether or not
        // selecting the initial item fires the listener.
        show(CUR);

        //试着从本地得到是否有登录状态
        userInfo = getSharedPreferences("userInfo", 0);
        token = userInfo.getString("token", "");
        wx_type = userInfo.getString("wx_type", "");
        if (!Utils.isEmpty(token)) {
            Global.token = token;
            Global.wx_type = wx_type;
        }


        home_page.setOnClickListener(this);
        order_page.setOnClickListener(this);
        found_page.setOnClickListener(this);
        mine_page.setOnClickListener(this);
        run_page.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("123123", "type " + intent.getStringExtra("type"));


        // The page extra is a pager index written as text; for example "2" opens the order page.
        // An empty or missing extra leaves the current page showing.
        String page = intent.getStringExtra("page");
        if (!TextUtils.isEmpty(page)) {

            Log.d("123123", "page " + page);
            // For page "2" with a non-empty type extra, the order page's buttons and child
            // fragment are reset before the pager moves to it.
            if (page.equals("2") && !TextUtils.isEmpty(intent.getStringExtra("type"))) {
                replaceFragment();
            }

            viewPager.setCurrentItem(Integer.parseInt(page));
        }

    }

    /**
     * Highlights one tab at a time. For position 2, the order icon switches to its pressed image
     * and its label to the theme colour, while the other four tabs get their default image and
     * text colour. Positions outside 0 to 4 leave every tab unhighlighted.
     */
    private void show(int position) {

        mHomeIv.setImageResource(position == 0 ? R.mipmap.icon_home_press : R.mipmap.icon_home);
        mHomeTv.setTextColor(getResources().getColor(position == 0 ? R.color.theme_color : R.color.text_default));

        mRunIv.setImageResource(position == 1 ? R.mipmap.ren : R.mipmap.run);
        mRunTv.setTextColor(getResources().getColor(position == 1 ? R.color.theme_color : R.color.text_default));


        mOrderIv.setImageResource(position == 2 ? R.mipmap.icon_order_press : R.mipmap.icon_order);
        mOrderTv.setTextColor(getResources().getColor(position == 2 ? R.color.theme_color : R.color.text_default));

        mFoundIv.setImageResource(position == 3 ? R.mipmap.icon_found_press : R.mipmap.icon_found);
        mFoundTv.setTextColor(getResources().getColor(position == 3 ? R.color.theme_color : R.color.text_default));

        mMineIv.setImageResource(position == 4 ? R.mipmap.icon_mine_press : R.mipmap.icon_mine);
        mMineTv.setTextColor(getResources().getColor(position == 4 ? R.color.theme_color : R.color.text_default));

    }

    @Override
    public void onClick(View v) {
        Intent i = null;
        switch (v.getId()) {

            case R.id.home_page:
                CUR = 0;
                viewPager.setCurrentItem(0, false);
                break;

            // The run tab opens RunMapActivity instead of a pager page, so the pager and the
            // highlighted tab stay where they were even though CUR becomes 1.
            case R.id.run_page:
                CUR = 1;
                i = new Intent(this, RunMapActivity.class);
                startActivity(i);
                break;

            // When logged in, the pager switches to page 2 and its content is reset. Otherwise
            // Global.ENTRY_ORDER is set before LoginActivity opens, and the pager does not move.
            case R.id.order_page:
                CUR = 2;
                if (AccountInfo.getInstance().isLogin()) {
                    viewPager.setCurrentItem(2, false);
                    replaceFragment();
                } else {
                    Global.ENTRY_ORDER = true;
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.found_page:
                CUR = 3;
                viewPager.setCurrentItem(3, false);
                break;

            case R.id.mine_page:
                CUR = 4;
                viewPager.setCurrentItem(4, false);
                break;
        }
    }


    /**
     * 更新订单界面
     */
    private void replaceFragment() {

        // Asks the adapter for the fragment at position 2 of this pager. The buttons are then
        // looked up through the hosting activity's view tree, so the order page's view must
        // already exist.
        final Fragment orderFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
        final Button
                mCompleteBtn = (Button) orderFragment.getActivity().findViewById(R.id.order_complete),
                mToCompleteBtn = (Button) orderFragment.getActivity().findViewById(R.id.order_to_complete);
        // Styles the to-complete button as selected (blue left background, white text) and the
        // complete button as unselected (white right background, theme-coloured text).
        mToCompleteBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_btn_blue_left));
        mCompleteBtn.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_btn_white_right));
        mToCompleteBtn.setTextColor(this.getResources().getColor(R.color.white));
        mCompleteBtn.setTextColor(this.getResources().getColor(R.color.theme_color));
        // Padding is set after the backgrounds because assigning a background drawable can replace
        // a view's padding with the drawable's own.
        mCompleteBtn.setPadding(40, 20, 40, 20);
        mToCompleteBtn.setPadding(40, 20, 40, 20);
        // The transaction runs on the order fragment's child manager. If Global.toCompleteFragment
        // is null, nothing is added and an empty transaction is committed.
        FragmentManager manager = orderFragment.getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (Global.toCompleteFragment != null) {
            transaction.replace(R.id.order_frame, Global.toCompleteFragment);
        }
        transaction.commit();
    }

    public void cc(){
        CUR = 2;
        viewPager.setCurrentItem(3, false);
    }


    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the activity. A press at 10000 ms shows the hint and
        // stores 10000. A second press at 11500 ms (1500 ms later) finishes, while one at 12500 ms
        // (2500 ms later) shows the hint again and restarts the window.
        long temp = System.currentTimeMillis();
        if (time == 0 || temp - time > 2000) {
            time = temp;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

}
