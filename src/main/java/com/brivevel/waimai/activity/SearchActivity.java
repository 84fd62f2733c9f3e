/*
 * A search runs as a chain of asynchronous requests. The button resets results and calls
 * requestPage(1). Each successful reply adds the shops whose titles match the keyword to results,
 * and if the page came back full it requests the next page. The first short page ends the chain,
 * hides the progress HUD and publishes results as items, which both the adapter and onItemClick
 * use. Until then, the list keeps showing the previous search.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.ShopsAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.ShopInfos;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.ProgressHUD;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shop search. There is no search API, so the shops near the user are read page by page from
 * shop/items and those whose name holds the typed keyword are listed. A result opens the shop the
 * way the home list does.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mSearchEt;
    private TextView mEmptyTv;
    private ShopsAdapter adapter;
    /**
     * The list the adapter shows; onItemClick indexes it, so it is replaced only together with
     * adapter.setDatas.
     */
    private List<Data> items = new ArrayList<Data>();
    /**
     * Matches gathered across the pages of the search in progress.
     */
    private List<Data> results = new ArrayList<Data>();
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ((TextView) findViewById(R.id.title_name)).setText("搜索");
        mSearchEt = (EditText) findViewById(R.id.search_edit);
        mEmptyTv = (TextView) findViewById(R.id.search_empty);
        ListView listView = (ListView) findViewById(R.id.search_listview);
        adapter = new ShopsAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_button:
                keyword = mSearchEt.getText().toString().trim();
                // A new list instead of clear(), because items, and so the adapter, may still hold
                // the previous results list.
                results = new ArrayList<Data>();
                ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
                requestPage(1);
                break;
        }
    }

    private void requestPage(final int page) {
        ShopInfos shopInfos = new ShopInfos();
        shopInfos.page = page;
        shopInfos.lat = String.valueOf(Global.mylat);
        shopInfos.lng = String.valueOf(Global.mylng);
        ApiModule.apiService().requestNeedData("shop/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token,
                Global.city_id, new Gson().toJson(shopInfos), new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // A server error ends the chain and swaps the loading HUD for the server's
                        // message; the matches gathered so far are not shown.
                        if (!jhRepo.error.equals("0")) {
                            ProgressHUD.showErrorMessage(SearchActivity.this, jhRepo.message);
                            return;
                        }
                        for (Data shop : jhRepo.data.items) {
                            // Shops with no title are skipped; the match is a case-sensitive
                            // substring test, so an empty keyword matches every titled shop.
                            if (shop.title != null && shop.title.contains(keyword)) {
                                results.add(shop);
                            }
                        }
                        // A full page means more may follow. For example, if PAGESIZE were 10,
                        // pages of 10, 10 and 4 shops make three requests. If the last page were
                        // exactly 10, a fourth request would return a short page and end the
                        // chain.
                        if (jhRepo.data.items.size() == Global.PAGESIZE) {
                            requestPage(page + 1);
                        } else {
                            ProgressHUD.dismiss();
                            items = results;
                            mEmptyTv.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                            adapter.setDatas(items);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure ends the chain and leaves the previous list on screen.
                        ProgressHUD.showErrorMessage(SearchActivity.this, getString(R.string.error_network));
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Data shop = items.get(position);
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("shop_id", shop.shop_id);
        intent.putExtra("info", shop.info);
        intent.putExtra("min_amount", shop.min_amount);
        // The shop screens read the opening times, name, coordinates and scores from Global, so
        // these are set before ShopActivity starts.
        Global.startTime = shop.yy_stime;
        Global.overTime = shop.yy_ltime;
        Global.shopName = shop.title;
        Global.first_amount = shop.first_amount;
        Global.lat = shop.lat;
        Global.lng = shop.lng;
        Global.comments = shop.comments;
        float praise = 0f;
        // The scores are averages per review; a shop with no reviews gets zeros, which avoids
        // dividing by zero.
        if (Global.comments == 0) {
            Global.score_fuwu = 0;
            Global.score_kouwei = 0;
        } else {
            Global.score_fuwu = shop.score_fuwu / shop.comments;
            Global.score_kouwei = shop.score_kouwei / shop.comments;
            praise = shop.praise_num / shop.comments;
        }
        // Sent as text, because ShopActivity reads praise with getStringExtra.
        intent.putExtra("praise", "" + praise);
        startActivity(intent);
    }
}
