/*
 * Loads one errand order by its id and shows its details, with actions to cancel it or to pay for
 * it. Each resume and each pull-down refresh posts the id to the detail endpoint, and a successful
 * reply fills the views and sets the click handlers from that reply's data. The exit text opens a
 * confirm dialog; confirming posts the id to the cancel endpoint, which reloads the details on
 * success. The pay button opens RunOrderPayActivity with an amount worked out from the reply. The
 * views must be bound in initView before any reply arrives, and onResume runs after onCreateView,
 * so that order holds.
 */
package com.raldebex.waimai.fragment;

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
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.PhotoViewActivity;
import com.raldebex.waimai.activity.RunOrderPayActivity;
import com.raldebex.waimai.dialog.ConfirmDialog;
import com.raldebex.waimai.model.DataInfos;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.Order;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.NetMediaManager;
import com.raldebex.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment for one errand order's details; run_id is the only input, and it drives both network
 * calls.
 */
public class RunOrderDetailsFragment extends Fragment implements View.OnClickListener {
    private TextView mRunOrderNumOneTv;
    private TextView mRunOrderNumTwoTv;
    private TextView mReceiveTimeTv;
    private TextView mTakeTimeTv;
    private TextView mRunOrderStatus;
    private TextView mTakePhoneTv;
    private TextView mReceivePhoneTv;
    private TextView mReceiveAddressTv;
    private TextView mTakeAddressTv;
    private TextView mReceiveHouseTv;
    private TextView mTakeHouseTv;
    private TextView mReceiveMessageTv;
    private TextView mTakeContactorTv;
    private TextView mReceiveContactorTv;
    private TextView mVoiceTimeTv;
    private TextView mRunContentTv;
    private TextView mTotalMoney;
    private TextView mRunMoneyTv;
    private TextView mGuaranteeTv;
    private TextView mTakeMessageTv;
    private TextView mExitOrderTv;
    private TextView mPayTipsTv;
    private TextView mOrderTimeTv;

    private ImageView mPhotoIv;
    private Button mConfirmBtn;

    private LinearLayout mTakeLl;
    private LinearLayout mNamePhoneLl;
    private LinearLayout mHouseTimeLl;
    private LinearLayout mRunContentLl;
    private LinearLayout mBottomLl;
    /**
     * Comes from the two-argument constructor, or is filled from the host activity in onCreate;
     * toasts, dialog strings and the order-time label use it.
     */
    private Context context;
    /**
     * The voice icon whose background swaps between a still image and a frame animation; initView
     * binds it and the voice click handler binds it again.
     */
    private View animView;
    private LinearLayout sound_file;


    /**
     * The order id sent as "paotui_id" to both endpoints; it is kept in the saved state so it
     * outlives recreation.
     */
    private String run_id;
    /**
     * Its refresh animation is ended by both callbacks of the detail request.
     */
    PullToRefreshScrollView scrollView;
    /**
     * Replaced by the order from each successful detail reply.
     */
    Order order = new Order();

    /**
     * Used when the fragment is first created in code; a system-recreated fragment gets the
     * no-argument constructor, leaving both fields null until onCreate restores them.
     */
    public RunOrderDetailsFragment(Context context, String run_id) {
        this.context = context;
        this.run_id = run_id;
    }

