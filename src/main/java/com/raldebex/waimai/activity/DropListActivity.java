/*
 * Shows a drop-down panel for the shop list in one of three modes chosen by the "label" extra:
 * shop categories ("type"), sort order ("sort"), or any other value for a filter panel with
 * delivery mode and discount options. Choices are not returned as result data but written into the
 * shared Global.shop, whose type field tells the caller which kind of choice was made ("type",
 * "sort", "screen"), while dismissal writes "null" or "". Category rows arrive asynchronously from
 * requestShopCate; sort and filter rows come from string resources. Delivery mode is kept twice,
 * as the panel state Global.pei_type (1 to 3) and the request value Global.shop.pei_type (2 to 0),
 * and onClick and initView keep the two in step.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.DiscountAdapter;
import com.raldebex.waimai.adapter.DropListAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.Shop;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DropListActivity extends BaseActivity implements View.OnClickListener {
    View mView;
    String label;
    Button mCancleBtn, mSureBtn;
    LinearLayout mDistributionLl, mBottomLl;
    DropListAdapter mDropAdapter, mSortAdapter;
    TextView mUnlimitedTv, mPlatformTv, mBusinessSendTv, mDiscountTv;
    ListView mDropListLv, mDiscountListLv;
    /**
     * Title the caller passed in; on dismissal a Global.shop.title equal to it is cleared, so an
     * unchanged title is not reported as a choice.
     */
    String intentTitle;
    DiscountAdapter discountAdapter;

    /**
     * Category rows in display order: the synthetic "all" entry first, then the server categories;
     * a clicked position indexes straight into this list.
     */
    List<Data> items = new ArrayList<Data>();
    /**
     * The synthetic "all" row, with cate_id 0.
     */
    Data data = new Data();
    /**
     * Six sort labels; each index must match the order code the sort click handler assigns for
     * that position.
     */
    String[] infos = new String[6];
    /**
     * Labels for the filter panel's own list, shown through the same DropListAdapter in screen
     * mode.
     */
    String[] screeninfos = new String[2];
    String[] discount = new String[2];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drop_list);

        Intent intent = getIntent();
        label = intent.getExtras().getString("label");
        intentTitle = intent.getExtras().getString("title");
        // The only result this screen sets is RESULT_CANCELED with the incoming intent, so callers
        // learn the choice from Global.shop.
        setResult(RESULT_CANCELED, intent);
        initView();
    }

    private void initView() {
        infos[0] = getString(R.string.Title_智能排序);
        infos[1] = getString(R.string.Title_距离最近);
        infos[2] = getString(R.string.Title_销量最高);
        infos[3] = getString(R.string.Title_起送价最低);
        infos[4] = getString(R.string.Title_送餐速度最快);
        infos[5] = getString(R.string.Title_评价最好);

        screeninfos[0] = getString(R.string.Title_在线支付);
        screeninfos[1] = getString(R.string.Title_新店开业);

        discount[0] = getString(R.string.Title_新用户优惠);
        discount[1] = getString(R.string.Title_下单立减);

        mView = findViewById(R.id.view);
        mDropListLv = (ListView) findViewById(R.id.drop_list);
        mDistributionLl = (LinearLayout) findViewById(R.id.drop_choose_distribution);
        mUnlimitedTv = (TextView) findViewById(R.id.choose_unlimited);
        mPlatformTv = (TextView) findViewById(R.id.choose_platform);
        mBusinessSendTv = (TextView) findViewById(R.id.choose_business_send);
        mDiscountListLv = (ListView) findViewById(R.id.drop_discount_list);
        mDiscountTv = (TextView) findViewById(R.id.drop_discount);
        mCancleBtn = (Button) findViewById(R.id.drop_list_cancle);
        mSureBtn = (Button) findViewById(R.id.drop_list_sure);
        mBottomLl = (LinearLayout) findViewById(R.id.drop_list_bottom);

        mDistributionLl.setVisibility(View.GONE);
        mDiscountTv.setVisibility(View.GONE);
        mDiscountListLv.setVisibility(View.GONE);
        mBottomLl.setVisibility(View.GONE);

        // Each opening starts from a fresh Shop, so a choice from an earlier drop-down does not
        // carry over, except the delivery choice that the filter panel restores below.
        Global.shop = new Shop();

        // Only the filter branch below reveals the controls hidden just above and shows mView; the
        // "type" and "sort" branches show only the main list.
        if (label.equals("type")) {
            mDropAdapter = new DropListAdapter(this);
            mView.setVisibility(View.GONE);
            // The category list gets its adapter only when the response arrives; on failure or a
            // non-zero error no adapter is set and the list stays blank.
            requestShopCate("shop/cate");
        } else if (label.equals("sort")) {
            mView.setVisibility(View.GONE);
            mSortAdapter = new DropListAdapter(this);
            mSortAdapter.setInfos(infos);
            mDropListLv.setAdapter(mSortAdapter);
            mDropListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Sets type "sort", the visible label as title and the server's order code;
                    // e.g. position 3 gives title infos[3] and order "price", while position 0
                    // sends an empty order.
                    Global.shop.type = "sort";
                    Global.shop.title = infos[position];
                    switch (position) {
                        case 0:
                            Global.shop.order = "";
                            break;
                        case 1:
                            Global.shop.order = "juli";
                            break;
                        case 2:
                            Global.shop.order = "sales";
                            break;
                        case 3:
                            Global.shop.order = "price";
                            break;
                        case 4:
                            Global.shop.order = "time";
                            break;
                        case 5:
                            Global.shop.order = "score";
                            break;
                    }

                    finish();
                    overridePendingTransition(R.anim.fade_out, 0);
                }
            });
        } else {
            mView.setVisibility(View.VISIBLE);
            mDistributionLl.setVisibility(View.VISIBLE);
            mDiscountTv.setVisibility(View.VISIBLE);
            mDiscountListLv.setVisibility(View.VISIBLE);
            mBottomLl.setVisibility(View.VISIBLE);
            // Global.pei_type is the panel state (0 none, 1 unlimited, 2 platform, 3 business
            // delivery) and is translated into the request value: 1 to 2, 2 to 1, 3 to 0; with 0
            // nothing is assigned and the fresh Shop keeps its default.
            showStates(Global.pei_type);
            switch (Global.pei_type) {
                case 1:
                    Global.shop.pei_type = 2;
                    break;
                case 2:
                    Global.shop.pei_type = 1;
                    break;
                case 3:
                    Global.shop.pei_type = 0;
                    break;
            }

            mSortAdapter = new DropListAdapter(this);
            mSortAdapter.setInfos(screeninfos);
            mSortAdapter.setIsScreen(true);
            mDropListLv.setAdapter(mSortAdapter);
            discountAdapter = new DiscountAdapter(this,discount);

            // Discount checkmarks are restored from the shared flags so reopening the panel shows
            // the earlier state.
            discountAdapter.isSub = Global.subChecked;
            discountAdapter.isYuihui = Global.youhuiChecked;
            mDiscountListLv.setAdapter(discountAdapter);

        }

        mUnlimitedTv.setOnClickListener(this);
        mPlatformTv.setOnClickListener(this);
        mBusinessSendTv.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
    }

    /**
     * Highlights the button for the given state with the blue drawable and white text and draws
     * the other two white with theme text; state 0 draws all three white, and any value outside 0
     * to 3 changes nothing.
     */
    private void showStates(int state) {
                switch (state){
                    case 0:
                        mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                        mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
                        mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
                        mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
                        mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
                        mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
                        break;
                    case 1:
                        mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
                        mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
                        mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
                        mUnlimitedTv.setTextColor(getResources().getColor(R.color.white));
                        mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
                        mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
                        break;
                    case 2:
                        mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_center));
                        mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                        mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
                        mPlatformTv.setTextColor(getResources().getColor(R.color.white));
                        mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
                        mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
                        break;
                    case 3:
                        mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
                        mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
                        mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                        mBusinessSendTv.setTextColor(getResources().getColor(R.color.white));
                        mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
                        mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
                        break;
                }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity, but these lines still run: type
        // becomes the string "null", and a title that is empty, null or still the caller's title
        // is reset to "".
        Global.shop.type = "null";
        if (TextUtils.isEmpty(Global.shop.title) || (Global.shop.title.equals(intentTitle))) {
            Global.shop.title = "";
        }
        finish();
        overridePendingTransition(R.anim.fade_out, 0);
    }

    // 商家分类
    private void requestShopCate(String api) {

        ApiModule.apiService().requestData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The label check always passes here, since requestShopCate is called only
                        // from the "type" branch.
                        if (jhRepo.error.equals("0")) {
                            int size = jhRepo.data.items.size();
                            if (label.equals("type")) {
                                data.title = getString(R.string.全部);
                                data.cate_id = 0;
                                // The "all" row shifts server categories down by one: position 0
                                // selects cate_id 0, position 1 the first server category.
                                items.add(data);
                            }

                            for (int i = 0; i < size; i++) {
                                items.add(jhRepo.data.items.get(i));
                            }

                            mDropAdapter.setItems(items);
                            mDropListLv.setAdapter(mDropAdapter);

                            // The click listener is attached only after items is filled, so
                            // positions always refer to rows present in the list.
                            mDropListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Global.shop.type = "type";
                                    Global.shop.cate_id = items.get(position).cate_id;
                                    Global.shop.title = items.get(position).title;
                                    finish();
                                    overridePendingTransition(R.anim.fade_out, 0);
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }


    /**
     * Activity.onTouchEvent receives only touches that no child view consumed, such as taps on
     * empty space; these dismiss the panel the same way as back, and returning true consumes the
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Global.shop.type = "null";
        if (TextUtils.isEmpty(Global.shop.title) || (Global.shop.title.equals(intentTitle))) {
            Global.shop.title = "";
        }
        finish();
        overridePendingTransition(R.anim.fade_out, 0);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_unlimited:
                mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
                mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
                mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
                mUnlimitedTv.setTextColor(getResources().getColor(R.color.white));
                mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
                mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
                // Each delivery button sets both values with the same mapping as initView
                // (unlimited 2/1, platform 1/2, business 0/3), so the next opening highlights the
                // same button.
                Global.shop.pei_type = 2;
                Global.pei_type = 1;
                break;
            case R.id.choose_platform:
                mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_center));
                mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
                mPlatformTv.setTextColor(getResources().getColor(R.color.white));
                mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
                mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
                Global.shop.pei_type = 1;
                Global.pei_type = 2;
                break;
            case R.id.choose_business_send:
                mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
                mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
                mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
                mBusinessSendTv.setTextColor(getResources().getColor(R.color.white));
                mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
                mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
                Global.shop.pei_type = 0;
                Global.pei_type = 3;
                break;
            // Cancel clears type and title and raises the drop_cancel flag "ok" for the caller;
            // delivery choices already tapped stay in Global.
            case R.id.drop_list_cancle:
                Global.shop.type = "";
                Global.shop.title = "";
                Global.drop_cancel = "ok";
                finish();
                overridePendingTransition(R.anim.fade_out, 0);
                break;
            case R.id.drop_list_sure:
                // Confirm marks the choice as a filter with an empty title; the delivery mode was
                // already written by the button taps before this.
                Global.shop.type = "screen";
                Global.shop.title = "";
                finish();
                overridePendingTransition(R.anim.fade_out, 0);
                break;

        }
    }
}
