/*
 * Shows a shop's detail page for shop_id: logo, name, average rating, minimum order, delivery time
 * and fee, notice, address, opening hours, follow state and a discount list. All of these are
 * filled from one "shop/detail" request sent when the view is built. The follow button sends
 * either a "member/collect/add" or a "member/collect/cancel" request, chosen by the button's
 * current text, and each success rewrites that text for the next click. Users who are not logged
 * in are sent to LoginActivity instead. Tapping the address row opens ShopMapActivity, and shop_id
 * is carried across recreation through the saved state.
 */
package com.raldebex.waimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.LoginActivity;
import com.raldebex.waimai.activity.ShopMapActivity;
import com.raldebex.waimai.adapter.ShopDiscountAdapter;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.DetailInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.widget.ListViewForScrollView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopMerchantFragment extends Fragment implements View.OnClickListener {
    /**
     * Used when the page is first opened for a shop. The id is later sent with every request this
     * fragment makes.
     */
    public ShopMerchantFragment(int shop_id) {
        super();
        this.shop_id = shop_id;
    }

    /**
     * The platform recreates the fragment through this constructor; onCreate takes shop_id back
     * from the saved state.
     */
    public ShopMerchantFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is present only when the fragment is being recreated, and in that case the
        // stored shop_id replaces whatever the constructor set.
        if (savedInstanceState != null) {
            shop_id = savedInstanceState.getInt("shop_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with onCreate: without it, a recreated fragment would request shop_id 0.
        outState.putInt("shop_id", shop_id);
    }

    ScrollView scrollView;
    ImageView mPicIv;
    TextView mNameTv, mSendPriceTv, mDeliveryTv, mDistributionTv, mNoticeTv, mMsgTv, mOpenTimeTv;
    int shop_id;
    RatingBar mEvaluationRb;
    Button mAttentionBtn;
    ListViewForScrollView mListView;
    LinearLayout mLocationLv;
    /**
     * Starts as an empty object and is replaced by the server's detail on each successful reply.
     */
    DetailInfo detail = new DetailInfo();
    ShopDiscountAdapter discountAdapter;
    /**
     * infos and imags are parallel arrays: imags[i] is the icon shown beside infos[i]. They are
     * always built together in the same branch.
     */
    String[] infos;
    int[] imags;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        mPicIv = (ImageView) view.findViewById(R.id.merchant_pic);//店铺图片
        mNameTv = (TextView) view.findViewById(R.id.merchant_name);//店铺详情里的店名
        mEvaluationRb = (RatingBar) view.findViewById(R.id.evaluation_rb);//商店评分
        mAttentionBtn = (Button) view.findViewById(R.id.merchant_attention);//关注
        mSendPriceTv = (TextView) view.findViewById(R.id.merchant_send_price);//起送价
        mDeliveryTv = (TextView) view.findViewById(R.id.merchant_delivery);//配送时间
        mDistributionTv = (TextView) view.findViewById(R.id.merchant_distribution);//配送费用
        mNoticeTv = (TextView) view.findViewById(R.id.merchant_notice);//商家公告
        mListView = (ListViewForScrollView) view.findViewById(R.id.merchant_listview);//优惠信息
        mMsgTv = (TextView) view.findViewById(R.id.merchant_msg);//商家地址
        mLocationLv = (LinearLayout) view.findViewById(R.id.merchant_location_ll);//商家地址
        mOpenTimeTv = (TextView) view.findViewById(R.id.merchant_opentime);//营业时间

        // Starts the page at its top each time the view is built.
        scrollView.scrollTo(0, 0);
        mAttentionBtn.setOnClickListener(this);
        mLocationLv.setOnClickListener(this);
        requestMerchant();

    }

    /**
     * Sends only shop_id. Every field on screen is filled from the single reply, so nothing shows
     * shop data until it arrives.
     */
    private void requestMerchant() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("shop_id", shop_id);
            String jsonString = obj.toString();
            ApiModule.apiService().requestNeedData("shop/detail", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, jsonString, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    // A reply after the page has gone is dropped.
                    if (jhRepo.error.equals("0") && getActivity() != null) {
                        detail = jhRepo.data.detail;

                        Utils.displayImage("http://www.assets.example/attachs/" + detail.logo, mPicIv);
                        mNameTv.setText(detail.title);
                        // The rating is the average score, detail.score divided by
                        // detail.comments. A shop with no comments gets 0 instead of a division by
                        // zero.
                        if (detail.comments == 0) {
                            mEvaluationRb.setRating(0);
                        } else {
                            mEvaluationRb.setRating(detail.score / detail.comments);
                        }

                        mSendPriceTv.setText("¥" + detail.min_amount);
                        mDeliveryTv.setText(detail.pei_time + "分钟");
                        mDistributionTv.setText("¥" + detail.freight);
                        mNoticeTv.setText(detail.info);
                        mMsgTv.setText(getString(R.string.商家地址) + detail.addr);
                        mOpenTimeTv.setText(getString(R.string.营业时间) + detail.yy_stime + "-" + detail.yy_ltime);
                        // The button text written here is what onClick later compares to decide
                        // between adding and cancelling the follow.
                        if (detail.collect.equals("1")) {
                            mAttentionBtn.setText(R.string.已经关注);
                        } else {
                            mAttentionBtn.setText(getString(R.string.添加关注));
                        }

                        // Built before the branches, but only the branches with a nonzero
                        // first_amount use it.
                        String first_amount = getString(R.string.首次下单) + detail.first_amount + getString(R.string.元);
                        // The four branches cover online_pay "1" or "0" combined with a zero or
                        // nonzero first_amount. "1" with a nonzero amount gives two rows, first
                        // order and online pay. "1" with zero gives the pay row only. "0" with a
                        // nonzero amount gives the first-order row only. "0" with zero gives empty
                        // arrays. online_pay is compared as text through String.valueOf.
                        if (TextUtils.equals(String.valueOf(detail.online_pay),"1") && detail.first_amount != 0.0f) {
                            infos = new String[]{
                                    first_amount,
                                    getString(R.string.商家支持在线支付)
                            };
                            imags = new int[]{
                                    R.mipmap.icon_first_order,
                                    R.mipmap.icon_pay_order
                            };
                        }
                        if (TextUtils.equals(String.valueOf(detail.online_pay),"1") && detail.first_amount == 0.0f) {
                            infos = new String[]{
                                    getString(R.string.商家支持在线支付)
                            };
                            imags = new int[]{
                                    R.mipmap.icon_pay_order
                            };
                        }
                        if (TextUtils.equals(String.valueOf(detail.online_pay),"0") && detail.first_amount != 0.0f) {
                            infos = new String[]{
                                    first_amount,
                            };
                            imags = new int[]{
                                    R.mipmap.icon_first_order
                            };
                        }
                        if (TextUtils.equals(String.valueOf(detail.online_pay),"0") && detail.first_amount == 0.0f) {
                            infos = new String[]{
                            };
                            imags = new int[]{
                            };
                        }
                        // A new adapter is made for each reply, carrying the chosen rows, their
                        // icons and youhui_title.
                        discountAdapter = new ShopDiscountAdapter(getActivity(), infos);
                        discountAdapter.setImags(imags);
                        discountAdapter.setYouhui(detail.youhui_title);
                        mListView.setAdapter(discountAdapter);
                    }
                }

                // On failure nothing is shown and the views keep their layout defaults.
                @Override
                public void failure(RetrofitError error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merchant_attention://关注
                // Following requires a login. Otherwise the click only opens LoginActivity and no
                // request is sent.
                if (AccountInfo.getInstance().isLogin()) {
                    // The button's current text is the only record of the follow state, so it
                    // chooses the request. Text that matches neither value sends nothing.
                    if (mAttentionBtn.getText().equals(getString(R.string.添加关注))) {
                        requestAddCollect();
                    } else {
                        if (mAttentionBtn.getText().equals("已经关注")) {
                            requestCancleCollect();
                        }
                    }
                } else {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.merchant_location_ll:
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShopMapActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * On success the button text changes so that the next click sends an add request. The server's
     * error code decides which toast appears.
     */
    private void requestCancleCollect() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("shop_id", shop_id);
            String jsonString = obj.toString();
            ApiModule.apiService().requestNeedData("member/collect/cancel", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, jsonString, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    if (jhRepo.error.equals("0")) {
                        mAttentionBtn.setText("添加关注");
                        Toast.makeText(getActivity(), getString(R.string.取消关注成功), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.取消关注失败), Toast.LENGTH_SHORT).show();
                    }
                }

                // A transport failure shows no toast and leaves the button text unchanged.
                @Override
                public void failure(RetrofitError error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors requestCancleCollect: a success sets the text that the next click reads to send a
     * cancel request.
     */
    private void requestAddCollect() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("shop_id", shop_id);
            String jsonString = obj.toString();
            ApiModule.apiService().requestNeedData("member/collect/add", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, jsonString, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    if (jhRepo.error.equals("0")) {
                        mAttentionBtn.setText("已经关注");
                        Toast.makeText(getActivity(), "添加关注成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "添加关注失败", Toast.LENGTH_SHORT).show();
                    }
                }

                // As with cancelling, a transport failure leaves the button text and follow state
                // as they were.
                @Override
                public void failure(RetrofitError error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
