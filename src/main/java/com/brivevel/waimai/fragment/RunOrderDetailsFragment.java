/*
 * Shows one errand order, keyed by run_id, and lets the user cancel it or go on to pay.
 * onCreateView binds the views through initView. onResume and pull-to-refresh both post run_id to
 * "paotui/detail", and a successful reply fills the views and attaches fresh photo, voice and pay
 * listeners bound to that reply's data. Tapping the cancel text opens a confirm dialog whose
 * positive button posts to "paotui/cancel". A successful cancel reloads the details, so status and
 * buttons follow the server. run_id and context come from the two-argument constructor, or from
 * saved state and the host activity when the fragment is rebuilt.
 */
package com.brivevel.waimai.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.PhotoViewActivity;
import com.brivevel.waimai.activity.RunOrderPayActivity;
import com.brivevel.waimai.dialog.ConfirmDialog;
import com.brivevel.waimai.model.DataInfos;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Order;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.NetMediaManager;
import com.brivevel.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as the click listener only for the cancel text; the confirm button, photo and voice row
 * get anonymous listeners on each successful load.
 */
public class RunOrderDetailsFragment extends Fragment implements View.OnClickListener{
    private TextView mTakeMessageTv, mReceiveMessageTv, mTakeContactorTv, mReceiveContactorTv,
            mTakeAddressTv, mReceiveAddressTv, mTakeHouseTv, mReceiveHouseTv, mTakeTimeTv, mReceiveTimeTv
            , mRunContentTv, mVoiceTimeTv, mRunOrderNumOneTv, mRunOrderNumTwoTv, mRunMoneyTv, mGuaranteeTv,mTotalMoney,mRunOrderStatus;
    private TextView mTakePhoneTv;
    private TextView mReceivePhoneTv;
    private LinearLayout mNamePhoneLl, mHouseTimeLl, mTakeLl;
    private ImageView mPhotoIv;
    private LinearLayout sound_file;
    private View animView;
    private Button mConfirmBtn;
    private TextView mExitOrderTv;//订单取消
    private LinearLayout mRunContentLl, mBottomLl;
    /**
     * Replaced by the order of each successful detail reply; starts as an empty Order so it is
     * never null.
     */
    Order order = new Order();
    PullToRefreshScrollView scrollView;
    private TextView mPayTipsTv, mOrderTimeTv;
    /**
     * Used for strings and toasts in callbacks; onCreate falls back to the host activity when the
     * no-argument constructor was used.
     */
    private Context context;
    /**
     * Order id sent as "paotui_id" in both the detail and the cancel request bodies.
     */
    private String run_id;

    /**
     * Values given here live only in fields, so onSaveInstanceState and onCreate carry run_id
     * across a rebuild, since the framework recreates fragments through the empty constructor.
     */
    public RunOrderDetailsFragment(Context context,String run_id) {
        super();
        this.context=context;
        this.run_id=run_id;
    }

