/*
 * Shows the member's points balance and a paged list of point log entries, with pull-down to
 * reload the first page and pull-up to load the next. Every load goes through request, which posts
 * the page number to the "member/log/jifen" endpoint. Its callback fills the balance text, then
 * replaces or appends the adapter's items depending on the shared pageNum field. A failed load
 * hides the scroll view and shows the no-network panel, whose retry control reloads page 1 and
 * restores the scroll view on success.
 */
package com.raldebex.waimai.activity;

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
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.MainActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.BalanceAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ListViewForScrollView;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_text;
    private ImageView title_back;
    private TextView integral;
    private Button Recharge_button;
    private ListViewForScrollView listView;
    RelativeLayout no_network;
    TextView fresh;
    /**
     * Holds only the items of the most recent response; the accumulated list lives in the adapter.
     */
    List<Data> datas = new ArrayList<Data>();
    private BalanceAdapter adapter;
    /**
     * Shared by the pull handlers, the retry handler and the response callbacks; starts at 1 for
     * the first load made in init.
     */
    int pageNum = 1;

    private PullToRefreshScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        init();
    }

    private void init() {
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
        // BOTH enables pull-down and pull-up, which are routed to the two methods of the
        // OnRefreshListener2 below.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Shows the current date and time, abbreviated, as the last-updated label of the
                // pull header.
                String label = DateUtils
                        .formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("member/log/jifen", pageNum, false);
                // FinishRefresh has no background work, so the pull indicator is cleared as soon
                // as its onPostExecute runs on the main thread, independent of when the request
                // returns.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Advanced before the response and rolled back if this page fails to load, so the
                // next pull asks for it again.
                pageNum = pageNum + 1;
                refreshView.setPullLabel(getString(R.string.上拉加载));
                refreshView.setRefreshingLabel(getString(R.string.正在加载));
                refreshView.setReleaseLabel(getString(R.string.放开刷新));
                request("member/log/jifen", pageNum, false);
                new FinishRefresh().execute();
            }
        });
        // The first load passes network=false because the panel was just hidden above.
        request("member/log/jifen", pageNum, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.integral_button:
                finish();
                // Closes this screen and then calls cc on the main activity's static instance.
                MainActivity.instance.cc();
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.fresh:
                // Always asks for page 1, with network=true so a success hides the panel again.
                // pageNum is reset first, so success() replaces the list.
                pageNum = 1;
                request("member/log/jifen", pageNum, true);
                break;
        }
    }

    /**
     * Builds a JSON body of the form {"page": n}, shows a loading overlay and sends the body with
     * the global token and city id. page and network are final so the callbacks can read them.
     * network only decides whether a success restores the scroll view after the no-network panel
     * was shown.
     */
    private void request(String api, final int page, final boolean network) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
            ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();

        ApiModule.apiService()
                .requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id,
                                          str, new Callback<JHRepo>() {
                            @Override
                            public void success(JHRepo jhRepo, Response response) {
                                // The cookie string is captured from the first response that
                                // arrives while none is stored; later responses leave it
                                // unchanged.
                                if (WaiMaiApplication.cookieStore == null) {
                                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                                }
                                ProgressHUD.dismiss();
                                // An error code of "0" marks success; any other code shows an
                                // error overlay and leaves the list and balance as they were.
                                if (jhRepo.error.equals("0")) {
                                    datas = jhRepo.data.items;
                                    integral.setText(jhRepo.data.jifen);
                                    if (network == true) {
                                        scrollView.setVisibility(View.VISIBLE);
                                        no_network.setVisibility(View.GONE);
                                    }
                                    // Reads the field pageNum, not the page argument.
                                    if (pageNum == 1) {
                                        // With pageNum 1 the adapter's items are replaced. After
                                        // two pull-ups pageNum is 3, so page 3's items are
                                        // appended below the first two pages.
                                        adapter.setDatas(datas);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter.appendDatas(datas);
                                        adapter.notifyDataSetChanged();
                                    }

                                } else {
                                    ProgressHUD.showErrorMessage(IntegralActivity.this,
                                                                 getString(R.string.加载数据失败));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ProgressHUD.dismiss();
                                // Rolls back only when the failed page is still the current one.
                                // Example: a pull-up moves pageNum from 2 to 3, page 3 fails,
                                // pageNum returns to 2 and the next pull-up asks for 3 again. A
                                // failed page 1 never changes pageNum. If a later pull already
                                // moved pageNum on, the rollback is skipped.
                                if (page > 1 && pageNum == page) {
                                    pageNum = page - 1;
                                }
                                // Any failure, including one for an appended page, replaces the
                                // whole list area with the no-network panel.
                                scrollView.setVisibility(View.GONE);
                                no_network.setVisibility(View.VISIBLE);
                            }

                        });
    }

    /**
     * Only posts onRefreshComplete through AsyncTask's main-thread onPostExecute, after the
     * refresh listener has returned.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }
    }
}
