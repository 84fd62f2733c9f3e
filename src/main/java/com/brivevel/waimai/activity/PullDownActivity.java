/*
 * Shows a category picker that hands a chosen category id back to the screen that started it.
 * initView requests the category list from "mall/cate", and the adapter is attached only when that
 * reply arrives, so the list has no rows until then. Row 0 returns the all-categories id "0", and
 * any other row returns the cate_id of the server item one position earlier. The result is set
 * with RESULT_OK before finish. A touch that no view consumes closes the screen without setting a
 * result.
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.ListPullDownAdapter;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PullDownActivity extends BaseActivity {
    private Context mContext;
    //下拉菜单
    private ListView mListPullDown;
    ListPullDownAdapter mListAdapter;
    /**
     * 存放数据源
     */
    String[] category = new String[8];
    /**
     * 获取分类列表
     */
    private JHRepo mJHRepoCategory;
    /**
     * 进度加载动画
     */
    ProgressDialog progressDialog;

    //通过category获取id    1:美妆 2:食品饮料 3.数码家电 4:日常家居 5:服饰鞋帽 6:健康家居 7:新品推荐 0:全部
    private String BEAUTY__CATE_ID = "1";
    private String FOODS__CATE_ID = "2";
    private String DIGITAL__CATE_ID = "3";
    private String HOUSEHOLD__CATE_ID = "4";
    private String DRESS__CATE_ID = "5";
    private String SPORTS__CATE_ID = "6";
    /**
     * This is the id returned for the first row, the all-categories entry.
     */
    private String All__CATE_ID = "0";
    private String NEWGOODS__CATE_ID = "7";
    private String title;
    /**
     * intent对象
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pulldown);
        //调用initView初始化界面
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        //全部
        category[0] = getString(R.string.全部);
        //个户美妆
        category[1] = getString(R.string.个户美妆);
        //食品饮料
        category[2] = getString(R.string.食品饮料);
        //数码家电
        category[3] = getString(R.string.数码家电);
        //日常家居
        category[4] = getString(R.string.日常家居);
        //服饰鞋帽
        category[2] = getString(R.string.服饰鞋帽);
        //健康家居
        category[3] = getString(R.string.健康家居);
        //新品推荐
        category[4] = getString(R.string.新品推荐);

        mContext = this;
        //下拉列表
        mListPullDown = (ListView) findViewById(R.id.list_pull_down);
        // The adapter is created here but attached in the request callback after setItems, so the
        // list has no adapter until the reply.
        mListAdapter = new ListPullDownAdapter(this);
        //商品分类
        requestGoodsCategory("mall/cate", "1");
        // Rows exist only after the adapter is attached on success. By then mJHRepoCategory has
        // been stored, so the listener never runs before the data it reads.
        mListPullDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent();
                if (position == 0) {
                    //全部
                    intent.putExtra("cate_id", All__CATE_ID);
                    setResult(RESULT_OK, intent);
                } else {
                    // The offset is one because row 0 is the all-categories entry. For example,
                    // position 3 returns the cate_id of items.get(2), turned into text by
                    // appending "".
                    intent.putExtra("cate_id", mJHRepoCategory.data.items.get(position - 1).cate_id + "");
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    /**
     * 退出
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself, outside views that consume it, closes the
        // picker with no result, so the caller sees a cancel.
        finish();
        return true;
    }

    /**
     * 分类
     */
    private void requestGoodsCategory(String api, String mPage) {
        JSONObject obj = new JSONObject();
        try {
            // initView always passes "1", so only the first page of categories is requested.
            obj.put("page", mPage);
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        // Only null is checked here. The error field is not inspected, so the
                        // reply is shown whatever its error code.
                        if (jhRepo != null) {
                            mJHRepoCategory = jhRepo;
                            mListAdapter.setItems(mJHRepoCategory);
                            mListPullDown.setAdapter(mListAdapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.showErrorMessage(PullDownActivity.this, getString(R.string.error_network));
                    }
                });
    }
}
