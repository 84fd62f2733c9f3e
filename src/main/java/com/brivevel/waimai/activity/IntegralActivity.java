/*
 * Shows the user's points total and a paged list of points records inside a pull-to-refresh scroll
 * view. Every load goes through request, which posts the page number as JSON to the points-log
 * endpoint. On success it sets the total and either replaces the adapter's list for page 1 or
 * appends to it for later pages. pageNum is the shared paging state: pull-down and the retry link
 * reset it to 1, and pull-up increments it before requesting. A failed request hides the scroll
 * view behind the no-network panel, and only a request made with network true shows it again.
 */
package com.brivevel.waimai.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.MainActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.BalanceAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ListViewForScrollView;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_text;
    private TextView integral;
    private BalanceAdapter adapter;
    private Button Recharge_button;
    private ListViewForScrollView listView;
    RelativeLayout no_network;
    TextView fresh;
    /**
     * Reassigned to the items of each successful response, so it holds only the most recently
     * received page.
     */
    List<Data> datas = new ArrayList<Data>();
    /**
     * One-based number of the page last requested; a success on page 1 replaces the list, and any
     * other page appends to it.
     */
    int pageNum = 1;
    private PullToRefreshScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        init();
    }

    private void init(){

        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.我的积分);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        integral = (TextView) findViewById(R.id.integral);
        Recharge_button = (Button) findViewById(R.id.integral_button);
        Recharge_button.setOnClickListener(this);
        listView = (ListViewForScrollView) findViewById(R.id.listview);
        adapter = new BalanceAdapter(this);
        listView.setAdapter(adapter);
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);


        // BOTH enables pulling down and pulling up, which reach the two separate callbacks of
        // OnRefreshListener2.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting to 1 makes the success callback replace the list instead of appending
                // to it.
                pageNum = 1;
                IntegralActivity.this.request("member/log/jifen",pageNum,false);
                // The task is started right after the request is queued, so the refresh animation
                // ends without waiting for the response.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // For example, after the first load pageNum is 1; the first pull-up makes it 2,
                // sends page 2, and its items are appended.
                pageNum++;
                refreshView.setPullLabel(getString(R.string.上拉加载));
                refreshView.setRefreshingLabel(getString(R.string.正在加载));
                refreshView.setReleaseLabel(getString(R.string.放开刷新));
                IntegralActivity.this.request("member/log/jifen",pageNum,false);
                new FinishRefresh().execute();
            }

        });

        request("member/log/jifen",pageNum,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.integral_button:
                finish();
                MainActivity.instance.cc();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.fresh:
                // Retry passes true so a success shows the list again. Replace or append
                // follows the page sent.
                pageNum = 1;
                request("member/log/jifen",1,true);
                break;
        }
    }

    /**
     * The page is sent to the server and also captured by the callback to choose between replace
     * and append. The network flag only controls whether a success makes the scroll view visible
     * again.
     */
    private void request(String api, final int page, final boolean network){
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
            // Shown inside the try block; both callbacks dismiss it.
            ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // Only the first response's cookies are kept, because they are stored only while
                // cookieStore is still null.
                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                ProgressHUD.dismiss();
                // An error of "0" means success. Any other value shows an error message and leaves
                // the list and the total unchanged.
                if (jhRepo.error.equals("0")) {
                    datas = jhRepo.data.items;
                    integral.setText(jhRepo.data.jifen);
                    if (network){
                        scrollView.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }
                    // For example, a retry sends page 1 and so replaces the list, while pull-up
                    // page 3 appends its items after the existing ones.
                    if (page == 1) {
                        adapter.setDatas(datas);
                        adapter.notifyDataSetChanged();
                    }else {
                        adapter.appendDatas(datas);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ProgressHUD.showErrorMessage(IntegralActivity.this, getString(R.string.加载数据失败));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.dismiss();
                // The scroll view is hidden here, so pulling is no longer possible, and only the
                // refresh link can bring the list back.
                scrollView.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        });
    }

    // Ends the pull-to-refresh animation once posted back to the UI thread
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing runs in the background; the task exists so that onPostExecute runs on the UI
            // thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }
}
