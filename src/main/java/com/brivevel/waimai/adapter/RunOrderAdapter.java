/*
 * Renders each errand order in the inherited datas list as a row, picking icon and labels by order
 * type and an action button by order and payment status. Pay buttons pass an amount and the order
 * id to RunOrderPayActivity. Confirm and cancel buttons call confirmOrder or requestCancle, which
 * post the order id to the server and, when the error code is "0", drop the row from datas and
 * refresh. Both requests show a blocking ProgressHUD that each callback dismisses, and a
 * successful response fills WaiMaiApplication.cookieStore only while it is still empty.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseAdp;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.RunOrderPayActivity;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 跑腿订单列表
 */
public class RunOrderAdapter extends BaseAdp {

    private LayoutInflater mInflater;
    /**
     * Kept so click handlers and network callbacks can start activities, show toasts and look up
     * strings after binding.
     */
    private Context context;

    public RunOrderAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Rows are recycled through the holder stored as the view's tag, so every property one status
     * branch sets on the pay button (text, background, listener) is set again by the others.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_run_order, null);
            holder.order_type = (ImageView) convertView.findViewById(R.id.iv_run_type);//类型图片
            holder.mOrderTime = (TextView) convertView.findViewById(R.id.run_order_time);//时间
            holder.mOrderContent = (TextView) convertView.findViewById(R.id.run_content);//备注
            holder.mAddress = (TextView) convertView.findViewById(R.id.tv_address);//地址
            holder.mPayBtn = (TextView) convertView.findViewById(R.id.button);//支付Btn
            holder.mDelteBtn = (TextView) convertView.findViewById(R.id.tv_order_delete);//取消Btn
            holder.mAddressDesc = (TextView) convertView.findViewById(R.id.tv_address_desc);//地址描述
            holder.mProductDesc = (TextView) convertView.findViewById(R.id.tv_product_desc);//商品描述
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // datas must hold Data objects, and item.type must be non-null because equals is called on
        // it; any type other than "buy" is shown as a send order.
        final Data item = (Data) datas.get(position);
        if(item.type.equals("buy")) {
            holder.order_type.setImageResource(R.mipmap.icon_help_buy);
            holder.mProductDesc.setText(R.string.购货商品);
            holder.mAddressDesc.setText(R.string.购货地址);
        }else {
            holder.order_type.setImageResource(R.mipmap.icon_help_send);
            holder.mProductDesc.setText(R.string.取货商品);
            holder.mAddressDesc.setText(R.string.取货地址);
        }
        String orderTime = Utils.convertDate(item.time, "yyyy-MM-dd HH:mm");
        holder.mOrderTime.setText(orderTime);
        holder.mOrderContent.setText(item.intro);
        // Branches are tested in order: an unpaid new order (status 0, pay 0) gets the pay button
        // first; status 5 shows the balance button only for buy orders, so a status-5 send order
        // falls through to the gray label.
        if (item.order_status == 0 && item.pay_status == 0) {//未支付 Btn待支付状态
            holder.mPayBtn.setBackgroundResource(R.drawable.bg_btn_redcolor);
            holder.mPayBtn.setVisibility(View.VISIBLE);
            holder.mPayBtn.setText(R.string.去支付);
            holder.mPayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full charge is the errand fee plus the deposit, both parsed from text,
                    // so both must be numeric or parseDouble throws inside the click. Example:
                    // paotui_amount "8.5" and danbao_amount "20" give 28.5, sent as total_price
                    // with type "total".
                    Double totalMoney = Double.parseDouble(item.paotui_amount) + Double.parseDouble(item.danbao_amount);
                    Intent intent = new Intent(context, RunOrderPayActivity.class);
                    intent.putExtra("type", "total");
                    intent.putExtra("total_price", totalMoney);
                    intent.putExtra("paotui_id", item.paotui_id);
                    context.startActivity(intent);
                }
            });
        } else if (item.order_status == 5 && item.type.equals("buy")) { //待补差价 Btn待支付状态
            holder.mPayBtn.setBackgroundResource(R.drawable.bg_btn_redcolor);
            holder.mPayBtn.setVisibility(View.VISIBLE);
            holder.mPayBtn.setText(R.string.支付尾款);
            holder.mPayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, RunOrderPayActivity.class);
                    // The balance due is the settled amount minus the deposit already paid.
                    // Example: jiesuan_amount "35" and danbao_amount "20" give 15.0 as
                    // extra_price; a settled amount below the deposit gives a negative value,
                    // passed on as is.
                    Double extraMoney = Double.parseDouble(item.jiesuan_amount) - Double.parseDouble(item.danbao_amount);
                    intent.putExtra("type", "extra");
                    intent.putExtra("extra_price", extraMoney);
                    intent.putExtra("paotui_id", item.paotui_id);
                    context.startActivity(intent);
                }
            });
        } else if (item.order_status == 4) {// Btn确认订单状态
            holder.mPayBtn.setBackgroundResource(R.drawable.bg_btn_redcolor);
            holder.mPayBtn.setVisibility(View.VISIBLE);
            holder.mPayBtn.setText(R.string.确认订单);
            holder.mPayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured when this row was bound, and confirmOrder
                    // later removes that index from datas.
                    confirmOrder(item.paotui_id, position);
                }
            });
        } else {//显示状态
            // Any other state shows the server-supplied label on a gray, non-clickable button.
            // Setting a click listener in the other branches makes the view clickable again, so a
            // recycled row recovers from setClickable(false).
            holder.mPayBtn.setText(item.order_status_label);
            holder.mPayBtn.setBackgroundResource(R.drawable.gray_btn_bg);
            holder.mPayBtn.setOnClickListener(null);
            holder.mPayBtn.setClickable(false);
        }
        // The address is written when o_addr is non-empty, and cleared otherwise.
        if (!Utils.isEmpty(item.o_addr)) holder.mAddress.setText(item.o_addr);//取货地址为空的情况处理
        else holder.mAddress.setText("");
        // Cancel is offered only before the order is taken (status 0), whether unpaid or paid; in
        // every other state the button is hidden.
        if (item.order_status == 0 && (item.pay_status == 0 || item.pay_status == 1)) {//未接单时可以取消
            holder.mDelteBtn.setVisibility(View.VISIBLE);
            holder.mDelteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestCancle(item.paotui_id, position);
                }
            });
        } else {//其他的为不可点击状态
            holder.mDelteBtn.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 确认订单
     */
    public void confirmOrder(String run_id, final int position) {
        // The HUD is shown non-cancelable and both callbacks dismiss it, so the screen stays
        // blocked until the request ends either way.
        ProgressHUD.showLoadingMessage(context, context.getString(R.string.正在确认订单), false);
        // The body is a JSON object with only paotui_id, for example {"paotui_id":"123"}, sent as
        // a string next to client type, platform, version, token and city id taken from Global.
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();

        ApiModule.apiService().requestNeedData("paotui/set_ok", Global.CUSTOM, Global.ANDROID,
                "1.0", Global.token, Global.city_id, json, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();

                        // Only the first response's cookies are stored; once cookieStore is set,
                        // later responses never replace it.
                        if (WaiMaiApplication.cookieStore == null)
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        // Success is marked by error "0"; any other code shows the server message
                        // and leaves the list untouched. On success the row goes by its bind-time
                        // index, so that index must still point to the same order.
                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(context, R.string.订单确认成功, Toast.LENGTH_SHORT).show();
                            datas.remove(position);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network or parsing failure only logs and dismisses the HUD; the row
                        // stays and the user sees no message.
                        Log.e("++++RetrofitError+++", "" + error);
                        ProgressHUD.dismiss();
                    }
                });
    }

    /**
     * 取消订单
     */
    private void requestCancle(String run_id, final int position) {
        // Works like confirmOrder, differing only in the paotui/cancel endpoint and the texts
        // shown.
        ProgressHUD.showLoadingMessage(context, context.getString(R.string.正在取消订单), false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();

        ApiModule.apiService().requestNeedData("paotui/cancel", Global.CUSTOM, Global.ANDROID,
                "1.0", Global.token, Global.city_id, json, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();

                        if (WaiMaiApplication.cookieStore == null)
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        // A cancelled order leaves the list the same way a confirmed one does,
                        // removed by its bind-time index.
                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(context, R.string.退单成功, Toast.LENGTH_SHORT).show();
                            datas.remove(position);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("++++RetrofitError+++", "" + error);
                        ProgressHUD.dismiss();
                    }
                });
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private final class ViewHolder {
        ImageView order_type;
        TextView mOrderTime;
        TextView mOrderContent;
        TextView mAddress;
        TextView mPayBtn;
        TextView mDelteBtn;
        TextView mAddressDesc;
        TextView mProductDesc;
    }

}