    public RunOrderDetailsFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no id was set, so an id passed to the constructor takes precedence
        // over the saved one.
        if (savedInstanceState != null && run_id == null) {
            run_id = savedInstanceState.getString("run_id");
        }
        // Without this fallback, a fragment built with the empty constructor would have a null
        // context when context.getString is first called.
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "run_id" key that onCreate reads back.
        outState.putString("run_id", run_id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_order_details, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mTakeMessageTv = (TextView) view.findViewById(R.id.tv_take_message);
        mReceiveMessageTv = (TextView) view.findViewById(R.id.tv_receive_message);
        mTakeContactorTv = (TextView) view.findViewById(R.id.tv_contact_name_one);
        mReceiveContactorTv = (TextView) view.findViewById(R.id.tv_contact_name_two);
        mTakePhoneTv = (TextView) view.findViewById(R.id.tv_contact_phone_one);
        mReceivePhoneTv = (TextView) view.findViewById(R.id.tv_contact_phone_two);
        mTakeAddressTv = (TextView) view.findViewById(R.id.tv_take_address);
        mReceiveAddressTv = (TextView) view.findViewById(R.id.tv_receive_address);
        mTakeHouseTv = (TextView) view.findViewById(R.id.tv_take_house);
        mReceiveHouseTv = (TextView) view.findViewById(R.id.tv_receive_house);
        mTakeTimeTv = (TextView) view.findViewById(R.id.tv_take_time);
        mReceiveTimeTv = (TextView) view.findViewById(R.id.tv_receive_time);
        mRunOrderNumOneTv = (TextView) view.findViewById(R.id.tv_run_order_number);
        mRunOrderNumTwoTv = (TextView) view.findViewById(R.id.tv_run_order_number_two);
        mTakeLl = (LinearLayout) view.findViewById(R.id.ll_take);
        mNamePhoneLl = (LinearLayout) view.findViewById(R.id.ll_name_phone);
        mHouseTimeLl = (LinearLayout) view.findViewById(R.id.ll_house_time);
        mRunContentTv = (TextView) view.findViewById(R.id.tv_run_content);
        mPhotoIv = (ImageView) view.findViewById(R.id.iv_photo);
        sound_file = (LinearLayout) view.findViewById(R.id.yuying);
        animView = view.findViewById(R.id.run_recoder_anim);
        mVoiceTimeTv = (TextView) view.findViewById(R.id.tv_voice_time);
        mRunMoneyTv = (TextView) view.findViewById(R.id.tv_run_money);
        mGuaranteeTv = (TextView) view.findViewById(R.id.tv_guarantee_money);
        mTotalMoney = (TextView) view.findViewById(R.id.tv_total_money);
        mConfirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        mRunOrderStatus = (TextView) view.findViewById(R.id.run_details_status);
        mExitOrderTv = (TextView) view.findViewById(R.id.details_exit_order);
        mRunContentLl = (LinearLayout) view.findViewById(R.id.ll_details_content);
        mBottomLl = (LinearLayout) view.findViewById(R.id.ll_bottom);
        mPayTipsTv = (TextView) view.findViewById(R.id.run_details_tip);
        mOrderTimeTv = (TextView) view.findViewById(R.id.run_details_time);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        // Only the cancel text is wired here; its tap reaches onClick below.
        mExitOrderTv.setOnClickListener(this);
        // Refresh starts only by pulling down from the top.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Shows the current time and date, abbreviated, as the "last updated" label before
                // reloading.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reuses the normal detail request; both its callbacks call onRefreshComplete to
                // stop the pull spinner.
                requestRunOrderDetailData("paotui/detail", run_id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the page comes back to the front, for example on return from
        // RunOrderPayActivity, so a paid or changed order shows its new state.
        requestRunOrderDetailData("paotui/detail", run_id);
    }

    private void requestRunOrderDetailData(String api, String run_id) {
        // The HUD stays up until the success or failure callback dismisses it.
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
        JSONObject obj = new JSONObject();
        try {
            // A null run_id makes org.json drop the key, so the body is then just "{}".
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        // The JSON text goes as one string argument beside the client constants, token and city id
        // held in Global.
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(final JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        scrollView.onRefreshComplete();
                        // The cookie string is taken from the first reply that arrives and is kept
                        // from then on.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // Only error "0" touches the views. Any other code leaves the screen as
                        // the last load left it, and so does a reply after the page has gone.
                        if (jhRepo.error.equals("0") && getActivity() != null) {
                            order = jhRepo.data.order;
                            mRunContentLl.setVisibility(View.VISIBLE);
                            mBottomLl.setVisibility(View.VISIBLE);
                            final DataInfos dataInfos = jhRepo.data;
                            mRunOrderStatus.setText(dataInfos.order_status_label);
                            mPayTipsTv.setText(dataInfos.pay_label);
                            mOrderTimeTv.setText(context.getString(R.string.下单,Utils.convertDate(dataInfos.dateline, "yyyy-MM-dd HH:mm")));
                            // Cancelling is offered only while order_status is "0" and pay_status
                            // is "0" or "1"; any other pair hides the cancel text.
                            if (dataInfos.order_status.equals("0") && (dataInfos.pay_status.equals("0") || dataInfos.pay_status.equals("1"))) {
                                mExitOrderTv.setVisibility(View.VISIBLE);
                            } else {
                                mExitOrderTv.setVisibility(View.GONE);
                            }
                            // A "buy" order labels its first block as purchase info; any other
                            // type shows a full pick-up and delivery pair with contacts, phones,
                            // addresses, house details and times.
                            if (dataInfos.type.equals("buy")) {
                                mTakeMessageTv.setText(R.string.购货信息);
                                mReceiveMessageTv.setText(R.string.收货信息);
                                mRunOrderNumOneTv.setText(getString(R.string.订单号) + dataInfos.paotui_id);
                                mRunOrderNumTwoTv.setText(getString(R.string.订单号) + dataInfos.paotui_id);
                                // For a purchase, a non-empty o_lat decides whether the first
                                // block is shown at all; when shown, only the contact name and the
                                // delivery time are filled, and the name/phone and house/time rows
                                // are hidden.
                                if (!Utils.isEmpty(dataInfos.o_lat)) {
                                    mTakeLl.setVisibility(View.VISIBLE);
                                    mTakeContactorTv.setText(dataInfos.contact);
                                    mNamePhoneLl.setVisibility(View.GONE);
                                    mHouseTimeLl.setVisibility(View.GONE);
                                    String receiveTime = Utils.convertDate(dataInfos.time, "yyyy-MM-dd HH:mm");
                                    mReceiveTimeTv.setText(receiveTime);
                                } else {
                                    mTakeLl.setVisibility(View.GONE);
                                }
                            } else {
                                mRunOrderNumOneTv.setText(getString(R.string.订单号) + dataInfos.paotui_id);
                                mRunOrderNumTwoTv.setText(getString(R.string.订单号) + dataInfos.paotui_id);
                                mTakeLl.setVisibility(View.VISIBLE);
                                mTakeMessageTv.setText(R.string.取货信息);
                                mReceiveMessageTv.setText(R.string.收货信息);
                                mTakeContactorTv.setText(dataInfos.o_contact);
                                mReceiveContactorTv.setText(dataInfos.contact);
                                mTakePhoneTv.setText(dataInfos.o_mobile);
                                mReceivePhoneTv.setText(dataInfos.mobile);
                                mTakeAddressTv.setText(dataInfos.o_addr);
                                mReceiveAddressTv.setText(dataInfos.addr);
                                mTakeHouseTv.setText(dataInfos.o_house);
                                mReceiveHouseTv.setText(dataInfos.house);
                                String getTime = Utils.convertDate(dataInfos.o_time, "yyyy-MM-dd HH:mm");
                                mTakeTimeTv.setText(getTime);
                                String receiveTime = Utils.convertDate(dataInfos.time, "yyyy-MM-dd HH:mm");
                                mReceiveTimeTv.setText(receiveTime);
                            }
                            mRunContentTv.setText(dataInfos.intro);
                            // With no photo the ImageView keeps whatever it showed before, since
                            // nothing clears it.
                            if (!Utils.isEmpty(dataInfos.photo)) {
                                Utils.displayImage("http://media.example/attachs/" + dataInfos.photo, mPhotoIv);
                            }
                            // Each successful load replaces this listener, so a tap always uses
                            // the photo name from the latest reply; an empty name makes the tap do
                            // nothing.
                            mPhotoIv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!Utils.isEmpty(dataInfos.photo)) {
                                        Intent intent=new Intent(getContext(),PhotoViewActivity.class);
                                        intent.putExtra("photo",dataInfos.photo);
                                        getContext().startActivity(intent);
                                    }
                                }
                            });
                            // The voice row appears only for a non-empty voice file, with its
                            // length shown in seconds, e.g. "8" as "8s".
                            if (!Utils.isEmpty(dataInfos.voice)) {
                                sound_file.setVisibility(View.VISIBLE);
                                mVoiceTimeTv.setText(dataInfos.voice_time + "s");
                            } else {
                                sound_file.setVisibility(View.GONE);
                                mVoiceTimeTv.setText(R.string.无);
                            }
                            sound_file.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Puts the previous animation view back to its still image
                                    // before a new animation starts on it.
                                    if (animView != null) {
                                        animView.setBackgroundResource(R.drawable.audio1_r);
                                        animView = null;
                                    }
                                    // Searched inside the tapped row, so this finds the same
                                    // animation view that initView bound.
                                    animView = v.findViewById(R.id.run_recoder_anim);
                                    animView.setBackgroundResource(R.drawable.customer_audio_bg_r);
                                    AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                                    animation.start();
                                    // Clicks stay off while the clip plays, so it can't be
                                    // restarted mid-play; the completion listener stops the
                                    // animation and turns clicks back on.
                                    RunOrderDetailsFragment.this.sound_file.setClickable(false);
                                    NetMediaManager.playSound("http://media.example/attachs/" + dataInfos.voice, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            animView.setBackgroundResource(R.drawable.audio1_r);
                                            RunOrderDetailsFragment.this.sound_file.setClickable(true);
                                        }
                                    });
                                }
                            });
                            // An empty fee leaves the label with its previous or layout text; the
                            // same holds for the guarantee below.
                            if (!Utils.isEmpty(dataInfos.paotui_amount)) {
                                mRunMoneyTv.setText("￥" + dataInfos.paotui_amount);
                            }
                            if (!Utils.isEmpty(dataInfos.danbao_amount)) {
                                mGuaranteeTv.setText("￥" + dataInfos.danbao_amount);
                            }
                            // Total is the errand fee plus the guarantee. For example "12.5" and
                            // "3" give 15.5, shown as "￥15.5", and "10" and "5" show as "￥15.0"
                            // because a Double prints with a decimal. An empty amount counts as 0.
                            final Double totalMoney = (Utils.isEmpty(dataInfos.paotui_amount) ? 0 : Double.parseDouble(dataInfos.paotui_amount))
                                    + (Utils.isEmpty(dataInfos.danbao_amount) ? 0 : Double.parseDouble(dataInfos.danbao_amount));
                            mTotalMoney.setText("￥" + totalMoney);
                            // The button text and its click branch test the same conditions: a new
                            // unpaid order offers full payment, a "buy" order in status "5" offers
                            // the balance, and every other state hides the button.
                            if (dataInfos.order_status.equals("0") && dataInfos.pay_status.equals("0")) {
                                mConfirmBtn.setVisibility(View.VISIBLE);
                                mConfirmBtn.setText("去支付");
                            } else if (dataInfos.order_status.equals("5") && dataInfos.type.equals("buy")) {
                                mConfirmBtn.setVisibility(View.VISIBLE);
                                mConfirmBtn.setText("支付尾款");
                            }else{
                                mConfirmBtn.setVisibility(View.GONE);
                            }
                            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Full payment hands RunOrderPayActivity the total computed
                                    // above, with type "total".
                                    if (dataInfos.order_status.equals("0") && dataInfos.pay_status.equals("0")) {
                                        Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                        intent.putExtra("type", "total");
                                        intent.putExtra("total_price", totalMoney);
                                        intent.putExtra("paotui_id", dataInfos.paotui_id);
                                        startActivity(intent);
                                    } else if (dataInfos.order_status.equals("5") && dataInfos.type.equals("buy")) {
                                        Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                        // Balance due is the settled amount minus the guarantee
                                        // already held: "20" and "5" give 15.0, sent as
                                        // extra_price with type "extra".
                                        final Double extraMoney = Double.parseDouble(dataInfos.jiesuan_amount)
                                                - (Utils.isEmpty(dataInfos.danbao_amount) ? 0 : Double.parseDouble(dataInfos.danbao_amount));
                                        intent.putExtra("type", "extra");
                                        intent.putExtra("extra_price", extraMoney);
                                        intent.putExtra("paotui_id", dataInfos.paotui_id);
                                        startActivity(intent);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure only logs and ends the spinner and HUD; the screen
                        // keeps its last loaded content.
                        Log.e("++++RetrofitError+++", error + "");
                        scrollView.onRefreshComplete();
                        ProgressHUD.dismiss();
                    }
                });
    }
    /**
     * Sends the same {"paotui_id": run_id} body as the detail request, but to "paotui/cancel".
     */
    private void requestCancle() {
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.正在取消订单), false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData("paotui/cancel", Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // A reply after the page has gone is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        // On success the details reload, which hides the cancel text once the
                        // server changes the order status; otherwise the server's message is shown
                        // as a toast.
                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(context, getString(R.string.退单成功), Toast.LENGTH_SHORT).show();
                            requestRunOrderDetailData("paotui/detail", run_id);
                        } else {
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure only logs and clears the HUD; the user gets no toast.
                        Log.e("++++RetrofitError+++", error + "");
                        ProgressHUD.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel text has this fragment as its listener, so this is the only case
        // handled.
        switch (v.getId()) {
            case R.id.details_exit_order:
                cancleOrderDialog(context.getString(R.string.温馨提示),
                        context.getString(R.string.确定取消订单));
                break;
        }
    }
    /**
     * Builds the confirm dialog from the given title and message; the negative button only
     * dismisses it, and the positive button starts the cancel request.
     */
    public void cancleOrderDialog(String title, String content) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setCaption(title);
        dialog.setMessage(content);
        dialog.setNegativeButton(getString(R.string.取消), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.确定), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCancle();
            }
        });
        dialog.show();

    }
}
