/*
 * Lists the signed-in user's errand orders with status "1", paging through "paotui/items". Pulling
 * down reloads page 1 and pulling up appends the next page. Fetched orders collect in items, which
 * backs both the adapter and the click lookup that opens RunOrderDetailsActivity with the order's
 * paotui_id. Three views take turns: the list, an empty-state panel while no order has ever been
 * loaded, and a no-network panel after a failed request whose retry link reloads page 1. Pull-up
 * paging switches off once a page returns a size other than Global.PAGESIZE.
 */
package com.raldebex.waimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.RunOrderDetailsActivity;
import com.raldebex.waimai.adapter.RunOrderAdapter;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RunToCompleteFragment extends Fragment implements View.OnClickListener{

    RunOrderAdapter orderAdapter;
    /**
     * Size of the most recently received page; decides the empty state and the end of paging.
     */
    int itemCount;
    LinearLayout nomsgLl;
    /**
     * Reset to 1 by pull-down, resume and retry; pull-up increments it before requesting.
     */
    int pageNum=1;
    String data;
    /**
     * Stays true until at least one order has been added, so empty pages never clear it. While it
     * is true, an empty or failed reply shows the empty-state panel instead of an error message.
     */
    boolean isFirst=true;
    private ImageView mNOMsgPicIv;
    private TextView mNoMsgTxtTv,mNoMsgTipsTv;
    private Button mCmmitBtn;
    /**
     * The single list handed to the adapter on every load; click positions index into it.
     */
    List<Data> items=new ArrayList<Data>();

    RelativeLayout no_network;
    TextView fresh;
    PullToRefreshListView listview;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tocomplete,null);
        initView(view);
        return view;
    }
    private void initView(final View view) {
        mNOMsgPicIv = (ImageView) view.findViewById(R.id.nomsg_pic);
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTipsTv = (TextView) view.findViewById(R.id.nomsg_tips);
        nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
        mCmmitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
        listview  = (PullToRefreshListView) view.findViewById(R.id.tocomplete_listview);
        no_network= (RelativeLayout) view.findViewById(R.id.no_network);
        fresh= (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        // Both overlays start hidden, so the list is what shows until the first reply.
        no_network.setVisibility(View.GONE);

        nomsgLl.setVisibility(View.GONE);
        mCmmitBtn.setOnClickListener(this);

        orderAdapter = new RunOrderAdapter(getActivity());
        listview.setAdapter(orderAdapter);
        // BOTH enables pull-up paging; a short page later narrows this to pull-down only.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum=1;
                // Pull-up paging is switched back on, since a short page may have disabled it.
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder(pageNum,true,false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // items is not cleared, so the new page is appended to those already shown.
                pageNum++;
                requestOrder(pageNum,false,false);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i=new Intent(getActivity(), RunOrderDetailsActivity.class);
                i.putExtra("paotui_id",items.get(position).paotui_id);
                startActivity(i);
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, but only for a logged-in user.
        if(AccountInfo.getInstance().isLogin()) {
            pageNum=1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1,true,false);
        }
        // Forces a page-1 reload even when not logged in; the flag is cleared after one use.
        if(Global.SHOPCART_REFRESH){
            requestOrder(1,true,false);
            Global.SHOPCART_REFRESH=false;
        }

    }

    /**
     * isRefresh clears items before the page is added; network is true only from the retry link.
     */
    private void requestOrder(int pageNum,final boolean isRefresh,final boolean network) {


        try {
            JSONObject obj = new JSONObject();
            // Both values are sent as strings, for example {"status":"1","page":"2"}.
            obj.put("status","1");
            obj.put("page",pageNum+"");
            data = obj.toString();

            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);


            ApiModule.apiService().requestNeedData("paotui/items",Global.CUSTOM
                    ,Global.ANDROID,"1.0", Global.token, Global.city_id,data,
                    new Callback<JHRepo>() {
                        @Override
                        public void success(JHRepo jhRepo, Response response) {

                            // The cookie is taken only when the store is still empty.
                            if(WaiMaiApplication.cookieStore == null) {
                                WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                            }

                            Log.e("++++error++++",""+jhRepo.error);
                            ProgressHUD.dismiss();
                            // A reply that comes after the page has gone is dropped.
                            if (getActivity() == null) {
                                return;
                            }

                            if(jhRepo.error.equals("0")){


                                // For example, with a page size of 10, a reply holding 7 orders
                                // sets 7 here.
                                itemCount=jhRepo.data.items.size();
                                if(isRefresh){
                                    items.clear();
                                }
                                // Only the retry button passes true, so the list can come back
                                // after a failure hid it behind the no-network view; a page with
                                // orders brings it back too (below).
                                if(network){
                                    listview.setVisibility(View.VISIBLE);
                                    no_network.setVisibility(View.GONE);
                                }
                                // The empty panel appears only when nothing has ever loaded; an
                                // empty later page leaves the list as it is.
                                if(isFirst && itemCount==0){
                                    nomsgLl.setVisibility(View.VISIBLE);
                                    mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                                    mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                                    mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                                    mCmmitBtn.setText(getString(R.string.去逛逛));
                                    listview.setVisibility(View.GONE);
                                }else if(itemCount>0){
                                    nomsgLl.setVisibility(View.GONE);
                                    no_network.setVisibility(View.GONE);
                                    listview.setVisibility(View.VISIBLE);
                                }
                                for(int i=0;i<itemCount;i++) {
                                    // Cleared once the first order is added, which ends the
                                    // empty-state behaviour for later replies.
                                    isFirst=false;
                                    items.add(jhRepo.data.items.get(i));
                                }

                                // Any page size other than PAGESIZE ends paging, so in the example
                                // above a page of 7 leaves only pull-down.
                                if(itemCount!=Global.PAGESIZE){
                                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                // The same list object is passed each time, followed by a change
                                // notification to redraw.
                                orderAdapter.setDatas(items);
                                orderAdapter.notifyDataSetChanged();
                                listview.onRefreshComplete();

                            }else {
                                listview.onRefreshComplete();
                                // Before any order has loaded, a server error looks the same as an
                                // empty list.
                                if(isFirst){
                                    nomsgLl.setVisibility(View.VISIBLE);
                                    mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                                    mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                                    mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                                    mCmmitBtn.setText(getString(R.string.去逛逛));
                                    listview.setVisibility(View.GONE);
                                }else{
                                    // Once orders are shown, a server error keeps them and shows
                                    // an error message.
                                    ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                                }


                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("++++RetrofitError++++","" + error);
                            ProgressHUD.dismiss();
                            // Any network failure swaps the list for the no-network panel until a
                            // later reply restores the list.
                            listview.setVisibility(View.GONE);
                            no_network.setVisibility(View.VISIBLE);
                            listview.onRefreshComplete();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fresh:
                pageNum=1;
                // Retry reloads page 1 and passes network=true so a successful reply shows the
                // list again.
                requestOrder(1,true,true);
                break;
            case R.id.nomsg_commitbtn:
                // The empty-state button closes the host activity.
                getActivity().finish();
                break;
        }

    }
}