    /**
     * Needed so the framework can recreate the fragment; onCreate then fills run_id and context.
     */
    public RunOrderDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved id is used only when the constructor gave none; the key must match the one
        // written in onSaveInstanceState.
        if (savedInstanceState != null && run_id == null) {
            run_id = savedInstanceState.getString("run_id");
        }
        // After recreation no context was passed in, so the host activity takes its place.
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreated fragment would request details with a null id.
        outState.putString("run_id", run_id);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout parameters from the XML are not applied; the
        // fragment manager attaches the returned view itself.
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
        mVoiceTimeTv=(TextView) view.findViewById(R.id.tv_voice_time);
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
        // Only the exit text is routed to this fragment's onClick; the photo, voice and pay
        // handlers are set again on each successful load.
        mExitOrderTv.setOnClickListener(this);
        // Refresh is allowed only by pulling down from the top.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The pull header shows the date and time of this refresh.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                requestRunOrderDetailData("paotui/detail", run_id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from the pay screen shows the new order
        // and pay status.
        requestRunOrderDetailData("paotui/detail", run_id);
    }

    /**
     * Shows a blocking loading message, then posts {"paotui_id": run_id} to the given endpoint;
     * both callbacks dismiss the message and end the pull animation, so neither is left showing.
     */
    private void requestRunOrderDetailData(String api, String run_id) {
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
        final JSONObject obj = new JSONObject();
        try {
            // Android's JSONObject drops a key whose value is null, so a null run_id sends "{}".
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                ProgressHUD.dismiss();
                scrollView.onRefreshComplete();
                // The cookie string is taken only from the first reply that finds none stored.
                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                // Only error "0" updates the screen. Any other value, or a reply after the page
                // has gone, leaves the views as they were, including the content and bottom
                // layouts' visibility.
                if (jhRepo.error.equals("0") && getActivity() != null) {
                    // The fields read below come from jhRepo.data itself; order holds only its
                    // nested order object.
                    order = jhRepo.data.order;
                    mRunContentLl.setVisibility(View.VISIBLE);
                    mBottomLl.setVisibility(View.VISIBLE);
                    final DataInfos dataInfos = jhRepo.data;


                    mRunOrderStatus.setText(dataInfos.order_status_label);

                    mPayTipsTv.setText(dataInfos.pay_label);
                    mOrderTimeTv.setText(context.getString(R.string.下单, Utils.convertDate(dataInfos.dateline, "yyyy-MM-dd HH:mm")));
                    // Cancelling is offered only while order_status is "0" and pay_status is "0"
                    // or "1"; every other pair hides the exit text.
                    if (dataInfos.order_status.equals("0") && (dataInfos.pay_status.equals("0") || dataInfos.pay_status.equals("1"))) {
                        mExitOrderTv.setVisibility(View.VISIBLE);
                    } else {
                        mExitOrderTv.setVisibility(View.GONE);
                    }

                    //如果是购货
                    if (dataInfos.type.equals("buy")) {
                        mTakeMessageTv.setText(R.string.购货信息);
                        mReceiveMessageTv.setText(R.string.收货信息);
                        mRunOrderNumOneTv.setText(getString(R.string.订单号) + dataInfos.paotui_id);
                        mRunOrderNumTwoTv.setText(getString(R.string.订单号)+ dataInfos.paotui_id);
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

                    }
                    else {
                        // Every non-"buy" type fills both the take and the receive sections; both
                        // contact-name views show the same contact field.
                        mRunOrderNumOneTv.setText(getString(R.string.订单号) + dataInfos.paotui_id);
                        mRunOrderNumTwoTv.setText(getString(R.string.订单号) + dataInfos.paotui_id);
                        mTakeLl.setVisibility(View.VISIBLE);
                        mTakeMessageTv.setText(R.string.取货信息);
                        mReceiveMessageTv.setText(R.string.收货信息);
                        mTakeContactorTv.setText(dataInfos.contact);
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
                    // With no photo, no image is loaded, so whatever the view showed before stays.
                    if(!Utils.isEmpty(dataInfos.photo)){
                        Utils.displayImage("http://files.example/attachs/"+dataInfos.photo, mPhotoIv);
                    }

                    // The handler keeps this reply's dataInfos, so a later load replaces it with
                    // newer data.
                    mPhotoIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!Utils.isEmpty(dataInfos.photo)){
                                Intent intent = new Intent(getContext(), PhotoViewActivity.class);
                                intent.putExtra("photo", dataInfos.photo);
                                getContext().startActivity(intent);
                            }
                        }
                    });

                    // The duration is shown with an "s" suffix, so voice_time "8" reads "8s".
                    if(!Utils.isEmpty(dataInfos.voice)){
                        sound_file.setVisibility(View.VISIBLE);
                        mVoiceTimeTv.setText(dataInfos.voice_time+"s");
                    }else {
                        sound_file.setVisibility(View.GONE);
                        mVoiceTimeTv.setText(R.string.无);
                    }

                    sound_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The old icon gets its still image back before the view is looked up
                            // again inside the tapped layout v.
                            if (animView != null) {
                                animView.setBackgroundResource(R.drawable.audio1_r);
                                animView = null;
                            }
                            animView = v.findViewById(R.id.run_recoder_anim);
                            animView.setBackgroundResource(R.drawable.customer_audio_bg_r);
                            // The cast holds only because the background just set is an animation
                            // drawable; start() then runs its frames.
                            AnimationDrawable animation = (AnimationDrawable) animView.getBackground();
                            animation.start();
                            // Taps are blocked until playback ends, so plays cannot overlap.
                            sound_file.setClickable(false);
                            NetMediaManager.playSound("http://files.example/attachs/"+dataInfos.voice, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // On completion the still icon is restored and taps are
                                    // allowed again.
                                    animView.setBackgroundResource(R.drawable.audio1_r);
                                    sound_file.setClickable(true);
                                }
                            });
                        }
                    });
                    // An empty amount sets no text, so the field keeps its earlier value.
                    if (!Utils.isEmpty(dataInfos.paotui_amount)) {
                        mRunMoneyTv.setText("￥" + dataInfos.paotui_amount);
                    }
                    if (!Utils.isEmpty(dataInfos.danbao_amount)) {
                        mGuaranteeTv.setText("￥" + dataInfos.danbao_amount);
                    }
                   // An empty amount counts as 0, as the display checks above allow. For example,
                   // "12.5" and "3" give 15.5, shown as "￥15.5"; whole sums print with ".0", as in "￥15.0".
                   final Double totalMoney = ((Utils.isEmpty(dataInfos.paotui_amount) ? 0 : Double.parseDouble(dataInfos.paotui_amount))
                           + (Utils.isEmpty(dataInfos.danbao_amount) ? 0 : Double.parseDouble(dataInfos.danbao_amount)));
                    mTotalMoney.setText("￥" + totalMoney);

                    // Button rules: order_status "0" with pay_status "0" shows the full-pay label;
                    // order_status "5" on a "buy" order shows the balance label; anything else
                    // hides the button.
                    if (dataInfos.order_status.equals("0") && dataInfos.pay_status.equals("0")) {
                        mConfirmBtn.setVisibility(View.VISIBLE);
                        mConfirmBtn.setText("去支付");
                    } else if (dataInfos.order_status.equals("5") && dataInfos.type.equals("buy")) {
                        mConfirmBtn.setVisibility(View.VISIBLE);
                        mConfirmBtn.setText("支付尾款");
                    } else {
                        mConfirmBtn.setVisibility(View.GONE);
                    }

                    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same conditions are checked again when tapped, against the data
                            // saved from the reply that set this handler.
                            if (dataInfos.order_status.equals("0") && dataInfos.pay_status.equals("0")) {
                                Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                intent.putExtra("type", "total");
                                // The total is sent as a Double extra, for example 15.5 for
                                // amounts "12.5" and "3".
                                intent.putExtra("total_price", totalMoney);
                                intent.putExtra("paotui_id", dataInfos.paotui_id);
                                startActivity(intent);
                            } else if (dataInfos.order_status.equals("5") && dataInfos.type.equals("buy")) {
                                Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                // The balance is the settlement amount minus the guarantee, with
                                // an empty guarantee taken as 0; for example "20" and "3" give
                                // 17.0.
                                Double extraMoney = Double.parseDouble(dataInfos.jiesuan_amount)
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
                // On failure the views keep what they last showed; only the loading message and
                // the refresh animation are cleared.
                Log.e("++++RetrofitError+++", "" + error);
                scrollView.onRefreshComplete();
                ProgressHUD.dismiss();
            }
        });
    }

    /**
     * Posts {"paotui_id": run_id} to the cancel endpoint behind a blocking message; success shows
     * a toast and reloads the details so the status and buttons update, and a non-"0" error shows
     * the server's message.
     */
    private void requestCancle() {
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.正在取消订单), false);
        final JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData("paotui/cancel", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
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
                if (jhRepo.error.equals("0")) {
                    Toast.makeText(context, getString(R.string.退单成功), Toast.LENGTH_SHORT).show();
                    // The reload brings back the details, which hide the exit text once the status
                    // changes.
                    requestRunOrderDetailData("paotui/detail", run_id);
                } else {
                    Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("++++RetrofitError+++", "" + error);
                // A failure is only logged; no toast is shown.
                ProgressHUD.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the exit text is sent here; any other id is ignored.
        switch (v.getId()) {
            case R.id.details_exit_order:
                cancleOrderDialog(context.getString(R.string.温馨提示), context.getString(R.string.确定取消订单));
                break;
            default:
                break;
        }

    }

    /**
     * Shows a two-button confirm dialog with the given title and message; only the positive button
     * sends the cancel request.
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
                // This handler does not dismiss the dialog; it only starts the cancel request.
                requestCancle();
            }
        });
        dialog.show();

    }
}
