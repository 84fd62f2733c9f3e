/*
 * Shows the user's saved addresses in a pull-to-refresh list that is loaded page by page from the
 * "member/addr" endpoint. The "type" extra decides what a tap does: for "order" or "integr" the
 * tapped address is stored in Global and the screen closes, and for other types taps do nothing.
 * The first load, onResume, both pull directions and the retry link all go through request, and
 * the page it is given decides whether the adapter's list is replaced or extended. A failed
 * request swaps the list area for a no-network view, and the next successful request restores the
 * list. The add button opens ModifyActivity.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.AddressAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_text, fresh;
    private ImageView title_back;
    private LinearLayout button;
    private PullToRefreshListView listView;
    private AddressAdapter adapter;

    List<Data> datas = new ArrayList<>();
    /**
     * Page to request next. It is reset to 1 on resume, pull-down and retry, and raised by one on
     * each pull-up.
     */
    int pageNum = 1;
    RelativeLayout mNetWork, no_network;

    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Intent i = getIntent();
        // The starting Intent must carry extras with a "type" string, because init and the item
        // click compare it with equals.
        type = i.getExtras().getString("type");
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNum = 1;
        request("member/addr", pageNum, false);
    }

    private void init() {

        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.收货地址);
        mNetWork = (RelativeLayout) findViewById(R.id.network);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        button = (LinearLayout) findViewById(R.id.button);
        button.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.mlistView);
        // The adapter receives the same type, and current_pos is set on it when an address is
        // picked.
        adapter = new AddressAdapter(this, type);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        if (type.equals("order"))
            ;
        fresh.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is handed back through Global.chooseAddress and Global.isAddress
                // rather than through a result Intent.
                if (type.equals("order") || type.equals("integr")) {
                    Global.chooseAddress = (Data) parent.getAdapter().getItem(position);
                    Global.isAddress = true;
                    adapter.current_pos = position;
                    adapter.notifyDataSetChanged();
                    AddressActivity.this.finish();
                }

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("member/addr", pageNum, false);
                // FinishRefresh does no background work, so the refresh indicator closes almost at
                // once, before the response arrives; the list updates later in the callback.
                new FinishRefresh().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the next page, for example from 1 to 2, and the items from the
                // page 2 response are appended to those already shown.
                pageNum++;
                request("member/addr", pageNum, false);
                new FinishRefresh().execute();

            }
        });
        // Because onResume also loads page 1 right after onCreate, a first start sends two page-1
        // requests, and whichever response arrives last sets the list.
        request("member/addr", pageNum, false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                Intent intent = new Intent();
                intent.setClass(AddressActivity.this, ModifyActivity.class);
                startActivity(intent);
                break;

            case R.id.title_back:
                this.finish();
                break;

            // The retry link passes network as true, so a successful response brings the list area
            // back and hides the no-network view.
            case R.id.fresh:
                pageNum = 1;
                request("member/addr", 1, true);
                break;
            default:
                break;
        }
    }

    private void request(String api, final int page, final boolean network) {
        JSONObject obj = new JSONObject();
        // The loading HUD is shown before the call and dismissed at the start of both callbacks.
        ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        try {
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        // After the api path come Global.CUSTOM, Global.ANDROID, version "1.0", the token, the
        // city id and the JSON body, such as {"page":2}.
        ApiModule.apiService()
                .requestNeedData(
                        api,
                        Global.CUSTOM,
                        Global.ANDROID,
                        "1.0",
                        Global.token,
                        Global.city_id,
                        str,
                        new Callback<JHRepo>() {
                            @Override
                            public void success(JHRepo jhRepo, Response response) {
                                // The cookie string is taken only from the first successful
                                // response; later responses do not overwrite it.
                                if (WaiMaiApplication.cookieStore == null)
                                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                                ProgressHUD.dismiss();
                                // An error value of "0" means success. Any other value leaves the
                                // list as it was and shows an error message.
                                if (jhRepo.error.equals("0")) {
                                    // The layouts are also switched back whenever an earlier
                                    // failure hid the list area, so a pull that succeeds after a
                                    // failure restores the list without using the retry link.
                                    if (network || mNetWork.getVisibility() != View.VISIBLE) {
                                        mNetWork.setVisibility(View.VISIBLE);
                                        no_network.setVisibility(View.GONE);
                                    }

                                    datas = jhRepo.data.items;
                                    // Replace or append is decided by the page argument, not by
                                    // the field pageNum when the response arrives.
                                    if (page == 1) {
                                        adapter.setDatas(datas);
                                    } else {
                                        adapter.appendDatas(datas);
                                    }
                                } else {
                                    ProgressHUD.showErrorMessage(AddressActivity.this,
                                            getString(R.string.加载数据失败));
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Failure hides the list area and shows the no-network view, which
                                // holds the retry link.
                                ProgressHUD.dismiss();
                                mNetWork.setVisibility(View.GONE);
                                no_network.setVisibility(View.VISIBLE);

                            }
                        });
    }

    /**
     * Empty background task used only to call onRefreshComplete on the UI thread after the pull
     * handler has returned.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }

    }
}
