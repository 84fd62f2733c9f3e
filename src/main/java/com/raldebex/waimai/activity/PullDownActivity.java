/*
 * Shows a list of goods categories fetched from "mall/cate" as page "1" and returns the choice to
 * the calling activity as a "cate_id" string extra with RESULT_OK. Row 0 always returns "0", the
 * all-categories id. Any later row n returns the cate_id of fetched item n-1, so the list is
 * offset by one against the data. A touch that reaches the activity itself rather than the list
 * closes it with no result set, which the caller receives as RESULT_CANCELED.
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.ListPullDownAdapter;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PullDownActivity extends BaseActivity {
    private ListView mListPullDown;
    ListPullDownAdapter mListAdapter;
    private JHRepo mJHRepoCategory;
    private String title;
    private Context mContext;
    ProgressDialog progressDialog ;
    String[] category=new String[8];


    //筛选项的顺序
    private String BEAUTY__CATE_ID="1";//个人美妆
    private String FOODS__CATE_ID="2";//美食饮料
    private String DIGITAL__CATE_ID="3";//数码家电
    private String HOUSEHOLD__CATE_ID="4";//日常家居
    private String DRESS__CATE_ID="5";//服饰鞋帽
    private String SPORTS__CATE_ID="6";//健康运动
    private String All__CATE_ID="0";//全部
    private String NEWGOODS__CATE_ID="7";//新品推荐


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulldown);
        initView();
    }
    private void initView() {
        category[0] = getString(R.string.全部);
        category[1] = getString(R.string.个户美妆);
        category[2] = getString(R.string.食品饮料);
        category[3] = getString(R.string.数码家电);
        category[4] = getString(R.string.日常家居);
        category[2] = getString(R.string.服饰鞋帽);
        category[3] = getString(R.string.健康家居);
        category[4] = getString(R.string.新品推荐);

        mContext=this;
        mListPullDown=(ListView)findViewById(R.id.list_pull_down);
        mListAdapter=new ListPullDownAdapter(this);
        // The adapter is attached only once the reply arrives, so the list has no rows, and cannot
        // be clicked, before mJHRepoCategory is set.
        requestGoodsCategory("mall/cate", "1");
        mListPullDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh Intent is created on each click and kept in the field declared below the
                // method.
                intent=new Intent();
                if (position==0) {
                    intent.putExtra("cate_id",All__CATE_ID);
                    setResult(RESULT_OK,intent);
                } else {
                    // the first row is "all", so list rows are shifted by one
                    intent.putExtra("cate_id",mJHRepoCategory.data.items.get(position-1).cate_id+"");
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }
    private Intent intent;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    private void requestGoodsCategory(String api, String mPage) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", mPage);
            ProgressHUD.showLoadingMessage(PullDownActivity.this, getString(R.string.正在加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {

                ProgressHUD.dismiss();
                // A null reply still dismisses the overlay but leaves the list without an adapter,
                // so nothing can be chosen.
                if (jhRepo != null) {
                    mJHRepoCategory = jhRepo;
                    mListAdapter.setItems(mJHRepoCategory);
                    mListPullDown.setAdapter(mListAdapter);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // On a network error the list stays empty and the overlay shows the error instead.
                ProgressHUD.showErrorMessage(PullDownActivity.this, getString(R.string.error_network));
            }
        });
    }
}
